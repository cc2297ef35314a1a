/*
 * Confirms a points top-up for a chosen package, starts an M-Pesa STK push for its amount, then
 * hands off to SubscriptionProcessingActivity. onCreate copies the package details from the intent
 * into fields, shows them in the toolbar and a confirmation line, and sets up a phone-number field
 * that drops spaces as they are typed, with a validation rule on it. onClick validates, then
 * InitiateSTKSubscription sends the number, amount, stored user id and package id through the
 * Retrofit API. On success every package field and the two request ids from the reply go into the
 * next screen's intent and this one finishes. On a server-side error a dialog keeps the user here
 * to try again.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tops up the points a user lacks for a package through an MPESA STK request, then hands the
 * request ids to SubscriptionProcessingActivity, which waits for the payment and the subscription.
 */
public class AutoSubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etMpesaNumber;
    private Button btnSubscribe;
    private AwesomeValidation mAwesomeValidation;
    private ProgressDialog progressDialog;
    /**
     * Copied from the intent once and forwarded unchanged; amount and package_id are also the
     * values the STK request sends.
     */
    private String points, amount, package_name, selected_package, package_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_subscription);

        // The package name arrives as "package" and is passed on as "package_name".
        Intent intent = getIntent();
        points = intent.getStringExtra("points");
        amount = intent.getStringExtra("amount");
        package_name = intent.getStringExtra("package");
        selected_package = intent.getStringExtra("selected_package");
        package_id = intent.getStringExtra("package_id");

        Toolbar toolbar = findViewById(R.id.toolbarAutoSubscription);
        toolbar.setTitle("Subscribe to the " + package_name + "?");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvConfirm = findViewById(R.id.textviewConfirmSubscription);
        // Example: points "500", amount "50" and package "Term Package" give "You are about to add
        // 500 Elimu points for KES 50 and subscribe to the Term Package."
        tvConfirm.setText("You are about to add " + points + " Elimu points for KES " + amount + " and subscribe to the " + package_name + ".");

        etMpesaNumber = findViewById(R.id.etSubscriptionMpesaNo);
        // strip any spaces typed into the number
        etMpesaNumber.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Setting the text inside afterTextChanged fires the watcher again; that second pass
            // finds no space and stops, which is why the contains check guards the rewrite.
            public void afterTextChanged(Editable s) {
                if (etMpesaNumber.getText().toString().contains(" ")) {
                    etMpesaNumber.setText(etMpesaNumber.getText().toString().replaceAll(" ", ""));
                    // Rewriting the text moves the cursor, so it is put back at the end; typing
                    // "0123 456 789" leaves "0123456789" with the cursor after the last digit.
                    etMpesaNumber.setSelection(etMpesaNumber.getText().length());
                }
            }
        });

        btnSubscribe = findViewById(R.id.buttonPaySubscription);
        btnSubscribe.setOnClickListener(this);

        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Exactly ten digits with a leading 0: "0123456789" passes while "123456789" fails, and a
        // number typed with spaces passes because the watcher has already removed them.
        mAwesomeValidation.addValidation(this, R.id.etSubscriptionMpesaNo, "^[0]\\d{9}$", R.string.mpesa_number);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending...Please Wait...");
        // Not cancelable, so the user cannot dismiss it while the request is in flight; only the
        // callbacks close it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        if (view == btnSubscribe && mAwesomeValidation.validate()) {
            InitiateSTKSubscription(etMpesaNumber.getText().toString().trim());
        }
    }

    /**
     * Public and callable on its own, so it checks the connection itself instead of relying on
     * onClick.
     */
    public void InitiateSTKSubscription(String mobileNumber) {
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
            return;
        }
        progressDialog.show();

        // The user id comes from the stored login, not from the intent.
        String userNameID = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
        Call<JsonObject> call = RetrofitClient.getInstance().getApi().InitiateSTKSubscription(mobileNumber, amount, userNameID, package_id);
        // enqueue runs the call in the background, and Retrofit on Android delivers both callbacks
        // on the main thread, so they may touch dialogs and start activities.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                try {
                    // body() is null for a non-success HTTP reply, and then nothing follows beyond
                    // the dismissed dialog.
                    JsonObject jsonObject = response.body();
                    if (jsonObject != null) {
                        // error false means the STK request was accepted, and the ids in the reply
                        // go to the waiting screen.
                        if (!jsonObject.get("error").getAsBoolean()) {
                            Log.e("Merchant Request ID", jsonObject.get("MerchantRequestID").getAsString());
                            Intent i = new Intent(AutoSubscriptionActivity.this, SubscriptionProcessingActivity.class);
                            i.putExtra("package_name", package_name);
                            i.putExtra("amount", amount);
                            i.putExtra("package_id", package_id);
                            i.putExtra("points", points);
                            i.putExtra("selected_package", selected_package);
                            i.putExtra("MerchantRequestID", jsonObject.get("MerchantRequestID").getAsString());
                            // The reply key "CheckoutRequestID" is forwarded under the extra name
                            // "CheckOutRequestID", with a capital O.
                            i.putExtra("CheckOutRequestID", jsonObject.get("CheckoutRequestID").getAsString());
                            startActivity(i);
                            // Finished so that going back from the processing screen does not
                            // return to this form.
                            finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AutoSubscriptionActivity.this);
                            builder.setTitle("An error occurred")
                                    .setMessage("Request could not be sent. Please try again later");
                            // The dialog can only be closed with Ok, which just cancels it and
                            // leaves the form ready for another try.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
