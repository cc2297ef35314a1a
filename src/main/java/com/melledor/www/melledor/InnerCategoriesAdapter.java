/*
 * Shows category rows whose title and description arrive as HTML and are rendered to Spanned text.
 * Once the description has been laid out, text running past MAX_LINES lines is cut and ends with a
 * "View More" marker. The cut happens in a Runnable posted to the description view, because line
 * count and layout exist only after measuring. Tapping a row opens ItemActivity with the row's
 * category id as the ITEM_ID string extra.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class  InnerCategoriesAdapter extends RecyclerView.Adapter<InnerCategoriesAdapter.ViewHolder> {
    /**
     * Held by reference from the constructor's raw List; elements must be CategoryAdapterModel or
     * binding throws ClassCastException.
     */
    private List<CategoryAdapterModel> listItems;
    private Context context;
    /**
     * Shared by all rows: each bind overwrites these two fields with the current row's rendered
     * text, so afterwards they hold only the last bound row's values.
     */
    public Spanned CategoryDescription;
    public Spanned CategoryTitle;
    public static final String TWO_SPACES = "  ";
    /**
     * A description laid out over more than this many lines is shortened to end inside the sixth
     * line.
     */
    public  static final  int MAX_LINES=6;

    public InnerCategoriesAdapter(List listItems, Context context) {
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
          final CategoryAdapterModel listItem = listItems.get(position);
        // On API 24 and up FROM_HTML_MODE_LEGACY is passed explicitly; the one-argument overload
        // used below that level gives the same legacy rendering.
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
            // Posting defers the check until the view has been measured; before that,
            // getLineCount() is 0 and getLayout() can be null.
            viewHolder.textViewCategoryDescription.post(new Runnable() {
                @Override
                public void run() {
                    if(viewHolder.textViewCategoryDescription.getLineCount() > MAX_LINES){

                        // getLineVisibleEnd(MAX_LINES - 1) is the offset just past the last
                        // visible character of the sixth line (index 5).
                        final int lastCharShown = viewHolder.textViewCategoryDescription.getLayout().getLineVisibleEnd(MAX_LINES - 1);
                        Log.e("lastCharShown", String.valueOf(lastCharShown));
                        final String moreText = "View More";
                        final int moreTextLength = moreText.length();
                        // Example: if line six ends at offset 240, the end index is 240 - 9 + 1 =
                        // 232, so characters 0 to 231 are kept, then a space and "View More" are
                        // added for a 242-character string.
                        String actionDisplayText = viewHolder.textViewCategoryDescription.getText().toString()
                                .trim().substring(0, (lastCharShown - moreTextLength) + 1) + " " +
                                moreText;
                        // In the example above this is 233, the index just after the added space.
                        final int seeMoreTextPosition = actionDisplayText.indexOf(moreText) ;

                        SpannableStringBuilder spannableStringBuilder =
                                new SpannableStringBuilder(actionDisplayText );
                        viewHolder.textViewCategoryDescription.setText(spannableStringBuilder);
                        // The span covers exactly the nine marker characters;
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing when text is inserted at
                        // either edge.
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

        // The listener captures this bind's listItem, so a recycled row opens the item it
        // currently shows.
        viewHolder.linearlayoutCategoryTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,ItemActivity.class);
                // Concatenating with an empty string turns the category id into text, which
                // ItemActivity receives under ITEM_ID.
                intent.putExtra("ITEM_ID",""+ listItem.getCategory_id());
                context.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Holds the title, description and clickable container of one innercategoriesrow view, found
     * once when the holder is created.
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
