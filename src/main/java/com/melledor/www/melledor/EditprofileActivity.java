/*
 * Lets a logged-in user change the name, phone and email stored in SharedPrefManager and set a new
 * PIN, with the form prefilled from that stored session. onCreate wires the views, five validation
 * rules and a text watcher. A Save tap validates the form, then Editdetails sends the values
 * through Retrofit. On success the stored login is rewritten with the server's id, username,
 * email, phone and name, and every other argument is read back from SharedPrefManager. A progress
 * dialog is shown before the call and dismissed in both callbacks; server errors, null bodies and
 * failures become toasts.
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
 * The activity is its own click listener, and buttonSave is the only view registered with it.
 */
public class EditprofileActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText editTextnumber, editTextEmail, editTextConfirmPIN,editTextNewPIN, editTextUsernamee, editTextnames;
    private Button buttonSave;

    private ProgressDialog progressDialog;
    AwesomeValidation mAwesomeValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);

        editTextnumber =findViewById(R.id.EditTextNumber);
        editTextnumber.setText(SharedPrefManager.getInstance(getApplicationContext()).getUserPhone());
        editTextEmail=findViewById(R.id.editTextEmail);
        editTextEmail.setText(SharedPrefManager.getInstance(getApplicationContext()).getUserEmail());
        editTextConfirmPIN=findViewById(R.id.editTextConfirmNewPIN);
        // This field is used only by validation; the PIN actually sent to the server is read from
        // the confirm field, which validation forces to match it.
        editTextNewPIN=findViewById(R.id.editTextNewPIN);
        buttonSave=findViewById(R.id.buttonSave);
        editTextnames = findViewById(R.id.editTextnames);
        editTextnames.setText(SharedPrefManager.getInstance(getApplicationContext()).getNames());

        Toolbar mtoolbar = findViewById(R.id.toolbar2);
        mtoolbar.setTitle("Edit Profile");
        // appearance
        mtoolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(mtoolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; the up
        // arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //if user is not logged in go back to the main screen
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            // Returning here skips the validation and listener setup, so a logged-out user never
            // gets a working Save button.
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        mAwesomeValidation=new AwesomeValidation(ValidationStyle.BASIC);
        // Letters and whitespace only, so "Mary Ann" passes but "Mary-Ann" fails on the hyphen.
        mAwesomeValidation.addValidation(EditprofileActivity.this, R.id.editTextnames, "[a-zA-Z\\s]+", R.string.full_names);
        // Exactly ten digits starting with 0: "0712345678" passes, while "712345678" (nine digits)
        // and "+254712345678" fail.
        mAwesomeValidation.addValidation(EditprofileActivity.this, R.id.EditTextNumber, "^[0]\\d{9}$", R.string.Phone_number);
        mAwesomeValidation.addValidation(EditprofileActivity.this, R.id.editTextEmail, Patterns.EMAIL_ADDRESS, R.string.email_address);
        // Exactly four digits: "1234" passes, while "123" and "12345" fail.
        mAwesomeValidation.addValidation(EditprofileActivity.this, R.id.editTextNewPIN, "^[0-9]{4}$", R.string.pin_required);
        // The confirm field must equal the new-PIN field.
        mAwesomeValidation.addValidation(EditprofileActivity.this, R.id.editTextConfirmNewPIN, R.id.editTextNewPIN, R.string.err_pin_confirmation);


        // Created once and reused for every save, so show and dismiss must stay paired.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving...");

        //saving the details on button click
        buttonSave.setOnClickListener(this);

        //disable button when editText is empty
        editTextEmail.addTextChangedListener(mTextWatcher);
        editTextnames.addTextChangedListener(mTextWatcher);
        editTextnumber.addTextChangedListener(mTextWatcher);
        // The watchers are attached after the prefill setText calls, so those calls do not fire
        // them, and the button keeps its layout state until the first edit.
        editTextConfirmPIN.addTextChangedListener(mTextWatcher);


    }
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            //get the values from the editText
            String EmailInput = editTextEmail.getText().toString().trim();
            String NamesInput = editTextnames.getText().toString().trim();
            String PhoneInput = editTextnumber.getText().toString().trim();

            // Whitespace-only text counts as empty after trim. The PIN fields never affect this
            // result, even though the confirm field also triggers the check.
            buttonSave.setEnabled(!EmailInput.isEmpty() && !NamesInput.isEmpty() && !PhoneInput.isEmpty());

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    //Editing details
    private void Editdetails(){
        //checking the internet
        if(!NetworkState.checkConnection(EditprofileActivity.this))
        {
            // Returning before the progress dialog is shown keeps it from being left open with no
            // callback to dismiss it.
            NetworkState.ifNoInternetConnection(EditprofileActivity.this);
            return;
        }

        final String number = editTextnumber.getText().toString().trim();
        final String email= editTextEmail.getText().toString().trim();
        final String confirmPin=editTextConfirmPIN.getText().toString().trim();
        final String names=editTextnames.getText().toString().trim();




        progressDialog.show();


        // The user id comes from the stored session. The order names, number, email, confirmPin
        // must match the parameter order of the API method.
        Call<JsonObject> call = RetrofitClient.getInstance().getApi().EditProfile(SharedPrefManager.getInstance(getApplicationContext()).getUserNameID(), names , number, email, confirmPin );

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed first so the dialog closes on every path below, including the
                // exception branch.
                progressDialog.dismiss();
                try {
                    JsonObject object = response.body();
                    Log.e("response", String.valueOf(object));
                    if (object != null) {
                        // A false "error" flag marks success; a true one falls to the server's
                        // message toast.
                        if (!object.get("error").getAsBoolean()){
                            // Five values are taken from the response and the rest are passed back
                            // from the current session, so subscription, limits and amounts stay
                            // as they were.
                            SharedPrefManager.getInstance(getApplicationContext()).userLogin(object.get("id").getAsInt(),
                                    object.get("username").getAsString(),
                                    object.get("email").getAsString(),
                                    object.get("phone").getAsString(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getPhoneConfirmation(),
                                    object.get("name").getAsString(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getElimuPoints(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage(),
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
                                    SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackageID(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getPackageName(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount());

                            // Display an alert
                            final AlertDialog.Builder builder = new AlertDialog.Builder(EditprofileActivity.this);
                            builder.setTitle("Save Successful!")
                                    .setMessage("Your profile was successfully updated");
                            // Not cancelable, so pressing Ok is the only way to leave the dialog
                            // and reach the profile screen.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent intent = new Intent(EditprofileActivity.this, ProfileActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the edit form from the back stack, so Back
                                    // from the profile does not return to stale input.
                                    finish();
                                }
                            });

                            AlertDialog createAlert = builder.create();
                            createAlert.show();

                        }else{
                            // Shows the server's own explanation when it reports an error.
                            Toast.makeText(getApplicationContext(), object.get("message").getAsString(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Retrofit gives a null body for non-2xx responses or an empty payload,
                        // and both end here.
                        Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                    }
                } catch (JsonSyntaxException jsonEx) {
                    // The parser's message is shown as-is.
                    Toast.makeText(getApplicationContext(), jsonEx.getMessage(), Toast.LENGTH_LONG).show();

                }


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Called for transport-level failures where no response was obtained; the dialog
                // must still be closed here.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });

    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar's up arrow behaves the same as the system Back button.
                onBackPressed();
                return  true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onClick(View view) {
        //checking the input validity and saves details
        if (view==buttonSave){
            // validate checks all five rules and marks each failing field with its error string.
            // The request is sent only when every rule passes.
            if (mAwesomeValidation.validate()) {
                Editdetails();
            }
        }
    }

}
