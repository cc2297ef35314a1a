/*
 * Lets a user ask the server to reset their PIN by email. onCreate wires the toolbar, the button
 * and an email-pattern rule. A tap on the button runs that rule, and only if it passes does
 * ResetPassword check the connection, show a progress dialog and send the trimmed address. The
 * response callback dismisses the dialog, then either shows a toast or, on success, a dialog whose
 * Ok button opens LoginActivity and closes this screen.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * Asks the server to reset the PIN of the account with the given email address.
 */
public class ForgotpasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextResetEmail;
    private Button buttonResetPassword;
    private ProgressDialog progressDialog;
    /**
     * Holds one rule, set up in onCreate: the reset-email field must match the platform email
     * pattern. validate() checks it and shows the email_address string on the field when it fails.
     */
    AwesomeValidation mAwesomeValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);

        Toolbar toolbar = findViewById(R.id.toolbarForgotPassword);
        toolbar.setTitle("Forgot PIN");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar;
        // the up arrow it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editTextResetEmail = findViewById(R.id.editTextResetEmail);
        buttonResetPassword = findViewById(R.id.buttonResetPassword);
        buttonResetPassword.setOnClickListener(this);

        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        mAwesomeValidation.addValidation(this, R.id.editTextResetEmail, Patterns.EMAIL_ADDRESS, R.string.email_address);

        // Created once and reused for every request, so show in ResetPassword and dismiss in both
        // callbacks always act on the same dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
    }

    private void ResetPassword() {
        // When offline the user gets a toast and no dialog is shown, so nothing is left spinning.
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
            return;
        }
        progressDialog.show();
        String email = editTextResetEmail.getText().toString().trim();
        RetrofitClient.getInstance().getApi().ForgotPassword(email).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed first, so the dialog closes whatever the body turns out to hold.
                progressDialog.dismiss();
                try {
                    JsonObject body = response.body();
                    Log.e("response", String.valueOf(body));
                    // A null body means Retrofit produced no success body, for instance on a
                    // non-2xx status; it gets the same kind of generic message as a failed call.
                    if (body == null) {
                        Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                    } else if (!body.get("error").getAsBoolean()) {
                        // The new PIN goes to the user outside the app; Ok returns to login.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ForgotpasswordActivity.this);
                        builder.setTitle("PIN Reset").setMessage(body.get("message").getAsString());
                        // Not cancelable, so Ok is the only way out and the user always lands on
                        // login.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(ForgotpasswordActivity.this, LoginActivity.class));
                                // finish removes this screen, so back from LoginActivity does not
                                // return to the reset form.
                                finish();
                            }
                        });
                        builder.create().show();
                    } else {
                        // When error is true the server's own message is shown and the user stays
                        // on the form to try again.
                        Toast.makeText(getApplicationContext(), body.get("message").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // onFailure covers calls where no response arrived; dismissing here keeps the
                // dialog from staying up.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, returning to whichever screen opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Both conditions must hold: validate() runs only for this button, and a failing address
        // sends nothing.
        if (view == buttonResetPassword && mAwesomeValidation.validate()) {
            ResetPassword();
        }
    }
}
