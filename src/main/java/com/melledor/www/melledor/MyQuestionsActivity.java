/*
 * Lists the questions the logged-in user has asked. onCreate builds the RecyclerView over the
 * questionitems list and sets a click listener. fetchmyquestions then posts the stored user id as
 * a form parameter through the shared Volley queue. The success listener parses the "questions"
 * array into QuestionsConstructor objects, appends them to that same list and notifies the
 * adapter; an empty array reveals the nomyquestions view. A tap passes the question's postid to
 * AnswersActivity.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The questions the logged-in user has asked. A tap opens the question's answers.
 */
public class MyQuestionsActivity extends AppCompatActivity {

    /**
     * Given questionitems in onCreate; the fetch appends to that list and calls
     * notifyDataSetChanged rather than building a new adapter.
     */
    private QuestionListAdapter questionsAdapter;
    /**
     * Typed Object, but this activity only adds QuestionsConstructor entries.
     */
    private ArrayList<Object> questionitems = new ArrayList<>();
    /**
     * Made visible only after a successful response with zero questions; otherwise it keeps its
     * layout visibility.
     */
    private TextView noquestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_questions);

        Toolbar toolbar = findViewById(R.id.toolbarMyQuestions);
        toolbar.setTitle("My Questions");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noquestions = findViewById(R.id.nomyquestions);

        RecyclerView mRecyclerView = findViewById(R.id.RecyclerviewMyQuestions);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        questionsAdapter = new QuestionListAdapter(this, questionitems);
        mRecyclerView.setAdapter(questionsAdapter);
        questionsAdapter.setOnItemClickListener(new QuestionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String postid) {
                Intent intent = new Intent(MyQuestionsActivity.this, AnswersActivity.class);
                intent.putExtra("postid", postid);
                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });

        // Runs once per onCreate, so the list loads when the screen is created, not each time the
        // user returns to it.
        fetchmyquestions();
    }

    private void fetchmyquestions() {
        // When offline the list stays empty and the placeholder keeps its layout visibility.
        if (!NetworkState.checkConnection(MyQuestionsActivity.this)) {
            NetworkState.ifNoInternetConnection(MyQuestionsActivity.this);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(MyQuestionsActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // POST, so the parameters from getParams below go in the request body as form fields.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.studyhub.example/qa/myquestions.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // A parse failure or a missing key, here or in the loop, jumps to the
                            // catch; items added before it stay in the list.
                            JSONArray questions = new JSONObject(response).getJSONArray("questions");
                            for (int i = 0; i < questions.length(); i++) {
                                JSONObject json = questions.getJSONObject(i);
                                // Each field is read as a string, in the constructor's order:
                                // answer count, name, time difference, title, postid, answered by,
                                // answered time, selchildid.
                                questionitems.add(new QuestionsConstructor(json.getString("numberofanswers"), json.getString("name"),
                                        json.getString("timedifference"), json.getString("title"), json.getString("postid"),
                                        json.getString("answeredby"), json.getString("answeredtime"), json.getString("selchildid")));
                            }
                            // Checked after the loop: an empty array leaves the list empty and
                            // shows the placeholder.
                            if (questions.length() == 0) {
                                noquestions.setVisibility(View.VISIBLE);
                            }
                            questionsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A parse error is only logged; the user sees the empty list with no
                            // message.
                            Log.d("STATE", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sent as "usernameid" with the request, so the server can pick this user's
                // questions.
                params.put("usernameid", SharedPrefManager.getInstance(getApplicationContext()).getUserNameID());
                return params;
            }
        };
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, where the UI is updated.
        RequestHandler.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
