/*
 * Binds each ChildrenCategoryAdapterModel to a row with a title and two buttons, and forwards
 * button presses to the single listener the activity sets. The list given to the constructor is
 * kept as is, not copied, so items the activity appends appear after it calls
 * notifyDataSetChanged. Each click passes the values read from that row's model at bind time, and
 * clicks do nothing while no listener is set.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ChildrenCategoryAdapter extends RecyclerView.Adapter<ChildrenCategoryAdapter.ViewHolder>
{
    /**
     * Declared with the model type, but filled from the raw List passed to the constructor.
     */
    private List<ChildrenCategoryAdapterModel> listItems;
    private Context context;
    /**
     * Implemented by the hosting activity: one method for the full download, one for the per-topic
     * screen.
     */
    public interface OnItemClickListener
    {
        void onDownloadFullClick(int position,String filename, String filetitle);
        void onDownloadByTopicClick(int position, String file_title, String category_id, String directory);
    }
    private ChildrenCategoryAdapter.OnItemClickListener mListener;
    /**
     * Keeps the caller's list reference, so later changes to that list are what getItemCount and
     * onBindViewHolder see.
     */
    public ChildrenCategoryAdapter(Context context,List categories) {
        this.listItems = categories;
        this.context = context;
    }
    public void setOnItemClickListener(ChildrenCategoryAdapter.OnItemClickListener listener)
    {
        mListener = listener;
    }

    @Override
    public ChildrenCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.children_category_row,parent,false);
        return new ChildrenCategoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChildrenCategoryAdapter.ViewHolder viewHolder, final int i) {

        final ChildrenCategoryAdapterModel listItem = listItems.get(i);

        viewHolder.textviewfileTitle.setText(listItem.getFiletitle());
        String filename = listItem.getFilename();
        Log.e("filename",String.valueOf(filename));
        //Show the full download button only when there is a file to download

        if (filename != null && !filename.isEmpty())
        {
            viewHolder.btnDownloadFull.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.btnDownloadFull.setVisibility(View.GONE);
        }
        viewHolder.btnDownloadFull.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    //get the data at particular position
                    String filetitle = listItem.getFiletitle();
                    String filename = listItem.getFilename();

                    // The position is the index captured when the row was bound.
                    int position = i;
                    if (position != RecyclerView.NO_POSITION)
                    {
                        mListener.onDownloadFullClick(position, filename,filetitle);
                    }
                }
            }
        });


        viewHolder.btnDownloadTopic.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    String filetitle = listItem.getFiletitle();
                    // The int category id is turned into a string because the listener and the
                    // intent extras it leads to take strings.
                    String category_id = String.valueOf(listItem.getK2category_id());
                    String directory_name = listItem.getDirectory_name();
                    int position = i;
                    if (position != RecyclerView.NO_POSITION)
                    {
                        mListener.onDownloadByTopicClick(position,filetitle,category_id,directory_name);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textviewfileTitle;
        public Button btnDownloadFull,btnDownloadTopic;

        /**
         * Looks up the row views once per holder, so binding only sets text, visibility and click
         * handlers.
         */
        public ViewHolder(@NonNull View itemView)
        {
            //Visually identify each row item in the recyclerview and perform onclick
            super(itemView);
            btnDownloadFull = itemView.findViewById(R.id.buttonDownloadFull);
            textviewfileTitle = itemView.findViewById(R.id.tvfiletitle);
            btnDownloadTopic = itemView.findViewById(R.id.buttonDownloadbyTopic);
        }
    }
}
