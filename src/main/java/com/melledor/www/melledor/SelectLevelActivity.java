/*
 * A screen where the user picks a level, and each choice is saved on the server. Each of the five
 * buttons sends a fixed group code through a Retrofit call, together with the stored user name ID.
 * When the server reports success, the locally stored login record is rewritten with the group
 * number the server returns. The screen then opens the subscriptions screen if it was started with
 * an "activity" extra, and the profile screen if not. Any later screen that reads the group from
 * SharedPrefManager sees the updated value.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener for all five buttons, so onClick has to tell them apart
 * by reference.
 */
public class SelectLevelActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are kept as fields only so that onClick can compare the clicked view against them with
     * ==.
     */
    private Button BtnLowerPrimary,BtnUpperPrimary,BtnJuniorSec,BtnHighSchool,BtnTeacher;
    /**
     * Only whether this is null matters; its text is never read. It decides which screen opens
     * after a successful update.
     */
    private String activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_level);

        Toolbar toolbar = findViewById(R.id.toolbarSelectLevel);
        toolbar.setTitle("Select Level");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set on the line above, so it is non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        BtnLowerPrimary = findViewById(R.id.buttonLowerPrimary);
        BtnLowerPrimary.setOnClickListener(this);
        BtnUpperPrimary = findViewById(R.id.buttonUpperPrimary);
        BtnUpperPrimary.setOnClickListener(this);
        BtnJuniorSec = findViewById(R.id.buttonJuniorSec);
        BtnJuniorSec.setOnClickListener(this);
        BtnHighSchool = findViewById(R.id.buttonHighSchool);
        BtnHighSchool.setOnClickListener(this);
        BtnTeacher = findViewById(R.id.buttonTeacher);
        BtnTeacher.setOnClickListener(this);

        // With no extras at all, activity stays null, so a successful update leads to
        // ProfileActivity.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null){
            activity = bundle.getString("activity");
        }
    }

    /**
     * Sends the chosen group code asynchronously and handles the reply on the callback, so it
     * returns before the server answers. The dialog is created on every call but shown only when a
     * connection is present.
     */
    private void UpdateUserGroup(final String group){
        final ProgressDialog progressDialog = new ProgressDialog(SelectLevelActivity.this);
        progressDialog.setMessage("Updating...Please Wait...");
        // Without a connection no request is made and no dialog appears. NetworkState handles
        // informing the user.
        if (NetworkState.checkConnection(this)){
            progressDialog.show();
            // The group is sent as the string it was given, for example "14" for the junior
            // secondary button. The user is identified by the stored user name ID.
            RetrofitClient.getInstance().getApi().UpdateUserGroup(SharedPrefManager.getInstance(getApplicationContext()).getUserNameID(), group)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // The dialog is dismissed before the body is parsed, so it closes on
                            // every response outcome, including the JSON exception path below.
                            progressDialog.dismiss();
                            try {
                                JsonObject jsonObject = response.body();
                                Log.e("response", String.valueOf(jsonObject));
                                if (jsonObject != null) {
                                    // An "error" value of false means success. Any other value
                                    // shows the server's message and leaves local data and
                                    // navigation unchanged.
                                    if (!jsonObject.get("error").getAsBoolean()) {
                                        // userLogin takes the full profile, so every field is read
                                        // back from the current preferences unchanged. Only the
                                        // group argument comes from the response: the server's
                                        // "group" int is stored, not the string that was sent.
                                        SharedPrefManager.getInstance(getApplicationContext()).userLogin(
                                                SharedPrefManager.getInstance(getApplicationContext()).getUserID(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getUserName(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getUserEmail(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getUserPhone(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getPhoneConfirmation(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getNames(),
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
                                                jsonObject.get("group").getAsInt(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackageID(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getPackageName(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount());
                                        Toast.makeText(getApplicationContext(), jsonObject.get("message").getAsString(), Toast.LENGTH_LONG).show();
                                        // Both branches call finish(), so the level screen is
                                        // removed from the back stack once the update succeeds.
                                        if (activity != null) {
                                            startActivity(new Intent(getApplicationContext(), SubscriptionsActivity.class));
                                            finish();
                                        } else {
                                            startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
                                            finish();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), jsonObject.get("message").getAsString(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // response.body() is null when Retrofit gets a non-successful
                                    // HTTP status, so this covers server-side rejections that
                                    // carry no parsed body.
                                    Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                                }
                            } catch (JsonSyntaxException e) {
                                Toast.makeText(getApplicationContext(), "Json Exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                        }
                    });
        }else {
            NetworkState.ifNoInternetConnection(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v==BtnLowerPrimary ){
            UpdateUserGroup("10");
        }
        if (v==BtnUpperPrimary ){
            UpdateUserGroup("11");
        }
        if (v==BtnJuniorSec ){
            UpdateUserGroup("14");
        }
        if (v==BtnHighSchool ){
            UpdateUserGroup("12");
        }
        if (v==BtnTeacher ){
            UpdateUserGroup("13");
        }
    }
}
