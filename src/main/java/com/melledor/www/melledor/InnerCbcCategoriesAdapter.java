/*
 * Renders cbcCategoryAdapterModel items into the same innercategoriesrow layout that
 * InnerCategoriesAdapter uses. HTML title and description are converted to Spanned text. A
 * description laid out over more than four lines is cut and ends with "View More" in a Runnable
 * posted after measuring. Tapping a row starts ItemActivity with both the category id and the
 * item's level as string extras.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class InnerCbcCategoriesAdapter extends RecyclerView.Adapter<InnerCbcCategoriesAdapter.ViewHolder> {
    /**
     * Filled from the constructor's raw List by reference; each element must be a
     * cbcCategoryAdapterModel or the bind fails with ClassCastException.
     */
    private List<cbcCategoryAdapterModel> listItems;
    private Context context;
    /**
     * Instance fields reused by every bind, so they always hold whatever the most recently bound
     * row produced.
     */
    public Spanned CategoryDescription;
    public Spanned CategoryTitle;
    public static final String TWO_SPACES = " ";
    /**
     * Four lines here: a description that lays out to five or more lines is shortened.
     */
    public  static final  int MAX_LINES=4;

    public InnerCbcCategoriesAdapter(List listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.innercategoriesrow,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
          final cbcCategoryAdapterModel listItem = listItems.get(position);

        // API 24 and newer take the explicit legacy flag; older devices use the single-argument
        // fromHtml, which renders the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CategoryTitle =  Html.fromHtml(listItem.getHead(),Html.FROM_HTML_MODE_LEGACY);
            CategoryDescription =  Html.fromHtml(listItem.getDesc(),Html.FROM_HTML_MODE_LEGACY);
        } else {
            CategoryTitle =  Html.fromHtml(listItem.getHead());
            CategoryDescription = Html.fromHtml(listItem.getDesc());
        }
        viewHolder.textViewCategoryTitle.setText(CategoryTitle);
        viewHolder.textViewCategoryDescription.setText(CategoryDescription);

        try {
            // getLineCount() and getLayout() are only meaningful after the TextView is measured,
            // hence the post instead of reading them inline.
            viewHolder.textViewCategoryDescription.post(new Runnable() {
                @Override
                public void run() {
                    if(viewHolder.textViewCategoryDescription.getLineCount() > MAX_LINES){

                        // Offset just past the last visible character of the fourth line (index
                        // 3).
                        final int lastCharShown = viewHolder.textViewCategoryDescription.getLayout().getLineVisibleEnd(MAX_LINES - 1);

                        final String moreText = "View More";
                        final int moreTextLength = moreText.length();
                        // The text is cut without trimming, so these indices refer to the same
                        // characters the layout measured. Example: if line four ends at offset
                        // 150, substring(0, 142) keeps 142 characters and the result is 142 + 1 +
                        // 9 = 152 characters long.
                        String actionDisplayText = viewHolder.textViewCategoryDescription.getText().toString()
                                .substring(0, (lastCharShown - moreTextLength) + 1) + " " +
                                moreText;
                        // For the 152-character example this is 143, right after the inserted
                        // space.
                        final int seeMoreTextPosition = actionDisplayText.indexOf(moreText) ;

                        SpannableStringBuilder spannableStringBuilder =
                                new SpannableStringBuilder(actionDisplayText );
                        viewHolder.textViewCategoryDescription.setText(spannableStringBuilder);
                        // The clickable span is limited to the marker's own characters by its
                        // start and end offsets.
                        spannableStringBuilder.setSpan(
                                new ClickableSpan(){
                                    @Override public void onClick(View view) {}
                                },
                                seeMoreTextPosition,
                                seeMoreTextPosition + moreTextLength,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.textViewCategoryDescription.setText(spannableStringBuilder);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaced on every bind and bound to this row's listItem, so recycled rows do not keep an
        // earlier item.
        viewHolder.linearlayoutCategoryTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ItemActivity.class);
                intent.putExtra("ITEM_ID",""+ listItem.getCategory_id());
                // LEVEL goes out as text built from getLevel(), next to ITEM_ID.
                intent.putExtra("LEVEL",""+listItem.getLevel());
                context.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Caches the three views of an innercategoriesrow, looked up once when RecyclerView creates
     * the holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView textViewCategoryTitle;
        public TextView textViewCategoryDescription;
        public LinearLayout linearlayoutCategoryTitles;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewCategoryTitle = (TextView) itemView.findViewById(R.id.textViewCategoryTitle);
            textViewCategoryDescription = (TextView)itemView.findViewById(R.id.textViewCategoryDescription);
            linearlayoutCategoryTitles = (LinearLayout)itemView.findViewById(R.id.linearlayoutCategoryTitles);
        }
    }
}
