/*
 * Shows SubjectAdapterModel rows in notes_titles views and opens CategoryActivity on a tap. The
 * extras come from the row position, not from the model, so the list must keep the order of the
 * switch below, from Mathematics at 0 to Computer Studies at 14. A tap on any later position opens
 * CategoryActivity with no extras.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SubjectsAdapter extends RecyclerView.Adapter<SubjectsAdapter.ViewHolder>{

    private List<SubjectAdapterModel> listItems;
    private Context context;

    /**
     * The list is kept by reference; after changing it, call a notify method so RecyclerView shows
     * the change.
     */
    public SubjectsAdapter(List<SubjectAdapterModel> listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notes_titles, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final SubjectAdapterModel subjectAdapterModel = listItems.get(position);

        holder.textViewSubjectTitle.setText(subjectAdapterModel.getHead());
        holder.textViewSubjectDescription.setText(subjectAdapterModel.getDesc());
        // getImagename unboxes, so a model with a null image id throws here.
        holder.imageViewSubjectImage.setImageResource(subjectAdapterModel.getImagename());

        holder.linearlayoutNotesTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryActivity.class);
                // Lets startActivity work when the adapter was given a non-Activity context, such
                // as the application context, which would otherwise throw.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // position is captured at bind time, so an item moved without rebinding opens the
                // subject of its old position. Example: position 2 sends SUBJECT_NAME "English
                // Setbooks", SUBJECT_ID "426" and LEVEL "2". Every extra is a string, so the
                // receiver must read them with getStringExtra.
                switch (position){
                    case 0:
                        intent.putExtra("SUBJECT_NAME", "Mathematics Notes");
                        intent.putExtra("SUBJECT_ID", "91");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 1:
                        intent.putExtra("SUBJECT_NAME", "English Notes");
                        intent.putExtra("SUBJECT_ID", "53");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 2:
                        intent.putExtra("SUBJECT_NAME", "English Setbooks");
                        intent.putExtra("SUBJECT_ID", "426");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 3:
                        intent.putExtra("SUBJECT_NAME", "Kiswahili Notes");
                        intent.putExtra("SUBJECT_ID", "49");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 4:
                        intent.putExtra("SUBJECT_NAME", "Kiswahili Setbooks");
                        intent.putExtra("SUBJECT_ID", "427");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 5:
                        intent.putExtra("SUBJECT_NAME", "Chemistry Notes");
                        intent.putExtra("SUBJECT_ID", "13");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 6:
                        intent.putExtra("SUBJECT_NAME", "Physics Notes");
                        intent.putExtra("SUBJECT_ID", "44");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 7:
                        intent.putExtra("SUBJECT_NAME", "Biology Notes");
                        intent.putExtra("SUBJECT_ID", "12");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 8:
                        intent.putExtra("SUBJECT_NAME", "Geography Notes");
                        intent.putExtra("SUBJECT_ID", "56");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 9:
                        intent.putExtra("SUBJECT_NAME", "History Notes");
                        intent.putExtra("SUBJECT_ID", "72");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 10:
                        intent.putExtra("SUBJECT_NAME", "CRE Notes");
                        intent.putExtra("SUBJECT_ID", "51");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 11:
                        intent.putExtra("SUBJECT_NAME", "IRE Notes");
                        intent.putExtra("SUBJECT_ID", "168");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 12:
                        intent.putExtra("SUBJECT_NAME", "Agriculture Notes");
                        intent.putExtra("SUBJECT_ID", "46");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 13:
                        intent.putExtra("SUBJECT_NAME", "Business Studies Notes");
                        intent.putExtra("SUBJECT_ID", "26");
                        intent.putExtra("LEVEL", "2");
                        break;

                    case 14:
                        intent.putExtra("SUBJECT_NAME", "Computer Studies Notes");
                        intent.putExtra("SUBJECT_ID", "173");
                        intent.putExtra("LEVEL", "2");
                        break;
                }

                // Runs for every position, including those that match no case.
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list; the switch has 15 cases, so in a longer list rows 15 and
        // up carry no extras.
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textViewSubjectTitle;
        public TextView textViewSubjectDescription;
        public ImageView imageViewSubjectImage;
        public LinearLayout linearlayoutNotesTitles;

        /**
         * Looks up the four views once per holder so binding does not repeat findViewById.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewSubjectTitle = itemView.findViewById(R.id.textViewSubjectTitle);
            textViewSubjectDescription = itemView.findViewById(R.id.textViewSubjectDescription);
            imageViewSubjectImage = itemView.findViewById(R.id.imageViewSubjectImage);
            linearlayoutNotesTitles = itemView.findViewById(R.id.linearlayoutNotesTitles);
        }
    }
}
