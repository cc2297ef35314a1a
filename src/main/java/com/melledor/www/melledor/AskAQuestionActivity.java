/*
 * Lets a signed-in user write a question and send it to a remote question-and-answer service.
 * onCreate chains three spinners for subject, subcategory and topic, where each selection rebuilds
 * the next spinner's list from string-array resources, and sets up a rich-text editor whose
 * content is copied into a preview TextView on every change. Pressing the submit button runs
 * validation and placeholder checks in onClick, shows the progress dialog and calls postquestion.
 * postquestion maps the chosen subcategory name to a server category id and posts the form through
 * Volley. The server's JSON reply then leads either to a confirmation dialog that opens the
 * question list or to a toast carrying the server's message.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, but only the submit button is registered with it; every
 * formatting button in onCreate gets its own anonymous listener, so onClick only has to recognise
 * one view.
 */
public class AskAQuestionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Rich-text editor that holds the question body; the formatting buttons wired at the end of
     * onCreate all act on this one instance.
     */
    private RichEditor mEditor;
    /**
     * Receives every change the editor reports, and postquestion reads the body from here rather
     * than from the editor, so this view must stay in step through the text-change listener set in
     * onCreate.
     */
    private TextView mPreview;
    private Button AskQuestion;
    /**
     * EditTextTags is looked up early in onCreate and EditTextQuestionTitle only near its end;
     * postquestion reads both, trimmed.
     */
    private EditText EditTextQuestionTitle, EditTextTags;

    /**
     * These spinner references are static, so every onCreate overwrites them with the views of the
     * newest instance; the selection listeners, onClick and postquestion all reach the spinners
     * through these fields.
     */
    private static Spinner QsubCategorySpinner, TopicSpinner;
    private static Spinner QCategorySpinner;
    /**
     * Created once in onCreate and reused for each submission; onClick shows it and the paths in
     * postquestion close it.
     */
    ProgressDialog progressDialog;
    /**
     * Built in onCreate with two length rules and checked only when the submit button is pressed,
     * never while typing.
     */
    AwesomeValidation QuestionValidation;

    /**
     * Subcategory name read from the "subCategory" extra, or null when the caller passed none; it
     * is used twice, first to preselect a subject by substring and later to reselect the exact
     * subcategory once its list is loaded.
     */
    private String Subcategory;

    /**
     * Server category id set by postquestion's switch and read later by getParams when the request
     * body is built; a subcategory name with no case in that switch leaves the field as it was,
     * which is null before any match.
     */
    private String categoryid;

    /**
     * Replaced with a new adapter on every subject selection, so no list is reused between
     * subjects.
     */
    private ArrayAdapter<String> SubCategoryAdapter;
    /**
     * Replaced with a new adapter on every subcategory selection; the topic spinner has no
     * listener of its own.
     */
    private ArrayAdapter<String> TopicsAdapter;

    /**
     * Builds the screen in this order: reads the extra, sets up the toolbar and progress dialog,
     * fills and preselects the subject spinner, attaches the cascading spinner listeners,
     * registers validation, and wires the editor and its formatting buttons. Nothing is sent from
     * here; a submission starts only from onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ask_a_question);

        Intent intent;
        intent = getIntent();
        // getStringExtra gives null when the intent carries no such extra, which sends the
        // preselection below to its else branch.
        Subcategory = intent.getStringExtra("subCategory");

        EditTextTags = (EditText) findViewById(R.id.EditTextTags);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarAskQuestion);
        // Title and title colour are set before setSupportActionBar, so the action bar takes over
        // a toolbar that is already styled.
        toolbar.setTitle("Ask a Question");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        // getSupportActionBar is available once setSupportActionBar has run; enabling the home
        // arrow makes taps arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        // Only the message is set here; the dialog is shown by onClick just before postquestion is
        // called.
        progressDialog.setMessage("Submitting...");

        AskQuestion = (Button) findViewById(R.id.ButtonAskQuestion);
        QsubCategorySpinner = (Spinner) findViewById(R.id.subcategoryspinner);

        TopicSpinner = (Spinner) findViewById(R.id.topic_spinner);
        QCategorySpinner = (Spinner) findViewById(R.id.subjectCategorySpinner);

        // The order of this array matters: the subject listener below switches on position, so
        // position 0 must be the placeholder, 1 Mathematics, 2 English, 3 Kiswahili, 4 Chemistry,
        // 5 Physics, 6 Biology, 7 Geography, 8 History, 9 CRE, 10 IRE, 11 Agriculture, 12 Business
        // Studies and 13 Computer Studies.
        String[] QuestionCategory = getResources().getStringArray(R.array.Question_Category);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, QuestionCategory);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Attaching the adapter before the listener is set means the preselection below only moves
        // the spinner; the subcategory list is filled when the listener receives the selection.
        QCategorySpinner.setAdapter(adapter);

        // Picks a subject by testing whether the passed name contains each key string, in the
        // order written, and stops at the first hit. Example: "Mathematics Form 2" contains
        // "Mathematics" and selects that subject, while "Chozi la Heri" fails every test until
        // "Heri" and selects "Kiswahili". A name that matches no test leaves the spinner on its
        // first item.
        if (Subcategory != null) {
            // Each name given to getPosition must equal an entry of Question_Category exactly,
            // while the tested substrings only need to occur somewhere in the subcategory name, so
            // "Mathematics Form 4" and "Mathematics Form 1" land on the same subject.
            if (Subcategory.contains("Mathematics")) {
                int selectedPosition = adapter.getPosition("Mathematics");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Grammar")) {
                int selectedPosition = adapter.getPosition("English");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Blossoms")) {
                int selectedPosition = adapter.getPosition("English");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("House")) {
                int selectedPosition = adapter.getPosition("English");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Pearl")) {
                int selectedPosition = adapter.getPosition("English");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Memories")) {
                int selectedPosition = adapter.getPosition("English");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Inheritance")) {
                int selectedPosition = adapter.getPosition("English");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Functional")) {
                int selectedPosition = adapter.getPosition("English");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Oral Skills")) {
                int selectedPosition = adapter.getPosition("English");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Poetry")) {
                int selectedPosition = adapter.getPosition("English");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Literature")) {
                int selectedPosition = adapter.getPosition("English");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Sarufi")) {
                int selectedPosition = adapter.getPosition("Kiswahili");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Heri")) {
                int selectedPosition = adapter.getPosition("Kiswahili");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Tumbo")) {
                int selectedPosition = adapter.getPosition("Kiswahili");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Fasihi")) {
                int selectedPosition = adapter.getPosition("Kiswahili");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Kigogo")) {
                int selectedPosition = adapter.getPosition("Kiswahili");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Ushairi")) {
                int selectedPosition = adapter.getPosition("Kiswahili");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Isimu Jamii")) {
                int selectedPosition = adapter.getPosition("Kiswahili");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Insha")) {
                int selectedPosition = adapter.getPosition("Kiswahili");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Chemistry")) {
                int selectedPosition = adapter.getPosition("Chemistry");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Biology")) {
                int selectedPosition = adapter.getPosition("Biology");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Physics")) {
                int selectedPosition = adapter.getPosition("Physics");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Geography")) {
                int selectedPosition = adapter.getPosition("Geography");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("History")) {
                int selectedPosition = adapter.getPosition("History");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("CRE")) {
                int selectedPosition = adapter.getPosition("CRE");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("IRE")) {
                int selectedPosition = adapter.getPosition("IRE");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Agriculture")) {
                int selectedPosition = adapter.getPosition("Agriculture");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Business")) {
                int selectedPosition = adapter.getPosition("Business Studies");
                QCategorySpinner.setSelection(selectedPosition);
            } else if (Subcategory.contains("Computer")) {
                int selectedPosition = adapter.getPosition("Computer Studies");
                QCategorySpinner.setSelection(selectedPosition);
            }
        } else {
            // No subcategory passed in: start on the placeholder entry
            int selectedPosition = adapter.getPosition("Select Category");
            // The placeholder name must be an entry of Question_Category for this to land on it.
            QCategorySpinner.setSelection(selectedPosition);
        }

        // Android delivers a spinner's current selection to its listener after layout as well as
        // on user changes, so the subject chosen above fills the subcategory list at startup, and
        // every later subject change rebuilds it.
        QCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switches on position, not text, so this depends on the entry order of
                // Question_Category; reordering that array without changing these cases would load
                // the wrong subject's subcategories.
                switch (position) {
                    case 0:
                        // The placeholder subject gets a one-item list whose only entry is "Select
                        // SubCategory"; the subcategory listener turns that into a one-item
                        // "Select Topic" list, and onClick refuses to submit while either
                        // placeholder is selected.
                        List<String> selectSubCategory = Collections.singletonList("Select SubCategory");
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, selectSubCategory);
                        break;
                    case 1:
                        // Each numbered case loads that subject's subcategory names from its own
                        // string array; the names in these arrays must match the labels in the
                        // topic switch and the category-id switch in postquestion exactly.
                        String[] MathsSubCategory = getResources().getStringArray(R.array.MathsSubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, MathsSubCategory);
                        break;
                    case 2:
                        String[] EnglishSubCategory = getResources().getStringArray(R.array.EnglishSubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, EnglishSubCategory);
                        break;
                    case 3:
                        String[] KiswahiliSubCategory = getResources().getStringArray(R.array.KiswahiliSubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, KiswahiliSubCategory);
                        break;
                    case 4:
                        String[] ChemistrySubCategory = getResources().getStringArray(R.array.ChemistrySubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, ChemistrySubCategory);
                        break;
                    case 5:
                        String[] PhysicsSubCategory = getResources().getStringArray(R.array.PhysicsSubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, PhysicsSubCategory);
                        break;
                    case 6:
                        String[] BiologySubCategory = getResources().getStringArray(R.array.BiologySubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, BiologySubCategory);
                        break;
                    case 7:
                        String[] GeographySubCategory = getResources().getStringArray(R.array.GeographySubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, GeographySubCategory);
                        break;
                    case 8:
                        String[] HistorySubCategory = getResources().getStringArray(R.array.HistorySubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, HistorySubCategory);
                        break;
                    case 9:
                        String[] CRESubCategory = getResources().getStringArray(R.array.CRESubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, CRESubCategory);
                        break;
                    case 10:
                        String[] IRESubCategory = getResources().getStringArray(R.array.IRESubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, IRESubCategory);
                        break;
                    case 11:
                        String[] AgricultureSubCategory = getResources().getStringArray(R.array.AgricultureSubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, AgricultureSubCategory);
                        break;
                    case 12:
                        String[] BusinessSubCategory = getResources().getStringArray(R.array.BusinessSubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, BusinessSubCategory);
                        break;
                    case 13:
                        String[] ComputerSubCategory = getResources().getStringArray(R.array.ComputerSubCategory);
                        SubCategoryAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, ComputerSubCategory);
                        break;
                }
                // Runs after every case, so it depends on the switch having assigned
                // SubCategoryAdapter, which the cases cover for positions 0 through 13.
                SubCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A new adapter makes the spinner select its first item, and that selection
                // reaches the subcategory listener, which rebuilds the topic list; choosing a
                // subject therefore always resets both spinners below it.
                QsubCategorySpinner.setAdapter(SubCategoryAdapter);

                // Reselects the subcategory that opened this screen, if it appears in the new
                // list. ArrayAdapter.getPosition returns -1 when it is absent, for example after
                // the user switches to another subject, or when no extra was passed: the list then stays on its first entry.
                int selectedPosition = SubCategoryAdapter.getPosition(Subcategory);
                if (selectedPosition >= 0) QsubCategorySpinner.setSelection(selectedPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Switches on the displayed text rather than the position, so each case label must equal a
        // subcategory entry character for character, including the apostrophe in "A Doll's House"
        // and the spacing in "Business Studies Form 1".
        QsubCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A subcategory name that matches no case leaves TopicsAdapter holding the list
                // built for the previous selection, which is then attached again below.
                switch (QsubCategorySpinner.getSelectedItem().toString()) {
                    case "Mathematics Form 1":
                        // Each subject with forms has one topic array per form; for example
                        // "Mathematics Form 3" loads maths_form_3.
                        String[] MathsTopics = getResources().getStringArray(R.array.maths_form_1);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, MathsTopics);
                        break;
                    case "Mathematics Form 2":
                        String[] MathsTopics1 = getResources().getStringArray(R.array.maths_form_2);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, MathsTopics1);
                        break;
                    case "Mathematics Form 3":
                        String[] MathsTopics2 = getResources().getStringArray(R.array.maths_form_3);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, MathsTopics2);
                        break;
                    case "Mathematics Form 4":
                        String[] MathsTopics3 = getResources().getStringArray(R.array.maths_form_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, MathsTopics3);
                        break;
                    case "Grammar":
                        // Every English subcategory loads the same English_form_1_4 array, so
                        // switching between, say, "Grammar" and "The Pearl" shows the same topics.
                        String[] EnglishTopics = getResources().getStringArray(R.array.English_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, EnglishTopics);
                        break;
                    case "Blossoms of the Savannah":
                        String[] EnglishTopics2 = getResources().getStringArray(R.array.English_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, EnglishTopics2);
                        break;
                    case "A Doll's House":
                        String[] EnglishTopics3 = getResources().getStringArray(R.array.English_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, EnglishTopics3);
                        break;
                    case "The Pearl":
                        String[] EnglishTopics4 = getResources().getStringArray(R.array.English_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, EnglishTopics4);
                        break;
                    case "Poetry":
                        String[] EnglishTopics5 = getResources().getStringArray(R.array.English_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, EnglishTopics5);
                        break;
                    case "Oral Skills":
                        String[] EnglishTopics6 = getResources().getStringArray(R.array.English_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, EnglishTopics6);
                        break;
                    case "Functional Writing":
                        String[] EnglishTopics7 = getResources().getStringArray(R.array.English_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, EnglishTopics7);
                    case "Oral Literature":
                        String[] EnglishTopics8 = getResources().getStringArray(R.array.English_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, EnglishTopics8);
                        break;
                    case "Memories We Lost":
                        String[] EnglishTopics9 = getResources().getStringArray(R.array.English_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, EnglishTopics9);
                        break;
                    case "Inheritance":
                        String[] EnglishTopics10 = getResources().getStringArray(R.array.English_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, EnglishTopics10);
                        break;
                    case "CRE Form 1":
                        // CRE, Geography, History, Chemistry, Physics, Biology, Agriculture,
                        // Business Studies and Computer Studies each load a separate array for
                        // Forms 1 to 4.
                        String[] CRETopics = getResources().getStringArray(R.array.CRE_form_1);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, CRETopics);
                        break;
                    case "CRE Form 2":
                        String[] CRETopics1 = getResources().getStringArray(R.array.CRE_form_2);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, CRETopics1);
                        break;
                    case "CRE Form 3":
                        String[] CRETopics2 = getResources().getStringArray(R.array.CRE_form_3);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, CRETopics2);
                        break;
                    case "CRE Form 4":
                        String[] CRETopics3 = getResources().getStringArray(R.array.CRE_form_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, CRETopics3);
                        break;
                    case "Geography Form 1":
                        String[] GeographyTopics = getResources().getStringArray(R.array.Geography_form_1);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, GeographyTopics);
                        break;
                    case "Geography Form 2":
                        String[] GeographyTopics1 = getResources().getStringArray(R.array.Geography_form_2);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, GeographyTopics1);
                        break;
                    case "Geography Form 3":
                        String[] GeographyTopics2 = getResources().getStringArray(R.array.Geography_form_3);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, GeographyTopics2);
                        break;
                    case "Geography Form 4":
                        String[] GeographyTopics3 = getResources().getStringArray(R.array.Geography_form_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, GeographyTopics3);
                        break;
                    case "History Form 1":
                        String[] HistoryTopics = getResources().getStringArray(R.array.History_form_1);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, HistoryTopics);
                        break;
                    case "History Form 2":
                        String[] HistoryTopics1 = getResources().getStringArray(R.array.History_form_2);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, HistoryTopics1);
                        break;
                    case "History Form 3":
                        String[] HistoryTopics2 = getResources().getStringArray(R.array.History_form_3);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, HistoryTopics2);
                        break;
                    case "History Form 4":
                        String[] HistoryTopics3 = getResources().getStringArray(R.array.History_form_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, HistoryTopics3);
                        break;
                    case "Chemistry Form 1":
                        String[] ChemistryTopics = getResources().getStringArray(R.array.Chemistry_form_1);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, ChemistryTopics);
                        break;
                    case "Chemistry Form 2":
                        String[] ChemistryTopics1 = getResources().getStringArray(R.array.Chemistry_form_2);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, ChemistryTopics1);
                        break;
                    case "Chemistry Form 3":
                        String[] ChemistryTopics2 = getResources().getStringArray(R.array.Chemistry_form_3);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, ChemistryTopics2);
                        break;
                    case "Chemistry Form 4":
                        String[] ChemistryTopics3 = getResources().getStringArray(R.array.Chemistry_form_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, ChemistryTopics3);
                        break;
                    case "Physics Form 1":
                        String[] PhysicsTopics = getResources().getStringArray(R.array.Physics_form_1);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, PhysicsTopics);
                        break;
                    case "Physics Form 2":
                        String[] PhysicsTopics1 = getResources().getStringArray(R.array.Physics_form_2);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, PhysicsTopics1);
                        break;
                    case "Physics Form 3":
                        String[] PhysicsTopics2 = getResources().getStringArray(R.array.Physics_form_3);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, PhysicsTopics2);
                        break;
                    case "Physics Form 4":
                        String[] PhysicsTopics3 = getResources().getStringArray(R.array.Physics_form_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, PhysicsTopics3);
                        break;
                    case "Biology Form 1":
                        String[] BiologyTopics = getResources().getStringArray(R.array.Biology_form_1);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, BiologyTopics);
                        break;
                    case "Biology Form 2":
                        String[] BiologyTopics1 = getResources().getStringArray(R.array.Biology_form_2);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, BiologyTopics1);
                        break;
                    case "Biology Form 3":
                        String[] BiologyTopics2 = getResources().getStringArray(R.array.Biology_form_3);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, BiologyTopics2);
                        break;
                    case "Biology Form 4":
                        String[] BiologyTopics3 = getResources().getStringArray(R.array.Biology_form_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, BiologyTopics3);
                        break;
                    case "IRE Form 1":
                        // IRE Form 1, Form 2 and Form 4 all load IRE_form_1_2_4; only "IRE Form 3"
                        // has its own array, IRE_form_3.
                        String[] IRETopics = getResources().getStringArray(R.array.IRE_form_1_2_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, IRETopics);
                        break;
                    case "IRE Form 2":
                        String[] IRETopics1 = getResources().getStringArray(R.array.IRE_form_1_2_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, IRETopics1);
                        break;
                    case "IRE Form 3":
                        String[] IRETopics2 = getResources().getStringArray(R.array.IRE_form_3);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, IRETopics2);
                        break;
                    case "IRE Form 4":
                        String[] IRETopics3 = getResources().getStringArray(R.array.IRE_form_1_2_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, IRETopics3);
                        break;
                    case "Agriculture Form 1":
                        String[] AgricultureTopics = getResources().getStringArray(R.array.Agriculture_form_1);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, AgricultureTopics);
                        break;
                    case "Agriculture Form 2":
                        String[] AgricultureTopics1 = getResources().getStringArray(R.array.Agriculture_form_2);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, AgricultureTopics1);
                        break;
                    case "Agriculture Form 3":
                        String[] AgricultureTopics2 = getResources().getStringArray(R.array.Agriculture_form_3);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, AgricultureTopics2);
                        break;
                    case "Agriculture Form 4":
                        String[] AgricultureTopics3 = getResources().getStringArray(R.array.Agriculture_form_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, AgricultureTopics3);
                        break;
                    case "Business Studies Form 1":
                        String[] BusinessTopics = getResources().getStringArray(R.array.Business_form_1);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, BusinessTopics);
                        break;
                    case "Business Studies Form 2":
                        String[] BusinessTopics1 = getResources().getStringArray(R.array.Business_form_2);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, BusinessTopics1);
                        break;
                    case "Business Studies Form 3":
                        String[] BusinessTopics2 = getResources().getStringArray(R.array.Business_form_3);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, BusinessTopics2);
                        break;
                    case "Business Studies Form 4":
                        String[] BusinessTopics3 = getResources().getStringArray(R.array.Business_form_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, BusinessTopics3);
                        break;
                    case "Computer Studies Form 1":
                        String[] ComputerTopics = getResources().getStringArray(R.array.Computer_form_1);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, ComputerTopics);
                        break;
                    case "Computer Studies Form 2":
                        String[] ComputerTopics1 = getResources().getStringArray(R.array.Computer_form_2);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, ComputerTopics1);
                        break;
                    case "Computer Studies Form 3":
                        String[] ComputerTopics2 = getResources().getStringArray(R.array.Computer_form_3);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, ComputerTopics2);
                        break;
                    case "Computer Studies Form 4":
                        String[] ComputerTopics3 = getResources().getStringArray(R.array.Computer_form_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, ComputerTopics3);
                        break;
                    case "Tumbo Lisiloshiba":
                        // Every Kiswahili subcategory loads the same Kiswahili_form_1_4 array, so
                        // the topic list does not change between them.
                        String[] KiswahiliTopicsTumbo = getResources().getStringArray(R.array.Kiswahili_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, KiswahiliTopicsTumbo);
                        break;
                    case "Fasihi":
                        String[] KiswahiliTopicsFasihi = getResources().getStringArray(R.array.Kiswahili_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, KiswahiliTopicsFasihi);
                        break;
                    case "Chozi la Heri":
                        String[] KiswahiliTopicsChozi = getResources().getStringArray(R.array.Kiswahili_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, KiswahiliTopicsChozi);
                        break;
                    case "Sarufi na Matumizi ya Lugha":
                        String[] KiswahiliTopicsSarufi = getResources().getStringArray(R.array.Kiswahili_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, KiswahiliTopicsSarufi);
                        break;
                    case "Insha":
                        String[] KiswahiliTopicsInsha = getResources().getStringArray(R.array.Kiswahili_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, KiswahiliTopicsInsha);
                        break;
                    case "Kigogo":
                        String[] KiswahiliTopicsKigogo = getResources().getStringArray(R.array.Kiswahili_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, KiswahiliTopicsKigogo);
                        break;
                    case "Ushairi":
                        String[] KiswahiliTopicsUshairi = getResources().getStringArray(R.array.Kiswahili_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, KiswahiliTopicsUshairi);
                        break;
                    case "Isimu Jamii":
                        String[] KiswahiliTopicsIsimu = getResources().getStringArray(R.array.Kiswahili_form_1_4);
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, KiswahiliTopicsIsimu);
                        break;
                    case "Select SubCategory":
                        // The placeholder subcategory produces a one-item "Select Topic" list,
                        // which onClick compares against before submitting.
                        List<String> selectTopic = Collections.singletonList("Select Topic");
                        TopicsAdapter = new ArrayAdapter<String>(AskAQuestionActivity.this, android.R.layout.simple_spinner_item, selectTopic);
                }

                // Like the subject listener, this relies on TopicsAdapter having been assigned,
                // either by a matching case or by an earlier selection.
                TopicsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // No listener is set on the topic spinner; its current item is read only in
                // onClick and postquestion.
                TopicSpinner.setAdapter(TopicsAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //Validation of Question Inputs
        QuestionValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The pattern needs at least 12 characters, and the (?s) flag lets the dot match line
        // breaks, so multi-line text counts in full. Example: "What is pi?" has 11 characters and
        // fails, while "What is 2+2?" has 12 and passes. Both rules report through the same title
        // error string.
        QuestionValidation.addValidation(AskAQuestionActivity.this, R.id.editor, "^(?s).{12,}$", R.string.question_title_cannot_be_blank);
        // The same 12-character rule applies to the title; validate() in onClick checks both
        // rules, and both must pass before anything is sent.
        QuestionValidation.addValidation(AskAQuestionActivity.this, R.id.EditTextQuestionTitle, "^(?s).{12,}$", R.string.question_title_cannot_be_blank);

        // Clicks are delivered only after onCreate returns, so the title field and editor looked
        // up below are assigned by the time onClick runs.
        AskQuestion.setOnClickListener(this);

        EditTextQuestionTitle = (EditText) findViewById(R.id.EditTextQuestionTitle);


        mEditor = (RichEditor) findViewById(R.id.editor);
        mEditor.setEditorHeight(200);
        mEditor.setEditorFontSize(20);
        mEditor.setPadding(10, 10, 10, 10);
        // The placeholder text is shown by the editor only while it is empty, and it is never
        // copied into mPreview as content.
        mEditor.setPlaceholder("Your question in full. You can just repeat your question here");

        mPreview = (TextView) findViewById(R.id.preview);
        // Copies each change the editor reports, its HTML markup, into mPreview; postquestion
        // sends that copy as the question content, so formatting applied with the buttons below
        // travels as markup.
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                mPreview.setText(text);
            }
        });

        // Undo and redo use the editor's own edit history; this activity keeps no history of its
        // own.
        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });
        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });
        // Each formatting button applies its style to the editor's current selection or insertion
        // point, and the resulting change reaches mPreview through the text-change listener.
        findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBold();
            }
        });
        findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setItalic();
            }
        });
        findViewById(R.id.action_subscript).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setSubscript();
            }
        });
        findViewById(R.id.action_superscript).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setSuperscript();
            }
        });
        findViewById(R.id.action_strikethrough).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setStrikeThrough();
            }
        });
        findViewById(R.id.action_underline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setUnderline();
            }
        });
        // setHeading takes the heading level, so these six buttons pass levels 1 through 6.
        findViewById(R.id.action_heading1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(1);
            }
        });
        findViewById(R.id.action_heading2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(2);
            }
        });
        findViewById(R.id.action_heading3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(3);
            }
        });
        findViewById(R.id.action_heading4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(4);
            }
        });
        findViewById(R.id.action_heading5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(5);
            }
        });
        findViewById(R.id.action_heading6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(6);
            }
        });
        // The flag lives in this listener instance and starts false, so the first tap sets red,
        // the second black, and so on alternately; it tracks only its own taps, not the colour of
        // the text currently selected.
        findViewById(R.id.action_txt_color).setOnClickListener(new View.OnClickListener() {
            private boolean isChanged;

            @Override
            public void onClick(View v) {
                mEditor.setTextColor(isChanged ? Color.BLACK : Color.RED);
                isChanged = !isChanged;
            }
        });
        // Same alternation for the highlight: the first tap sets yellow, the second transparent,
        // with the flag kept by this listener alone.
        findViewById(R.id.action_bg_color).setOnClickListener(new View.OnClickListener() {
            private boolean isChanged;

            @Override
            public void onClick(View v) {
                mEditor.setTextBackgroundColor(isChanged ? Color.TRANSPARENT : Color.YELLOW);
                isChanged = !isChanged;
            }
        });
        // Indent and outdent move the current block one level in or out.
        findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setIndent();
            }
        });
        findViewById(R.id.action_outdent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setOutdent();
            }
        });
        findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignLeft();
            }
        });
        findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();
            }
        });
        findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();
            }
        });
        findViewById(R.id.action_blockquote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBlockquote();
            }
        });
        // Bullets, numbers and the checkbox item each insert or apply a list form at the insertion
        // point.
        findViewById(R.id.action_insert_bullets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBullets();
            }
        });
        findViewById(R.id.action_insert_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setNumbers();
            }
        });
        findViewById(R.id.action_insert_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.insertTodo();
            }
        });


    }


    /**
     * Collects the form, maps the subcategory to a category id and queues one POST request, then
     * returns before the server answers; the outcome is handled in the Volley callbacks. It
     * expects onClick to have shown the progress dialog and checked that real subcategory and
     * topic entries are selected.
     */
    private void postquestion() {
        // When the connection check fails, the dialog shown by onClick is closed and NetworkState
        // handles the no-connection case before returning, so no request is queued.
        if (!NetworkState.checkConnection(this)) {
            progressDialog.dismiss();
            NetworkState.ifNoInternetConnection(this);
            return;
        }

        // The body comes from the preview copy of the editor, trimmed; all these values are final
        // locals so the request's getParams can capture them.
        final String QuestionContent = mPreview.getText().toString().trim();
        final String QuestionTitle = EditTextQuestionTitle.getText().toString().trim();
        final String Tags = EditTextTags.getText().toString().trim();
        // QsubCategory and subcategory hold the same text: the first drives the category-id
        // switch, the second is forwarded to the question list after a successful post.
        final String QsubCategory = QsubCategorySpinner.getSelectedItem().toString();
        final String Topic = TopicSpinner.getSelectedItem().toString().trim();
        final String subcategory = QsubCategorySpinner.getSelectedItem().toString();
        // Logs the chosen topic under the tag "Topic".
        Log.e("Topic", Topic);


        // Map the selected subcategory to the server's category id
        switch (QsubCategory) {
            // Example: "Physics Form 3" gives "34". The ids are not in subject order: Mathematics
            // runs 4 to 7, Chemistry 28 to 31, Physics 32 to 35, and IRE Form 1 is 52 while Forms
            // 2 to 4 are 57 to 59, with Agriculture's 53 to 56 between them.
            case "Mathematics Form 1":
                categoryid = "4";
                break;
            case "Mathematics Form 2":
                categoryid = "5";
                break;
            case "Mathematics Form 3":
                categoryid = "6";
                break;
            case "Mathematics Form 4":
                categoryid = "7";
                break;
            // English ids are 20 to 23 for the first four names and 73 to 78 for the rest, not in
            // the order listed; for example "Poetry" is 77 while "Oral Skills" is 76.
            case "Grammar":
                categoryid = "20";
                break;
            case "Blossoms of the Savannah":
                categoryid = "21";
                break;
            case "A Doll's House":
                categoryid = "22";
                break;
            case "The Pearl":
                categoryid = "23";
                break;
            case "Memories We Lost":
                categoryid = "73";
                break;
            case "Poetry":
                categoryid = "77";
                break;
            case "Inheritance":
                categoryid = "74";
                break;
            case "Functional Writing":
                categoryid = "75";
                break;
            case "Oral Skills":
                categoryid = "76";
                break;
            case "Oral Literature":
                categoryid = "78";
                break;
            case "CRE Form 1":
                categoryid = "48";
                break;
            case "CRE Form 2":
                categoryid = "49";
                break;
            case "CRE Form 3":
                categoryid = "50";
                break;
            case "CRE Form 4":
                categoryid = "51";
                break;
            case "Geography Form 1":
                categoryid = "40";
                break;
            case "Geography Form 2":
                categoryid = "41";
                break;
            case "Geography Form 3":
                categoryid = "42";
                break;
            case "Geography Form 4":
                categoryid = "43";
                break;
            case "History Form 1":
                categoryid = "44";
                break;
            case "History Form 2":
                categoryid = "45";
                break;
            case "History Form 3":
                categoryid = "46";
                break;
            case "History Form 4":
                categoryid = "47";
                break;
            case "Chemistry Form 1":
                categoryid = "28";
                break;
            case "Chemistry Form 2":
                categoryid = "29";
                break;
            case "Chemistry Form 3":
                categoryid = "30";
                break;
            case "Chemistry Form 4":
                categoryid = "31";
                break;
            case "Physics Form 1":
                categoryid = "32";
                break;
            case "Physics Form 2":
                categoryid = "33";
                break;
            case "Physics Form 3":
                categoryid = "34";
                break;
            case "Physics Form 4":
                categoryid = "35";
                break;
            case "Biology Form 1":
                categoryid = "36";
                break;
            case "Biology Form 2":
                categoryid = "37";
                break;
            case "Biology Form 3":
                categoryid = "38";
                break;
            case "Biology Form 4":
                categoryid = "39";
                break;
            case "IRE Form 1":
                categoryid = "52";
                break;
            case "IRE Form 2":
                categoryid = "57";
                break;
            case "IRE Form 3":
                categoryid = "58";
                break;
            case "IRE Form 4":
                categoryid = "59";
                break;
            case "Agriculture Form 1":
                categoryid = "53";
                break;
            case "Agriculture Form 2":
                categoryid = "54";
                break;
            case "Agriculture Form 3":
                categoryid = "55";
                break;
            case "Agriculture Form 4":
                categoryid = "56";
                break;
            case "Business Studies Form 1":
                categoryid = "60";
                break;
            case "Business Studies Form 2":
                categoryid = "61";
                break;
            case "Business Studies Form 3":
                categoryid = "62";
                break;
            case "Business Studies Form 4":
                categoryid = "63";
                break;
            case "Computer Studies Form 1":
                categoryid = "64";
                break;
            case "Computer Studies Form 2":
                categoryid = "65";
                break;
            case "Computer Studies Form 3":
                categoryid = "66";
                break;
            case "Computer Studies Form 4":
                categoryid = "67";
                break;
            // Kiswahili ids are split into 24 to 27 and 69 to 72; for example "Sarufi na Matumizi
            // ya Lugha" gives 24 and "Insha" gives 72.
            case "Tumbo Lisiloshiba":
                categoryid = "25";
                break;
            case "Fasihi":
                categoryid = "69";
                break;
            case "Chozi la Heri":
                categoryid = "26";
                break;
            case "Sarufi na Matumizi ya Lugha":
                categoryid = "24";
                break;
            case "Insha":
                categoryid = "72";
                break;
            case "Kigogo":
                categoryid = "27";
                break;
            case "Ushairi":
                categoryid = "71";
                break;
            case "Isimu Jamii":
                categoryid = "70";
                break;
        }


/////////////////////////////////////////////////////VOLLEY///////////////////////////////////////////////////////////////


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.qa-portal.example/qa/question_create.php",
                new Response.Listener<String>() {
                    // Volley delivers this callback on the main thread, so showing dialogs and
                    // toasts here needs no extra handoff.
                    @Override
                    public void onResponse(String response) {

                        // Closed first so the dialog goes away whichever branch below runs.
                        progressDialog.dismiss();

                        try {
                            // A reply that is not JSON, or that lacks a boolean "error" field,
                            // throws JSONException and ends in the catch below instead of either
                            // branch.
                            JSONObject obj = new JSONObject(response);

                            // An "error" value of false counts as success; true shows the server's
                            // "message" text as a toast and leaves the form filled so the user can
                            // try again.
                            if (!obj.getBoolean("error")) {

                                // The dialog cannot be cancelled, so the only way out is the Ok
                                // button, which moves on to the question list.
                                new AlertDialog.Builder(AskAQuestionActivity.this)
                                        .setCancelable(false)
                                        .setTitle("Question Submitted!")
                                        .setMessage(R.string.question_submitted)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(AskAQuestionActivity.this, QuestionsListActivity.class);
                                                // The subcategory is passed on under the key
                                                // "SubCategory", so the list screen opens on the
                                                // subcategory just posted to.
                                                intent.putExtra("SubCategory", subcategory);
                                                startActivity(intent);
                                                // Finishing removes this screen, so Back from the
                                                // question list does not return to the submitted
                                                // form.
                                                finish();
                                            }
                                        })
                                        .create().show();

                            } else
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            // The parsing error's message is shown as is, and the form keeps its
                            // contents.
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Closes the dialog on any transport or HTTP failure Volley reports,
                        // matching the success path.
                        progressDialog.dismiss();
                        try {
                            // If building or showing this toast throws, the catch below shows a
                            // fixed message instead.
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "An error occurred. Try again later", Toast.LENGTH_LONG).show();
                        }


                    }
                }) {
            // Volley calls this when it builds the request body, after postquestion has returned,
            // so categoryid is read from the field at that moment while the other values come from
            // the captured locals.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The user id and email are read from SharedPrefManager each time the body is
                // built.
                params.put("usernameid", SharedPrefManager.getInstance(getApplicationContext()).getUserNameID());
                params.put("content", QuestionContent);
                params.put("title", QuestionTitle);
                params.put("tags", Tags);
                params.put("email", SharedPrefManager.getInstance(getApplicationContext()).getUserEmail());
                // Holds the id chosen by the switch above; with no match it is whatever the field
                // held before.
                params.put("categoryid", categoryid);
                params.put("topic", Topic);
                return params;
            }
        };

        // Adds the request to the queue held by RequestHandler and returns at once; the outcome
        // arrives in the two callbacks above.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);


    }


    /**
     * The toolbar's home arrow behaves like the Back button; every other item is passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Entry point for submission: runs validation first, then the placeholder check, and only then
     * shows the progress dialog and posts.
     */
    @Override
    public void onClick(View v) {


        // Compares by reference because only the submit button is registered with this listener.
        if (v == AskQuestion) {
            // Read before validation runs; on placeholder selections these hold "Select
            // SubCategory" or "Select Topic", which the check below rejects.
            String selectedSubCategory = QsubCategorySpinner.getSelectedItem().toString();
            String selectedTopic = TopicSpinner.getSelectedItem().toString();

            // validate() shows the errors on the failing fields, the editor's as a toast. When it
            // fails, nothing is sent.
            if (QuestionValidation.validate()) {
                // Either placeholder blocks submission, so a question is sent only with a real
                // subcategory and a real topic chosen.
                if ("Select SubCategory".equals(selectedSubCategory) || "Select Topic".equals(selectedTopic)) {
                    // Show a toast message to indicate that the user needs to select a subcategory and topic
                    Toast.makeText(this, "Please select a subcategory and topic to continue", Toast.LENGTH_LONG).show();
                } else {
                    // The progress dialog is shown here, before postquestion runs, and is
                    // dismissed when there is no connection or once the server answers or fails.
                    progressDialog.show();
                    postquestion();
                }
            }
        }

    }
}
