/*
 * Binds each Config in the shared list to a card row holding the date, the amount with a " points"
 * suffix and the description. The list is held by reference, so the owner adds Configs to it and
 * notifies this adapter; nothing here changes the list.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists Elimu points transactions on cards; every list item must be a Config. Completed
 * transactions are green, the others grey.
 */
public class ElimuPointsAdapter extends RecyclerView.Adapter<ElimuPointsAdapter.ItemViewHolder> {

    private final Context context;
    private final ArrayList<Object> pointsItems;

    public ElimuPointsAdapter(Context context, ArrayList<Object> pointsItems) {
        this.context = context;
        this.pointsItems = pointsItems;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.elimu_points_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Cast without a check: any object in the list that is not a Config throws
        // ClassCastException here.
        Config config = (Config) pointsItems.get(position);
        // The colour is set on every bind, not only for completed rows, so a recycled card never
        // keeps the green of an earlier row.
        holder.pointsCardView.setCardBackgroundColor(Color.parseColor(config.getTransactionCompleted() == 1 ? "#228b22" : "#757575"));
        holder.pointsDate.setText(config.getTime());
        // Example: amount "250" shows as "250 points".
        holder.pointsAmount.setText(config.getAmount() + " points");
        holder.pointsDescription.setText(config.getDescription());
    }

    @Override
    public int getItemCount() {
        return pointsItems.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView pointsDate, pointsAmount, pointsDescription;
        private CardView pointsCardView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            pointsDate = itemView.findViewById(R.id.PointsDate);
            pointsAmount = itemView.findViewById(R.id.textViewPointsAmount);
            pointsDescription = itemView.findViewById(R.id.PointsTransactionDescription);
            pointsCardView = itemView.findViewById(R.id.PointsCardView);
        }
    }
}
