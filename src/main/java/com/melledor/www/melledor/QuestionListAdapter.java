/*
 * Shows a mixed list of question records and banner AdView objects in a RecyclerView.
 * getItemViewType picks each row's kind from the stored object's class and the saved subscription
 * value. onCreateViewHolder inflates the matching layout, and onBindViewHolder either fills in the
 * question text and status colors or moves the AdView into the ad row. The list from the
 * constructor is kept by reference, so its size and positions always follow the caller's list.
 * Each question holder captures the click listener when it is created, so setOnItemClickListener
 * must be called before rows are built.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Holds question rows and banner ads in one list. The row type comes from the object stored
 * there.
 */
public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Holds QuestionsConstructor and AdView entries side by side and is not copied, so changes the
     * owner makes appear here.
     */
    private ArrayList<Object> listRecyclerItem;
    private final Context context;
    public static final int ITEM_TYPE_QUESTIONS = 0;
    public static final int ITEM_TYPE_ADS = 1;
    /**
     * Read only when a question holder is created; while it is null, taps on question rows do
     * nothing.
     */
    private OnItemClickListener myListener;

    public QuestionListAdapter(Context context, ArrayList<Object> listRecyclerItem) {
        this.context = context;
        this.listRecyclerItem = listRecyclerItem;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        myListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Every type except ads gets the question layout, including AdView entries that a
        // subscriber sees.
        if(viewType != ITEM_TYPE_ADS) {
            view = LayoutInflater.from(context).inflate(R.layout.questions_list_row, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view, myListener);
            return holder;
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_ad_row, parent, false);
            return new MyAdViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The instanceof check below still guards the cast, because a subscriber's AdView entry is
        // typed as a question row and is left unbound.
        if(getItemViewType(position) != ITEM_TYPE_ADS) {

            if (listRecyclerItem.get(position) instanceof QuestionsConstructor) {
                ItemViewHolder holderItem = (ItemViewHolder) holder;
                QuestionsConstructor question = (QuestionsConstructor) listRecyclerItem.get(position);
                holderItem.AnswersCount.setText(question.getNumberofanswers());

                // The answer count is compared as text; "0" shows the asker line, and any other
                // count gets a color that depends on whether an answer was selected.
                if ("0".equals(question.getNumberofanswers())) {
                    holderItem.AnswersCount.setBackgroundColor(Color.parseColor("#DC143C"));
                    holderItem.answers.setBackgroundColor(Color.parseColor("#DC143C"));
                    holderItem.AskedBy.setText("Asked " + question.getTimedifference() + " by " + question.getName());
                } else {

                    // The text "null", not a Java null, marks a question with no selected answer.
                    if (!"null".equals(question.getSelectedanswer())) {
                        holderItem.AnswersCount.setBackgroundColor(Color.parseColor("#32a852"));
                        holderItem.answers.setBackgroundColor(Color.parseColor("#32a852"));
                    } else {
                        holderItem.AnswersCount.setBackgroundColor(Color.parseColor("#0FB0EC"));
                        holderItem.answers.setBackgroundColor(Color.parseColor("#0FB0EC"));
                    }

                    // If either answered field is the text "null", the asker line is shown
                    // instead; for example, answeredtime "2h" with answeredby "null" gives "Asked
                    // ... by name".
                    if ("null".equals(question.getAnsweredtime()) || "null".equals(question.getAnsweredby())) {
                        holderItem.AskedBy.setText("Asked " + question.getTimedifference() + " by " + question.getName());
                    } else {
                        holderItem.AskedBy.setText("Answered " + question.getAnsweredtime() + " by " + question.getAnsweredby());
                    }
                }

                // Only the exact text "1" takes the singular; "0", "12" and the like show
                // "answers".
                if ("1".equals(question.getNumberofanswers())) {
                    holderItem.answers.setText("answer");
                } else {
                    holderItem.answers.setText("answers");
                }

                holderItem.Questions.setText(question.getTitle());
                // The post id is kept in a view so the click handler can read it back from the
                // row.
                holderItem.postid.setText(question.getPostid());
            }
        }else{

            if (listRecyclerItem.get(position) instanceof AdView) {
                QuestionListAdapter.MyAdViewHolder adHolder = (QuestionListAdapter.MyAdViewHolder) holder;
                AdView adView = (AdView) listRecyclerItem.get(position);
                ViewGroup adCardView = (ViewGroup) adHolder.itemView;
                // The AdViewHolder recycled by the RecyclerView may be a different
                // instance than the one used previously for this position. Clear the
                // AdViewHolder of any subviews in case it has a different
                // AdView associated with it, and make sure the AdView for this position doesn't
                // already have a parent of a different recycled AdViewHolder.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // Add the banner ad to the ad view.
                adCardView.addView(adView);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Read again on every call, so a change to the saved subscription applies the next time
        // rows are typed; only 0 lets AdView entries show as ads.
        int subscription = SharedPrefManager.getInstance(context.getApplicationContext()).getSubscribedPackage();

        int itemViewType = ITEM_TYPE_QUESTIONS;

        // The banner ads placed in the list show as ads unless the user has a subscription
        if (listRecyclerItem.get(position) instanceof AdView && subscription == 0){
            itemViewType = ITEM_TYPE_ADS;
        }

        return itemViewType;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it moves with the row rather than with the item.
        return position;
    }

    @Override
    public int getItemCount() {
        return listRecyclerItem.size();
    }

    public interface OnItemClickListener{
        /**
         * The second argument receives the row's post id text.
         */
        void onItemClick(int position, String mQuestionLink);
        void onLongItemClick(View view, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        private TextView AnswersCount;
        private TextView Questions;
        private TextView AskedBy;
        private TextView answers;
        private TextView postid;

        public ItemViewHolder(View itemView, final OnItemClickListener listener){
            super(itemView);
            AnswersCount = itemView.findViewById(R.id.textViewAnswersCount);
            Questions = itemView.findViewById(R.id.textViewQuestionList);
            AskedBy = itemView.findViewById(R.id.textViewAskedBy);
            answers = itemView.findViewById(R.id.textViewAnswers);
            postid = itemView.findViewById(R.id.textViewPostId);

            // getAdapterPosition is read at click time, so it reflects moves made since binding;
            // during layout changes it can be RecyclerView.NO_POSITION.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onItemClick(getAdapterPosition(), postid.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Has no views of its own; binding adds the AdView into its root, which must be a ViewGroup.
     */
    class MyAdViewHolder extends RecyclerView.ViewHolder {

        MyAdViewHolder(View view) {
            super(view);
        }
    }
}
