/*
 * Binds sub-category models to rows of the category_titles layout, rendering title and description
 * as HTML. Its list is the one CategoryDownloadActivity builds from a reply's categories array. A
 * tap on a row reopens CategoryDownloadActivity with that category's id and title, so each tap
 * descends one level in the tree that activity fetches.
 */
package com.melledor.www.melledor;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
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

public class CategoryDownloadAdapter extends RecyclerView.Adapter<CategoryDownloadAdapter.ViewHolder> {

    private Context context;
    private List<CategoryAdapterModel> listItems;

    public CategoryDownloadAdapter(List<CategoryAdapterModel> listItems, Context context){
        this.listItems = listItems;
        this.context = context;
    }

    @NonNull
    @Override
    public CategoryDownloadAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_titles, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryDownloadAdapter.ViewHolder viewHolder, final int i){
        // listItem is final so the click listener below keeps the model bound to this row; a
        // recycled row gets a new listener on its next bind.
        final CategoryAdapterModel listItem = listItems.get(i);
        // Html.fromHtml(String) is deprecated from Android N, and the legacy flag gives the same
        // rendering on newer versions.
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
                Intent intent = new Intent(context, CategoryDownloadActivity.class);
                // The flag lets startActivity work even when the stored context is not an
                // Activity.
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("SUBJECT_NAME", listItem.getHead());
                // The int id becomes a string by concatenation, e.g. 41 gives "41", because
                // CategoryDownloadActivity reads SUBJECT_ID with getStringExtra.
                intent.putExtra("SUBJECT_ID", ""+listItem.getCategory_id());
                intent.putExtra("LEVEL", "2");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount(){
        // The count follows the list passed in. An empty categories reply never reaches this
        // adapter, since the activity switches to InnerCategoriesDownloadAdapter in that case.
        return listItems.size();
    }

    /**
     * Looks up the three row views once per inflated row, so binding doesn't repeat findViewById.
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
