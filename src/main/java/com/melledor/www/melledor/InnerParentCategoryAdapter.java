/*
 * Binds ParentCategoriesAdapterModel items to parentcategories_row rows that show a heading and a
 * description, and opens ChildrenCategoriesActivity for the tapped row. The category id goes as a
 * string under category_id, with the heading under category_name, which are the same extra keys
 * InnerParentCategoryActivity reads from its own intent.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class InnerParentCategoryAdapter extends RecyclerView.Adapter<InnerParentCategoryAdapter.ViewHolder> {
    private List<ParentCategoriesAdapterModel> listItems;
    private Context context;

    /**
     * Context comes first here, unlike in the other adapters; the list is kept by reference, so
     * additions made by the caller show after it notifies.
     */
    public InnerParentCategoryAdapter(Context context, List listItems) {
        this.listItems = listItems;
        this.context = context;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.parentcategories_row,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        final  ParentCategoriesAdapterModel listItem = listItems.get(position);
        viewHolder.textViewCatHeading.setText(listItem.getHeading());
        viewHolder.textViewCategoryDescription.setText(listItem.getDesc());

        viewHolder.linearlayoutCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf turns the numeric id into text, so the extra is stored as a
                // String, not an int.
                String category_id = String.valueOf(listItem.getCategory_id());
                Intent intent = new Intent(context,ChildrenCategoriesActivity.class);
                intent.putExtra("category_id",category_id);
                intent.putExtra("category_name",listItem.getHeading());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Finds the heading, description and clickable container once per row view; the tap listener
     * is set on the linearlayoutParentCategories container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView textViewCatHeading;
        public TextView textViewCategoryDescription;
        public LinearLayout linearlayoutCategories;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);

            textViewCatHeading = (TextView) itemView.findViewById(R.id.textViewCategoryHeading);
            textViewCategoryDescription = (TextView)itemView.findViewById(R.id.textViewCategoryDescription);
            linearlayoutCategories = (LinearLayout)itemView.findViewById(R.id.linearlayoutParentCategories);
        }

    }
}
