/*
 * Lets a logged-in user buy points through an M-Pesa STK push. The screen validates a phone number
 * and a shilling amount, then asks for confirmation with points equal to ten times the amount.
 * After that it sends the number, user id and amount through RetrofitClient. When the reply
 * reports no error, it opens PaymentConfirmationActivity with the amount, the points and the two
 * request ids, then finishes. The Amount and points fields are written on the button click and
 * read again in the response callback. Tapping the contact text opens the dialler with the last
 * word of that text.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class PayActivity extends AppCompatActivity  implements  View.OnClickListener{
    EditText editextMpesaNumber;
    EditText editTextPointsAmount;
    private Button btnsubmitpayment;
    AwesomeValidation mAwesomeValidation;
    private ProgressDialog progressDialog;
    TextView tvpayContact;
    TextView textViewMpesaSteps;
    /**
     * Set when the buy button passes validation and read again when the reply arrives.
     */
    private int Amount;
    private int points;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarPay);
        toolbar.setTitle("Buy Elimu Points via MPESA ");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Checked before any view is wired; return stops the rest of setup for a logged-out user.
        if(!SharedPrefManager.getInstance(this).isLoggedIn()){
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        //get elements
        btnsubmitpayment = (Button) findViewById(R.id.buttonBuyPoints);
        editTextPointsAmount = (EditText) findViewById(R.id.etPointsAmount);
        tvpayContact = (TextView) findViewById(R.id.paycontact);
        tvpayContact.setOnClickListener(this);
        editextMpesaNumber = (EditText)findViewById(R.id.etMpesaNo);
        // Strips spaces as the user types, so "0712 345 678" becomes "0712345678" and passes the
        // pattern below. Calling setText fires this watcher again, but the text then has no
        // spaces, so it stops.
        editextMpesaNumber.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (editextMpesaNumber.getText().toString().contains(" ")) {
                    editextMpesaNumber.setText(editextMpesaNumber.getText().toString().replaceAll(" ", ""));
                    // Moves the cursor to the end, because setText otherwise leaves it at the
                    // start.
                    editextMpesaNumber.setSelection(editextMpesaNumber.getText().length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // instantiate awesome validations
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        //add validations

        mAwesomeValidation.addValidation(this, R.id.etMpesaNo,"^[0]\\d{9}$", R.string.mpesa_number);
        // The number must be 0 followed by exactly nine digits, e.g. 0712345678. The amount must
        // be a whole number from 1 up with no leading zero and at most eight digits, so parseInt
        // never sees empty or signed text and the points stay within an int.
        mAwesomeValidation.addValidation(this, R.id.etPointsAmount, "^[1-9][0-9]{0,7}$", R.string.amountrequired);


        btnsubmitpayment.setOnClickListener(this);

        // Created once here, then shown when a request starts and dismissed in both callbacks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Submitting...Please Wait...");


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts like Back.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {

        if (view == btnsubmitpayment) {
            // validate() marks every failing field and returns false, so nothing below runs on bad
            // input.
            if (mAwesomeValidation.validate()){

                Amount = Integer.parseInt(editTextPointsAmount.getText().toString().trim());
                // Example: 50 KES gives 500 points. The largest amount allowed, 99999999, gives
                // 999999990, which still fits in an int.
                points = Amount * 10;

                AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
                builder.setTitle("Buy Elimu Points");
                builder.setMessage("Buy "+ points  +" elimu points for KES " + Amount + "?");
                // The dialog closes only through YES or CANCEL, so the request is sent only after
                // an explicit choice.
                builder.setCancelable(false);
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        InitiateSTKBuyPoints(Amount,points);
                    }

                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }

                });

                AlertDialog alert = builder.create();

                alert.show();
            }


        }
        // Checked separately from the button, so a tap on the contact text runs only this branch.
        if (view==tvpayContact){
            // the number to dial is the last word of the contact text
            String phone = tvpayContact.getText().toString().trim();
            // If the text has no space, the whole trimmed text is dialled. ACTION_DIAL only opens
            // the dialler and places no call.
            String[] contact = phone.split(" ");
            String ph = contact[contact.length - 1];

            Log.e("phone", ph);
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", ph, null));
            startActivity(dialIntent);
        }
    }


    public void InitiateSTKBuyPoints(final int amount, final int points){
        // When offline, NetworkState handles the notice and the progress dialog is never shown.
        if(!NetworkState.checkConnection(this)){
            NetworkState.ifNoInternetConnection(this);
            return;
        }
        progressDialog.show();


        String userId = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
        String MpesaNumber = editextMpesaNumber.getText().toString().trim();

        // The amount is sent as text. The number is re-read from the field, and the watcher has
        // already stripped its spaces.
        Call<JsonObject> call = RetrofitClient.getInstance().getApi().InitiateSTKBuyPoints(MpesaNumber, userId,String.valueOf(amount));
        // enqueue runs the request in the background, and Retrofit delivers these callbacks on the
        // main thread, so the UI calls inside are allowed.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed first so that every reply path closes the progress dialog.
                progressDialog.dismiss();
                try {
                    JsonObject responseJSON = response.body();
                    // A null body, as Retrofit gives for non-2xx replies, closes the dialog with
                    // the same message as a failed request.
                    if (responseJSON != null) {
                        // A false "error" flag means the push was started and the reply carries
                        // the two request ids.
                        if (!responseJSON.get("error").getAsBoolean()) {

                            Log.e("Merchant Request ID", responseJSON.get("MerchantRequestID").getAsString());
                            Log.e("CheckOutRequestID", responseJSON.get("CheckoutRequestID").getAsString());

                            Intent intent = new Intent(PayActivity.this,PaymentConfirmationActivity.class);
                            // Amount is the field from the confirmed click, and points is this
                            // method's parameter.
                            intent.putExtra("amount",String.valueOf(Amount));
                            intent.putExtra("points",String.valueOf(points));
                            intent.putExtra("MerchantRequestID", responseJSON.get("MerchantRequestID").getAsString());
                            intent.putExtra("CheckOutRequestID", responseJSON.get("CheckoutRequestID").getAsString());
                            startActivity(intent);
                            // Finishing keeps Back on the confirmation screen from returning to
                            // this form.
                            finish();
                        } else {
                            // The server reported an error: a blocking dialog shows the message
                            // and the user stays on the form.
                            AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
                            builder.setTitle("An error occurred")
                                    .setMessage("Request could not be sent. Please try again later");
                            builder.setCancelable(false);

                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }

                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),"An error occurred. Please try again later",Toast.LENGTH_LONG).show();
                    }
                } catch (JsonSyntaxException ex) {
                    // Malformed JSON is only printed, and the user sees no message.
                    ex.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failure: the progress dialog is closed and the user is
                // told to try later.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"An error occurred. Please try again later",Toast.LENGTH_LONG).show();
            }
        });
    }

}
