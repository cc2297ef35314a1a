/*
 * Shows past-paper levels as rows and hides the ones whose title contains a word listed for the
 * user's group, which it reads from SharedPrefManager on each bind. A tap is routed by position.
 * Positions 0 to 2 open CategoryListActivity with a heading, an array of sub-category names, a
 * CBC_LEVEL of "1", "2" or "3", and a matching grade_level. Position 3 opens
 * HighSchoolPastPapersActivity with no extras, and other positions do nothing. Hidden rows stay in
 * the list at zero size, so positions keep matching list order.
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

public class PastPapersTabAdapter  extends RecyclerView.Adapter<PastPapersTabAdapter.ViewHolder> {
    /**
     * Used for the SharedPrefManager lookup and to start the next screens.
     */
    private Context context;

    /**
     * Elements of the raw list must be NotesAdapterModel, or the get in onBindViewHolder throws
     * ClassCastException.
     */
    public PastPapersTabAdapter(List listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }

    private List<NotesAdapterModel> listItems;

    @Override
    public PastPapersTabAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pastpapers_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PastPapersTabAdapter.ViewHolder holder, final int position) {
        // Read from the list on each bind because rows are recycled across positions.
        NotesAdapterModel listItem = listItems.get(position);
        holder.textViewPastPapersTitle.setText(listItem.getHead());
        holder.textViewPastPapersDescription.setText(listItem.getDesc());

        // hide levels that do not belong to the user's group
        int userGroup = SharedPrefManager.getInstance(context).getUserGroup();
        // Same case-sensitive substring filtering as the parent categories, but with its own word
        // lists per group. Other group values see every row.
        // A reused row may have been hidden for another level, so it is shown at full size first.
        holder.linearlayoutPastPapersTitles.setVisibility(View.VISIBLE);
        // Restores the normal size in case this recycled row was shrunk to 0 by 0 for an earlier
        // item.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (userGroup == 12){
            // Example: with group 12, "Lower Primary Past Papers" contains "Primary" and is
            // hidden, while a "High School" row stays visible.
            if (listItem.getHead().contains("Primary") || listItem.getHead().contains("Junior")) {
                holder.linearlayoutPastPapersTitles.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        } else if (userGroup == 11){
            // Group 11 keeps upper-primary rows, while group 10 below keeps lower-primary ones.
            if (listItem.getHead().contains("Junior") || listItem.getHead().contains("High")|| listItem.getHead().contains("Lower")) {
                holder.linearlayoutPastPapersTitles.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        } else if (userGroup == 10){
            if (listItem.getHead().contains("Upper") || listItem.getHead().contains("High") || listItem.getHead().contains("Junior")) {
                holder.linearlayoutPastPapersTitles.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        } else if (userGroup == 14){
            if (listItem.getHead().contains("Primary") || listItem.getHead().contains("High")) {
                holder.linearlayoutPastPapersTitles.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        }



        // Replaces any listener left from an earlier bind of this recycled row.
        holder.linearlayoutPastPapersTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Routing uses the bound position, not the title. Reordering the list would
                // therefore send a tap to the wrong screen.
                switch (position){
                    case 0:
                        // Declared in case 0 but scoped to the whole switch block, so the later
                        // cases assign it before use.
                        Intent intent = new Intent(context, CategoryListActivity.class);

                        // Sent as a String array extra, which the receiver reads with
                        // getStringArrayExtra.
                        String[] categoriesNamesPrimarySchoolPastPapersLower = new String[] {"CBC Play Group Past Papers","CBC PP1 Past Papers","CBC PP2 Past Papers","CBC Grade 1 Past Papers","CBC Grade 2 Past Papers","CBC Grade 3 Past Papers"};

                        intent.putExtra("CATEGORY","Lower Primary Past Papers");

                        intent.putExtra("CATEGORY_LIST", categoriesNamesPrimarySchoolPastPapersLower);

                        // CBC_LEVEL and grade_level go together: "1" with lower, "2" with upper
                        // and "3" with junior.
                        intent.putExtra("CBC_LEVEL","1");
                        intent.putExtra("grade_level","lower");
                        // NEW_TASK lets the start succeed even when context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);


                        break;

                    case 1:
                        // Reuses the variable declared in case 0; it must be assigned here because
                        // that case's assignment did not run.
                        intent = new Intent(context, CategoryListActivity.class);

                        String[] categoriesNamesPrimarySchoolPastPapersUpper = new String[] {"CBC Grade 4 Past Papers","CBC Grade 5 Past Papers","CBC Grade 6 Past Papers","Class 7 Past Papers","Class 8 Past Papers"};

                        intent.putExtra("CATEGORY","Upper Primary Past Papers");

                        intent.putExtra("CATEGORY_LIST", categoriesNamesPrimarySchoolPastPapersUpper);

                        intent.putExtra("CBC_LEVEL","2");
                        intent.putExtra("grade_level","upper");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;

                    case 2:
                        intent = new Intent(context, CategoryListActivity.class);

                        String[] categoriesNamesPrimarySchoolPastPapersJunior= new String[] {"CBC Grade 7 Past Papers","CBC Grade 8 Past Papers","CBC Grade 9 Past Papers"};

                        intent.putExtra("CATEGORY","Junior Secondary Past Papers");

                        intent.putExtra("CATEGORY_LIST", categoriesNamesPrimarySchoolPastPapersJunior);

                        intent.putExtra("CBC_LEVEL","3");
                        intent.putExtra("grade_level","junior");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;

                    case 3:
                        // Only this case sends no extras, so the high-school screen has to work
                        // without them.
                        intent = new Intent(context, HighSchoolPastPapersActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;

                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return listItems.size();

    }

    /**
     * Holds the row's views, which are looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textViewPastPapersTitle;
        public TextView textViewPastPapersDescription;
        public LinearLayout linearlayoutPastPapersTitles;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewPastPapersTitle = (TextView) itemView.findViewById(R.id.textViewPastPapersTitle);
            textViewPastPapersDescription = (TextView) itemView.findViewById(R.id.textViewPastPapersDescription);
            linearlayoutPastPapersTitles = (LinearLayout) itemView.findViewById(R.id.linearlayoutPastPapersTitles);
        }
    }
}
