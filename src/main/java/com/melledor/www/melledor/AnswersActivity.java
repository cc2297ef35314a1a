/*
 * Shows one question and its answers, fetched in a single POST keyed by the post id, and decides
 * where the back action returns. onCreate reads the extras and sets up the toolbar and a
 * RecyclerView whose adapter shares the answeritems list. For guests it counts one more read
 * question, then calls fetchanswers. The response listener fills the question header and appends
 * one AnswersConstructor per answer to that same list before notifying the adapter, so the adapter
 * must exist before the request is sent. onBackPressed uses the notification and subCategory
 * extras kept from onCreate to rebuild the screen that opened this one.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question with its answers; the best answer is marked by AnswersAdapter. Opened with the
 * question's "postid", and from a question list also with its "subCategory" and search "keyword",
 * or from a notification with "notification".
 */
public class AnswersActivity extends AppCompatActivity {

    /**
     * Extras from the opening intent; each is null when the opener did not send it, and
     * onBackPressed branches on which ones are null.
     */
    private String postid, Subcategory, keyword, notification;
    private TextView QuestionTitle, QuestionContent, QuestionAskedBy, noanswers;
    private AnswersAdapter answersAdapter;
    /**
     * Shared with answersAdapter by reference: rows are added here and the adapter is only told to
     * redraw, so this field must keep pointing at the same list.
     */
    private List<Object> answeritems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers);

        Intent intent = getIntent();
        postid = intent.getStringExtra("postid");
        Subcategory = intent.getStringExtra("subCategory");
        keyword = intent.getStringExtra("keyword");
        notification = intent.getStringExtra("notification");

        Toolbar toolbar = findViewById(R.id.toolbarAnswers);
        toolbar.setTitle("Answers");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here only because setSupportActionBar ran on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        QuestionTitle = findViewById(R.id.textViewQuestionTitle);
        QuestionContent = findViewById(R.id.textViewQuestionContent);
        QuestionAskedBy = findViewById(R.id.textViewQuestionAskedBy);
        noanswers = findViewById(R.id.noanswers);

        RecyclerView mRecyclerView = findViewById(R.id.RecyclerviewAnswers);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Built with the still-empty list; the rows appear once fetchanswers fills it.
        answersAdapter = new AnswersAdapter(this, answeritems);
        mRecyclerView.setAdapter(answersAdapter);

        // Guests have a limited number of questions to read; QuestionsListActivity checks the count
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            SharedPrefManager.getInstance(this).incrementReadQuestions(SharedPrefManager.getInstance(this).getNumberofReadQuestions());
        }

        // Runs once per onCreate, so a recreated activity fetches again into its own new list.
        fetchanswers();
    }

    private void fetchanswers() {
        // Without a connection nothing is requested and no progress dialog is shown, so the
        // question fields stay empty.
        if (!NetworkState.checkConnection(AnswersActivity.this)) {
            NetworkState.ifNoInternetConnection(AnswersActivity.this);
            return;
        }
        // Local to this call and captured by both listeners, and each dismisses it as its first
        // step.
        final ProgressDialog progressDialog = new ProgressDialog(AnswersActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.studyhub.example/qa/answers.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // The reply must be an object with a "question" object and an
                            // "answers" array; a missing key throws JSONException, which is caught
                            // below and stops the fill at that point.
                            JSONObject json_data = new JSONObject(response);
                            JSONObject question = json_data.getJSONObject("question");
                            QuestionTitle.setText(question.getString("title"));
                            // The content is HTML, so it is rendered rather than shown with its
                            // tags.
                            QuestionContent.setText(Html.fromHtml(question.getString("content")));
                            // Example: timedifference "2 days ago" and name "student1" give "Asked
                            // 2 days ago by student1".
                            QuestionAskedBy.setText("Asked " + question.getString("timedifference") + " by " + question.getString("name"));
                            // The question's chosen answer, "null" when none is chosen
                            String bestanswerid = question.getString("selchildid");

                            JSONArray answers = json_data.getJSONArray("answers");
                            for (int i = 0; i < answers.length(); i++) {
                                JSONObject answer = answers.getJSONObject(i);
                                // Every row gets the same bestanswerid as its last argument, next
                                // to the row's own answerid.
                                answeritems.add(new AnswersConstructor(answer.getString("answeredby"), answer.getString("answereddate"),
                                        answer.getString("answercontent"), answer.getString("answerid"), bestanswerid));
                            }
                            // The empty-state text is only ever made visible, never hidden, which
                            // holds because the list is filled once per activity.
                            if (answers.length() == 0) {
                                noanswers.setVisibility(View.VISIBLE);
                            }
                            // One full refresh after the loop rather than an insert notice per
                            // row.
                            answersAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.d("STATE", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the list stays empty and no empty-state
                        // text appears; only the toast tells the user.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The post id from the intent is the only form field sent.
                params.put("postid", postid);
                return params;
            }
        };
        // Queued on the shared RequestHandler queue; Volley delivers the reply to the listeners on
        // the main thread after onCreate has returned.
        RequestHandler.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through the same back logic as the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The screen that opened this one finished itself, so going back opens it again: the
     * notifications, or the question list it came from with its search.
     */
    @Override
    public void onBackPressed() {
        // A notification opener takes precedence when both this and the subCategory extra were
        // sent.
        if (notification != null) {
            startActivity(new Intent(this, NotificationsActivity.class));
            finish();
            return;
        }
        if (Subcategory != null) {
            Intent intent = new Intent(this, QuestionsListActivity.class);
            // Written as "SubCategory" with a capital S, unlike the "subCategory" key this screen
            // reads.
            intent.putExtra("SubCategory", Subcategory);
            // Passed on even when null, so the list reopens with the same search only when one was
            // made.
            intent.putExtra("keyword", keyword);
            startActivity(intent);
            finish();
            return;
        }
        // With neither extra, normal back navigation returns to whatever is below in the stack.
        super.onBackPressed();
    }
}
