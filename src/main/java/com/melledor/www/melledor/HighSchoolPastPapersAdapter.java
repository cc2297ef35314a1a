/*
 * Binds a fixed menu of past-paper collections to a RecyclerView, one notes_titles row per
 * SubjectAdapterModel, and opens CategoryActivity when a row is tapped. The extras the intent
 * carries are chosen by the row's list position, not by the model, so the order of the list passed
 * in has to match switch cases 0 to 6. Title, description and image come from the model at bind
 * time. The click only builds and starts the intent from the stored context.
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

public class HighSchoolPastPapersAdapter extends RecyclerView.Adapter<HighSchoolPastPapersAdapter.ViewHolder>{
    /**
     * The constructor keeps the caller's list by reference, so items added to it later appear once
     * the caller notifies the adapter.
     */
    private List<SubjectAdapterModel> listItems;
    private  Context context;

    /**
     * The raw List parameter skips the element-type check here; a non-SubjectAdapterModel element
     * fails with ClassCastException only when its row is bound.
     */
    public HighSchoolPastPapersAdapter(List listItems,Context context){
        this.listItems=listItems;
        this.context=context;
    }
    @NonNull
    @Override
    public HighSchoolPastPapersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is passed
        // only so the layout params from notes_titles are applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notes_titles,viewGroup,false);
        return new HighSchoolPastPapersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HighSchoolPastPapersAdapter.ViewHolder viewHolder,final int position) {

        final SubjectAdapterModel listItem = listItems.get(position);
        viewHolder.textViewSubjectTitle.setText(listItem.getHead());
        viewHolder.textViewSubjectDescription.setText(listItem.getDesc());
        // getImagename() must return a drawable resource id, since it goes straight to
        // setImageResource.
        viewHolder.imageViewSubjectImage.setImageResource(listItem.getImagename());

        // A fresh listener is set on every bind, replacing the one left from the row's previous
        // position, and it captures the position value of this bind.
        viewHolder.linearlayoutNotesTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,CategoryActivity.class);
                // The new-task flag lets startActivity work even when the stored context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Each case puts SUBJECT_NAME, SUBJECT_ID and LEVEL as strings; for example,
                // tapping the fourth row (position 3) sends SUBJECT_ID "7" and LEVEL "2". A
                // position above 6 matches no case, so CategoryActivity starts with none of these
                // extras.
                switch (position){

                    case 0:
                        intent.putExtra("SUBJECT_NAME","KCSE Prediction Papers");
                        intent.putExtra("SUBJECT_ID","112");
                        intent.putExtra("LEVEL","1");
                        break;
                    case 1:
                        intent.putExtra("SUBJECT_NAME","National Schools Past Papers");
                        intent.putExtra("SUBJECT_ID","58");
                        intent.putExtra("LEVEL","3");
                        break;

                    case 2:
                        intent.putExtra("SUBJECT_NAME","High School Term Papers");
                        intent.putExtra("SUBJECT_ID","93");
                        intent.putExtra("LEVEL","3");
                        break;

                    case 3:
                        intent.putExtra("SUBJECT_NAME","KCSE Past Papers");
                        intent.putExtra("SUBJECT_ID","7");
                        intent.putExtra("LEVEL","2");
                        break;
                    case 4:
                        intent.putExtra("SUBJECT_NAME","Pre Mocks");
                        intent.putExtra("SUBJECT_ID","37");
                        intent.putExtra("LEVEL","1");
                        break;
                    case 5:
                        intent.putExtra("SUBJECT_NAME","MOCKS");
                        intent.putExtra("SUBJECT_ID","41");
                        intent.putExtra("LEVEL","1");
                        break;
                    case 6:
                        intent.putExtra("SUBJECT_NAME","Post Mocks");
                        intent.putExtra("SUBJECT_ID","99");
                        intent.putExtra("LEVEL","1");
                        break;
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from the list size, not from the seven switch cases.
        return listItems.size();
    }
    /**
     * Looks up the row's four views once, so each bind can fill them without repeated findViewById
     * calls; the casts require notes_titles to use these widget types for these ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView textViewSubjectTitle;
        public TextView textViewSubjectDescription;
        public ImageView imageViewSubjectImage;
        public LinearLayout linearlayoutNotesTitles;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewSubjectTitle = (TextView) itemView.findViewById(R.id.textViewSubjectTitle);
            textViewSubjectDescription = (TextView)itemView.findViewById(R.id.textViewSubjectDescription);
            imageViewSubjectImage = (ImageView)itemView.findViewById(R.id.imageViewSubjectImage);
            linearlayoutNotesTitles = (LinearLayout)itemView.findViewById(R.id.linearlayoutNotesTitles);
        }
    }
}
