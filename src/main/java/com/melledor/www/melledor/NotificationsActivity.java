/*
 * Shows the signed-in user's notifications as a list. It fetches them from the server through
 * Retrofit, turns each JSON entry into a NotificationsAdapterModel, and appends it to
 * notificationItems, which NotificationsAdapter renders. Row taps come back through the adapter's
 * listener: it opens the screen named by the entry's activity field, then records the entry as
 * read. General notifications (status "2") are recorded in SharedPrefManager; all others are
 * reported to the server. The request's callback runs on the main thread after onCreate returns,
 * so the adapter exists by the time fetchNotifications notifies it and registers the listener.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.StringTokenizer;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsActivity extends AppCompatActivity {

    private JSONArray notifications;
    private RecyclerView recyclerViewNotifications;
    private RecyclerView.LayoutManager layoutManager;
    private NotificationsAdapter notificationsAdapter;
    /**
     * The list is shared by reference with NotificationsAdapter, which casts each element to
     * NotificationsAdapterModel. fetchNotifications appends to it, then calls
     * notifyDataSetChanged.
     */
    private ArrayList<Object> notificationItems = new ArrayList<>();
    /**
     * The raw "notifications" array from the last successful response.
     */
    private JsonArray usernotifications;
    /**
     * Holds the ID strings of fetched entries whose status is "2". The read-state update checks
     * stored read IDs against this list.
     */
    private ArrayList<Object> general_notifications = new ArrayList<>();
    /**
     * Holds the number of general notifications in the last fetch, and is the starting point of
     * the unread count in the click handler.
     */
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_notifications);
        toolbar.setTitle("Notifications");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getNotifications();

        // The list is still empty here; the response fills it later.
        notificationsAdapter = new NotificationsAdapter(NotificationsActivity.this, notificationItems);

        recyclerViewNotifications = (RecyclerView) findViewById(R.id.recyclerviewNotifications);
        // Tells RecyclerView that content changes do not resize the view itself.
        recyclerViewNotifications.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);

        // Set layout manager to your recyclerview
        recyclerViewNotifications.setLayoutManager(layoutManager);

        recyclerViewNotifications.setAdapter(notificationsAdapter);

    }

    /**
     * Offline, shows the network prompt and returns without a request, leaving the list empty and
     * the "no notifications" text hidden. Otherwise it shows a progress dialog and queues the
     * request for the stored user ID. On success it stores the combined unread count and passes
     * the array to fetchNotifications.
     */
    private void getNotifications() {

        if (!NetworkState.checkConnection(NotificationsActivity.this)) {
            NetworkState.ifNoInternetConnection(NotificationsActivity.this);
            return;
        }

        String userID = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();

        // This is read before the request is queued, and the callback captures it as an
        // effectively final local.
        int unread_general_notifications = SharedPrefManager.getInstance(getApplicationContext()).getUnreadGeneralNotifications();

        final ProgressDialog progressDialog = new ProgressDialog(NotificationsActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        ApiInterface notify = RetrofitClient.getInstance().getApi();
        Call<JsonObject> call = notify.getNotifications(userID);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed on both response paths before any parsing.
                progressDialog.dismiss();

                try {

                    // body() is null for a non-2xx response, which leads to the else branch's
                    // toast.
                    JsonObject jsonObject = response.body();
                    Log.e("response", String.valueOf(jsonObject));
                    if (jsonObject != null) {

                        int unread_notifications = jsonObject.get("unreadNotifications").getAsInt();

                        // Example: the server reports 3 unread and 2 general notifications are
                        // unread locally, so 5 is stored.
                        int totalUnReadNotifications = unread_notifications + unread_general_notifications;

                        SharedPrefManager.getInstance(getApplicationContext()).storeUnreadNotificattions(totalUnReadNotifications);

                        usernotifications = jsonObject.get("notifications").getAsJsonArray();

					    fetchNotifications(usernotifications);

                    } else {
                        Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                    }

                } catch (JsonSyntaxException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();

                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();

            }
        });


    }

    /**
     * Every entry needs the six string fields "notification", "created_time", "activity", "data",
     * "status" and "id". For an empty array it only reveals the "no notifications" text and
     * registers no click listener.
     */
    public void fetchNotifications(JsonArray notifications) {

        if (notifications.size() > 0) {
            Log.e("size", String.valueOf(notifications.size()));

            for (int i = 0; i < notifications.size(); i++) {
                try {
                    JsonObject jsonObject = notifications.get(i).getAsJsonObject();

                    String notification = jsonObject.get("notification").getAsString();
                    String created_time = jsonObject.get("created_time").getAsString();
                    String activity = jsonObject.get("activity").getAsString();
                    String data = jsonObject.get("data").getAsString();
                    String status = jsonObject.get("status").getAsString();
                    String notification_id = jsonObject.get("id").getAsString();

                    if (status.equals("2")) {
                        // Adds the single ID. If the server sends the same ID twice, it is added
                        // twice and counted twice in size.
                        general_notifications.addAll(Collections.singleton(notification_id));
                    }

                    NotificationsAdapterModel model = new NotificationsAdapterModel(notification, created_time, activity, data, status, notification_id);

                    notificationItems.add(model);

                } catch (JsonSyntaxException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                }


            }

            size = general_notifications.size();

            Log.e("general notifications", String.valueOf(general_notifications));

            Log.e("size", String.valueOf(size));


            notificationsAdapter.notifyDataSetChanged();

            // This runs in the same main-thread pass as notifyDataSetChanged, before the next
            // layout creates any holders. MyViewHolder captures the listener when it is
            // constructed, so the holders built for this data receive it.
            notificationsAdapter.setOnItemClickListener(new NotificationsAdapter.OnItemClickListener() {
                // First routes by the activity string, then updates read state whether or not a
                // screen was opened.
                @Override
                public void onItemClick(int position, String notificationType, String data, String notificationID, String status) {

                    // Maps the activity string to a route. Unknown values (-1) open nothing but
                    // still update the read state below.
                    int typeOfNotification = 0;

                    switch (notificationType) {
                        case "elimupoints":
                            typeOfNotification = 0;
                            break;
                        case "subscriptions":
                            typeOfNotification = 1;
                            break;
                        case "answers":
                            typeOfNotification = 2;
                            break;

                        case "OPEN_INNERCATEGORY_ACTIVITY":
                            typeOfNotification = 3;
                            break;

                        case "OPEN_ITEM_ACTIVITY":
                            typeOfNotification = 4;
                            break;

                        case "OPEN_SPLASH_ACTIVITY":
                            typeOfNotification = 5;
                            break;

                        default:
                            typeOfNotification = -1;
                            break;
                    }


                    // Routes 0 to 3 and 5 finish this screen after starting the target; route 4
                    // keeps it on the back stack.
                    switch (typeOfNotification) {
                        case 0:

                            Intent notificationIntent = new Intent(NotificationsActivity.this, ElimuPointsActivity.class);
                            notificationIntent.putExtra("notification", "notification");
                            startActivity(notificationIntent);
                            finish();

                            break;
                        case 1:

                            Intent notificationIntent2 = new Intent(NotificationsActivity.this, SubscriptionsActivity.class);
                            notificationIntent2.putExtra("notification", "notification");
                            startActivity(notificationIntent2);
                            finish();

                            break;
                        case 2:

                            Intent notificationIntent3 = new Intent(NotificationsActivity.this, AnswersActivity.class);
                            // For answers, data carries the post id.
                            notificationIntent3.putExtra("postid", data);
                            notificationIntent3.putExtra("notification", "notification");
                            startActivity(notificationIntent3);
                            finish();

                            break;

                        case 3:

                            // data is "title:id:level". The title may itself contain ':', so the id
                            // and level are read from the end; data with fewer than three
                            // ':'-separated parts opens nothing.
                            int levelAt = data.lastIndexOf(':');
                            // Example: "Maths:Algebra:12:3" gives levelAt at the last ':' and idAt
                            // at the one before it, so the title is "Maths:Algebra", the id "12"
                            // and the level "3". For "a:b", idAt is -1.
                            int idAt = levelAt > 0 ? data.lastIndexOf(':', levelAt - 1) : -1;
                            if (idAt < 0) {
                                // Only leaves the switch; the read-state update below still runs.
                                break;
                            }
                            String categoryTitle = data.substring(0, idAt);
                            String categoryid = data.substring(idAt + 1, levelAt);
                            String level = data.substring(levelAt + 1);

                            Log.e("category title", categoryTitle);
                            Log.e("category id", categoryid);

                            Intent notificationIntent4 = new Intent(NotificationsActivity.this, InnerCategoriesActivity.class);
                            notificationIntent4.putExtra("INNER_CATEGORY_ID", categoryid);
                            notificationIntent4.putExtra("INNER_CATEGORY_TITLE", categoryTitle);
                            notificationIntent4.putExtra("notification", "notification");
                            notificationIntent4.putExtra("LEVEL", level);
                            startActivity(notificationIntent4);
                            finish();

                            break;

                        case 4:

                            // the item id is the second ':'-separated token
                            StringTokenizer tokenizer = new StringTokenizer(data, ":");
                            // Skips the first token. StringTokenizer drops empty tokens, so data
                            // needs at least two non-empty tokens; otherwise nextToken throws
                            // NoSuchElementException. Example: "item:55" gives "55".
                            tokenizer.nextToken();

                            String itemid = tokenizer.nextToken();

                            Intent notificationIntent5 = new Intent(NotificationsActivity.this, ItemActivity.class);
                            notificationIntent5.putExtra("item_id", itemid);
                            notificationIntent5.putExtra("notification", "notification");

                            // Without finish, Back from the item returns to this list.
                            startActivity(notificationIntent5);

                            break;

                        case 5:

                            startActivity(new Intent(NotificationsActivity.this, SplashActivity.class));
                            finish();

                            break;

                    }

                    // General notifications are tracked only on the device; all others are
                    // reported to the server by ID.
                    if (status.equals("2")) {

                        // The stored value is a space-separated list of IDs. The adapter seeds it
                        // with "0" when it binds a status-2 row and finds no stored value.
                        String readNotifications = SharedPrefManager.getInstance(getApplicationContext()).getReadGenNotifications();

                        Log.e("ReadNotifications", readNotifications);

                        // Matches whole tokens only, so "17" does not match "170". A repeat tap on
                        // an already read entry changes nothing.
                        if (!Arrays.asList(readNotifications.split(" ")).contains(notificationID)) {

                            readNotifications = readNotifications + " " + notificationID;

                            SharedPrefManager.getInstance(getApplicationContext()).storeReadGenNotifications(readNotifications);


                            String readList = SharedPrefManager.getInstance(getApplicationContext()).getReadGenNotifications();
                            String[] stringArray = readList.split(" ");
                            int len = stringArray.length;
                            Log.e("no of items", String.valueOf(len));

                            // Only stored IDs that are among the general notifications just
                            // fetched count as read; the "0" that NotificationsAdapter seeds and IDs
                            // the server no longer sends do not. Example: "0 17 42 9" with 17 and 42
                            // among 5 fetched leaves 3 unread.
                            int unreadnotifications = size;
                            for (String readID : stringArray) {
                                if (general_notifications.contains(readID)) {
                                    unreadnotifications--;
                                }
                            }

                            SharedPrefManager.getInstance(getApplicationContext()).storeUnReadGenNotifications(unreadnotifications);

                        }

                    } else {
                        // No local state changes here, and the row keeps its bound look until the
                        // list is bound again.
                        updateNotificationStatus(notificationID);
                    }
                }

                // The name comes from the adapter's parsing of the notification text. The file is
                // looked up in the public Downloads folder. If it exists, it is opened through
                // this app's FileProvider; otherwise a dialog offers a prefilled chat link.
                @Override
                public void onOpenFileClick(int position, String Filename) {

                    // Takes the text from the last '.'; a name without a dot has no extension.
                    // Anything other than ".pdf" is opened with the Word document MIME type.
                    String extension = Filename.contains(".") ? Filename.substring(Filename.lastIndexOf(".")) : "";
                    Log.i("extension", extension);


                    File destfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + Filename);

                    if (destfile.exists()) {

                        // The authority is the package name plus ".provider", and it must match
                        // the FileProvider registered for this app, or getUriForFile throws
                        // IllegalArgumentException.
                        Uri uri = FileProvider.getUriForFile(NotificationsActivity.this, getApplicationContext().getPackageName() + ".provider", destfile);

                        Log.i("Fragment2", String.valueOf(uri));

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Lets the receiving viewer read the content URI, which it could not open
                        // otherwise.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // Example: "Notes.pdf" gives ".pdf" and the PDF type, while "Notes.docx"
                        // and "Notes" both get the Word type.
                        if (extension.equals(".pdf")) {
                            intent.setDataAndType(uri, "application/pdf");
                        } else {
                            intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");

                        }
                        try {
                            // If no installed app handles the MIME type, the exception is caught
                            // and nothing is shown.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                        }


                    } else {


                        AlertDialog.Builder builder = new AlertDialog.Builder(NotificationsActivity.this);
                        builder.setTitle("File not found!")
                                .setMessage("We couldn't find your file. Please Call/WhatsApp +254700000000 for assistance");

                        // Back and outside touches do not close the dialog; only its two buttons
                        // do.
                        builder.setCancelable(false);

                        builder.setNegativeButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        builder.setPositiveButton("WhatsApp", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The message is percent-encoded with Uri.encode, so spaces and
                                // '*' stay intact inside the query parameter.
                                String message = "Hi! I purchased *" + Filename + "* but can't find it on my device";

                                String url = "https://api.whatsapp.com/send?phone=254700000000&text=" + Uri.encode(message);
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        });

                        AlertDialog alert11 = builder.create();
                        alert11.show();

                    }


                }
            });

        } else {
            TextView textViewNoNotifications = (TextView) findViewById(R.id.textViewNoNotifications);
            textViewNoNotifications.setVisibility(View.VISIBLE);
            textViewNoNotifications.setText("No notifications to show");
        }
    }

    /**
     * Offline, it shows the network prompt and sends nothing. The server's reply is silent on
     * success and shows its "message" only when "error" is true. The list is not re-bound here.
     */
    public void updateNotificationStatus(String notificationID) {

        if (!NetworkState.checkConnection(NotificationsActivity.this)) {
            NetworkState.ifNoInternetConnection(NotificationsActivity.this);
            return;
        }

        ApiInterface updatenotification = RetrofitClient.getInstance().getApi();
        Call<JsonObject> call = updatenotification.updateNotificationStatus(notificationID);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


                try {

                    JsonObject jsonObject = response.body();
                    Log.e("response", String.valueOf(jsonObject));

                    if (jsonObject != null) {

                        // "error" true means the server refused the update; its "message" field is
                        // shown as a toast.
                        boolean status = jsonObject.get("error").getAsBoolean();

                        if (status) {

                            String responseMsg = jsonObject.get("message").getAsString();
                            Toast.makeText(getApplicationContext(), responseMsg, Toast.LENGTH_LONG).show();

                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                    }
                } catch (JsonSyntaxException e) {
                    // Only JsonSyntaxException is caught here.
                    Toast.makeText(getApplicationContext(), "Json Exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Replaces the default Back behaviour: the first Back press goes to ProfileActivity and closes
     * this screen, and held-key repeats fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // calling the onKeyDown method and passing argument code that defines which key was pressed
        // and event that describes the key event
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            startActivity(new Intent(NotificationsActivity.this, ProfileActivity.class));
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The toolbar Up arrow runs onBackPressed, which does not pass through onKeyDown above, then
     * starts ProfileActivity and closes this screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            onBackPressed();

            startActivity(new Intent(NotificationsActivity.this, ProfileActivity.class));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
