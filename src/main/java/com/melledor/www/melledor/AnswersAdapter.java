/*
 * Turns a list of answers into scrolling rows, each showing an answer's HTML in a WebView above an
 * "Answered <date> by <author>" line. onCreateViewHolder inflates the same row layout for every
 * position, and ItemViewHolder looks up its views once. onBindViewHolder refills them each time a
 * row is shown, highlighting the answer whose id equals its best-answer id.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AnswersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied, so changes to the list show only after the adapter is
     * notified; every element must be an AnswersConstructor or binding throws ClassCastException.
     */
    private final List<Object> listRecyclerItem;
    private final Context context;
    private static final int TYPE = 1;

    public AnswersAdapter(Context context, List<Object> listRecyclerItem) {
        this.context = context;
        this.listRecyclerItem = listRecyclerItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses this layout; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View fetch_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.answers_row, parent, false);
        return new ItemViewHolder(fetch_view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

        final AnswersConstructor answer = (AnswersConstructor) listRecyclerItem.get(position);
        itemHolder.webViewAnswers.getSettings().setJavaScriptEnabled(true);
        itemHolder.webViewAnswers.loadData(answer.getAnswercontent(), "text/html; charset=utf-8", "UTF-8");

        // Each branch sets both the background and the badge visibility because holders are
        // recycled; without the else, a row reused from a best answer would stay green with its
        // badge showing. Ids "7" and "7" take this branch, "7" and "9" the other.
        if(answer.getAnswerid().equals(answer.getBestanswerid())) {
            itemHolder.webViewAnswers.setBackgroundColor(Color.parseColor("#32a852"));
            String ok = "<font color='white'>"+answer.getAnswercontent()+"</font>";
            // This load replaces the one above with the same body wrapped in a white font tag, so
            // it reads on the green background.
            itemHolder.webViewAnswers.loadData(ok, "text/html; charset=utf-8", "UTF-8");
            itemHolder.imageViewbestanswer.setVisibility(View.VISIBLE);
            itemHolder.textviewbestanswer.setVisibility(View.VISIBLE);
        } else {
            itemHolder.webViewAnswers.setBackgroundColor(Color.WHITE);
            itemHolder.imageViewbestanswer.setVisibility(View.GONE);
            itemHolder.textviewbestanswer.setVisibility(View.GONE);
        }

        itemHolder.answeredby.setText("Answered "+answer.getAnsweredDate()+" by "+answer.getAnsweredBy());


    }

    @Override
    public int getItemCount() {
        return listRecyclerItem.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private WebView webViewAnswers;
        private TextView answeredby,textviewbestanswer;

        private ImageView imageViewbestanswer;

        public ItemViewHolder(View itemView) {
            super(itemView);

            webViewAnswers= itemView.findViewById(R.id.webViewAnswers);
            answeredby= itemView.findViewById(R.id.textViewAnsweredBy);
            imageViewbestanswer= itemView.findViewById(R.id.imageviewBestAnswer);
            textviewbestanswer= itemView.findViewById(R.id.textviewbestanswer);

        }
    }

}
