/*
 * Shows a waiting screen for one points purchase, identified by request IDs passed in the
 * launching Intent, and checks its status on the main thread until the server gives a final
 * answer. onCreate reads the extras and calls pollForData once. Each tick calls getData, which
 * sends an asynchronous request. Its callback either keeps waiting, or cancels polling and shows a
 * success or failure dialog. The handler field doubles as the stop flag: cancelPolling nulls it
 * and the response callback checks it first. The back key is consumed, so the dialog buttons are
 * the screen's exits.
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

/**
 * Waits for the payment to be confirmed by asking the server for its status every retryInterval
 * ms. It stops when the reply has error false, or has a message other than "waiting", or when
 * the screen is destroyed.
 */
public class PaymentConfirmationActivity extends AppCompatActivity {

    /**
     * Status text under the toolbar, set once in onCreate and not updated by the replies.
     */
    private TextView Message;

    private static final String TAG = "BuyPointsProcessing";

    /**
     * Bound to the main looper, so each status check and any dialog it opens run on the UI thread.
     * cancelPolling clears everything posted here and drops the handler, so replies still in flight
     * are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Request identifiers taken from the Intent and sent unchanged on every status check;
     * getStringExtra gives null if the launcher did not supply them.
     */
    private String CheckoutRequestID;
    private String MerchantRequestID;
    /**
     * Kept as strings straight from the extras; both go into the toolbar title and the success
     * dialog, and amount is also sent with each check.
     */
    private String amount, elimu_points;
    /**
     * Delay in milliseconds before every check, the first included, so the first request leaves 3
     * seconds after onCreate.
     */
    private long retryInterval = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_confirmation);

        Intent intent = getIntent();

        amount = intent.getStringExtra("amount");
        elimu_points = intent.getStringExtra("points");
        MerchantRequestID = intent.getStringExtra("MerchantRequestID");
        // The key uses "CheckOutRequestID" with a capital O, unlike the field name; it must match
        // the sender's key exactly.
        CheckoutRequestID = intent.getStringExtra("CheckOutRequestID");

        Toolbar mActionBarToolbar = findViewById(R.id.toolbarPointsProcessing);
        // With points "50" and amount "100" the title reads "Buy 50 elimu points for KES 100".
        mActionBarToolbar.setTitle("Buy "+ elimu_points +" elimu points for KES "+amount);
        mActionBarToolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(mActionBarToolbar);

        Message = findViewById(R.id.tvBuyPoints);
        Message.setText("Hang tight as we process your payment.\nPlease enter your pin on the prompt from MPESA.");

        pollForData();
    }

    /**
     * Starts one self-rescheduling runnable; calling it again would start a second chain on the
     * same handler and double the request rate.
     */
    private void pollForData() {
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                // Query the payment status, then schedule the next check
                Log.e("BuyPointsProcessing", "Runnable executing");
                getData();
                // Rescheduled without waiting for the reply, so a reply slower than retryInterval
                // lets the next request start before it arrives.
                handler.postDelayed(this, retryInterval);
            }
        };
        handler.postDelayed(runnableCode, retryInterval);
    }

    /**
     * Safe to call twice: the second call finds handler null and does nothing. Called on a final
     * reply and from onDestroy.
     */
    private void cancelPolling(){
        if(handler != null){
            // A null token removes every pending callback and message, which here is the queued
            // runnable.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void getData() {

        // While offline no request is sent, but the runnable still reschedules itself, so checks
        // resume once a connection returns.
        if(!NetworkState.checkConnection(this)){
            NetworkState.ifNoInternetConnection(this);
            return;
        }
        String username = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();

        Log.e("usernameid", username);

        Call<JsonObject> call = RetrofitClient.getInstance().getApi().ProcessSTKBuyPoints(MerchantRequestID, CheckoutRequestID, username, amount);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Once polling is cancelled, replies still in flight return here, so a second
                // dialog is never opened.
                if (handler == null) {
                    return;
                }
                try {

                    JsonObject body = response.body();
                    Log.e("response", String.valueOf(body));
                    // A null body, such as from a non-2xx response, is ignored; the next tick
                    // simply asks again.
                    if (body != null) {
                        Log.e("Error", String.valueOf(body.get("error").getAsBoolean()));
                        Boolean isError = body.get("error").getAsBoolean();
                        if(!isError){

                            // Cancelled before the dialog is built so no further ticks fire and
                            // later replies are dropped.
                            cancelPolling();
                            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentConfirmationActivity.this);
                            builder.setTitle("Purchase Successful :)")
                                    .setMessage("You successfully purchased "+elimu_points +" elimu points for KES "+amount);
                            builder.setCancelable(false);

                            builder.setPositiveButton(
                                    "Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {

                                            // Return to SubscriptionsActivity section
                                            Intent intent = new Intent(PaymentConfirmationActivity.this, SubscriptionsActivity.class);
                                            intent.putExtra("index", "1");
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                            AlertDialog alert11 = builder.create();
                            alert11.show();

                        }else{
                            String message = body.get("message").getAsString();
                            // "waiting" is the only message that keeps polling. For example, error
                            // true with message "waiting" just logs, while error true with any
                            // other text ends polling and shows that text.
                            if(!message.equals("waiting")){
                                cancelPolling();
                                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentConfirmationActivity.this);
                                builder.setTitle("Payment Failed!")
                                        .setMessage(body.get("message").getAsString());
                                builder.setCancelable(false);

                                builder.setPositiveButton(
                                        "CANCEL",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {

                                                Intent intent = new Intent(PaymentConfirmationActivity.this, ProfileActivity.class);
                                                startActivity(intent);
                                                finish();

                                            }
                                        });

                                // RETRY opens PayActivity without any extras and closes this
                                // screen.
                                builder.setNegativeButton(
                                        "RETRY",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int id) {
                                                // Return to PayActivity section
                                                Intent intent = new Intent(PaymentConfirmationActivity.this, PayActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }else{
                                Log.e("Waiting response", body.get("message").getAsString());
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Only a toast; polling is not stopped, so the next tick tries again and the toast
                // can repeat every 3 seconds.
                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press event is consumed; auto-repeat events from a held key fall through
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Toast.makeText(this, "Please wait for the current operation to end", Toast.LENGTH_LONG).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks and nulls the handler so no reply acts on a destroyed activity.
        cancelPolling();
    }
}
