/*
 * Renders NotificationsAdapterModel items as cards, highlighting unread ones, and reports taps to
 * the listener the activity sets. Binding copies each model's activity, data, ID and status into
 * text views, and the click handlers read those values back from the views, not from the list.
 * Status "0" is always unread. Status "2" is read only when its ID appears in the space-separated
 * string kept by SharedPrefManager. Any other status is read. An open-file button appears when the
 * text mentions pdf or docx, and the file name is then cut out of the text.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {

    /**
     * Each holder captures this once in onCreateViewHolder, so a listener set later reaches only
     * holders created afterwards.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position, String notificationType, String data, String notificationID, String status);

        /**
         * title receives the file name cut from the notification text, not a separate title field.
         */
        void onOpenFileClick(int position, String title);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * The owner holds this by reference and mutates it, and calls notify itself. Every element
     * must be a NotificationsAdapterModel, because onBindViewHolder casts it.
     */
    private ArrayList<Object> listRecyclerItem;
    Context context;

    public NotificationsAdapter(Context context, ArrayList<Object> listRecyclerItem) {
        this.context = context;
        this.listRecyclerItem = listRecyclerItem;
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvNotification;
        TextView tvDate;
        TextView tvActivity;
        Button Btnopenfile;
        TextView tvData;
        TextView tvStatus;
        CardView notificationCardView;
        TextView tvNotificationID;

        public MyViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            tvNotification = itemView.findViewById(R.id.tVNotification);
            tvDate = itemView.findViewById(R.id.tVNotificationTime);
            tvActivity = itemView.findViewById(R.id.tvActivity);
            Btnopenfile = itemView.findViewById(R.id.Btn_OpenFile);
            tvData = itemView.findViewById(R.id.tvData);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            notificationCardView = itemView.findViewById(R.id.notificationCardView);
            tvNotificationID = itemView.findViewById(R.id.tvNotificationID);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {

                        // These views were filled in onBindViewHolder. Their trimmed text is what
                        // the listener receives.
                        String notificationType = tvActivity.getText().toString().trim();
                        String data = tvData.getText().toString().trim();
                        String NotificationID = tvNotificationID.getText().toString().trim();
                        String notificationStatus = tvStatus.getText().toString().trim();


                        // NO_POSITION means the item was removed or is waiting for layout; the tap
                        // is then ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {

                            listener.onItemClick(position, notificationType, data, NotificationID, notificationStatus);
                        }

                    }

                }
            });

            Btnopenfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {

                        // the file name sits between "downloaded " and "for" in the notification text
                        String data = tvNotification.getText().toString().trim();
                        String indexString = "downloaded";
                        // 11 is the length of "downloaded" plus the following space. Example: "You
                        // downloaded Notes.pdf for Form 2" gives "Notes.pdf for Form 2", and
                        // cutting at "for" leaves "Notes.pdf". If "for" is absent, the name runs to
                        // the end of the text. A file name containing "for" is cut short.
                        String viewF = data.substring(data.indexOf(indexString) + 11);
                        String viewfile = (viewF.contains("for") ? viewF.substring(0, viewF.indexOf("for")) : viewF).trim();

                        Log.e("filename", viewfile);

                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onOpenFileClick(position, viewfile);
                        }

                    }
                }
            });

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.notification_row, parent, false);
        return new MyViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Reset first because holders are recycled; a row left visible from an earlier item would
        // otherwise keep the button, and a row left unread would keep its highlight.
        holder.Btnopenfile.setVisibility(View.GONE);
        holder.notificationCardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        NotificationsAdapterModel model = (NotificationsAdapterModel) listRecyclerItem.get(position);

        // The status must be an integer string; anything else throws NumberFormatException while
        // binding.
        int status = Integer.parseInt(model.getStatus());

        String notification = model.getNotification();

        Log.e("notification", notification);

        // A plain substring test anywhere in the text, so "pdf" or "docx" inside any word also
        // shows the button.
        if (notification.contains("pdf") || notification.contains("docx")) {
            holder.Btnopenfile.setVisibility(View.VISIBLE);
        }


        // Unread rows get a lavender card and their text wrapped in font markup.
        if (status == 0) {

            holder.notificationCardView.setCardBackgroundColor(Color.parseColor("#E6E6FA"));

            // The two-argument fromHtml exists from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The text goes through fromHtml, so any markup in the notification itself is
                // interpreted, not shown as written.
                holder.tvNotification.setText(Html.fromHtml("<font color=\"#000000\"><bold>" + model.getNotification() + "</bold></font>", Html.FROM_HTML_MODE_LEGACY));
            }else{
                holder.tvNotification.setText(Html.fromHtml("<font color=\"#000000\"><bold>" + model.getNotification() + "</bold></font>"));
            }

            holder.tvDate.setText(model.getCreated_time());

            holder.tvActivity.setText(model.getActivity());
            holder.tvStatus.setText(model.getStatus());
            holder.tvData.setText(model.getData());
            holder.tvNotificationID.setText(model.getNotification_id());

        } else if (status == 2) {

            String readGenNotifications = SharedPrefManager.getInstance(context.getApplicationContext()).getReadGenNotifications();

            // Seeding "0" gives split and contains a non-null string. The activity's unread count
            // ignores this "0", because no fetched ID matches it.
            if (readGenNotifications == null) {
                readGenNotifications = "0";
                SharedPrefManager.getInstance(context.getApplicationContext()).storeReadGenNotifications(readGenNotifications);
            }

            Log.e("reag gen", readGenNotifications);

            // Whole-token match against the stored IDs, so "4" does not match "42".
            if (Arrays.asList(readGenNotifications.split(" ")).contains(model.getNotification_id())) {

                holder.tvNotification.setText(model.getNotification());
                holder.tvDate.setText(model.getCreated_time());
                holder.tvActivity.setText(model.getActivity());
                holder.tvData.setText(model.getData());
                holder.tvStatus.setText(model.getStatus());
                holder.tvNotificationID.setText(model.getNotification_id());

            } else {

                holder.notificationCardView.setCardBackgroundColor(Color.parseColor("#E6E6FA"));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.tvNotification.setText(Html.fromHtml("<font color=\"#000000\"><bold>" + model.getNotification() + "</bold></font>", Html.FROM_HTML_MODE_LEGACY));
                }else{
                    holder.tvNotification.setText(Html.fromHtml("<font color=\"#000000\"><bold>" + model.getNotification() + "</bold></font>"));
                }

                holder.tvDate.setText(model.getCreated_time());

                holder.tvActivity.setText(model.getActivity());
                holder.tvData.setText(model.getData());
                holder.tvStatus.setText(model.getStatus());

                holder.tvNotificationID.setText(model.getNotification_id());

            }

        } else {

            holder.tvNotification.setText(model.getNotification());
            holder.tvDate.setText(model.getCreated_time());
            holder.tvActivity.setText(model.getActivity());
            holder.tvData.setText(model.getData());
            holder.tvStatus.setText(model.getStatus());

            holder.tvNotificationID.setText(model.getNotification_id());
        }
    }

    @Override
    public int getItemCount() {
        return listRecyclerItem.size();
    }

}
