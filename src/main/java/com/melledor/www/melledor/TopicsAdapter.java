/*
 * Lists downloadable topic files in a RecyclerView, one row per TopicsAdapterModel with a title
 * and up to two download buttons. Each bind labels the first button from the file title and hides
 * the second when the item id is 0. It also attaches click handlers that pass the title and the
 * id, as a string, to the listener registered with setOnItemClickListener.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TopicsAdapter extends RecyclerView.Adapter<TopicsAdapter.ViewHolder> {

    private Context context;
    private OnItemClickListener mListener;

    //we are storing all the values in a list of TopicsAdapterModel
    private List<TopicsAdapterModel> listItems;

    //constructor to get the list and the context
    public TopicsAdapter(Context context, List listItems) {
        // The list is taken untyped, so an element that is not a TopicsAdapterModel fails with
        // ClassCastException only when its row is bound.
        this.listItems = listItems;
        this.context = context;
    }

    /**
     * Both callbacks get the row index, the file title and the item id already turned into a
     * string.
     */
    public interface OnItemClickListener{
        void onDownloadPDFClick(int position, String topic, String item_id);
        void onDownloadWordClick(int position, String topic, String item_id);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        // Handlers read this field at tap time, so taps made before a listener is set are ignored.
        mListener=listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.topics_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //getting item at a position
        final TopicsAdapterModel listItem = listItems.get(position);

        //display title
        holder.textviewfileTitle.setText(listItem.getFiletitle());

        //check if title contains .doc and change button text
        if(listItem.getFiletitle().contains(".doc")){
            // The match is a plain substring test, so a title like "notes.docx" also gets the Word
            // label.
            holder.btnDownloadPDF.setText("Download Word Doc");
        }else{
            holder.btnDownloadPDF.setText("Download PDF");
        }

        //hide the doc button when the item id is 0
        if(listItem.getItem_id()==0){
            holder.btnDownloadDoc.setVisibility(View.GONE);
        }else{
            // Set in both branches because a holder hidden for an id of 0 can be reused for a row
            // with a real id.
            holder.btnDownloadDoc.setVisibility(View.VISIBLE);
        }

        //click listener
        holder.btnDownloadPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    String filename = listItem.getFiletitle();
                    // An item id of 42 is passed as "42".
                    String item_id = String.valueOf(listItem.getItem_id());
                    Log.e("item id", item_id);

                    // position is the index captured at bind time.
                    if(position !=RecyclerView.NO_POSITION){
                        mListener.onDownloadPDFClick(position,filename, item_id);
                    }
                }
            }
        });

        //click listener
        holder.btnDownloadDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    String filename = listItem.getFiletitle();
                    String item_id = String.valueOf(listItem.getItem_id());
                    Log.e("item id", item_id);

                    if(position !=RecyclerView.NO_POSITION){
                        // Unlike the first button, this one always reports a Word download,
                        // whatever the title says.
                        mListener.onDownloadWordClick(position,filename, item_id);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textviewfileTitle;
        public Button btnDownloadPDF, btnDownloadDoc;

        /**
         * Looks up the three row views once so each bind can reuse them.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            //set matching id
            btnDownloadPDF=(Button)itemView.findViewById(R.id.buttonDownloadPDF);
            textviewfileTitle=(TextView) itemView.findViewById(R.id.tvfile_title);
            btnDownloadDoc= (Button)itemView.findViewById(R.id.buttonDownloadDOC);
        }
    }
}
