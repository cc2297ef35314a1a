/*
 * Loads one rewarded video ad as soon as the screen opens and shows it as soon as it arrives. When
 * the ad SDK reports that the reward was earned, it asks the server to credit the logged-in user
 * and posts a notification on success. Control runs from onCreate through the RewardedAd load
 * callback into the full-screen content callback and the reward listener, and each of these can
 * end this activity by opening another screen. The mRewardedAd field carries the loaded ad between
 * these callbacks, and the progress dialog is shared by the load and show failure paths. A user
 * who is not logged in is redirected before any ad request is made.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WatchAdActivity extends AppCompatActivity{
    /**this activity will ceate and show an google admob rewarded video ad,
     * and will award the user 10 elimu points once he/she watches it*/

    private RewardedAd rewardedAd;
    /**
     * Set when the load succeeds and cleared on load failure or after the ad is dismissed, so null
     * means no ad is ready to show.
     */
    private RewardedAd mRewardedAd;
    private Button buttonWatchAd;
    /**
     * Modal loading indicator opened before the ad request; the load callbacks are what close it,
     * on success or on failure.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_ad);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Watch Ad");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // just before; the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Checking the logged in user
        if(!SharedPrefManager.getInstance(this).isLoggedIn() ){
            // finish only marks the activity to close, so the return below is what stops onCreate
            // from opening the loading dialog and requesting an ad for a logged-out user.
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Ad...");
        progressDialog.show();
        // Not cancelable, so the user cannot back out while the request is pending; only the load
        // callbacks dismiss it.
        progressDialog.setCancelable(false);

        //First, load the video ad, then show the ad on callback
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    // On load failure the ad reference is cleared and the indicator closed. A
                    // non-cancelable dialog then sends the user to AddElimuPointsActivity when
                    // they tap Ok.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError){
                        Log.d("TAG", loadAdError.getMessage());
                        mRewardedAd = null;
                        progressDialog.dismiss();

                        AlertDialog.Builder builder=new AlertDialog.Builder(WatchAdActivity.this);
                        builder.setTitle("Ad failed to load").setMessage("Please try again later..");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent=new Intent(getApplicationContext(),AddElimuPointsActivity.class);
                                // The intent is started from the application context, which has no
                                // task of its own, so FLAG_ACTIVITY_NEW_TASK is needed for that
                                // start to be accepted.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                    }

                    // On success the ad is stored, the indicator closed, the full-screen callback
                    // attached and the ad shown straight away. The callback is attached before
                    // show so the shown, failed and dismissed events all reach it.
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // Kept in the field so the full-screen callback can clear it after
                        // dismissal; the same object is shown further down.
                        mRewardedAd = rewardedAd;
                        progressDialog.dismiss();
                        //Create an alert to show the progress
                        AlertDialog.Builder builder=new AlertDialog.Builder(WatchAdActivity.this);
                        builder.setTitle("AdLoaded Successfully").setMessage("Click to watch.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Watch Ad", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Log.d("TAG", "Ad was loaded.");
                            }
                        });


                        //Here is where we show the video ad with a callback to reward the user
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdShowedFullScreenContent(){
                                Log.d("TAG", "Ad was shown.");
                            }

                            // If the ad cannot be displayed, the user gets the same Ok dialog as a
                            // load failure plus a toast. Ok opens AddElimuPointsActivity from this
                            // activity itself, so no new-task flag is needed on this path.
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError){
                                //Show an error, element loading unsuccessful
                                progressDialog.dismiss();

                                AlertDialog.Builder builder=new AlertDialog.Builder(WatchAdActivity.this);
                                builder.setTitle("Ad failed to load").setMessage("Please try again later..");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent=new Intent(getApplicationContext(),AddElimuPointsActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.create().show();

                                Toast.makeText(getApplicationContext(), "Loading unsuccessful", Toast.LENGTH_LONG).show();
                                Log.d("TAG", "Ad failed to show.");
                            }

                            // After the user closes the ad, a dialog offers another one. Ok
                            // restarts this activity with its original intent, which runs onCreate
                            // again and loads a fresh ad. No goes to ElimuPointsActivity instead.
                            @Override
                            public void onAdDismissedFullScreenContent(){
                                //Show a prompt to watch another video ad, if user is interested in more Elimu Points
                                AlertDialog.Builder builder=new AlertDialog.Builder(WatchAdActivity.this);
                                builder.setTitle("Watch another ad").setMessage("Watch another video ad for more points?");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Reinitialize activity
                                        dialog.dismiss();
                                        // finish comes before startActivity(getIntent()) so the
                                        // current instance is closed and a new one built from the
                                        // same intent takes its place.
                                        finish();
                                        startActivity(getIntent());
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent=new Intent(WatchAdActivity.this,ElimuPointsActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.create().show();

                                Log.d("TAG", "Ad was dismissed.");
                                // Don't forget to set the ad reference to null so you
                                // don't show the ad a second time.
                                mRewardedAd = null;
                            }
                        });

                        // The ad is shown against this activity. The reward listener is separate
                        // from the full-screen callback and is the only place awardElimuPoints is
                        // called, so the server credit runs independently of the dismissal dialog.
                        if (mRewardedAd != null) {
                            WatchAdActivity activityContext = WatchAdActivity.this;
                            mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    // Handle the reward.
                                    Log.d("TAG", "The user earned the reward.");

                                    //notify/inform the user initiate rewarding mechanism over APIs, from the client side (here)
                                    awardElimuPoints();
                                }
                            });
                        } else {
                            Log.d("TAG", "The rewarded ad wasn't ready yet.");
                        }

                    }
                });
    }

    /**
     * Sends the stored user id to the AwardAdPoints endpoint asynchronously. The JSON reply
     * carries a boolean error flag: when it is false, a high-priority notification linking to
     * ElimuPointsActivity is posted; when it is true, the server's message is shown in a dialog
     * that leads back to AddElimuPointsActivity. A null body or a network failure only shows a
     * toast and leaves the screen open.
     */
    private void awardElimuPoints() {
        // Read from SharedPrefManager, the same store onCreate used to confirm the user is logged
        // in.
        final String user_id = SharedPrefManager.getInstance(this.getApplicationContext()).getUserNameID();

        RetrofitClient.getInstance().getApi().AwardAdPoints(user_id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try
                {
                    JsonObject response_received = response.body();
                    Log.e("response",String.valueOf(response_received));
                    if(response_received != null){
                        // The reply is expected to hold an error boolean, plus a message string
                        // when error is true.
                        boolean error = response_received.get("error").getAsBoolean();
                        if(!error){
                            Intent intent = new Intent(WatchAdActivity.this, ElimuPointsActivity.class);
                            PendingIntent pIntent;
                            // From Android 12 (API 31) a PendingIntent must declare its
                            // mutability, so FLAG_IMMUTABLE is passed there; older versions take
                            // no flags.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                pIntent = PendingIntent.getActivity(WatchAdActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                            }else{
                                pIntent = PendingIntent.getActivity(WatchAdActivity.this, 0, intent, 0);
                            }

                            // build notification
                            NotificationCompat.Builder n  = new NotificationCompat.Builder(getApplicationContext(), "default")
                                    .setTicker("Notification")
                                    .setContentTitle("Happy reading, :)")
                                    .setContentText("We have added you 10 Elimu Points")
                                    .setSmallIcon(R.drawable.logo_launcher)
                                    .setContentIntent(pIntent)
                                    .setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                                            | Notification.DEFAULT_LIGHTS)
                                    .setAutoCancel(true)
                                    .setPriority(Notification.PRIORITY_HIGH);

                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Since android Oreo notification channel is needed.
                            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                // This channel id matches the channel created just below, so on
                                // Android 8 and later the notification goes to that
                                // high-importance channel instead of the "default" id given to the
                                // builder.
                                n.setChannelId("com.melledor.www.melledor");
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel notificationChannel = new NotificationChannel("com.melledor.www.melledor",
                                        "MelleDor Study App",
                                        importance);
                                notificationChannel.enableVibration(true);
                                if (notificationManager != null) {
                                    // Creating a channel whose id already exists does not add a
                                    // second one, so this can run on every award.
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }
                            }
                            // Notification id 0 is reused, so a later award replaces the earlier
                            // notification instead of stacking another.
                            notificationManager.notify(0, n.build());
                        }
                        else if(error){
                            //Show message displayed
                            AlertDialog.Builder builder=new AlertDialog.Builder(WatchAdActivity.this);
                            // The server's message becomes the dialog body; Ok sends the user to
                            // AddElimuPointsActivity and closes this screen.
                            builder.setTitle("An error occurred").setMessage(response_received.get("message").getAsString());
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent intent=new Intent(WatchAdActivity.this,AddElimuPointsActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.create().show();
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                    }
                }
                catch (JsonSyntaxException e){
                    e.printStackTrace();
                }
            }

            // Reached when the request cannot complete at all; only a toast is shown and the
            // activity stays open.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t){
                //If it doesn't access our APIs
                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The toolbar's up arrow (android.R.id.home) acts like the back button; any other item falls
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
