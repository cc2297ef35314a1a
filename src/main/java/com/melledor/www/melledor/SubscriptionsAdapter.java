/*
 * Binds a list of subscription packages to cards in a RecyclerView, each showing a name, image,
 * price per period, HTML description and a subscribe button. Every bind reads the stored
 * subscription state from SharedPrefManager to decide whether buttons are enabled and which card
 * is highlighted. A tap on a card's button passes that package's details to the listener set
 * through setOnItemClickListener. The first row is special: its button and price are hidden, and
 * it is highlighted only while no package is subscribed. Card styling is reset on each bind
 * because RecyclerView reuses holders across rows.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SubscriptionsAdapter extends RecyclerView.Adapter<SubscriptionsAdapter.MyViewHolder> {

    /**
     * Used to inflate rows, reach SharedPrefManager and load the accent colour resource.
     */
    Context context;
    private OnItemClickListener mListener;
    /**
     * Declared as Object, but every element is cast to SubscriptionAdapterModel on bind, so an
     * element of any other type fails with ClassCastException when its row is shown.
     */
    private ArrayList<Object> listRecyclerItem;

    public SubscriptionsAdapter(Context context, ArrayList<Object> listRecyclerItem){
        this.context = context;
        this.listRecyclerItem = listRecyclerItem;
    }

    //click listener
    public interface OnItemClickListener{
        /**
         * Receives the tapped package's fields, the colon-joined limits string built in
         * onBindViewHolder, and the package id as mostPopular.
         */
        void onSubscribeClick(int position, String packageName, String points, String duration, int duration_value, String limits, int mostPopular);
    }

    /**
     * The click handlers read this field when tapped, not when bound, so a listener set after rows
     * are shown still receives clicks; with none set, taps do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public class  MyViewHolder extends RecyclerView.ViewHolder{

        TextView package_name, descriptiontext, duration, limits, mostPopularTextView;
        ImageView package_image;
        Button subscribe;
        CardView subscriptionsCardview;
        /**
         * Looks up the row's views once so each later bind can reuse them.
         */
        public MyViewHolder(View view, final OnItemClickListener listener){
            super(view);
            package_name=(TextView)view.findViewById(R.id.package_name);
            descriptiontext=(TextView)view.findViewById(R.id.descriptiontext);
            package_image=(ImageView)view.findViewById(R.id.package_image);
            subscribe=(Button) view.findViewById(R.id.buttonsubscribe);
            duration=(TextView)view.findViewById(R.id.duration);
            mostPopularTextView= (TextView)view.findViewById(R.id.mostPopularTextView);
            subscriptionsCardview= (CardView)view.findViewById(R.id.subscriptionsCardView);
            limits=(TextView)view.findViewById(R.id.limits);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(context).inflate(R.layout.subscriptionsrow, parent, false);
        return new MyViewHolder(itemView, mListener);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position){
        final SubscriptionAdapterModel subscriptionAdapterModel = (SubscriptionAdapterModel)listRecyclerItem.get(position);
        // Image paths from the model are relative and get prefixed with the site root before
        // Picasso loads them into the card.
        String image_url="https://www.studyhub.example/"+subscriptionAdapterModel.getImage_url();
        Picasso.get().load(image_url).into(holder.package_image);
        // Packs five quota counts in a fixed order (videos, items, PDF downloads, page downloads,
        // questions), joined by colons; counts 10, 5, 3, 20 and 50 give "10:5:3:20:50", so whoever
        // splits it relies on that order.
        final String limits = subscriptionAdapterModel.getNo_of_videos()+":"+subscriptionAdapterModel.getNo_of_items()+
                ":"+subscriptionAdapterModel.getPdf_downloads()+":"+subscriptionAdapterModel.getPages_downloads() +
                ":"+subscriptionAdapterModel.getNo_of_questions();

        final int duration_value=subscriptionAdapterModel.getDuration_value();
        holder. package_name.setText(subscriptionAdapterModel.getPackage_name());

        // A duration value of 1000 is shown as a lifetime price instead of a count of periods.
        if(duration_value==1000){
            holder. duration.setText(subscriptionAdapterModel.getPoints()+" points/life");
        }
        else{
            // Counts above one pluralise the unit by appending "s": points "50", value 3 and unit
            // "month" give "50 points/3 months", while value 1 gives "50 points/1 month"; zero or
            // negative values also stay singular.
            if(duration_value>1){
                holder. duration.setText(subscriptionAdapterModel.getPoints()+" points/"+subscriptionAdapterModel.getDuration_value()+" "+subscriptionAdapterModel.getDuration()+"s");
            }
            else{
                holder. duration.setText(subscriptionAdapterModel.getPoints()+" points/"+subscriptionAdapterModel.getDuration_value()+" "+subscriptionAdapterModel.getDuration());
            }
        }
        //set description text
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // for 24 api and more
            holder. descriptiontext.setText(Html.fromHtml(subscriptionAdapterModel.getDescription(),Html.FROM_HTML_MODE_LEGACY));
        } else{// or for older api
            holder.descriptiontext.setText(Html.fromHtml(subscriptionAdapterModel.getDescription()));
        }
        //check if a package is active and get the id
        int subscribed_pkg=SharedPrefManager.getInstance(context).getSubscribedPackage();
        // A stored subscribed package of 0 means none is active; the stored id is compared with
        // each card's package id below to find the active card.
        int subscribed_pkg_id=SharedPrefManager.getInstance(context).getSubscribedPackageID();
        int mostPopularId=subscriptionAdapterModel.getPackageId();

        // if subscribed to a package disable subscribe button
        if(subscribed_pkg==0){
            holder.subscribe.setEnabled(true);
        }
        else{
            // disable subscribe until the package in use expires
            holder.subscribe.setEnabled(false);
        }

        //make first subscribe button invisible
        if(position==0){
            holder. subscribe.setVisibility(View.GONE);
            holder. duration.setVisibility(View.GONE);
        }
        else{
            // Both branches set visibility explicitly because a holder that showed row 0 can be
            // reused for another row.
            holder. subscribe.setVisibility(View.VISIBLE);
            holder. duration.setVisibility(View.VISIBLE);
        }

        //make popular package more important and visible
        if(mostPopularId==3 || mostPopularId==9){
            // Package ids 3 and 9 get a label that fades in and out without end: each 700 ms fade
            // from transparent to opaque reverses, after a 20 ms start delay.
            holder.mostPopularTextView.setVisibility(View.VISIBLE);
            Animation mAnimation = new AlphaAnimation(0, 1);
            mAnimation.setDuration(700);
            mAnimation.setStartOffset(20);
            mAnimation.setRepeatMode(Animation.REVERSE);
            mAnimation.setRepeatCount(Animation.INFINITE);
            holder.mostPopularTextView.startAnimation(mAnimation);
        }
        else{
            // A reused card may still blink another package's label, and a view with an animation is drawn.
            holder.mostPopularTextView.clearAnimation();
            holder.mostPopularTextView.setVisibility(View.GONE);
        }

        // A reused card may still show another package's highlight: start from the normal colours.
        holder. subscriptionsCardview.setCardBackgroundColor(Color.parseColor("#ffffff"));
        holder. duration.setTextColor(Color.parseColor("#000000"));
        holder. package_name.setTextColor(Color.parseColor("#000000"));
        holder. descriptiontext.setTextColor(Color.parseColor("#000000"));

        //highlight freemium
        if(position==0){
            if(subscribed_pkg==0){
               // The first row is highlighted only while no package is active; otherwise it keeps
               // the plain colours set just above.
               holder. subscriptionsCardview.setCardBackgroundColor(Color.parseColor("#228b22"));
                holder. duration.setTextColor(Color.parseColor("#ffffff"));
                holder. package_name.setTextColor(Color.parseColor("#ffffff"));
                holder. descriptiontext.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        //highlight the package thats active
        if(mostPopularId==subscribed_pkg_id){
            // Runs after the reset and the first-row branch so the active package's highlight
            // wins; its label stops blinking and turns grey, but stays visible when the id is 3 or
            // 9.
            holder.mostPopularTextView.clearAnimation();
            holder.mostPopularTextView.setTextColor(Color.parseColor("#666666"));
            holder.subscriptionsCardview.setCardBackgroundColor(Color.parseColor("#228b22"));
            holder. duration.setTextColor(Color.parseColor("#ffffff"));
            holder. package_name.setTextColor(Color.parseColor("#ffffff"));
            holder. descriptiontext.setTextColor(Color.parseColor("#ffffff"));
        }
        else{
            // Restores the accent colour on cards that are not active, undoing the grey a recycled
            // holder may still carry.
            holder.mostPopularTextView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }

        // A new listener is attached on every bind, replacing the previous one, so a reused button
        // always reports the model bound last.
        holder.subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    String package_name = subscriptionAdapterModel.getPackage_name();
                    String points = subscriptionAdapterModel.getPoints();
                    int duration_value  = subscriptionAdapterModel.getDuration_value();
                    String duration = subscriptionAdapterModel.getDuration();
                    // The package id is what the listener receives as its mostPopular argument.
                    int mostPopular = subscriptionAdapterModel.getPackageId();

                    // position here is the index captured when the row was bound, not a fresh
                    // adapter position.
                    if(position !=RecyclerView.NO_POSITION){
                        mListener.onSubscribeClick(position, package_name, points,
                                duration, duration_value, limits, mostPopular);
                    }
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // The count follows the list passed in, so changes to that list show only after the
        // adapter is notified.
        return listRecyclerItem.size();
    }
}
