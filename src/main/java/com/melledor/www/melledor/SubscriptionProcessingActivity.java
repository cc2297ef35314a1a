/*
 * Waits for an M-Pesa payment to be confirmed by polling the server every retryInterval
 * milliseconds with the request identifiers passed in by the screen that started the payment.
 * onCreate reads the package and request extras, sets the toolbar and message, then starts the
 * loop; each tick calls getData, which enqueues one status request. A reply with error false stops
 * polling, stores the new package in the user profile and sends the user to the subscription info
 * tab. A message of "waiting" lets polling continue, while any other message stops polling and
 * offers a way back or a retry. The back key is blocked throughout.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionProcessingActivity extends AppCompatActivity {

    private static final String TAG = "SubscriptionProcessing";
    private String MerchantRequestID;
    private String CheckoutRequestID;
    /**
     * Package details arrive as strings; package_id and selected_package must hold decimal
     * integers because the success path parses them, and all of these are forwarded again on
     * retry.
     */
    private String package_name;
    private String package_id;
    private String sub_points;
    private String sub_amount;
    private String selected_package;

    private TextView Message;
    /**
     * Holds every scheduled poll, so cancelPolling can stop the loop by clearing this handler's
     * queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper()); // Use main thread's Looper
    private long retryInterval = 3000; // 3 second interval

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_processing);

        Intent intent = getIntent();
        package_name = intent.getStringExtra("package_name");
        sub_amount = intent.getStringExtra("amount");
        package_id = intent.getStringExtra("package_id");
        sub_points = intent.getStringExtra("points");
        selected_package = intent.getStringExtra("selected_package");
        MerchantRequestID = intent.getStringExtra("MerchantRequestID");
        // Both identifiers are sent unchanged on every poll; the sender must use the keys
        // "MerchantRequestID" and "CheckOutRequestID", the latter with a capital O.
        CheckoutRequestID = intent.getStringExtra("CheckOutRequestID");

        Toolbar toolbar = findViewById(R.id.toolbarProcessing);
        toolbar.setTitle("Subscribe to the " + package_name + "?");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);

        Message = findViewById(R.id.textviewMProcessing);
        Message.setText("Hang tight as we process your payment.\nPlease enter your pin on the prompt from MPESA.");

        pollForData();
    }

    /**
     * The runnable reschedules itself after each run, so requests continue every retryInterval
     * until cancelPolling clears the handler; the first tick fires one interval after onCreate,
     * about 3 s with the default 3000 ms.
     */
    private void pollForData() {
        // Periodically asks the server for the payment status
        Runnable pollRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"Runnable executing");
                // getData only enqueues an asynchronous call and returns, so the next tick is
                // scheduled without waiting for the reply; a slow server can have several status
                // requests in flight at once.
                getData();

                // Schedule the next execution of the runnable
                handler.postDelayed(this, retryInterval);
            }
        };

        // Schedule the first execution of the runnable
        handler.postDelayed(pollRunnable, retryInterval);
    }

    private void cancelPolling() {
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the pending tick; requests already enqueued with Retrofit still complete and reach
            // onResponse.
            handler.removeCallbacksAndMessages(null);
        }
    }
    private void getData() {
        // When offline this tick only reports the lost connection; the runnable still schedules
        // the next tick after getData returns, so the check repeats every interval.
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(SubscriptionProcessingActivity.this);
            return;
        }

        String UserNameID = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
        // Each poll sends the two request identifiers plus the stored user name id; the reply
        // carries an "error" flag and, when that is true, a "message".
        Call<JsonObject> call = RetrofitClient.getInstance()
                .getApi()
                .ProcessSTKSubscription(MerchantRequestID, CheckoutRequestID, UserNameID);

        // Retrofit on Android delivers these callbacks on the main thread, so they can show
        // dialogs and clear the main-looper handler directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    JsonObject responseString = response.body();
                    Log.e("response", String.valueOf(responseString));
                    // A null body, as with a non-2xx status, is ignored and the next tick asks
                    // again.
                    if (responseString != null) {
                        // The reply must carry an "error" key; a false value means the payment
                        // went through.
                        if (!responseString.get("error").getAsBoolean()) {
                            // Payment confirmed: stop polling and store the new package
                            cancelPolling();
                            // userLogin rewrites the whole stored profile, so every field is read
                            // back from the store unchanged except the subscribed package, the
                            // package id and the package name, which come from this screen's
                            // extras; a non-numeric extra makes Integer.parseInt throw, and the
                            // catch below only handles JsonSyntaxException.
                            SharedPrefManager.getInstance(getApplicationContext())
                                    .userLogin(SharedPrefManager.getInstance(getApplicationContext()).getUserID(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getUserName(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getUserEmail(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getUserPhone(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getPhoneConfirmation(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getNames(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getElimuPoints(),
                                            Integer.parseInt(selected_package),
                                            SharedPrefManager.getInstance(getApplicationContext()).getSchoolID(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getSubscriptionDateandTime(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getExpiryDateandTime(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getUnreadNotifications(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getItemsLimit(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getPagesDownloadsLimit(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getPDFDownloadsLimit(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getQuestionsLimit(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getVideosLimit(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getUserGroup(),
                                            Integer.parseInt(package_id),
                                            package_name,
                                            SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount()
                                    );

                            AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionProcessingActivity.this);
                            builder.setTitle("Subscription Successful :)")
                                    .setMessage("We received your payment and subscribed you to the " + package_name);
                            // Without a cancel option the dialog closes only through its button,
                            // which always navigates away from this screen.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(SubscriptionProcessingActivity.this, SubscriptionsActivity.class);
                                    // SubscriptionsActivity parses this index and opens its second
                                    // page, the subscription info tab.
                                    intent.putExtra("index", "1");
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        else {
                            // Any message other than the exact, case-sensitive "waiting" is
                            // treated as final and ends polling.
                            if (!responseString.get("message").getAsString().equals("waiting")) {
                                // Payment failed: stop polling and let the user cancel or retry
                                cancelPolling();

                                AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionProcessingActivity.this);
                                builder.setTitle("Subscription Failed!")
                                        .setMessage(responseString.get("message").getAsString());
                                builder.setCancelable(false);
                                // CANCEL returns to the subscriptions screen without an index, so
                                // it opens on its first page.
                                builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(SubscriptionProcessingActivity.this, SubscriptionsActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.setNegativeButton("RETRY", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry restarts the payment flow for the same package;
                                        // the name is forwarded under the key "package", not
                                        // "package_name".
                                        Intent intent = new Intent(SubscriptionProcessingActivity.this, AutoSubscriptionActivity.class);
                                        intent.putExtra("package_id", package_id);
                                        intent.putExtra("package", package_name);
                                        intent.putExtra("amount", sub_amount);
                                        intent.putExtra("points", sub_points);
                                        intent.putExtra("selected_package", selected_package);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                            else {
                                // Still pending: nothing is shown and the next scheduled tick asks
                                // again.
                                Log.e("Waiting response", responseString.get("message").getAsString());
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Polling is not cancelled here, so a lasting network failure shows this toast
                // again on each tick.
                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press is consumed; auto-repeat events go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Block the back key while the payment is being processed
            Toast.makeText(this, "Please wait for the current operation to end", Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
