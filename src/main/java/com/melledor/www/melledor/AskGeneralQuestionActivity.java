/*
 * Collects a title, body and tags for a general question and posts them as a form together with
 * the signed-in user's id and email. onCreate builds the form, one reusable progress dialog and a
 * validation rule on the title. onClick validates first and only then calls postquestion. The
 * server reply is a JSON object whose "error" flag chooses between a confirmation dialog that
 * leads back to the general questions list and a toast with the server's message. Back navigation
 * always replaces this screen with that list.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for posting a general question (category 68). On success the general questions list opens
 * again.
 */
public class AskGeneralQuestionActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText EditTextQuestionTitle, EditTextQuestionContent, EditTextTags;
    private Button AskQuestion;
    /**
     * One dialog for the activity's lifetime, shown at each submit and dismissed by whichever
     * listener answers.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the title rule; validate() shows its error on the field and returns false when the
     * rule fails.
     */
    private AwesomeValidation QuestionValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_general_question);

        Toolbar toolbar = findViewById(R.id.toolbarAskGeneralQuestion);
        toolbar.setTitle("Ask a General Question");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        // Works only because setSupportActionBar ran first; before that getSupportActionBar
        // returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Submitting...");

        EditTextQuestionTitle = findViewById(R.id.EditTextGeneralQuestionTitle);
        EditTextQuestionContent = findViewById(R.id.EditTextGeneralQuestionContent);
        EditTextTags = findViewById(R.id.EditTextGeneralTags);
        AskQuestion = findViewById(R.id.ButtonAskGeneralQuestion);
        AskQuestion.setOnClickListener(this);

        // Same rule as the subject questions form
        QuestionValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // (?s) lets the dot match line breaks and {12,} needs at least 12 characters, so an
        // 11-character title fails and a 12-character one passes; content and tags have no rule
        // and may be empty.
        QuestionValidation.addValidation(this, R.id.EditTextGeneralQuestionTitle, "^(?s).{12,}$", R.string.question_title_cannot_be_blank);
    }

    private void postquestion() {
        // No connection means no dialog and no request, and the typed text stays in the form.
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
            return;
        }
        // Read once into final locals, which getParams reads later when Volley builds the request
        // body.
        final String QuestionTitle = EditTextQuestionTitle.getText().toString().trim();
        final String QuestionContent = EditTextQuestionContent.getText().toString().trim();
        final String Tags = EditTextTags.getText().toString().trim();
        // Shown only after the connection check, so every show is matched by a dismiss in one of
        // the listeners.
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.studyhub.example/qa/question_create.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A reply without "error" throws JSONException, which ends in the
                            // catch below with its message shown.
                            if (!obj.getBoolean("error")) {
                                // Not cancelable, so the only way out is Ok, which opens the list
                                // and closes this form.
                                new AlertDialog.Builder(AskGeneralQuestionActivity.this)
                                        .setCancelable(false)
                                        .setTitle("Question Submitted!")
                                        .setMessage(R.string.question_submitted)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(AskGeneralQuestionActivity.this, GeneralQuestionsActivity.class));
                                                finish();
                                            }
                                        })
                                        .create().show();
                            } else
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks "error" or "message", is reported
                            // with the parser's message.
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "An error occurred. Try again later", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // User id and email come from the stored login, read at the moment the body is
                // built.
                params.put("usernameid", SharedPrefManager.getInstance(getApplicationContext()).getUserNameID());
                params.put("content", QuestionContent);
                params.put("title", QuestionTitle);
                params.put("tags", Tags);
                params.put("email", SharedPrefManager.getInstance(getApplicationContext()).getUserEmail());
                // Every question from this form goes out with category id 68 and topic "General".
                params.put("categoryid", "68");
                params.put("topic", "General");
                return params;
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The general questions list finished when this form opened, so going back opens it again.
     */
    @Override
    public void onBackPressed() {
        // Starts a new list screen before finishing, rather than returning to one in the back
        // stack.
        startActivity(new Intent(this, GeneralQuestionsActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // validate() runs only for the ask button, and postquestion runs only when it returns
        // true.
        if (v == AskQuestion && QuestionValidation.validate()) {
            postquestion();
        }
    }
}
