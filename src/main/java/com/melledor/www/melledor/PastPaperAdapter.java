/*
 * Lists subjects as rows with a title, description and icon. A tap opens CategoryActivity with a
 * subject name, id and level that are chosen by the row's position, not by the item's content. It
 * then finishes the activity that hosts the list. The fixed cases therefore assume the list holds
 * its entries in the same order as the switch.
 */
package com.melledor.www.melledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PastPaperAdapter extends RecyclerView.Adapter<PastPaperAdapter.ViewHolder> {
    private Context context;

    /**
     * Elements of the raw list must be SubjectAdapterModel, or the get in onBindViewHolder fails
     * with ClassCastException.
     */
    public PastPaperAdapter(List listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }

    private List<SubjectAdapterModel> listItems;

    @Override
    public PastPaperAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_titles, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PastPaperAdapter.ViewHolder holder, final int position) {
        SubjectAdapterModel listItem = listItems.get(position);
        holder.textViewSubjectTitle.setText(listItem.getHead());
        holder.textViewSubjectDescription.setText(listItem.getDesc());
        // getImagename must return a drawable resource id, since setImageResource takes an int
        // resource.
        holder.imageViewSubjectImage.setImageResource(listItem.getImagename());

        holder.linearlayoutNotesTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryActivity.class);
                // NEW_TASK lets this start even when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Example: position 3 sends "KCSE Past Papers", id "7" and level "2". Positions 7
                // and above match no case, so CategoryActivity opens with no extras. All values
                // are sent as Strings.
                switch (position){
                    case 0:
                        intent.putExtra("SUBJECT_NAME", "KCSE Prediction Papers");
                        intent.putExtra("SUBJECT_ID", "112");
                        intent.putExtra("LEVEL","1");
                        break;

                    case 1:
                        intent.putExtra("SUBJECT_NAME", "National Schools Past Papers");
                        intent.putExtra("SUBJECT_ID", "58");
                        intent.putExtra("LEVEL","3");
                        break;

                    case 2:
                        intent.putExtra("SUBJECT_NAME", "High School Term Papers");
                        intent.putExtra("SUBJECT_ID", "93");
                        intent.putExtra("LEVEL","3");
                        break;

                    case 3:
                        intent.putExtra("SUBJECT_NAME", "KCSE Past Papers");
                        intent.putExtra("SUBJECT_ID", "7");
                        intent.putExtra("LEVEL","2");
                        break;

                    case 4:
                        intent.putExtra("SUBJECT_NAME", "Pre Mocks");
                        intent.putExtra("SUBJECT_ID", "37");
                        intent.putExtra("LEVEL","1");
                        break;

                    case 5:
                        intent.putExtra("SUBJECT_NAME", "MOCKS");
                        intent.putExtra("SUBJECT_ID", "41");
                        intent.putExtra("LEVEL","1");
                        break;

                    case 6:
                        intent.putExtra("SUBJECT_NAME", "Post Mocks");
                        intent.putExtra("SUBJECT_ID", "99");
                        intent.putExtra("LEVEL","1");
                        break;

                }

                // Finishing the host removes it from the back stack, so Back from CategoryActivity
                // skips this list. The cast requires the row to have been inflated from an
                // Activity context.
                context.startActivity(intent);
                ((Activity) v.getContext()).finish();
            }
        });


    }

    @Override
    public int getItemCount() {
        return listItems.size();

    }

    /**
     * Caches the row's views so they are found once per inflated row rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textViewSubjectTitle;
        public TextView textViewSubjectDescription;
        public ImageView imageViewSubjectImage;
        public LinearLayout linearlayoutNotesTitles;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewSubjectTitle = (TextView) itemView.findViewById(R.id.textViewSubjectTitle);
            textViewSubjectDescription = (TextView) itemView.findViewById(R.id.textViewSubjectDescription);
            imageViewSubjectImage = (ImageView) itemView.findViewById(R.id.imageViewSubjectImage);
            // These ids must exist in the notes_titles layout inflated above.
            linearlayoutNotesTitles = (LinearLayout) itemView.findViewById(R.id.linearlayoutNotesTitles);
        }
    }
}
