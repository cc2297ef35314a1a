/*
 * Feeds a RecyclerView with M-Pesa transaction cards. Every row inflates the same
 * mpesa_transactions_row layout. onBindViewHolder casts the list item to Mpesa and writes its four
 * fields as white HTML text on a green card. The list is stored by reference, so a caller that
 * changes it must notify the adapter.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MpesaTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Typed as Object, but every element must be an Mpesa, since binding casts each one.
     */
    private final List<Object> MpesalistRecyclerItem;

    private final Context context;
    private static final int TYPE = 1;


    public MpesaTransactionAdapter(Context context, List<Object> MpesalistRecyclerItem) {
        this.context = context;
        this.MpesalistRecyclerItem = MpesalistRecyclerItem;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row has the same layout, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mpesa_transactions_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItemViewType(position);

        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // A fixed background is set on every bind so that recycled cards all look the same.
        itemHolder.mpesaCardview.setCardBackgroundColor(Color.parseColor("#228b22"));

        Mpesa itemlist = (Mpesa) MpesalistRecyclerItem.get(position);


        // Html.fromHtml with a flags argument exists from API 24 (N); older devices use the
        // one-argument form, which behaves as legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            itemHolder.MpesaDate.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + itemlist.getMpesaDate() + "</font>", Html.FROM_HTML_MODE_LEGACY));

            // The amount gets a " KES" suffix, so "500" shows as "500 KES"; the code gets a "Code:
            // " prefix.
            itemHolder.MpesaAmount.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + itemlist.getMpesaAmount()
                    + " KES" + "</font>", Html.FROM_HTML_MODE_LEGACY));
            itemHolder.MpesaDescription.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + itemlist.getMpesaDescription() + "</font>", Html.FROM_HTML_MODE_LEGACY));
            itemHolder.MpesaCode.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + "Code: " + itemlist.getMpesaCode() + "</font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            itemHolder.MpesaDate.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + itemlist.getMpesaDate() + "</font>"));
            itemHolder.MpesaAmount.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + itemlist.getMpesaAmount() + " KES</font>"));
            itemHolder.MpesaDescription.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + itemlist.getMpesaDescription() + "</font>"));
            itemHolder.MpesaCode.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + "Code: " + itemlist.getMpesaCode() + "</font>"));
        }
    }

    @Override
    public int getItemCount() {
        return MpesalistRecyclerItem.size();
    }

    /**
     * Caches the row's text views and card once per inflated view, so binding does no findViewById
     * lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView MpesaDate, MpesaAmount, MpesaCode, MpesaDescription;
        private CardView mpesaCardview;

        public ItemViewHolder(View itemView) {
            super(itemView);
            MpesaDate = itemView.findViewById(R.id.MpesaDate);
            MpesaAmount = itemView.findViewById(R.id.textViewMpesaAmount);
            MpesaCode = itemView.findViewById(R.id.textViewMpesaCode);
            MpesaDescription = itemView.findViewById(R.id.MpesaTransactionDescription);
            mpesaCardview = itemView.findViewById(R.id.MpesaCardView);
        }
    }

}
