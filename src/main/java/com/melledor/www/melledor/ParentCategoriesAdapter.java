/*
 * Shows each category's heading and description as a row, and opens InnerParentCategoryActivity
 * with that category's id and heading when the row is tapped. On every bind it reads the user's
 * group from SharedPrefManager and hides the row if its heading contains any word on that group's
 * list. Groups 11, 10 and 14 also shrink a hidden row to zero size. Group 12 only sets the inner
 * layout to GONE, so that row keeps its full-width, wrap-content size. Because rows are recycled,
 * each bind first resets visibility and size before deciding whether to hide.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ParentCategoriesAdapter extends RecyclerView.Adapter<ParentCategoriesAdapter.ViewHolder> {
    /**
     * Used both for the SharedPrefManager lookup and to start the next screen; no
     * FLAG_ACTIVITY_NEW_TASK is added, so this needs to be an Activity context.
     */
    private Context context;

    /**
     * The raw list is stored as given into a typed field, so its elements must be
     * ParentCategoriesAdapterModel or the get in onBindViewHolder throws ClassCastException.
     */
    public ParentCategoriesAdapter(List listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }

    private List<ParentCategoriesAdapterModel> listItems;

    @Override
    public ParentCategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parentcategories_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ParentCategoriesAdapter.ViewHolder holder, int position) {
        // Final so the click listener below captures the item bound to this row at bind time.
        final ParentCategoriesAdapterModel listItem = listItems.get(position);
        holder.textViewCatHeading.setText(listItem.getHeading());
        holder.textViewCategoryDescription.setText(listItem.getDesc());

        // hide categories that do not belong to the user's group
        int userGroup = SharedPrefManager.getInstance(context).getUserGroup();
        // Rows are hidden by case-sensitive substring match on the heading, so renaming a heading
        // changes which groups see it. Group values other than 12, 11, 10 and 14 hide nothing.
        // A reused row may have been hidden for another heading, so it is shown at full size first.
        holder.linearlayoutCategories.setVisibility(View.VISIBLE);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Example: with group 11 and the heading "High School Notes", "High" matches, so the row
        // is set GONE and shrunk to 0 by 0.
        if (userGroup == 12){
            if (listItem.getHeading().contains("Primary") || listItem.getHeading().contains("Junior") || listItem.getHeading().contains("Schemes") || listItem.getHeading().contains("Lesson") || listItem.getHeading().contains("Rubrics")) {
                // Only the inner layout is hidden here; the row keeps the full-size params set
                // above.
                holder.linearlayoutCategories.setVisibility(View.GONE);
            }
        } else if (userGroup == 11){
            if (listItem.getHeading().contains("Lower") || listItem.getHeading().contains("Junior") || listItem.getHeading().contains("Schemes")|| listItem.getHeading().contains("High")|| listItem.getHeading().contains("KCSE")|| listItem.getHeading().contains("MOCKS")|| listItem.getHeading().contains("Lesson")|| listItem.getHeading().contains("Rubrics")) {
                holder.linearlayoutCategories.setVisibility(View.GONE);
                // Zero-size params stop a GONE row from leaving an empty gap in the list.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        } else if (userGroup == 10){
            if (listItem.getHeading().contains("Upper") || listItem.getHeading().contains("Junior")|| listItem.getHeading().contains("Schemes")|| listItem.getHeading().contains("High")|| listItem.getHeading().contains("KCSE")|| listItem.getHeading().contains("MOCKS")|| listItem.getHeading().contains("Lesson")|| listItem.getHeading().contains("Rubrics")) {
                holder.linearlayoutCategories.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        } else if (userGroup == 14){
            if (listItem.getHeading().contains("Upper") || listItem.getHeading().contains("Lower")|| listItem.getHeading().contains("Schemes")|| listItem.getHeading().contains("High")|| listItem.getHeading().contains("KCSE")|| listItem.getHeading().contains("MOCKS")|| listItem.getHeading().contains("Lesson")|| listItem.getHeading().contains("Rubrics")) {
                holder.linearlayoutCategories.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        }
        // A new listener replaces the old one on each bind, so a recycled row always opens the
        // item it currently shows.
        holder.linearlayoutCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(context, InnerParentCategoryActivity.class);
                // The id is sent as a String, so the receiving screen has to read it with
                // getStringExtra.
                intent.putExtra("category_id", String.valueOf(listItem.getCategory_id()));
                intent.putExtra("category_name", listItem.getHeading());
                context.startActivity(intent);

            }
        });


    }

    @Override
    public int getItemCount() {
        // Hidden rows are still counted, so positions always match list indices.
        return listItems.size();

    }

    /**
     * Looks up the row's views once per inflated row so that binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textViewCatHeading;
        public TextView textViewCategoryDescription;
        public LinearLayout linearlayoutCategories;


        public ViewHolder(View itemView) {
            super(itemView);

            textViewCatHeading = (TextView) itemView.findViewById(R.id.textViewCategoryHeading);
            textViewCategoryDescription = (TextView) itemView.findViewById(R.id.textViewCategoryDescription);
            // These ids must exist in parentcategories_row, or the fields stay null and binding
            // fails.
            linearlayoutCategories = (LinearLayout) itemView.findViewById(R.id.linearlayoutParentCategories);
        }
    }
}
