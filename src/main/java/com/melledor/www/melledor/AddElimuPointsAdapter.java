package com.melledor.www.melledor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The type Add elimupoints adapter class.
 */
public class AddElimuPointsAdapter extends RecyclerView.Adapter<AddElimuPointsAdapter.MyViewHolder> {
    String[] AddElimuPoints;
    int[] icons;
    Context context;

    /**
     * Both arrays are held by reference, and each row reads the same index from both.
     */
    public AddElimuPointsAdapter(Context ct, String[] items, int[] _icons){
        context = ct;
        AddElimuPoints = items;
        icons = _icons;

    }

    // Define the listener interface
    public interface OnItemClickListener {
        void onAddPointsClick(int position);
    }

    /**
     * This must be set before rows can be clicked, because the row click handler calls it
     * directly.
     */
    private OnItemClickListener mListener;

    // Define the method that allows the parent activity or fragment to define the listener
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.addelimupointsrow, parent,false);

        return new MyViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        //setting the actions to be displayed on recyclerview
        holder.AddElimuPointsText.setText(AddElimuPoints[position]);
        holder.BuyPoints.setImageResource(icons[position]);
        int userGroup = SharedPrefManager.getInstance(context).getUserGroup();
        // The row still counts toward getItemCount. Its text, icon and the row itself are set to
        // GONE, so it cannot be tapped.
        if (position == 1 && userGroup == 13){//hide the watch video option for user group 13
            holder.AddElimuPointsText.setVisibility(View.GONE);
            holder.BuyPoints.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from icons, so AddElimuPoints needs at least as many entries or
        // onBindViewHolder reads past its end.
        return icons.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView AddElimuPointsText;
        ImageView BuyPoints;

        public MyViewHolder(@NonNull View itemView, final  OnItemClickListener listener) {
            super(itemView);
            AddElimuPointsText = itemView.findViewById(R.id.AddElimuPointstext);
            BuyPoints = itemView.findViewById(R.id.BuyMpesaPoints);
            // getAdapterPosition is read at click time, so the index passed on is the row's
            // position when it is tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //using the interface to perform action on the clicked item
                    mListener.onAddPointsClick(getAdapterPosition());
                }
            });

        }
    }
}
