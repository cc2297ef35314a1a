/*
 * Binds a list of category entries to rows of the category_titles layout, renders each title and
 * description as HTML, and makes each row open the next screen down. The level passed at
 * construction chooses that screen for the whole adapter. A non-empty level opens CategoryActivity
 * with the level and grade. A null or empty level opens InnerCategoriesActivity. grade_level is
 * forwarded unchanged in both cases.
 */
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

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class cbcCategoryAdapter extends RecyclerView.Adapter<cbcCategoryAdapter.ViewHolder>{

    private Context context;
    private List<CategoryAdapterModel> listItems;
    private String level, grade_level;

    /**
     * listItems is a raw List read as CategoryAdapterModel in onBindViewHolder. The reference is
     * stored, not copied, so the caller's later changes appear after a notify call.
     */
    public cbcCategoryAdapter(List listItems, Context context, String level, String grade_level) {
        this.listItems = listItems;
        this.context = context;
        this.level = level;
        this.grade_level = grade_level;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_titles, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CategoryAdapterModel listItem = listItems.get(position);

        // Html.fromHtml with a mode flag exists only from API 24 (N); older devices use the
        // single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.textViewCategoryTitle.setText(Html.fromHtml(listItem.getHead(),Html.FROM_HTML_MODE_LEGACY));
            holder.textViewCategoryDescription.setText(Html.fromHtml(listItem.getDesc(),Html.FROM_HTML_MODE_LEGACY));
        }else{
            holder.textViewCategoryTitle.setText(Html.fromHtml(listItem.getHead()));
            holder.textViewCategoryDescription.setText(Html.fromHtml(listItem.getDesc()));
        }

        holder.linearlayoutCategoryTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(level != null && !level.isEmpty()) {
                    //if its CBC level, else its inner category
                    Intent intent = new Intent(context, CategoryActivity.class);
                    // NEW_TASK lets this start work even when the adapter was given a non-activity
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Concatenation turns the int id into a String extra, so id 7 is sent as "7"
                    // and the receiver must read it as a string.
                    intent.putExtra("CBC_CATEGORY_ID", ""+listItem.getCategory_id() );
                    intent.putExtra("CATEGORY_TITLE", listItem.getHead() );
                    intent.putExtra("SCHOOL_LEVEL", level );
                    intent.putExtra("grade_level", grade_level );
                    context.startActivity(intent);
                }else{
                    //Show subtitles under inner category
                    Intent intent = new Intent(context, InnerCategoriesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("INNER_CBC_CATEGORY_ID",""+listItem.getCategory_id());
                    intent.putExtra("INNER_CBC_CATEGORY_TITLE", listItem.getHead());
                    intent.putExtra("grade_level", grade_level);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    //Here we will design the views

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Caches the title, description and clickable container views of one row so each bind
         * avoids repeated findViewById lookups.
         */
        public TextView textViewCategoryTitle, textViewCategoryDescription;
        public LinearLayout linearlayoutCategoryTitles;
        public ViewHolder(View itemView) {
            super(itemView);
            textViewCategoryTitle = itemView.findViewById(R.id.textViewCategoryTitle);
            textViewCategoryDescription = itemView.findViewById(R.id.textViewCategoryDescription);
            linearlayoutCategoryTitles = itemView.findViewById(R.id.linearlayoutCategoryTitles);
        }
    }
}
