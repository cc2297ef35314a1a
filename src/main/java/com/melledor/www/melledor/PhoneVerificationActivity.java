/*
 * Lets a signed-in user confirm their phone number with a code, or ask the server to send a new
 * code. onClick routes the verify button through the validator to VerifyCode, and the resend text
 * straight to ResendConfirmationCode. Both first check connectivity and read the username from
 * SharedPrefManager. A successful verification rewrites the stored login with only
 * phone_confirmation changed, then a dialog sends the user to ProfileActivity. The progress dialog
 * is used only around the verify request.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the click listener for both the verify button and the resend text, so onClick
 * tells them apart by view identity.
 */
public class PhoneVerificationActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Holds the code typed by the user; read and trimmed in VerifyCode.
     */
    private EditText EditTextConfirmCode;
    private Button ButtonVerify;
    private TextView textViewResendCode;
    /**
     * Created once in onCreate and reused for every verify attempt; shown before the request and
     * dismissed in both callbacks.
     */
    private ProgressDialog progressDialog;

    //AwesomeValidation object
    AwesomeValidation mAwesomeValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);

        EditTextConfirmCode = findViewById(R.id.EditTextConfirmCode);
        ButtonVerify = findViewById(R.id.buttonVerifyPhone);
        textViewResendCode = findViewById(R.id.textViewResendCode);

        //Initializing awesome validation
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        //Adding validation to edittexts
        mAwesomeValidation.addValidation(this, R.id.EditTextConfirmCode, "^[0-9]*${4}", R.string.Confirm_code_required);

        //Setting onclick listener for buttons
        textViewResendCode.setOnClickListener(this);
        // The resend text is not validated, so it works even when the code field is empty.
        ButtonVerify.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verifying...");

    }

    public void VerifyCode(){

        // Returning before show() means no spinner is left open when offline.
        if(!NetworkState.checkConnection(this)){
            NetworkState.ifNoInternetConnection(this);
            return;
        }
        progressDialog.show();

        // Trimmed so surrounding spaces are not sent as part of the code.
        String code = EditTextConfirmCode.getText().toString().trim();
        String username = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();//get username for validation

        Call<JsonObject> call = RetrofitClient.getInstance().getApi().ConfirmPhone(code, username);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed first so the spinner closes whatever the body contains.
                progressDialog.dismiss();

                try {
                    JsonObject body = response.body();
                    Log.e("response", String.valueOf(body));
                    if (body != null) {
                        Boolean isError = body.get("error").getAsBoolean();
                        // A server-reported error keeps the user on this screen with the server's
                        // message, so they can correct the code and try again.
                        if(isError){

                            AlertDialog.Builder builder = new AlertDialog.Builder(PhoneVerificationActivity.this);
                            builder.setTitle("Phone Verification failed!")
                                    .setMessage(body.get("message").getAsString());
                            builder.setCancelable(false);

                            builder.setNegativeButton(
                                    "Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            // Closes the dialog only; the entered code stays in
                                            // the field.
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();

                        }else{
                            // userLogin rewrites the whole stored session, so every argument is
                            // re-read from the current preferences except phone_confirmation,
                            // taken from the reply. The argument order must match userLogin's
                            // parameter order, or values are saved under the wrong fields.
                            SharedPrefManager.getInstance(getApplicationContext()).userLogin(
                                    SharedPrefManager.getInstance(getApplicationContext()).getUserID(), //Get Value
                                    SharedPrefManager.getInstance(getApplicationContext()).getUserName(), //Get Value
                                    SharedPrefManager.getInstance(getApplicationContext()).getUserEmail(), //Get Value
                                    SharedPrefManager.getInstance(getApplicationContext()).getUserPhone(), //Get Value
                                    body.get("phone_confirmation").getAsInt(),//changed value
                                    SharedPrefManager.getInstance(getApplicationContext()).getNames(),//Get Value
                                    SharedPrefManager.getInstance(getApplicationContext()).getElimuPoints(),//Get value
                                    SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage(),//Get value
                                    SharedPrefManager.getInstance(getApplicationContext()).getSchoolID(),//get school id
                                    SharedPrefManager.getInstance(getApplicationContext()).getSubscriptionDateandTime(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getExpiryDateandTime(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getUnreadNotifications(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getItemsLimit(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getPagesDownloadsLimit(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getPDFDownloadsLimit(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getQuestionsLimit(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getVideosLimit(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getUserGroup(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackageID(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getPackageName(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount());

                            AlertDialog.Builder builder = new AlertDialog.Builder(PhoneVerificationActivity.this);
                            builder.setTitle("Verification Successful!")
                                    .setMessage("Thank you for verifying your phone number");
                            // Not cancelable, so Ok is the only way on.
                            builder.setCancelable(false);

                            builder.setPositiveButton(
                                    "Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {

                                            //Return to home if verification succeeded
                                            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                                            startActivity(intent);
                                            // finish removes this screen so back from
                                            // ProfileActivity does not return to verification.
                                            finish();
                                        }
                                    });

                            AlertDialog alert11 = builder.create();
                            alert11.show();

                        }
                    }else{
                        // Reached on a null body, for example from a non-2xx response.
                        Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                    }
                } catch (JsonSyntaxException e) {
                    // A parse error is only printed, not shown; the spinner has already been
                    // dismissed.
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

    /**
     * Asks the server to send a fresh code to the phone number stored at login; unlike VerifyCode
     * it shows no progress dialog.
     */
    public void ResendConfirmationCode(){

        if(!NetworkState.checkConnection(this)){
            NetworkState.ifNoInternetConnection(this);
            return;
        }

        String phone_number = SharedPrefManager.getInstance(getApplicationContext()).getUserPhone();
        String username = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();

        Call<JsonObject> call = RetrofitClient.getInstance().getApi().SendCode(phone_number, username);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    JsonObject body = response.body();
                    Log.e("response", String.valueOf(body));
                    if (body != null) {
                        Boolean isError = body.get("error").getAsBoolean();
                        // Both branches show the server's message, so the error flag changes
                        // nothing the user sees.
                        if(!isError){

                            Toast.makeText(getApplicationContext(), body.get("message").getAsString(), Toast.LENGTH_LONG).show();

                        }else{

                            Toast.makeText(getApplicationContext(), body.get("message").getAsString(), Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                    }
                } catch (JsonSyntaxException e) {
                    // Unlike VerifyCode, a parse error here is shown to the user as its exception
                    // message.
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The two checks are separate ifs, but a view matches at most one of them, so one click
        // starts at most one request.
        if(v == ButtonVerify){
            // validate marks the field when the code fails the pattern and returns false, so no
            // request is sent.
            if (mAwesomeValidation.validate()){
                //here Verify Code
                VerifyCode();
            }
        }
        if(v == textViewResendCode){
            //method to send verification code
            ResendConfirmationCode();
        }
    }
}
