/*
 * Feeds a RecyclerView from three parallel arrays: row i shows subjectTitle[i], subjectDesc[i] and
 * images[i] in a subject_row view. The row count comes from images, so the title and description
 * arrays must be at least that long or binding throws ArrayIndexOutOfBoundsException. Taps are
 * passed to the listener as the adapter position.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.SubjectListViewHolder>{

    Context mContext;
    String subjectTitle[];
    String subjectDesc[];
    int images[];
    private OnItemClickListener myListener;

    public SubjectListAdapter(Context context, String title[], String description[], int img[]){
        mContext = context;
        subjectTitle = title;
        subjectDesc = description;
        images = img;
    }

    /**
     * Each holder captures the listener when it is created, so set it before rows exist; holders
     * made earlier keep the old value.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        myListener = listener;
    }
    @NonNull
    @Override
    public SubjectListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //Inflate the subject_row layout for a single row
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.subject_row, parent, false);

        return new SubjectListViewHolder(view, myListener);
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectListViewHolder holder, int position) {
        //set the data to the subject_row
        holder.subjectTxt.setText(subjectTitle[position]);
        holder.subjectDescriptionTxt.setText(subjectDesc[position]);
        holder.imageView.setImageResource(images[position]);
    }

    @Override
    public int getItemCount() {
        // Example: 5 images with 4 titles gives 5 rows, and binding row 4 fails.
        return images.length;
    }

    public class SubjectListViewHolder extends RecyclerView.ViewHolder {

        TextView subjectTxt, subjectDescriptionTxt;
        ImageView imageView;

        public SubjectListViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);

            subjectTxt = itemView.findViewById(R.id.subjectTxt);
            subjectDescriptionTxt = itemView.findViewById(R.id.subjectDescriptionTxt);
            imageView = itemView.findViewById(R.id.imageView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the item is
                        // being removed or before layout, so the listener may receive -1.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);

        void onLongItemClick(View view, int position);

    }
}
