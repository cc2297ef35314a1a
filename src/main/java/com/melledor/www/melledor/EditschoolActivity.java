/*
 * Lets a logged-in user edit a school's record. onCreate prefills the text fields and five
 * spinners through static getters of ViewSchoolActivity and adds the validation rules. It also
 * attaches one shared text watcher and one listener per spinner, and these enable the save button
 * when something changes. Tapping save runs onClick, which rejects placeholder spinner choices,
 * then checks the AwesomeValidation rules, and only then calls Editschool. Editschool sends every
 * field with the stored school ID through the Retrofit API and, on a success reply, opens
 * ProfileActivity and closes this screen. Back, from the toolbar or the hardware key, returns to
 * ViewSchoolActivity.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener, so onClick handles the save button; the view comparison there
 * means any other view routed to it does nothing.
 */
public class EditschoolActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One field per editable input; those used are assigned in onCreate and read again by
     * Editschool and the text watcher, so they stay null when onCreate returns early at the login
     * check.
     */
    private EditText EditText_Schoolname, EditText_Streams, EditText_Students, EditText_Teachers, EditText_SchoolAddress, EditText_CurrentPrincipal, EditText_Contact,EditText_SchoolMotto,EditText_FirstTermFee,EditText_SecondTermFee,EditText_ThirdTermFee,EditText_Mean,EditText_Town;
   private TextView textViewMean;
    private Spinner countySpinner,levelSpinner,typeSpinner,categorySpinner,classificationSpinner;
    private Button ButtonSave_school;
    /**
     * Holds the regex rules added in onCreate; validate() in onClick checks them against the
     * current text.
     */
    AwesomeValidation SchoolValidation;
    private JSONArray result;
    private int year;
    /**
     * Shown in Editschool just before the request is queued, and dismissed first thing in both
     * Retrofit callbacks.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editschool);
        Toolbar toolbar = findViewById(R.id.toolbarEditSchool);
        toolbar.setTitle("Edit School");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Without a login the screen is closed and MainActivity started; the return skips all view
        // setup below, so no field or listener is assigned in that case.
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;

        }
        EditText_Schoolname = (EditText) findViewById(R.id.editText_School_Name);
        // Each input starts with the value from a static getter of ViewSchoolActivity, which is
        // what the user then edits.
        EditText_Schoolname.setText(ViewSchoolActivity.getSchoolname());

        EditText_Streams = (EditText) findViewById(R.id.editText_Streams);
        EditText_Streams.setText(ViewSchoolActivity.getStream());

        EditText_Students = (EditText) findViewById(R.id.editText_Students);
        EditText_Students.setText(ViewSchoolActivity.getStudentPerStream());

        EditText_Teachers = (EditText) findViewById(R.id.editText_Teachers);
        EditText_Teachers.setText(ViewSchoolActivity.getTeachers());
        EditText_Contact = (EditText) findViewById(R.id.editText_Contact);
        EditText_Contact.setText(ViewSchoolActivity.getContact());
        EditText_Town = (EditText) findViewById(R.id.editText_town);
        EditText_Town.setText(ViewSchoolActivity.getTownname());
         EditText_SchoolAddress = (EditText) findViewById(R.id.editText_School_Address);
        EditText_SchoolAddress.setText(ViewSchoolActivity.getAddress());
        EditText_CurrentPrincipal = (EditText) findViewById(R.id.editText_Current_Principal);
        EditText_CurrentPrincipal.setText(ViewSchoolActivity.getPrincipal());
        EditText_SchoolMotto = (EditText) findViewById(R.id.editText_School_Motto);
        EditText_SchoolMotto.setText(ViewSchoolActivity.getMotto());
        EditText_FirstTermFee= (EditText) findViewById(R.id.editText_FirstTermFees);
        EditText_FirstTermFee.setText(ViewSchoolActivity.getFirstTermFee());
         EditText_SecondTermFee = (EditText) findViewById(R.id.editText_SecondTermFees);
         EditText_SecondTermFee.setText(ViewSchoolActivity.getSecondTermFee());
         EditText_ThirdTermFee = (EditText) findViewById(R.id.editText_ThirdTermFees);
         EditText_ThirdTermFee.setText(ViewSchoolActivity.getThirdTermFee());


        ButtonSave_school = (Button) findViewById(R.id.buttonSave_school);

        //,,,,,,,,,,,,,,,,,,,,,,,,,,,,Spinner selection for the county,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,

        countySpinner = findViewById(R.id.County_Spinner);
        // The stored county, kept final so the listener below can compare each selection against
        // it.
        final String county =  ViewSchoolActivity.getCountyname();

        final ArrayAdapter<String>countyAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.County));
        countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countySpinner.setAdapter(countyAdapter);
        // ArrayAdapter.getPosition matches the stored string exactly against the County array and
        // returns -1 when it is absent, so the stored value must equal an entry to be preselected.
        if (county != null) {
            int spinnerPosition = countyAdapter.getPosition(county);
            countySpinner.setSelection(spinnerPosition);
        }


        // Picking a county other than the stored one enables save; reselecting the stored county
        // leaves the button unchanged, so the preselection made above does not enable it by
        // itself.
        countySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String choice = parent.getItemAtPosition(position).toString();
                // When no county was stored, county is null, equals returns false and any
                // selection enables save.
                if(!choice.equals(county)){
                  ButtonSave_school.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //,,,,,,,,,,,,,,,,,,,,,,,,,,,,Spinner selection for school scholl level,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,

        levelSpinner = findViewById(R.id.Level_Spinner);
        // The level, type, category and classification spinners repeat the county pattern: fill
        // from a string array, preselect the stored value, enable save on a different choice.
        final String level =  ViewSchoolActivity.getSchoolLevel();

        final ArrayAdapter<String>levelAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.school_level));
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelSpinner.setAdapter(levelAdapter);
        if (level != null) {
            int spinnerPosition = levelAdapter.getPosition(level);
            levelSpinner.setSelection(spinnerPosition);
        }
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String choice = parent.getItemAtPosition(position).toString();
                if(!choice.equals(level)){
                    ButtonSave_school.setEnabled(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //,,,,,,,,,,,,,,,,,,,,,,,,,,,,Spinner selection for school scholl type,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,

        typeSpinner = findViewById(R.id.Type_Spinner);
        final String type =  ViewSchoolActivity.getSchoolType();

        final ArrayAdapter<String>typeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.type_of_school));
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        if (type != null) {
            int spinnerPosition = typeAdapter.getPosition(type);
            typeSpinner.setSelection(spinnerPosition);
        }
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String choice = parent.getItemAtPosition(position).toString();
                if(!choice.equals(type)){
                    ButtonSave_school.setEnabled(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //,,,,,,,,,,,,,,,,,,,,,,,,,,,,Spinner selection for school scholl category,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,

        categorySpinner = findViewById(R.id.Category_Spinner);
        final String category =  ViewSchoolActivity.getSchoolCategory();

        final ArrayAdapter<String>categoryAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.school_category));
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        if (category != null) {
            int spinnerPosition = categoryAdapter.getPosition(category);
            categorySpinner.setSelection(spinnerPosition);
        }
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String choice = parent.getItemAtPosition(position).toString();
                if(!choice.equals(category)){
                    ButtonSave_school.setEnabled(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //,,,,,,,,,,,,,,,,,,,,,,,,,,,,Spinner selection for school scholl classification,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,

        classificationSpinner = findViewById(R.id.Classification_Spinner);
        final String classification =  ViewSchoolActivity.getSchoolClassification();

        final ArrayAdapter<String>classificationAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.school_classification));
        classificationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classificationSpinner.setAdapter(classificationAdapter);
        if (classification != null) {
            int spinnerPosition = classificationAdapter.getPosition(classification);
            classificationSpinner.setSelection(spinnerPosition);
        }
        classificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String choice = parent.getItemAtPosition(position).toString();
                if(!choice.equals(classification)){
                    ButtonSave_school.setEnabled(true);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // BASIC style shows each rule's string resource as the error on its field. The school name
        // allows letters, hyphen, dot, apostrophe and whitespace, so "St. Mary's" passes; streams
        // and students need 1 to 10 digits, so "4" passes while "" or "4a" fails.
        SchoolValidation = new AwesomeValidation(ValidationStyle.BASIC);
        SchoolValidation.addValidation(this, R.id.editText_School_Name, "[-a-zA-Z.'\\s]+", R.string.school_name);
        SchoolValidation.addValidation(this, R.id.editText_Streams, "^[0-9]{1,10}$", R.string.Streams_required);
        SchoolValidation.addValidation(this, R.id.editText_Students, "^[0-9]{1,10}$", R.string.Students_required);
        // The principal allows only letters, dots and whitespace, so a hyphen or apostrophe fails
        // here though the school name accepts them; the town allows letters, hyphen and
        // whitespace. Teachers, contact, address, motto and the fees have no rule, so any text,
        // even empty, passes.
        SchoolValidation.addValidation(this, R.id.editText_Current_Principal, "[a-zA-Z.\\s]+", R.string.School_principal);
        SchoolValidation.addValidation(this, R.id.editText_town, "[-a-zA-Z\\s]+", R.string.town);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving...");


        // The same watcher instance goes on all twelve inputs, so a change in any one re-evaluates
        // the save button from every field.
        ButtonSave_school.setOnClickListener(this);
        EditText_Schoolname.addTextChangedListener(editTextWatcher);
        EditText_Town.addTextChangedListener(editTextWatcher);
        EditText_Streams.addTextChangedListener(editTextWatcher);
        EditText_Students.addTextChangedListener(editTextWatcher);
        EditText_Teachers.addTextChangedListener(editTextWatcher);
        EditText_SchoolAddress.addTextChangedListener(editTextWatcher);
        EditText_Contact.addTextChangedListener(editTextWatcher);
        EditText_CurrentPrincipal.addTextChangedListener(editTextWatcher);
        EditText_SchoolMotto.addTextChangedListener(editTextWatcher);
        EditText_FirstTermFee.addTextChangedListener(editTextWatcher);
        EditText_SecondTermFee.addTextChangedListener(editTextWatcher);
        EditText_ThirdTermFee.addTextChangedListener(editTextWatcher);


    }
    /**
     * Sends the edit request. It relies on onClick having already checked the spinners and rules,
     * and it reads every value again at send time.
     */
    private void Editschool() {

        // With no connection the helper reports it and nothing is sent; the progress dialog is
        // never shown.
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
            return;
        }
        final String SchoolName = EditText_Schoolname.getText().toString().trim();
        final String Streams = EditText_Streams.getText().toString().trim();
        final String Students = EditText_Students.getText().toString().trim();
        final String Teachers = EditText_Teachers.getText().toString().trim();
        final String Town = EditText_Town.getText().toString().trim();
        final String Contact= EditText_Contact.getText().toString().trim();
        final String FirstTerm = EditText_FirstTermFee.getText().toString().trim();
        final String SecondTerm = EditText_SecondTermFee.getText().toString().trim();
        final String ThirdTerm = EditText_ThirdTermFee.getText().toString().trim();
        final String Principal = EditText_CurrentPrincipal.getText().toString().trim();
        final String Motto = EditText_SchoolMotto.getText().toString().trim();
        final String Address = EditText_SchoolAddress.getText().toString().trim();
        // Spinner values are taken from the current selection text and trimmed like the text
        // fields.
        final String County = countySpinner.getSelectedItem().toString().trim();
        final String Level = levelSpinner.getSelectedItem().toString().trim();
        final String Type = typeSpinner.getSelectedItem().toString().trim();
        final String Category =  categorySpinner.getSelectedItem().toString().trim();
        final String Classification = classificationSpinner.getSelectedItem().toString().trim();


        progressDialog.show();
        // The API arguments are positional. The order is the school ID from SharedPrefManager,
        // then name, streams, students, teachers and town. After those come the three term fees,
        // principal, motto, address and the five spinner values, with contact last. Any reorder
        // here or in the API method sends values under the wrong names.
        RetrofitClient.getInstance().getApi()
                .EditSchool(String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getSchoolID()),
                        SchoolName, Streams, Students, Teachers, Town, FirstTerm,SecondTerm,ThirdTerm,Principal,Motto,Address,County,Level,Type,Category,Classification,Contact).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
               progressDialog.dismiss();
                try {

                    // Retrofit gives a null body for a non-2xx status, which falls through to the
                    // generic retry message below.
                    JsonObject obj = response.body();
                   Log.e("response", String.valueOf(obj));
                    if (obj != null) {

                        // The reply is read as a boolean "error" and a string "message"; the
                        // message is toasted in both outcomes, and only error false leaves the
                        // screen.
                        if (!obj.get("error").getAsBoolean()) {

                            Toast.makeText(getApplicationContext(), obj.get("message").getAsString(), Toast.LENGTH_LONG).show();
                             // On success ProfileActivity opens and finish removes this screen, so
                             // back does not lead to the submitted form.
                             startActivity(new Intent(getApplicationContext(),ProfileActivity.class));
                            finish();

                        } else {
                            Toast.makeText(getApplicationContext(), obj.get("message").getAsString(), Toast.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later" , Toast.LENGTH_LONG).show();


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



  /**
   * Only onTextChanged does work. It enables save when at least one of the twelve fields is
   * non-empty after trimming, and disables it only when every one is blank. For example, clearing
   * all fields to spaces disables it, and typing one letter in any field enables it again. It does
   * not compare against the prefilled values.
   */
  private TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String txtSchoolname = EditText_Schoolname.getText().toString().trim();
            String txtStreams = EditText_Streams.getText().toString().trim();
            String txtStudents = EditText_Students.getText().toString().trim();
            String txtTeachers = EditText_Teachers.getText().toString().trim();
            String txtTown = EditText_Town.getText().toString().trim();
            String Contact = EditText_Contact.getText().toString().trim();
            String FirstTerm = EditText_FirstTermFee.getText().toString().trim();
            String SecondTerm = EditText_SecondTermFee.getText().toString().trim();
          String ThirdTerm = EditText_ThirdTermFee.getText().toString().trim();
            String txtPrincipal = EditText_CurrentPrincipal.getText().toString().trim();
            String Motto = EditText_SchoolMotto.getText().toString().trim();
            String txtAddress = EditText_SchoolAddress.getText().toString().trim();
            ButtonSave_school.setEnabled(!txtSchoolname.isEmpty()
                    ||!txtStreams.isEmpty()
                    ||!txtStudents.isEmpty()
                    ||!txtTeachers.isEmpty()
                    ||!txtTown.isEmpty()
                    ||!Contact.isEmpty()
                    ||!FirstTerm.isEmpty()
                    ||!SecondTerm.isEmpty()
                    ||!ThirdTerm.isEmpty()
                    ||!txtPrincipal.isEmpty()
                    ||!Motto.isEmpty()
                    ||!txtAddress.isEmpty()
                  );

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Toolbar up arrow: onBackPressed runs first, then ViewSchoolActivity is started and this
     * activity finished, and true marks the item handled. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                Intent college = new Intent(this, ViewSchoolActivity.class);
                startActivity(college);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key press is intercepted, not auto-repeat events. It opens
        // ViewSchoolActivity, finishes this screen and returns true, so the default back handling
        // is skipped.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            startActivity(new Intent(this, ViewSchoolActivity.class));
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Checks run in a fixed order and stop at the first failure, so one tap shows at most one
        // message: the five spinner placeholders, then the regex rules, then the request.
        if (view == ButtonSave_school) {
            String county = countySpinner.getSelectedItem().toString();
            String level = levelSpinner.getSelectedItem().toString();
            String type = typeSpinner.getSelectedItem().toString();
            String category = categorySpinner.getSelectedItem().toString();
            String classification = classificationSpinner.getSelectedItem().toString();
            // These literals are compared exactly with the spinner text, so they must match the
            // array entries letter for letter; county uses a different wording from the other
            // four.
            if ("Select County".equals(county)) {
                Toast.makeText(this, "Please select your county", Toast.LENGTH_LONG).show();
        }else if ("Select".equals(level)) {
                Toast.makeText(this, "School level required", Toast.LENGTH_LONG).show();
                }else if ("Select".equals(type)) {
                Toast.makeText(this, "Type of school required", Toast.LENGTH_LONG).show();
                } else if ("Select".equals(category)) {
                Toast.makeText(this, "School category required", Toast.LENGTH_LONG).show();
                } else if ("Select".equals(classification)) {
                Toast.makeText(this, "School classification required", Toast.LENGTH_LONG).show();

                } else if (SchoolValidation.validate()) {
                Editschool();


            }



        }
    }
}
