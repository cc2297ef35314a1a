/*
 * Collects a school's details through text fields and five spinners, checks them, and posts them
 * to the server through the Retrofit API's AddSchool call. A tap on the save button runs onClick,
 * which rejects placeholder spinner choices and then the AwesomeValidation rules before Addschool
 * sends the request. On a success reply, the stored login in SharedPrefManager is rewritten with
 * the new school id, and ViewSchoolActivity replaces this screen. Both the toolbar's up arrow and
 * the hardware back key go to ProfileActivity and finish this activity.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
 * The type Add school activity.
 */
public class AddSchoolActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Only the school name, town, streams, students and principal fields get validation rules;
     * teachers, address, contact, motto and the three term fees are sent as typed, only trimmed.
     */
    private EditText EditTextSchoolname, EditTextTown, EditTextStreams, EditTextStudents, EditTextTeachers, EditTextSchoolAddress, EditTextSchoolContact, EditTextCurrentPrincipal, EditTextSchoolMotto, EditTextFirstTermfee, EditTextSecondTermfee, EditTextThirdTermfee;
    private Button ButtonSaveSchool;
    Spinner Countyspinner, SchoolLevelspinner, TypeOfSchoolspinner, SchoolCategoryspinner, SchoolClassificationspinner;
    private ProgressDialog progressDialog;
    AwesomeValidation SchoolValidation;
    private int year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_school);
        final Toolbar toolbarAddSchool = findViewById(R.id.toolbarAddSchool);
        toolbarAddSchool.setTitle("Add Your School");
        toolbarAddSchool.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbarAddSchool);

        //setting action bar with a back arrow to switch to the previous activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EditTextSchoolname = findViewById(R.id.editTextSchoolName);
        // The school name is pre-filled from a static getter on MySchoolActivity; the user can
        // still edit it, and it is checked by the school-name rule before saving.
        EditTextSchoolname.setText(MySchoolActivity.getSchool_Name());
        EditTextTown = findViewById(R.id.editTextTown);
        EditTextStreams = findViewById(R.id.editTextStreams);
        EditTextStudents = findViewById(R.id.editTextStudents);
        EditTextTeachers = findViewById(R.id.editTextTeachers);

        EditTextSchoolAddress = findViewById(R.id.editTextSchoolAddress);
        EditTextSchoolContact = findViewById(R.id.editTextSchoolContact);
        EditTextCurrentPrincipal = findViewById(R.id.editTextCurrentPrincipal);
        EditTextSchoolMotto = findViewById(R.id.editTextSchoolMotto);
        EditTextFirstTermfee = findViewById(R.id.editTextFirstTermFees);
        EditTextSecondTermfee = findViewById(R.id.editTextSecondTermFees);
        EditTextThirdTermfee = findViewById(R.id.editTextThirdTermFees);

        ButtonSaveSchool = findViewById(R.id.buttonSaveSchool);

        Countyspinner = findViewById(R.id.CountySpinner);
        String selectedCounty = MySchoolActivity.getSelectedCounty();
        //Creating the ArrayAdapter instance having the counties list
        ArrayAdapter County_Adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.County));
        County_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Countyspinner.setAdapter(County_Adapter);
        //setting the selected county as selected in the spinner of this activity
        int spinnerPosition = County_Adapter.getPosition(selectedCounty);
        Countyspinner.setSelection(spinnerPosition);

        SchoolLevelspinner = findViewById(R.id.SchoolLevelSpinner);
        ArrayAdapter SchoolLevel_Adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.school_level));
        SchoolLevel_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SchoolLevelspinner.setAdapter(SchoolLevel_Adapter);

        TypeOfSchoolspinner = findViewById(R.id.TypeOfSchoolSpinner);
        ArrayAdapter TypeOfSchool_Adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_of_school));
        TypeOfSchool_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        TypeOfSchoolspinner.setAdapter(TypeOfSchool_Adapter);

        SchoolCategoryspinner = findViewById(R.id.SchoolCategorySpinner);
        ArrayAdapter SchoolCategory_Adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.school_category));
        SchoolCategory_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SchoolCategoryspinner.setAdapter(SchoolCategory_Adapter);

        SchoolClassificationspinner = findViewById(R.id.SchoolClassificationSpinner);
        ArrayAdapter SchoolClassification_Adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.school_classification));
        SchoolClassification_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SchoolClassificationspinner.setAdapter(SchoolClassification_Adapter);

        SchoolValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // School name accepts letters, whitespace, hyphens, dots and apostrophes; town accepts
        // letters, whitespace and hyphens.
        SchoolValidation.addValidation( AddSchoolActivity.this, R.id.editTextSchoolName, "[-a-zA-Z.'\\s]+", R.string.school_name);
        SchoolValidation.addValidation( AddSchoolActivity.this, R.id.editTextTown, "[-a-zA-Z\\s]+", R.string.town);
        // Streams and students are anchored to the whole input and take 1 to 10 digits: "45" and
        // "0" pass, while "", "4 5" and "12345678901" fail.
        SchoolValidation.addValidation( AddSchoolActivity.this, R.id.editTextStreams, "^[0-9]{1,10}$", R.string.Streams_required);
        SchoolValidation.addValidation( AddSchoolActivity.this, R.id.editTextStudents, "^[0-9]{1,10}$", R.string.Students_required);

        // The principal name takes letters, dots and whitespace, so digits or hyphens fail this
        // rule.
        SchoolValidation.addValidation( AddSchoolActivity.this, R.id.editTextCurrentPrincipal, "[a-zA-Z.\\s]+", R.string.School_principal);

        // The dialog is created once here and shown by Addschool; both Retrofit callbacks dismiss
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Adding school...");

        // The activity itself handles the click, and onClick tells the button apart by comparing
        // the view with ButtonSaveSchool.
        ButtonSaveSchool.setOnClickListener(this);
    }

    /**
     * Runs only after the checks in onClick pass. Without a connection it hands off to
     * NetworkState and sends nothing. Otherwise it reads and trims every field and spinner, shows
     * the dialog, and sends one asynchronous request whose reply is handled in the callbacks
     * below.
     */
    private void Addschool() {
        //checking if internet connection is there
        if(!NetworkState.checkConnection(this)){
            NetworkState.ifNoInternetConnection(this);
            return;
        }

        String county = Countyspinner.getSelectedItem().toString().trim();
        String schoolname = EditTextSchoolname.getText().toString().trim();
        String streams = EditTextStreams.getText().toString().trim();
        String students = EditTextStudents.getText().toString().trim();
        String teachers = EditTextTeachers.getText().toString().trim();
        // schoolType holds the school level spinner's value; the type-of-school spinner's value
        // goes in typeOfSchool.
        String schoolType = SchoolLevelspinner.getSelectedItem().toString().trim();
        String typeOfSchool = TypeOfSchoolspinner.getSelectedItem().toString().trim();
        String schoolCategory = SchoolCategoryspinner.getSelectedItem().toString().trim();
        String schoolClassification = SchoolClassificationspinner.getSelectedItem().toString().trim();

        String schoolAddress = EditTextSchoolAddress.getText().toString().trim();
        String schoolContact = EditTextSchoolContact.getText().toString().trim();
        String currentPrincipal = EditTextCurrentPrincipal.getText().toString().trim();
        String schoolMotto = EditTextSchoolMotto.getText().toString().trim();
        String firstTermFees = EditTextFirstTermfee.getText().toString().trim();
        String secondTermFees = EditTextSecondTermfee.getText().toString().trim();
        String thirdTermFees = EditTextThirdTermfee.getText().toString().trim();

        String town = EditTextTown.getText().toString().trim();
        progressDialog.show();
        // Arguments are positional and must follow the API method's parameter order: the user name
        // id from SharedPrefManager comes first, and town and motto come last, after the three
        // term fees.
        Call<JsonObject> call = RetrofitClient.getInstance().getApi()
                .AddSchool(SharedPrefManager.getInstance(getApplicationContext()).getUserNameID(), county, schoolname,
                        streams, students, teachers, schoolType, typeOfSchool, schoolCategory, schoolClassification,
                        schoolAddress, schoolContact, currentPrincipal, firstTermFees, secondTermFees, thirdTermFees,
                        town, schoolMotto);
        // enqueue returns at once, so the progress dialog stays up until one of the two callbacks
        // dismisses it.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                try {
                    // Retrofit gives a null body for a non-2xx reply, which lands in the generic
                    // "Try again later" toast.
                    JsonObject ResponseMessage = response.body();
                    Log.e("response", String.valueOf(ResponseMessage));
                    if (ResponseMessage != null) {
                        // A success reply carries "error" false, a "school_id" integer and a
                        // "message" string. userLogin is called with every value read back from
                        // SharedPrefManager unchanged except the ninth argument, which becomes the
                        // new school id, so the rest of the stored session stays as it was.
                        if (!ResponseMessage.get("error").getAsBoolean()) {
                            //school added successfully

                            //calling this method to save the new school id to the user

                            SharedPrefManager.getInstance(getApplicationContext()).userLogin(
                                    SharedPrefManager.getInstance(getApplicationContext()).getUserID(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getUserName(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getUserEmail(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getUserPhone(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getPhoneConfirmation(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getNames(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getElimuPoints(),
                                    SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage(),
                                    ResponseMessage.get("school_id").getAsInt(),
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

                            Toast.makeText(getApplicationContext(),
                                    ResponseMessage.get("message").getAsString(), Toast.LENGTH_LONG).show();
                            //starting view school activity and finishing the current
                            startActivity(new Intent(getApplicationContext(), ViewSchoolActivity.class));
                            // Finishing removes this screen, so going back from ViewSchoolActivity
                            // does not return to the filled form.
                            finish();

                        } else {
                            // The server's own message explains the rejection; the form stays
                            // filled, so the user can correct it and tap save again.
                            Toast.makeText(getApplicationContext(),
                                    ResponseMessage.get("message").getAsString(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                    }
                } catch (JsonSyntaxException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network errors and failed response conversion end here; the dialog is dismissed
                // first so it does not stay on screen.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow runs the default back handling and also opens ProfileActivity, then
            // finishes this activity.
            onBackPressed();
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    //getting back to previous activity when the hardware back button is pressed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getRepeatCount() == 0 reacts only to the first key-down, so holding the key does not
        // open ProfileActivity again and again; returning true consumes the event, so the default
        // back handling is skipped.
        if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The spinners are checked in order (county, level, type, category, classification), and only
     * the first one still on its placeholder gets a toast. For example, with a county chosen and
     * the level still "Select", the user sees "School level required" and nothing else runs. The
     * text rules are checked only once every spinner has a real choice.
     */
    @Override
    public void onClick(View view) {
        //checking spinner user selects option before saving the school
        if(view == ButtonSaveSchool){
            // These untrimmed reads feed only the placeholder checks; Addschool reads the spinners
            // again and trims them.
            String Country = Countyspinner.getSelectedItem().toString();
            String schoolType = SchoolLevelspinner.getSelectedItem().toString();
            String typeOfSchool = TypeOfSchoolspinner.getSelectedItem().toString();
            String schoolCategory = SchoolCategoryspinner.getSelectedItem().toString();
            String schoolClassification = SchoolClassificationspinner.getSelectedItem().toString();
            // County's placeholder is "Select County" while the other four use "Select"; these
            // strings must match the array resources exactly for the check to catch them.
            if ("Select County".equals(Country)) {
                Toast.makeText(this, "please select your county", Toast.LENGTH_LONG).show();
            }else if ("Select".equals(schoolType)){
                Toast.makeText(this, "School level required", Toast.LENGTH_LONG).show();
            }else if ("Select".equals(typeOfSchool)){
                Toast.makeText(this, "Type of school required", Toast.LENGTH_LONG).show();
            }else if ("Select".equals(schoolCategory)){
                Toast.makeText(this, "School category required", Toast.LENGTH_LONG).show();
            }else if ("Select".equals(schoolClassification)){
                Toast.makeText(this, "School classification required", Toast.LENGTH_LONG).show();
            } else if (SchoolValidation.validate()){
                Addschool();//calling the method to create school
            }
        }

    }
}
