/*
 * Binds the notes headings to a list and hides rows that fall outside the saved user group's
 * school level. Rows are hidden by checking the heading text for keywords such as "Primary" or
 * "High". A tap on a row opens a screen chosen by the row's position: positions 0–2 open
 * CategoryListActivity with a fixed title list, category name and grade level, position 3 opens
 * HighSchoolNotesActivity, and any other position does nothing. Because routing depends on
 * position and not on the heading, the list passed in must stay in that order.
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

/**
 * Hidden rows keep their positions and are only collapsed, so row positions and the tap routing
 * stay aligned.
 */
public class NotesTabAdapter extends RecyclerView.Adapter<NotesTabAdapter.ViewHolder> {

    /**
     * The constructor takes a raw List, so its elements are assumed to be NotesAdapterModel; any
     * other element type fails when the row is bound.
     */
    private List<NotesAdapterModel> listItems;
    /**
     * Used both to read the user group and to start activities. It may not be an Activity, which
     * is why every launch adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    //getting the context and  list with the constructor
    public NotesTabAdapter(List listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notes_row, parent, false);


        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //getting the current item
        NotesAdapterModel listItem = listItems.get(position);

        holder.textViewNotesTitle.setText(listItem.getHead());
        holder.textViewNotesDescription.setText(listItem.getDesc());
        // Read on every bind, so a changed group takes effect the next time a row is bound.
        int user_group = SharedPrefManager.getInstance(context).getUserGroup();

        //Only display titles and information within the user's level
        // A reused row may have been hidden for another title, so it is shown at full size first.
        holder.linearlayoutNotesTitles.setVisibility(View.VISIBLE);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // For example, with group 12 the heading "Upper Primary Notes" contains "Primary", so that
        // row collapses. Headings with none of the keywords stay visible, and any group other than
        // 10, 11, 12 or 14 sees every row.
        if (user_group == 12) {//High School
            if (listItem.getHead().contains("Primary") || listItem.getHead().contains("Junior")) {
                holder.linearlayoutNotesTitles.setVisibility(View.GONE);

                // Zero-size layout params remove the row's space from the list; GONE on the inner
                // layout alone only hides its content.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));//hide the hidden items
            }
        } else if (user_group == 11) {//Upper Primary
            // For group 11, "Lower Primary Notes" is hidden by "Lower", while "Upper Primary
            // Notes" stays because "Primary" is not a keyword here.
            if (listItem.getHead().contains("Junior") || listItem.getHead().contains("High") || listItem.getHead().contains("Lower")) {
                holder.linearlayoutNotesTitles.setVisibility(View.GONE);

                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));//hide the hidden items
            }
        } else if (user_group == 10) {//Lower Primary
            // For group 10, a heading containing "Upper", "High" or "Junior" is hidden; "Lower
            // Primary Notes" stays.
            if (listItem.getHead().contains("Upper") || listItem.getHead().contains("High") || listItem.getHead().contains("Junior")) {
                holder.linearlayoutNotesTitles.setVisibility(View.GONE);

                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));//hide the hidden items
            }
        } else if (user_group == 14) {//Junior Secondary
            // For group 14, any heading containing "Primary" is hidden, which covers both the
            // lower and upper primary headings.
            if (listItem.getHead().contains("High") || listItem.getHead().contains("Primary")) {
                holder.linearlayoutNotesTitles.setVisibility(View.GONE);

                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));//hide the hidden items
            }
        }


        // A new listener is set on each bind; it captures the position as it was at bind time.
        holder.linearlayoutNotesTitles.setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  // The target is chosen by index, not by heading, so
                                                                  // reordering the list changes where each row leads.
                                                                  switch (position) {
                                                                      case 0:
                                                                          // Prepare the list of category titles
                                                                          Intent lowerPrimaryNotesIntent = new Intent(context, CategoryListActivity.class);
                                                                          String[] lowerPrimaryNotesTitles = new String[]{
                                                                                  "CBC Play Group Notes and Learning Materials",
                                                                                  "CBC PP1 Notes and Learning Materials",
                                                                                  "CBC PP2 Notes and Learning Materials",
                                                                                  "CBC Grade 1 Notes and Learning Materials",
                                                                                  "CBC Grade 2 Notes and Learning Materials",
                                                                                  "CBC Grade 3 Notes and Learning Materials"
                                                                          };

                                                                          // The display name, the title array and the grade
                                                                          // level are passed as extras under the keys
                                                                          // "CATEGORY", "CATEGORY_LIST" and "grade_level".
                                                                          lowerPrimaryNotesIntent.putExtra("CATEGORY", "Lower Primary Notes");
                                                                          lowerPrimaryNotesIntent.putExtra("CATEGORY_LIST", lowerPrimaryNotesTitles);
                                                                          lowerPrimaryNotesIntent.putExtra("grade_level", "lower");
                                                                          // Starting an activity from a non-Activity context
                                                                          // requires FLAG_ACTIVITY_NEW_TASK.
                                                                          lowerPrimaryNotesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                          context.startActivity(lowerPrimaryNotesIntent);
                                                                          break;

                                                                      case 1:
                                                                          // Prepare the list of category titles
                                                                          Intent upperPrimaryNotesIntent = new Intent(context, CategoryListActivity.class);
                                                                          String[] upperPrimaryNotesTitles = new String[]{
                                                                                  "CBC Grade 4 Notes and Learning Materials",
                                                                                  "CBC Grade 5 Notes and Learning Materials",
                                                                                  "CBC Grade 6 Notes and Learning Materials",
                                                                                  "Class 7 Notes",
                                                                                  "Class 8 Notes"
                                                                          };

                                                                          upperPrimaryNotesIntent.putExtra("CATEGORY", "Upper Primary Notes");
                                                                          upperPrimaryNotesIntent.putExtra("grade_level", "upper");
                                                                          upperPrimaryNotesIntent.putExtra("CATEGORY_LIST", upperPrimaryNotesTitles);
                                                                          upperPrimaryNotesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                          context.startActivity(upperPrimaryNotesIntent);
                                                                          break;
                                                                      case 2:

                                                                          // Prepare the list of category titles
                                                                          Intent juniorSecondaryNotesIntent = new Intent(context, CategoryListActivity.class);
                                                                          String[] juniorSecondaryNotesTitles = new String[]{
                                                                                  "CBC Grade 7 Notes and Learning Materials",
                                                                                  "CBC Grade 8 Notes and Learning Materials",
                                                                                  "CBC Grade 9 Notes and Learning Materials"
                                                                          };

                                                                          juniorSecondaryNotesIntent.putExtra("CATEGORY", "Junior Secondary Notes");
                                                                          juniorSecondaryNotesIntent.putExtra("grade_level", "junior");
                                                                          juniorSecondaryNotesIntent.putExtra("CATEGORY_LIST", juniorSecondaryNotesTitles);
                                                                          juniorSecondaryNotesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                          context.startActivity(juniorSecondaryNotesIntent);
                                                                          break;

                                                                      case 3:
                                                                          // This route passes no extras, unlike the three
                                                                          // category routes above.
                                                                          Intent highSchoolNotesIntent = new Intent(context, HighSchoolNotesActivity.class);
                                                                          highSchoolNotesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                          context.startActivity(highSchoolNotesIntent);
                                                                          break;
                                                                  }
                                                              }
                                                          }

        );


    }

    @Override
    public int getItemCount() {
        // The count includes collapsed rows, which is what keeps every heading at its original
        // index.
        return listItems.size();
    }

    /**
     * Looks up the row's three views once when the row is inflated, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewNotesTitle;
        public TextView textViewNotesDescription;

        public LinearLayout linearlayoutNotesTitles;


        public ViewHolder(View itemView) {
            super(itemView);

            textViewNotesTitle = (TextView) itemView.findViewById(R.id.textViewNotesTitle);
            textViewNotesDescription = (TextView) itemView.findViewById(R.id.textViewNotesDescription);

            linearlayoutNotesTitles = (LinearLayout) itemView.findViewById(R.id.linearlayoutNotesTitles);


        }
    }
}
