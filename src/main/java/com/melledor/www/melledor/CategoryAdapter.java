package com.melledor.www.melledor;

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
 * Binds title and description rows. The level string given at construction decides what a row tap
 * opens.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder>{

    private List<CategoryAdapterModel> listItems;
    private Context context;
    private String level;

    /**
     * The list is stored as passed, not copied. Its raw type is unchecked, so it must hold only
     * CategoryAdapterModel items.
     */
    public CategoryAdapter(List listItems, Context context, String level) {
        this.listItems = listItems;
        this.context = context;
        this.level = level;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_titles, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CategoryAdapterModel listItem = listItems.get(position);

        // The one-argument Html.fromHtml is deprecated from API 24. FROM_HTML_MODE_LEGACY renders
        // the same as the older call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            holder.textViewCategoryTitle.setText(Html.fromHtml(listItem.getHead(),Html.FROM_HTML_MODE_LEGACY));
            holder.textViewCategoryDescription.setText(Html.fromHtml(listItem.getDesc(),Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.textViewCategoryTitle.setText(Html.fromHtml(listItem.getHead()));
            holder.textViewCategoryDescription.setText(Html.fromHtml(listItem.getDesc()));
        }

        holder.linearlayoutCategoryTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // level is read only on tap, and it must not be null. Any value other than "1",
                // "2" or "3" makes the tap do nothing.
                if (level.equals("1")) {
                    //opens CategoryActivity at level 2
                    Intent intent = new Intent(context, CategoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//start activity within Non-Activity class context
                    intent.putExtra("SUBJECT_NAME", listItem.getHead()); //sending therequestdata as String to the next activity
                    // The id is sent as a String because CategoryActivity reads SUBJECT_ID with
                    // getStringExtra, which returns null for an int extra.
                    intent.putExtra("SUBJECT_ID", "" + listItem.getCategory_id()); //sending therequestdata as String to the next activity
                    intent.putExtra("LEVEL", "2"); //sending therequestdata as String to the next activity
                    context.startActivity(intent); //start the activity

                }else if (level.equals("2")) {
                    //opens InnerCategoriesActivity
                    Intent intent = new Intent(context, InnerCategoriesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//start activity within Non-Activity class context
                    // Sent as a String for the same reason; the receiving screen reads
                    // INNER_CATEGORY_ID as text.
                    intent.putExtra("INNER_CATEGORY_ID", "" + listItem.getCategory_id()); //sending therequestdata as String to the next activity
                    intent.putExtra("INNER_CATEGORY_TITLE", listItem.getHead()); //sending therequestdata as String to the next activity
                    context.startActivity(intent); //start the activity

                }else if (level.equals("3")) {
                    //opens CategoryActivity at level 1
                    Intent intent = new Intent(context, CategoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//start activity within Non-Activity class context
                    intent.putExtra("SUBJECT_NAME", listItem.getHead()); //sending therequestdata as String to the next activity
                    intent.putExtra("SUBJECT_ID", "" + listItem.getCategory_id()); //sending therequestdata as String to the next activity
                    intent.putExtra("LEVEL", "1"); //sending therequestdata as String to the next activity
                    context.startActivity(intent); //start the activity

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewCategoryTitle, textViewCategoryDescription;
        public LinearLayout linearlayoutCategoryTitles;

        public ViewHolder(View v) {
            super(v);

            textViewCategoryTitle = (TextView) v.findViewById(R.id.textViewCategoryTitle);
            textViewCategoryDescription = (TextView) v.findViewById(R.id.textViewCategoryDescription);
            linearlayoutCategoryTitles = (LinearLayout) v.findViewById(R.id.linearlayoutCategoryTitles);

        }
    }
}
