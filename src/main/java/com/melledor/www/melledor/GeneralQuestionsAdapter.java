/*
 * Renders the activity's shared item list, in which each element is either a QuestionsConstructor
 * or an AdView, as question rows or banner rows. getItemViewType decides the row type for each
 * position, and onCreateViewHolder inflates the matching layout. onBindViewHolder then fills in
 * the question text or moves the banner view into the row. Clicks on a question row go to the
 * OnItemClickListener that was set when that row's holder was built.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Shows a mixed list of QuestionsConstructor rows and AdView banners. The view type is chosen by
 * the item's class and the subscription.
 */
public class GeneralQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference, so the activity's later add calls change this adapter's
     * contents; the activity must call a notify method after adding.
     */
    public GeneralQuestionsAdapter(Context context, ArrayList<Object> questionitems) {
        this.context = context;
        listRecyclerItem = questionitems;
    }

    private final ArrayList<Object> listRecyclerItem;
    private final Context context;
    /**
     * Read only in onCreateViewHolder, so each holder keeps the listener that was current when it
     * was created; set it before rows are first laid out.
     */
    private OnItemClickListener myListener;
    public static final int ITEM_TYPE_QUESTIONS = 0;
    public static final int ITEM_TYPE_ADS = 1;

    /**
     * onItemClick receives the adapter position and the post id text of the clicked row; no holder
     * here registers a long click, so onLongItemClick is never triggered from this adapter.
     */
    public interface OnItemClickListener{
        void onItemClick(int position, String postid);
        void onLongItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener)    {
        this.myListener = listener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{

        private TextView Generalcontent, GeneralAnswersCount, GeneralQuestions, Generalanswers, GeneralAskedBy, Generalpostid;

        /**
         * The listener is captured once; if it is null, clicks on the row do nothing.
         */
        public ItemViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            GeneralAnswersCount= (TextView) itemView.findViewById(R.id.GeneralAnswersCount);
            GeneralQuestions = (TextView) itemView.findViewById(R.id.GeneralQuestions);
            GeneralAskedBy = (TextView) itemView.findViewById(R.id.textViewAskedBy_General);
            Generalanswers = (TextView) itemView.findViewById(R.id.GeneralAnswers);
            Generalpostid = (TextView) itemView.findViewById(R.id.GeneralPostId);
            Generalcontent = (TextView) itemView.findViewById(R.id.GeneralQuestion_Content);

            itemView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(listener != null)    {
                        // The post id is read from the row's post id view, so onBindViewHolder
                        // must write it there for the click to report the right post.
                        // getAdapterPosition gives the position at click time, which can differ
                        // from the one at bind time.
                        listener.onItemClick(getAdapterPosition(), Generalpostid.getText().toString());
                    }
                }
            });

        }
    }

    class MyAdViewHolder extends RecyclerView.ViewHolder{

        MyAdViewHolder(View itemView){
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType != ITEM_TYPE_ADS) {
            // Every type other than ITEM_TYPE_ADS gets a question row with a click handler.
            itemView = LayoutInflater.from(context).inflate(R.layout.general_questions_row, parent, false);
            return new ItemViewHolder(itemView, myListener);
        }
        else {
            itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.banner_ad_row, parent ,false);
            // The ad holder keeps no fields; the banner is added to its root view at bind time.
            return new MyAdViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ITEM_TYPE_ADS) {
            ItemViewHolder itemviewholder = (ItemViewHolder) holder;
            QuestionsConstructor listdata = (QuestionsConstructor) listRecyclerItem.get(position);


            itemviewholder.GeneralAnswersCount.setText(listdata.getNumberofanswers());

            // The count string is shown as received. "0" gets one colour and an "Asked <time> by
            // <name>" line, and any other value gets a second colour and an "Answered <time> by
            // <answerer>" line.
            if("0".equals(listdata.getNumberofanswers())){
                itemviewholder.GeneralAnswersCount.setBackgroundColor(Color.parseColor("#DC143C"));
                itemviewholder.Generalanswers.setBackgroundColor(Color.parseColor("#DC143C"));
                itemviewholder.GeneralAskedBy.setText("Asked " + listdata.getTimedifference() + " by " + listdata.getName());
            }
            else{
                itemviewholder.GeneralAnswersCount.setBackgroundColor(Color.parseColor("#0FB0EC"));
                itemviewholder.Generalanswers.setBackgroundColor(Color.parseColor("#0FB0EC"));
                itemviewholder.GeneralAskedBy.setText("Answered " + listdata.getAnsweredtime() + " by " + listdata.getAnsweredby());
            }

            // Only the exact string "1" gets the singular label, so a count of "0" reads "0
            // answers".
            if("1".equals(listdata.getNumberofanswers())){
                itemviewholder.Generalanswers.setText("answer");
            }
            else{
                itemviewholder.Generalanswers.setText("answers");
            }
            itemviewholder.GeneralQuestions.setText(listdata.getTitle());
            itemviewholder.Generalpostid.setText(listdata.getPostid());
        }
        else {
            if(listRecyclerItem.get(position) instanceof AdView){
                // A View can have only one parent, and the same AdView object stays in the list
                // while holders are recycled, so it is removed from whichever row held it before
                // being added to this one.
                MyAdViewHolder myAdViewHolder = (MyAdViewHolder) holder; AdView adView = (AdView) listRecyclerItem.get(position);
                ViewGroup adCardView = (ViewGroup) myAdViewHolder.itemView;
                // The AdViewHolder recycled by the RecyclerView may be a different
                // instance than the one used previously for this position.
                // Clear the previous ad from the AdViewHolder's ad_card_view.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // Detach the banner ad from its previous parent.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // Place the ad in the ad holder.

                adCardView.addView(adView);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ads are shown only to users without a subscription
        int subscribedpackage = SharedPrefManager.getInstance(context.getApplicationContext()).getSubscribedPackage();
        // For users with no subscription, the AdViews placed in the list use the ad layout.
        // The subscription is read again on every call.
        if ((listRecyclerItem.get(position) instanceof AdView) && (subscribedpackage == 0)) {
            return ITEM_TYPE_ADS;
        }
        else {
            return ITEM_TYPE_QUESTIONS;
        }
    }

    @Override
    public int getItemCount() {
        return listRecyclerItem.size();
    }

    @Override
    public long getItemId(int position) {
        // The position itself is returned as the id, so an item's id changes when rows or banners
        // are inserted before it.
        return position;
    }
}
