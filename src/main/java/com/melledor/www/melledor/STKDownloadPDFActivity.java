/*
 * Confirms a paid file download and sends a payment request for it. onCreate reads the file and
 * category details from the launching Intent, shows the price and sets up validation for the
 * entered phone number. Tapping pay validates the number, then InitiateSTKDownload sends the
 * number, amount, stored user ID and file title through the shared Retrofit client. On success,
 * the server's two request IDs are added to the same details and passed on to
 * ProcessPDFDowloadActivity, and this screen finishes. A contact text opens the phone dialer.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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

public class STKDownloadPDFActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvConfirm, tvdownloadContact;
    private EditText etMpesaNumber;
    /**
     * These are all filled from the launching Intent in onCreate, and any one is null when the
     * caller left out that extra. After a successful request they are forwarded unchanged to the
     * next screen.
     */
    private String filename, filetitle, itemid, Amount, category_id, categoryname, activity, level, directory_name, downloadType;
    private Button btnPayDownload;
    private AwesomeValidation mAwesomeValidation;
    private ProgressDialog progressDialog, mprogressDialog;
    private static final String TAG = "stkDownloadActivity";
    private Long downloadID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stk_downloadpdf);

        Intent intent = getIntent();
        filetitle = intent.getStringExtra("filetitle");
        itemid = intent.getStringExtra("itemid");
        category_id = intent.getStringExtra("categoryid");
        categoryname = intent.getStringExtra("categoryname");
        Amount = intent.getStringExtra("amount");
        activity = intent.getStringExtra("activity");
        directory_name = intent.getStringExtra("directoryname");
        filename = intent.getStringExtra("filename");
        level = intent.getStringExtra("level");
        downloadType = intent.getStringExtra("type");

        Log.e("itemid", itemid);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarDownloadConfirm);
        toolbar.setTitle("Download " + filetitle + "?");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvConfirm = (TextView) findViewById(R.id.textviewConfirmDownload);
        tvdownloadContact = (TextView) findViewById(R.id.downloadcontact);
        tvdownloadContact.setOnClickListener(this);

        // The message is built as HTML so the title and price can be coloured. For example, title
        // X and amount 50 display as "You are about to download X for 50/- only".
        String text = "You are about to download <font color=\"#00BCE3\">" + filetitle + "</font> for <font color=\"#000000\">" + Amount + "/-</font> only";

        // The flags overload of Html.fromHtml exists only from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvConfirm.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
        } else {
            tvConfirm.setText(Html.fromHtml(text));// or for older api
        }

        etMpesaNumber = findViewById(R.id.etMpesa_Number);

        btnPayDownload = findViewById(R.id.buttonPayDownload);
        btnPayDownload.setOnClickListener(this);

        // strip any spaces typed into the number
        etMpesaNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Replacing the text triggers this watcher again, but the second pass finds no
                // spaces, so the recursion stops after one round. setText resets the cursor, so
                // the cursor is moved to the end to let typing continue.
                if (etMpesaNumber.getText().toString().contains(" ")) {
                    etMpesaNumber.setText(etMpesaNumber.getText().toString().replaceAll(" ", ""));
                    etMpesaNumber.setSelection(etMpesaNumber.getText().length());

                }
            }
        });
        //AWESOME VALIDATION
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The pattern accepts a 0 followed by exactly nine digits. For example, "0712345678"
        // passes, while a nine-digit number or one starting with "+" fails.
        mAwesomeValidation.addValidation(this, R.id.etMpesa_Number, "^[0]\\d{9}$", R.string.mpesa_number);

        // The dialog is shown while a request is in flight and is dismissed in both callbacks.
        // Because it is not cancelable, the back key cannot hide it midway.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending...Please Wait...");
        progressDialog.setCancelable(false);
    }

    /**
     * With no connection, this shows the no-connection notice and returns before the dialog
     * appears. Otherwise the call is queued asynchronously, and Retrofit on Android delivers both
     * callbacks on the main thread, so they may touch views directly.
     */
    public void InitiateSTKDownload(String mobileNumber) {

        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(STKDownloadPDFActivity.this);
            return;
        }

        progressDialog.show();

        // The stored user ID is sent along with the number, amount and title.
        String userNameID = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();

        Call<JsonObject> call = RetrofitClient.getInstance().getApi().InitiateSTKDownload(
                mobileNumber,
                Amount,
                userNameID,
                filetitle
        );

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog is dismissed before parsing, so it closes whatever the body holds. A
                // null body, as Retrofit gives for a non-success HTTP status, leaves the form as
                // it was and shows no message.
                progressDialog.dismiss();
                try {
                    JsonObject jsonObject = response.body();
                    if (jsonObject != null) {
                        boolean error = jsonObject.get("error").getAsBoolean();
                        // When error is false the request was accepted. Both request IDs are
                        // logged and then forwarded so the next screen can follow up on this
                        // request.
                        if (!error) {
                            Log.e("Merchant Request ID", jsonObject.get("MerchantRequestID").getAsString());
                            Log.e("CheckOutRequestID", jsonObject.get("CheckoutRequestID").getAsString());

                            Intent i = new Intent(STKDownloadPDFActivity.this, ProcessPDFDowloadActivity.class);

                            i.putExtra("itemid", itemid);
                            i.putExtra("filename", filename);
                            i.putExtra("filetitle", filetitle);
                            i.putExtra("directoryname", directory_name);
                            i.putExtra("categoryid", category_id);
                            i.putExtra("categoryname", categoryname);
                            i.putExtra("activity", activity);
                            i.putExtra("level", level);
                            i.putExtra("amount", Amount);
                            i.putExtra("type", downloadType);
                            i.putExtra("MerchantRequestID", jsonObject.get("MerchantRequestID").getAsString());
                            i.putExtra("CheckOutRequestID", jsonObject.get("CheckoutRequestID").getAsString());
                            startActivity(i);
                            // Finishing removes this screen, so pressing back on the next screen
                            // does not return to the payment form.
                            finish();

                        } else {

                            // When error is true, a non-cancelable dialog appears whose only
                            // button closes it, leaving the form in place for another try.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(STKDownloadPDFActivity.this);
                            builder.setTitle("An error occurred")
                                    .setMessage("Request could not be sent. Please try again later");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        }
                    }
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures only dismiss the dialog and show a toast. The
                // entered number stays in the field.
                progressDialog.dismiss();
                Log.e("error", String.valueOf(t.getMessage()));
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

    @Override
    public void onClick(View view) {
        // Views are compared by reference because this activity is the click listener for both the
        // pay button and the contact text.
        if (view == btnPayDownload) {

            // validate() checks the field against the pattern added in onCreate. On failure it
            // marks the field and no request is sent.
            if (mAwesomeValidation.validate()) {
                InitiateSTKDownload(etMpesaNumber.getText().toString().trim());
            }
        }

        if (view == tvdownloadContact) {
            // the phone number is the last word of the contact text
            String contactNumber = tvdownloadContact.getText().toString().trim();
            // For text such as "Call us on NUMBER", the split gives four words and the last one,
            // "NUMBER", is dialled. Text with no spaces is used whole.
            String toSplit[] = contactNumber.split(" ");
            String phone = toSplit[toSplit.length - 1];
            Log.e("phone", phone);
            // ACTION_DIAL only opens the dialer with the number filled in and places no call
            // itself.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
            startActivity(intent);
        }
    }
}
