/*
 * Creates an account and logs the user in. onCreate sends already-logged-in users to
 * ProfileActivity; otherwise it wires the form, starts fetching the messaging token into the token
 * field and sets up five validation rules. A button tap runs registerUser only when all rules
 * pass. It posts the trimmed fields and, on success, stores the returned profile through
 * SharedPrefManager.userLogin, posts the token, and opens SelectLevelActivity or ProfileActivity
 * by the stored group. The login link switches to LoginActivity instead.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration screen: validates names, phone, email and a 4-digit PIN, registers through the API,
 * then saves the returned profile, posts the messaging token and routes by group as login does.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextnames, editTextnumber, editTextEmail, editTextNewPIN, editTextConfirmPIN;
    private Button buttonRegister;
    private TextView textViewLogin;
    private ProgressDialog progressDialog;
    AwesomeValidation mAwesomeValidation;
    /**
     * Filled asynchronously by the messaging token task in onCreate; it stays null if that task
     * fails or returns no result.
     */
    public String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        //if the user is already logged in the app will open profile activity
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            // The profile screen still starts even though finish comes first; return skips the
            // view lookups, listeners and rules below.
            finish();
            startActivity(new Intent(this, ProfileActivity.class));
            return;
        }

        editTextnames = findViewById(R.id.editTextnames);
        editTextnumber = findViewById(R.id.EditTextNumber);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextNewPIN = findViewById(R.id.editTextNewPIN);
        editTextConfirmPIN = findViewById(R.id.editTextConfirmNewPIN);
        buttonRegister = findViewById(R.id.buttonRegister);
        textViewLogin = findViewById(R.id.textViewLogin);

        //getting devices token for notifications
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed task or a null result leaves token unchanged.
                    if (!task.isSuccessful() || task.getResult() == null) {
                        return;
                    }
                    token = task.getResult();
                });

        buttonRegister.setOnClickListener(this);
        textViewLogin.setOnClickListener(this);

        //validations, the same rules as editing the profile
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Examples: names allow letters and spaces only, so "Ann Lee" passes but "Ann-Lee" fails;
        // the phone must be 0 plus nine digits, as in "0712345678"; the PIN must be exactly four
        // digits.
        mAwesomeValidation.addValidation(this, R.id.editTextnames, "[a-zA-Z\\s]+", R.string.full_names);
        mAwesomeValidation.addValidation(this, R.id.EditTextNumber, "^[0]\\d{9}$", R.string.Phone_number);
        mAwesomeValidation.addValidation(this, R.id.editTextEmail, Patterns.EMAIL_ADDRESS, R.string.email_address);
        mAwesomeValidation.addValidation(this, R.id.editTextNewPIN, "^[0-9]{4}$", R.string.pin_required);
        // This rule compares two fields: the confirm field must equal the new-PIN field, or
        // err_pin_confirmation is shown.
        mAwesomeValidation.addValidation(this, R.id.editTextConfirmNewPIN, R.id.editTextNewPIN, R.string.err_pin_confirmation);

        progressDialog = new ProgressDialog(this);
        // One dialog is reused by every registration attempt.
        progressDialog.setMessage("Registering...");
    }

    //function for making the registration request
    private void registerUser() {
        // Checked before reading the fields, so no dialog is shown while offline.
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
            return;
        }
        final String names = editTextnames.getText().toString().trim();
        final String phone = editTextnumber.getText().toString().trim();
        final String email = editTextEmail.getText().toString().trim();
        final String pin = editTextNewPIN.getText().toString().trim();
        // confirmPin is sent as well, though validation has already required it to match the PIN.
        final String confirmPin = editTextConfirmPIN.getText().toString().trim();

        progressDialog.show();
        // RegisterUser takes the values in this order: names, phone, email, pin, confirmPin.
        Call<JsonObject> call = RetrofitClient.getInstance().getApi().RegisterUser(names, phone, email, pin, confirmPin);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed before parsing, so every branch below ends with no dialog.
                progressDialog.dismiss();
                try {
                    JsonObject result = response.body();
                    Log.e("response", String.valueOf(result));
                    if (result == null) {
                        Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                        // Returning here keeps the error check below from reading a null body.
                        return;
                    }
                    // error false means the account was created and the body carries the full
                    // profile to store.
                    if (!result.get("error").getAsBoolean()) {
                        // The new account's profile, in userLogin's parameter order.
                        SharedPrefManager.getInstance(getApplicationContext()).userLogin(
                                result.get("id").getAsInt(),
                                result.get("username").getAsString(),
                                result.get("email").getAsString(),
                                result.get("phone").getAsString(),
                                result.get("phone_confirmation").getAsInt(),
                                result.get("name").getAsString(),
                                result.get("elimu_points").getAsInt(),
                                result.get("subscribed_package").getAsInt(),
                                result.get("school_id").getAsInt(),
                                result.get("subscription_date_and_time").getAsString(),
                                result.get("expiry_date_time").getAsString(),
                                result.get("unreadNotifications").getAsInt(),
                                result.get("items_limit").getAsInt(),
                                result.get("pages_limit").getAsInt(),
                                result.get("pdfs_limit").getAsInt(),
                                result.get("questions_limit").getAsInt(),
                                result.get("videos_limit").getAsInt(),
                                result.get("group").getAsInt(),
                                result.get("subscribed_package_id").getAsInt(),
                                result.get("package_name").getAsString(),
                                result.get("download_amount").getAsInt(),
                                result.get("full_pdf_amount").getAsInt()
                        );
                        // The toast uses the application context, so it stays up while the next
                        // screen opens.
                        Toast.makeText(getApplicationContext(), result.get("message").getAsString(), Toast.LENGTH_LONG).show();

                        //send token to server
                        postdevicetoken();

                        // Group 0 means no level chosen yet, so the user picks one first.
                        if (SharedPrefManager.getInstance(getApplicationContext()).getUserGroup() == 0) {
                            startActivity(new Intent(RegisterActivity.this, SelectLevelActivity.class));
                        } else {
                            startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
                        }
                        // Finishing this screen means back from the next one does not return to
                        // the filled-in form.
                        RegisterActivity.this.finish();
                    } else {
                        //e.g. the phone number is already registered
                        Toast.makeText(getApplicationContext(), result.get("message").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } catch (JsonSyntaxException e) {
                    // Only JSON syntax errors are caught here; they are printed and the user sees
                    // no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // When no response arrived, a generic toast is shown and the form keeps its input
                // for another try.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the messaging token with the stored user id, so it runs after userLogin has saved the
     * profile.
     */
    private void postdevicetoken() {
        // getUserNameID reads the profile userLogin has just stored, and the token comes from
        // onCreate's task. The response is only logged, so its outcome does not change the
        // registration flow.
        RetrofitClient.getInstance().getApi().PostToken(SharedPrefManager.getInstance(getApplicationContext()).getUserNameID(), token)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Log.e("response", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Log.e("token", "not posted", t);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Both ifs are checked, but a view matches at most one of them.
        if (view == buttonRegister) {
            // The request is sent only when every rule passes.
            if (mAwesomeValidation.validate()) {
                registerUser();
            }
        }
        if (view == textViewLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            // Login is opened and this screen closed, so back from login does not return here.
            finish();
        }
    }
}
