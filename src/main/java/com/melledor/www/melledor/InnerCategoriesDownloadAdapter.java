/*
 * Turns the CategoryAdapterModel list that CategoryDownloadActivity builds from a reply's items
 * array into rows, showing title and description as HTML. A tap sends the tapped model's id to
 * ItemActivity as the string extra ITEM_ID. Nothing here fetches data itself.
 */
package com.melledor.www.melledor;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Last level of the download tree. It uses the same row layout as CategoryDownloadAdapter, but a
 * tap opens the item in ItemActivity instead of nesting further.
 */
public class InnerCategoriesDownloadAdapter extends RecyclerView.Adapter<InnerCategoriesDownloadAdapter.ViewHolder> {

    private Context context;
    private List<CategoryAdapterModel> listItems;

    public InnerCategoriesDownloadAdapter(List<CategoryAdapterModel> listItems, Context context){
        this.listItems = listItems;
        this.context = context;
    }

    @NonNull
    @Override
    public InnerCategoriesDownloadAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_titles, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final InnerCategoriesDownloadAdapter.ViewHolder viewHolder, int i){
        // Final so the click listener keeps the model this row was bound to; rebinding a recycled
        // row replaces the listener.
        final CategoryAdapterModel listItem = listItems.get(i);
        // From Android N the one-argument fromHtml is deprecated, and the legacy flag keeps the
        // same output.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            viewHolder.textViewCategoryTitle.setText(Html.fromHtml(listItem.getHead(), FROM_HTML_MODE_LEGACY));
            viewHolder.textViewCategoryDescription.setText(Html.fromHtml(listItem.getDesc(), FROM_HTML_MODE_LEGACY));
        } else {
            viewHolder.textViewCategoryTitle.setText(Html.fromHtml(listItem.getHead()));
            viewHolder.textViewCategoryDescription.setText(Html.fromHtml(listItem.getDesc()));
        }
        viewHolder.linearlayoutCategoryTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No NEW_TASK flag is set here, unlike the other adapters.
                // CategoryDownloadActivity passes itself as the context, so the start runs from an
                // Activity.
                Intent intent = new Intent(context, ItemActivity.class);
                // The int id is made a string, e.g. 7 becomes "7", so the extra is stored as a
                // String.
                intent.putExtra("ITEM_ID", ""+listItem.getCategory_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount(){
        // Equals the length of the items array the list was built from; zero shows no rows.
        return listItems.size();
    }

    /**
     * Caches the row's three views once, when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewCategoryTitle;
        public TextView textViewCategoryDescription;
        public LinearLayout linearlayoutCategoryTitles;

        public ViewHolder(View itemView){
            super(itemView);

            textViewCategoryTitle = (TextView) itemView.findViewById(R.id.textViewCategoryTitle);
            textViewCategoryDescription = (TextView) itemView.findViewById(R.id.textViewCategoryDescription);
            linearlayoutCategoryTitles = (LinearLayout) itemView.findViewById(R.id.linearlayoutCategoryTitles);
        }
    }
}
