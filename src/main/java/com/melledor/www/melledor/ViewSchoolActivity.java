/*
 * Shows the details of the school saved for the logged-in user. onCreate checks the login, wires
 * the two buttons and stores the value views in static fields. getSchoolDetails then fetches the
 * record for the stored school id with Retrofit and hands the parsed fields to validateinfo, which
 * either fills the views or offers a dialog to submit a school. Because the views are static,
 * other screens can read the shown values through the static getters once this screen has loaded.
 * Each exit from this screen starts another activity and finishes this one.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewSchoolActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so the getters below work without an instance; each onCreate that passes the login
     * check points them at its own views, and they stay null until one has.
     */
    public static TextView schoolValue, streamValue, studentsPerStreamValue, teacherValue,
            addressValue, contactValue, principalName, mottoValue, levelValue, typeValue,
            categoryValue, classificationValue, firstTermValue, secondTermValue, thirdTermValue;
    public static TextView townValue, countyValue;
    private Button buttonEditSchool, buttonChangeSchool;
    /**
     * Created in getSchoolDetails and dismissed by the Retrofit callbacks.
     */
    private ProgressDialog progressDialog;
    public TextView meanVal;
    public static TextView MeanScoreValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_school);

        // The toolbar is set up before the login check, so it is in place even when the screen
        // closes at once.
        Toolbar toolbar = findViewById(R.id.toolbarViewSchool);
        toolbar.setTitle("My School");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //auth check
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            // finish() only schedules closing, so return skips the rest of onCreate.
            finish();
            return;
        }

        //buttons
        buttonEditSchool =  findViewById(R.id.buttonEditSchool);
        // Both buttons share this activity's onClick, which tells them apart by reference.
        buttonEditSchool.setOnClickListener(this);

        buttonChangeSchool =  findViewById(R.id.buttonChangeSchool);
        buttonChangeSchool.setOnClickListener(this);

        // From here on the static fields point at this instance's views, and the static getters
        // read whatever text these show.
        countyValue = (TextView) findViewById(R.id.countyValue);
        townValue = (TextView) findViewById(R.id.townValue);
        schoolValue = (TextView) findViewById(R.id.schoolValue);
        streamValue = (TextView) findViewById(R.id.streamValue);
        studentsPerStreamValue = (TextView) findViewById(R.id.studentsPerStreamValue);
        teacherValue = (TextView) findViewById(R.id.teacherValue);
        addressValue = (TextView) findViewById(R.id.schoolAddressValue);
        contactValue = (TextView) findViewById(R.id.contactValue);
        principalName = (TextView) findViewById(R.id.principalName);
        mottoValue = (TextView) findViewById(R.id.schoolMottoValue);
        levelValue = (TextView) findViewById(R.id.schoolLevelValue);
        typeValue = (TextView) findViewById(R.id.typeSchoolValue);
        categoryValue = (TextView) findViewById(R.id.schoolCategoryValue);
        classificationValue = (TextView) findViewById(R.id.SchoolClassificationValue);
        firstTermValue = (TextView) findViewById(R.id.firstTermValue);
        secondTermValue = (TextView) findViewById(R.id.secondTermValue);
        thirdTermValue = (TextView) findViewById(R.id.thirdTermValue);

        //getschool details
        getSchoolDetails();

    }

    private void getSchoolDetails(){
        // The dialog is built before the connection check but shown only once a request is
        // actually sent.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading...");


        // Without a connection no request is made, so the value views keep their layout text and
        // no loading dialog appears.
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
            return;
        }

        // An id of 0 is still sent; validateinfo treats a zero stored id as no school.
        int school_id= SharedPrefManager.getInstance(getApplicationContext()).getSchoolID();

        progressDialog.show();
        // The id goes out as a string, so 12 becomes "12"; the callback runs later on the main
        // thread, after onCreate has returned.
        Call<JsonObject> call = RetrofitClient.getInstance().getApi().GetSchoolDetails(""+school_id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Back may have closed this screen while loading; its dialogs are gone with it.
                if (isDestroyed()) {
                    return;
                }
                // Dismissed before parsing so the dialog closes whatever the response holds.
                progressDialog.dismiss();
                try{
                    // body() is null for a non-success HTTP reply, which leads to the generic
                    // error toast below.
                    JsonObject jsonObject=response.body();
                    Log.e("response",String.valueOf(jsonObject));
                    if (jsonObject != null) {
                        // The server's error flag decides between parsing the fields and showing
                        // the server's message.
                        if(!jsonObject.get("error").getAsBoolean()){
                            // Text fields that are JSON null become Java null, which setText later
                            // shows as empty text.
                            String school_name = (jsonObject.get("school_name") != JsonNull.INSTANCE) ? jsonObject.get("school_name").getAsString(): null ;
                            String county = (jsonObject.get("county") != JsonNull.INSTANCE) ? jsonObject.get("county").getAsString(): null ;
                            // Number fields are read directly with getAsInt.
                            int streams= jsonObject.get("streams").getAsInt();
                            int students_per_stream= jsonObject.get("students_per_stream").getAsInt();
                            int teachers = jsonObject.get("teachers").getAsInt();
                            String level=(jsonObject.get("level") != JsonNull.INSTANCE) ? jsonObject.get("level").getAsString(): null;
                            String type=(jsonObject.get("type") != JsonNull.INSTANCE) ? jsonObject.get("type").getAsString(): null;
                            String category=(jsonObject.get("category") != JsonNull.INSTANCE) ? jsonObject.get("category").getAsString(): null;
                            String classification=(jsonObject.get("classification") != JsonNull.INSTANCE) ? jsonObject.get("classification").getAsString(): null;
                            String address=(jsonObject.get("address") != JsonNull.INSTANCE) ? jsonObject.get("address").getAsString(): null;
                            String contact=(jsonObject.get("contact") != JsonNull.INSTANCE) ? jsonObject.get("contact").getAsString(): null;
                            String principal=(jsonObject.get("principal") != JsonNull.INSTANCE) ? jsonObject.get("principal").getAsString(): null;
                            int first_term = jsonObject.get("FirstTermFee").getAsInt();
                            int second_term = jsonObject.get("SecondTermFee").getAsInt();
                            int third_term = jsonObject.get("ThirdTermFee").getAsInt();
                            String town = (jsonObject.get("Town") != JsonNull.INSTANCE) ? jsonObject.get("Town").getAsString(): null;
                            String motto = (jsonObject.get("motto") != JsonNull.INSTANCE) ? jsonObject.get("motto").getAsString(): null;
                            validateinfo(school_name, county, streams, students_per_stream, teachers,
                                    level, type,category, classification, address, contact, principal,
                                    first_term, second_term, third_term, town, motto);
                        }
                        else{
                            Toast.makeText(getApplicationContext(),jsonObject.get("message").getAsString(),Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        // Reached when the response has no body.
                        Toast.makeText(getApplicationContext(),"Request could not be completed. Try again later",Toast.LENGTH_LONG).show();
                    }
                }
                catch(JsonSyntaxException jse){
                    // Only JsonSyntaxException is caught here, and its message is shown as is.
                    Toast.makeText(getApplicationContext(),jse.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Same guard as in onResponse.
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                // Network or conversion failures end here with a fixed message.
                Toast.makeText(getApplicationContext(),"An error occurred. Please try again later",Toast.LENGTH_LONG).show();
            }
        });
    }

    public void validateinfo(String schoolname, String county, int streams, int students_per_stream, int teachers,
                             String level, String type, String category, String classification, String address,
                             String contact, String principal, int first_term, int second_term, int third_term, String town, String motto) {
        // The stored id is read again here rather than passed in.
        int schoolID = SharedPrefManager.getInstance(getApplicationContext()).getSchoolID();
        // Values are shown only with a nonzero stored id and a county that is neither null nor the
        // literal text "null"; any other case is treated as no school submitted.
        if (schoolID!=0 && county != null && !county.equals("null")) {

            countyValue.setText(county);
            townValue.setText(town);
            schoolValue.setText(schoolname);
            // Numbers are turned into text, so 3 streams shows "3".
            streamValue.setText(Integer.toString(streams));
            studentsPerStreamValue.setText(Integer.toString(students_per_stream));
            teacherValue.setText(Integer.toString(teachers));
            contactValue.setText(contact);
            mottoValue.setText(motto);
            addressValue.setText(address);
            principalName.setText(principal);
            levelValue.setText(level);
            typeValue.setText(type);
            categoryValue.setText(category);
            classificationValue.setText(classification);
            firstTermValue.setText(Integer.toString(first_term));
            secondTermValue.setText(Integer.toString(second_term));
            thirdTermValue.setText(Integer.toString(third_term));

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No School Submitted").setMessage("You have not submitted any school yet, do you want to submit it now?");
            // Not cancelable, so the user must pick one of the two buttons, and each of them
            // leaves this screen.
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ok opens MySchoolActivity to submit a school and closes this screen.
                    Intent intent = new Intent(ViewSchoolActivity.this, MySchoolActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel returns to ProfileActivity and closes this screen.
                    Intent intent = new Intent(ViewSchoolActivity.this, ProfileActivity.class);
                    startActivity(intent);
                    finish();

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Returns the text the static view shows now, so before a successful load it is layout text;
     * if no instance has set the field yet, it throws NullPointerException.
     */
    public static String getSchoolname() {
        String schoolName=schoolValue.getText().toString();
        return schoolName;
    }
    public static String getCountyname() {
        String countyName=countyValue.getText().toString();
        return countyName;
    }
    public static String getTownname() {
        String townName=townValue.getText().toString();
        return townName;
    }
    public static String getStream() {
        String stream=streamValue.getText().toString();
        return stream;
    }
    public static String getStudentPerStream() {
        String students_per_stream=studentsPerStreamValue.getText().toString();
        return students_per_stream;
    }
    /**
     * Follows the same pattern as the getters above: it returns the displayed text of its static
     * view.
     */
    public static String getTeachers() {
        return teacherValue.getText().toString();
    }
    public static String getAddress() {
        return addressValue.getText().toString();
    }
    public static String getContact() {
        return contactValue.getText().toString();
    }
    public static String getPrincipal() {
        return principalName.getText().toString();
    }
    public static String getMotto() {
        return mottoValue.getText().toString();
    }
    public static String getSchoolLevel() {
        return levelValue.getText().toString();
    }
    public static String getSchoolType() {
        return typeValue.getText().toString();
    }
    public static String getSchoolCategory() {
        return categoryValue.getText().toString();
    }
    public static String getSchoolClassification() {
        return classificationValue.getText().toString();
    }
    /**
     * Fee getters return the fee as shown text, such as "15000", not as a number.
     */
    public static String getFirstTermFee() {
        return firstTermValue.getText().toString();
    }
    public static String getSecondTermFee() {
        return secondTermValue.getText().toString();
    }
    public static String getThirdTermFee() {
        return thirdTermValue.getText().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button opens ProfileActivity and finishes this screen; other items go to the
        // default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // onBackPressed runs first, then ProfileActivity is started and this screen
                // finished explicitly.
                onBackPressed();
                startActivity(new Intent(this, ProfileActivity.class));
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // true marks the Up press as handled.
        return true;
    }

    //onclick listener for buttons
    @Override
    public void onClick(View view) {
        // Both buttons replace this screen with the chosen one and finish it, so Back from there
        // does not return here.
        if (view == buttonEditSchool) {
            startActivity(new Intent(this, EditschoolActivity.class));
            this.finish();
        } else if (view == buttonChangeSchool) {
            startActivity(new Intent(this, MySchoolActivity.class));
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled; repeats from a held key (count above zero) go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent(this, ProfileActivity.class);
            // CLEAR_TOP removes activities above an existing ProfileActivity in the task and
            // brings it to the top, and NEW_TASK lets it start in the task it belongs to.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
            // Returning true consumes the key so the default Back behaviour does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
