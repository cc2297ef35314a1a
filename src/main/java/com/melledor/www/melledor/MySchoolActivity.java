/*
 * Lets a logged-in user pick a county, loads that county's schools from the server as autocomplete
 * suggestions, and submits the id of the school whose name was typed. Choosing a county runs
 * getdata, which stores the response in schools_result and passes it to getSchools to build the
 * suggestions. Pressing submit runs getSchoolID, which matches the typed name against that same
 * stored array and writes school_id and textViewSchoolId. onClick then either calls Postschool or
 * reveals the add-school link. A successful post stores the returned school id in the saved
 * session and moves on to ViewSchoolActivity.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for both textViewAddSchool and submit; onClick tells them apart by
 * comparing view references.
 */
public class MySchoolActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Holds the resolved school id as text, and onClick reads it to decide whether a match was
     * found. It is static, so it refers to the views of whichever instance last ran onCreate.
     */
    private static TextView textViewSchoolId;
    private TextView textViewAddSchool;
    private Button submit;
    /**
     * progressDialog covers the submit request and progressDialogLoad covers the county fetch.
     * Each is rebuilt on every use, and the callbacks dismiss the instance held at that moment.
     */
    private ProgressDialog progressDialog,progressDialogLoad;
    private JSONArray result;
    /**
     * Response array of the latest successful county fetch. It stays null until the first one
     * completes, which getSchoolID handles by returning with no match.
     */
    private JsonArray schools_result;
    /**
     * Static so that getSchool_Name can read the typed text without an activity instance; it is
     * only valid after onCreate has assigned it.
     */
    private static AutoCompleteTextView autoCompleteTextView;
    private ArrayList<String> schoolsarray;
    private ArrayAdapter<String> schooladapter;
    /**
     * Null until getSchoolID finds an exact name match; this is the value Postschool sends.
     */
    private String school_id;
    private String schoolname,school;
    /**
     * Static for getSelectedCounty; its entries come from R.array.County, including the "Select
     * County" placeholder the listeners test for.
     */
    private static Spinner SpinCounty;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_school);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbarMySchool);
        mToolbar.setTitle("Submit School");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The login check runs before any view is wired, and the return skips all setup, so a
        // logged-out user never reaches the spinner or the buttons.
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        schoolsarray = new ArrayList<>();

        textViewSchoolId = (TextView) findViewById(R.id.textViewSchoolId);

        textViewAddSchool = (TextView) findViewById(R.id.textViewAddschool);
        // Kept hidden until a submit fails to match a school name.
        textViewAddSchool.setVisibility(View.GONE);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autocomplete_school);

        textViewAddSchool.setOnClickListener(this);
        submit = (Button) findViewById(R.id.buttonSubmitSchool);
        submit.setOnClickListener(this);


        SpinCounty = (Spinner) findViewById(R.id.SpinCounty);
        ArrayAdapter<String> adapter_social_status = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.County));
        adapter_social_status.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SpinCounty.setAdapter(adapter_social_status);
        SpinCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the placeholder starts no request. The dialog is created before
                // getdata because getdata and its callbacks are the only places that dismiss it.
                if (!"Select County".equals(SpinCounty.getSelectedItem().toString())) {
                    progressDialogLoad = new ProgressDialog(MySchoolActivity.this);
                    progressDialogLoad.setMessage("Loading...Please Wait");
                    progressDialogLoad.show();
                    getdata();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Fetches the schools of the selected county. The suggestion list is built in getSchools,
     * which dismisses the loading dialog; a fetch that fails or cannot start dismisses it here.
     */
    private void getdata() {

        if (!NetworkState.checkConnection(this)) {
            progressDialogLoad.dismiss();
            NetworkState.ifNoInternetConnection(this);
            return;
        } else {

            // The trimmed county text is sent as the query, so it must match the server's county
            // naming.
            String county = SpinCounty.getSelectedItem().toString().trim();


            Call<JsonObject> call = RetrofitClient.getInstance().getApi().FetchSchoolData(county);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        JsonObject obj = response.body();
                        Log.e("response", String.valueOf(obj));
                        if (obj != null) {

                            // The suggestions come from the "result" array, and the same array is
                            // kept for the later id lookup.
                            schools_result = obj.getAsJsonArray("result");
                            Log.e("schools", String.valueOf(schools_result));

                            // getSchools dismisses the loading dialog on this path; the other
                            // paths below dismiss it themselves.
                            getSchools(schools_result);

                        } else {
                            progressDialogLoad.dismiss();
                            Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                        }


                    } catch (JsonSyntaxException e) {
                        progressDialogLoad.dismiss();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }



                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressDialogLoad.dismiss();
                    Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });


        }
    }


    /**
     * Rebuilds the suggestions from every element's "school_name". A fresh adapter is attached
     * each time, so switching counties replaces the dropdown contents.
     */
    private void getSchools(JsonArray schools_result) {
        // Clearing first keeps names from a previously selected county out of the new list.
        schoolsarray.clear();


        try {
            for (JsonElement school : schools_result) {

                JsonObject schoolObject = school.getAsJsonObject();

                schoolsarray.add(schoolObject.get("school_name").getAsString());

            }
        } catch (JsonSyntaxException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }


        schooladapter = new ArrayAdapter<>(MySchoolActivity.this,
                android.R.layout.simple_dropdown_item_1line, schoolsarray);
        // A threshold of 2 means the dropdown opens once two characters are typed, for example
        // "St", and not after the first one.
        autoCompleteTextView.setThreshold(2);
        autoCompleteTextView.setAdapter(schooladapter);

        // Dismissed after the adapter is set, and also when parsing threw, so the dialog never
        // stays on screen after a response.
        progressDialogLoad.dismiss();


    }

    /**
     * Looks for an exact, case-sensitive match between the typed text and "school_name". If two
     * schools share a name, the id of the last one wins. If nothing matches, or no county list has
     * loaded yet, school_id and textViewSchoolId are left empty.
     */
    private void getSchoolID(JsonArray schools_result) {
        // The raw text is compared without trimming, so "Alpha School " with a trailing space does
        // not match "Alpha School".
        schoolname = autoCompleteTextView.getEditableText().toString();
        // Both results are reset so that a match from an earlier submit cannot carry over into
        // this one.
        school_id = null;
        textViewSchoolId.setText("");
        if (schools_result == null) {
            return;
        }

        try {
            for (JsonElement schoolElement : schools_result) {
                JsonObject schoolObject = schoolElement.getAsJsonObject();
                school = schoolObject.get("school_name").getAsString();

                if (schoolname.equals(school)) {
                    school_id = schoolObject.get("id").getAsString();
                    textViewSchoolId.setText(school_id);
                    Log.e("school_id", school_id);
                }

            }
        } catch (JsonSyntaxException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Requires school_id to have been set by getSchoolID. The dialog is shown only after the
     * connection check passes, so the offline path has nothing to dismiss.
     */
    private void Postschool() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Submitting...Please Wait...");

        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
            return;
        } else {
            progressDialog.show();

            // Sends the stored user name id together with the resolved school_id.
            Call<JsonObject> call = RetrofitClient.getInstance().getApi().PostSchool(
                    SharedPrefManager.getInstance(getApplicationContext()).getUserNameID(), school_id);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Dismissing before any parsing means every response path closes the dialog.
                    progressDialog.dismiss();
                    try {
                        JsonObject obj = response.body();
                        Log.e("response", String.valueOf(obj));
                        if (obj != null) {
                            // A false "error" flag marks success; otherwise the server's "message"
                            // is shown and the user stays here to retry.
                            if (!obj.get("error").getAsBoolean()) {

                                // Rewrites the whole saved session by re-reading each stored field
                                // and replacing only the school slot with the server's "school_id"
                                // as an int. The argument order must match userLogin's parameter
                                // order.
                                SharedPrefManager.getInstance(getApplicationContext())
                                        .userLogin(SharedPrefManager.getInstance(getApplicationContext()).getUserID(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getUserName(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getUserEmail(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getUserPhone(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getPhoneConfirmation(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getNames(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getElimuPoints(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage(),
                                                obj.get("school_id").getAsInt(),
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
                                                SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount()

                                        );

                                Toast.makeText(getApplicationContext(), obj.get("message").getAsString(), Toast.LENGTH_LONG).show();

                                // Finishing after the start removes this screen from the back
                                // stack.
                                startActivity(new Intent(getApplicationContext(), ViewSchoolActivity.class));
                                finish();

                            } else {
                                Toast.makeText(getApplicationContext(), obj.get("message").getAsString(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                        }


                    } catch (JsonSyntaxException e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }



                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });


        }
    }


    /*
      Handle the toolbar's up button
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow leads to ViewSchoolActivity and closes this screen; returning true
            // marks the event as handled.
            case android.R.id.home:
                onBackPressed();
                Intent i = new Intent(this,ViewSchoolActivity.class);
                startActivity(i);
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 means a held back key navigates only once. Returning
        // true stops the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent i = new Intent(this,ViewSchoolActivity.class);
            startActivity(i);
            finish();

            return true;


        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // The county is read before the branches, so it is available to the submit check.
        String Selectedcounty = SpinCounty.getSelectedItem().toString();

        if (v == textViewAddSchool) {
            // The add-school link replaces this screen instead of stacking on top of it.
            startActivity(new Intent(this, AddSchoolActivity.class));
            finish();
        }
        if (v == submit) {

            if ("Select County".equals(Selectedcounty)) {
                Toast.makeText(this, "Please select the county where your school is found", Toast.LENGTH_LONG).show();

            } else {
                if (!autoCompleteTextView.getText().toString().isEmpty() && autoCompleteTextView.getText().toString() != null) {
                    // The lookup uses the last fetched county list, not the text currently shown
                    // in the spinner.
                    getSchoolID(schools_result);

                    // A non-empty textViewSchoolId means this lookup found a match.
                    if (!textViewSchoolId.getText().toString().isEmpty() && textViewSchoolId.getText().toString() != null) {

                    Postschool();

                    } else {
                        // After a miss the link stays visible on later attempts; nothing hides it
                        // again.
                        textViewAddSchool.setVisibility(View.VISIBLE);
                    }

                } else {
                    Toast.makeText(this, "Please enter your school name to proceed ", Toast.LENGTH_LONG).show();
                }

            }
        }

    }

    /**
     * Exposes the typed school name to other classes via the static view; it is only valid after
     * onCreate has run.
     */
    public static String getSchool_Name(){


        return String.valueOf(autoCompleteTextView.getEditableText().toString());
    }

    /**
     * Returns the spinner text as shown, which may be the "Select County" placeholder.
     */
    public static String getSelectedCounty(){
        return String.valueOf(SpinCounty.getSelectedItem().toString());
    }

}
