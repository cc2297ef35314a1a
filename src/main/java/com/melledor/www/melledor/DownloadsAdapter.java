/*
 * Binds the top-level download sections to rows of the notes_titles layout; each is a
 * SubjectAdapterModel with a title, description and drawable. The row's position, not its model,
 * decides where a tap leads. Positions 0 to 7 each map to a fixed section name and server category
 * id, passed to CategoryDownloadActivity, which fetches that section's tree. The list handed in
 * must therefore keep the same order as the switch in onBindViewHolder.
 */
package com.melledor.www.melledor;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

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

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {

    private Context context;
    private List<SubjectAdapterModel> listItems;

    public DownloadsAdapter(List<SubjectAdapterModel> listItems, Context context){
        this.listItems = listItems;
        this.context = context;
    }

    @NonNull
    @Override
    public DownloadsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notes_titles, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadsAdapter.ViewHolder viewHolder, final int i){
        final SubjectAdapterModel listItem = listItems.get(i);
        viewHolder.textViewSubjectTitle.setText(listItem.getHead());
        viewHolder.textViewSubjectDescription.setText(listItem.getDesc());
        // getImagename returns a drawable resource id, which is passed straight to
        // setImageResource.
        viewHolder.imageViewSubjectImage.setImageResource(listItem.getImagename());
        viewHolder.linearlayoutNotesTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryDownloadActivity.class);
                // NEW_TASK lets the start work from a context that is not an Activity.
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                // Example: tapping the row at position 1 opens "High School Notes" with id "36".
                // CategoryDownloadActivity then posts the user id and 36 joined by a colon.
                switch (i) {
                    case 0:
                        intent.putExtra("SUBJECT_NAME", "KCSE Prediction Papers");
                        intent.putExtra("SUBJECT_ID", "64");
                        break;
                    case 1:
                        intent.putExtra("SUBJECT_NAME", "High School Notes");
                        intent.putExtra("SUBJECT_ID", "36");
                        break;
                    case 2:
                        intent.putExtra("SUBJECT_NAME", "National Schools Past Papers");
                        intent.putExtra("SUBJECT_ID", "28");
                        break;
                    case 3:
                        intent.putExtra("SUBJECT_NAME", "High School Term Papers");
                        intent.putExtra("SUBJECT_ID", "37");
                        break;
                    case 4:
                        intent.putExtra("SUBJECT_NAME", "KCSE Past Papers");
                        intent.putExtra("SUBJECT_ID", "34");
                        break;
                    case 5:
                        intent.putExtra("SUBJECT_NAME", "Pre Mocks");
                        intent.putExtra("SUBJECT_ID", "42");
                        break;
                    case 6:
                        intent.putExtra("SUBJECT_NAME", "Mocks");
                        intent.putExtra("SUBJECT_ID", "46");
                        break;
                    case 7:
                        intent.putExtra("SUBJECT_NAME", "Set Book Guide Books");
                        intent.putExtra("SUBJECT_ID", "54");
                        break;
                        // Positions from 8 on fall through here and start CategoryDownloadActivity
                        // with no name or id extras.
                        default:
                            break;
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount(){
        // The number of rows shown follows the list size, while only positions 0 to 7 have a
        // mapping in the click switch.
        return listItems.size();
    }

    /**
     * Holds the four row views, found once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewSubjectTitle;
        public TextView textViewSubjectDescription;
        public ImageView imageViewSubjectImage;
        public LinearLayout linearlayoutNotesTitles;

        public ViewHolder(View itemView){
            super(itemView);

            textViewSubjectTitle = (TextView) itemView.findViewById(R.id.textViewSubjectTitle);
            textViewSubjectDescription = (TextView) itemView.findViewById(R.id.textViewSubjectDescription);
            imageViewSubjectImage = (ImageView) itemView.findViewById(R.id.imageViewSubjectImage);
            linearlayoutNotesTitles = (LinearLayout) itemView.findViewById(R.id.linearlayoutNotesTitles);
        }
    }
}
