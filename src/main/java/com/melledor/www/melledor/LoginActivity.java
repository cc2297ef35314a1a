/*
 * Signs a user in by phone number and password against the app's server through Retrofit, stores
 * the returned profile in SharedPrefManager, and routes the user to level selection or the profile
 * screen. A user who is already signed in skips the form entirely. In parallel, it fetches the
 * Firebase Cloud Messaging token into the token field. Both the token callback and a successful
 * login try to send that token, and whichever finishes second finds the other's result ready and
 * calls postdevicetoken. The click handler validates the form before calling userLogin, and also
 * opens registration, password reset or the phone dialer.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    //Initializing all the views
    private Button buttonLogin;
    private EditText editTextPhoneNo, editTextPassword;
    private TextView textViewRegister, textViewPrivacyPolicy, textViewforgotpassword, textViewContact;
    AwesomeValidation mAwesomeValidation;
    private ProgressDialog progressDialog;
    /**
     * Stays null until the token fetch succeeds. Both the token listener and the Retrofit
     * callbacks run on the main thread, so reads and writes of this field do not overlap.
     */
    public String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //if the user is already logged in the app will open profile activity
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            // Finishes before starting the profile, and returns so that none of the views below
            // are looked up for an activity that is closing.
            finish();
            startActivity(new Intent(this, ProfileActivity.class));
            return;
        }

        //getting all the Views
        editTextPhoneNo = findViewById(R.id.editTextPhoneNo);
        editTextPassword = findViewById(R.id.editTextPassword);
        //getting devices token for notifications
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed fetch leaves token null; login then skips posting it, and this
                    // screen makes no further attempt.
                    if (!task.isSuccessful() || task.getResult() == null) {
                        return;
                    }
                    token = task.getResult();
                    Log.e("main", "my token" + token);
                    // A login that finished before the token arrived posts it now.
                    if (SharedPrefManager.getInstance(getApplicationContext()).isLoggedIn()) {
                        postdevicetoken();
                    }
                });

        buttonLogin = findViewById(R.id.buttonLogin);
        textViewRegister = findViewById(R.id.textViewRegister);
        textViewforgotpassword = findViewById(R.id.textViewforgotpassword);
        textViewContact = findViewById(R.id.logincontact);

        //implementing the click listener to the views
        buttonLogin.setOnClickListener(this);
        textViewRegister.setOnClickListener(this);
        textViewforgotpassword.setOnClickListener(this);
        textViewContact.setOnClickListener(this);


        textViewPrivacyPolicy = findViewById(R.id.textViewPrivacyPolicy);
        // LinkMovementMethod makes the links inside the privacy text respond to taps.
        textViewPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        //disallow space to be inserted in edittext
        editTextPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Replacing the text fires this watcher again, but the second pass finds no space
                // and stops, so it does not loop. The cursor is moved to the end because setText
                // resets it; pasting "07 12 345" leaves "0712345".
                if (editTextPhoneNo.getText().toString().contains(" ")) {
                    editTextPhoneNo.setText(
                            editTextPhoneNo.getText().toString().replaceAll(" ", ""));
                    editTextPhoneNo.setSelection(editTextPhoneNo.getText().length());
                }//end if
            }
        });


        //validations
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Accepts exactly ten digits starting with 0: "0712345678" passes, while "712345678" (nine
        // digits) or "07123456789" (eleven) fails and shows the mpesa_number message.
        mAwesomeValidation.addValidation(this, R.id.editTextPhoneNo, "^[0]\\d{9}$", R.string.mpesa_number);
        // ".+?" needs at least one character, so only an empty password field fails.
        mAwesomeValidation.addValidation(this, R.id.editTextPassword, "(.+?)", R.string.password_required);
        //progress bar
        progressDialog = new ProgressDialog(this);
        // Created once and reused: it is shown for each login request and dismissed in both
        // callbacks.
        progressDialog.setMessage("Validating...");
    }//end oncreate()

    //function for making login request
    private void userLogin() {
        //called the method to check if there is internet connection.
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
        } else {//if internet available, proceed with login..
            // Validation ran on the untrimmed text; the trimmed values are what the server
            // receives.
            final String phone = editTextPhoneNo.getText().toString().trim();
            final String password = editTextPassword.getText().toString().trim();
            //show progress dialog to the user
            progressDialog.show();
            Call<JsonObject> call = RetrofitClient.getInstance().getApi().LoginUser(phone, password);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Dismissed first, so every path below, including the early return, leaves no
                    // dialog on screen.
                    progressDialog.dismiss();
                    try {
                        JsonObject result = response.body();
                        Log.e("response", String.valueOf(result));
                        // Retrofit returns a null body for non-2xx responses; that case ends here
                        // with only the log entry.
                        if (result == null) {
                            return;
                        }
                        // The server reports failure through a boolean "error" member rather than
                        // the HTTP status.
                        if (!result.get("error").getAsBoolean()) {

                            // The arguments are positional and must match the parameter order of
                            // userLogin. Each key must be present, because JsonObject.get returns
                            // null for a missing member.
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
                            //save users group to know where to navigate the user.
                            int group = SharedPrefManager.getInstance(getApplicationContext()).getUserGroup();
                            Log.e("items", String.valueOf(result.get("items_limit").getAsInt()));

                            //send token to server, or once it arrives
                            if (token != null) {
                                // Reached only when the token has already arrived; otherwise the
                                // token listener in onCreate posts it once isLoggedIn turns true.
                                postdevicetoken();
                            }

                            // group is read back from the values just saved: 0 routes to
                            // SelectLevelActivity and any other value to ProfileActivity. Calling
                            // finish keeps back from returning to the login form.
                            if (group == 0) {
                                //if group id equal to zero navigate to select level activity
                                Intent in = new Intent(LoginActivity.this, SelectLevelActivity.class);
                                startActivity(in);
                                LoginActivity.this.finish();
                            } else {
                                //navigate to the user profile
                                startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
                                LoginActivity.this.finish();
                            }
                        } else {
                            //display error message to the user.e.g wrong password, phone number embedded in result.
                            Toast.makeText(getApplicationContext(), result.get("message").getAsString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressDialog.dismiss();
                    // Covers network errors and failures in building or parsing the call, with one
                    // generic message.
                    Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Sends the stored user id and the FCM token to the server. It is called from two places, so
     * it reads token from the field and the id from SharedPrefManager, which must already hold the
     * login.
     */
    private void postdevicetoken() {
        //called the method to check if there is internet connection.
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
        } else {//if internet available, send the token
            Call<JsonObject> call = RetrofitClient.getInstance().getApi().PostToken(SharedPrefManager.getInstance(getApplicationContext()).getUserNameID(), token);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        JsonObject result = response.body();
                        Log.e("response", String.valueOf(result));

                        // Success is only logged; a server error shows the server's message, and a
                        // null body shows a generic one.
                        if (null != result) {
                            if (!result.get("error").getAsBoolean()) {
                                Log.d("Success", "posted");

                            } else {
                                Toast.makeText(getApplicationContext(), result.get("message").getAsString(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        //if the user clicks login
        //if the user did not have account
        //if the user requests for contact details


        if (view == buttonLogin) {
            // validate shows the error messages and returns false if either rule fails, so no
            // request is sent.
            if (mAwesomeValidation.validate()) {
                userLogin();
            }
        }
        // These are separate ifs rather than else-ifs; each registered view matches exactly one of
        // them.
        if (view == textViewRegister) {
            startActivity(new Intent(this, RegisterActivity.class));
        }
        if (view == textViewforgotpassword) {
            startActivity(new Intent(this, ForgotpasswordActivity.class));
        }
        if (view == textViewContact) {
            //get phone number from text view
            String[] tab = textViewContact.getText().toString().trim().split(" ");
            String phone = tab[tab.length - 1];
            Log.e("phone", phone);
            //call number
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
            startActivity(callIntent);
        }

    }
}
