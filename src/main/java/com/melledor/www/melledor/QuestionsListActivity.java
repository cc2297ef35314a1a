/*
 * Shows a paged list of questions for one subcategory, or the results of a keyword search, in a
 * RecyclerView backed by the shared questionitems list. onCreate picks the mode from the intent.
 * Without a keyword it loads page 1 and lets the endless scroll listener request each next page;
 * with one it runs searchquestion. Both network paths post a form with Volley, parse the
 * "questions" array in the reply and pass it to getQuestions, which appends items and refreshes
 * the adapter. Users without a subscription also get banner AdView entries in the same list.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsListActivity extends AppCompatActivity implements View.OnClickListener {

    private Button ButtonaskQuestion, ButtonSearchQuestion;
    private RecyclerView mRecyclerView;
    private String Subcategory;
    JsonArray newquestions;
    /**
     * Last "questions" array parsed from either the search reply or the paged reply; each reply
     * overwrites it.
     */
    JSONArray questions;
    private String categoryid;
    private EditText etSearch;
    private CardView cardView;
    private String searchquery;
    private String keyword;
    private TextView noquestions;
    private LinearLayoutManager mlayoutManager;
    /**
     * Only questionsAdapter is attached to the RecyclerView, and it is built over questionitems.
     */
    private QuestionListAdapter newquestionsAdapter, questionsAdapter;
    private int pastvisibleitems;
    private int visibleitemcount;
    private int totalitemcount;
    /**
     * Page size sent as itemcount with every paged request.
     */
    private int itemcount = 20;
    /**
     * Current page. It starts at 1 in onCreate and rises by one each time the scroll listener asks
     * for more.
     */
    private int pagenumber;
    /**
     * Zero means no subscription: ads are added to the list and asking a question is blocked in
     * onClick.
     */
    private int SubscribedPackage;
    private AwesomeValidation questionsearchvalidation;
    private boolean loading = true;
    private ImageView RefreshQuestions;
    /**
     * Spacing between banner ads inserted by getBannerAds.
     */
    public static final int ITEMS_PER_AD = 5;
    /**
     * Mixed list of QuestionsConstructor and AdView objects that is shared by the adapter, the ad
     * helpers and the response handlers. It is changed in place and followed by
     * notifyDataSetChanged calls.
     */
    private ArrayList<Object> questionitems = new ArrayList<>();

    /**
     * Created only in the browsing branch of onCreate; it stays null when the activity opens with
     * a keyword.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Builds the toolbar, list and buttons, then chooses between paged browsing and keyword search
     * from the "keyword" extra. The ad and validation setup run after either branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions_list);

        // Get data from intent
        Intent intent = getIntent();
        Subcategory = intent.getStringExtra("SubCategory");
        keyword = intent.getStringExtra("keyword");
        Toolbar toolbar = findViewById(R.id.toolbarListQuestions);
        // The title is the subcategory plus a suffix, so "Physics Form 2" becomes "Physics Form 2
        // Questions".
        toolbar.setTitle(Subcategory + " Questions");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noquestions = findViewById(R.id.noquestions);
        // Paging restarts at 1 on every creation, including the restart done by the refresh
        // button.
        pagenumber = 1;

        ButtonaskQuestion = findViewById(R.id.AskQuestionButton);
        ButtonaskQuestion.setOnClickListener(this);

        cardView = findViewById(R.id.ad_card_view);
        ButtonSearchQuestion = findViewById(R.id.ButtonSearchQuestion);
        ButtonSearchQuestion.setOnClickListener(this);
        RefreshQuestions = findViewById(R.id.RefreshQuestions);

        mRecyclerView = findViewById(R.id.RecyclerviewQuestions);
        // The adapter gets the same list object that later code appends to and clears.
        questionsAdapter = new QuestionListAdapter(this, questionitems);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(questionsAdapter);
        etSearch = findViewById(R.id.etSearch);

        // Linearlayout manager to be used by the reCyclerView
        mlayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mlayoutManager);


        // An absent or empty keyword means browsing; the refresh button removes the extra to force
        // this branch.
        if (keyword == null || keyword.isEmpty()) {

            fetchquestions(itemcount, pagenumber);


            /* Instantiate an setup the endless reCyclerView scroll listener*/
            scrollListener = new EndlessRecyclerViewScrollListener(mlayoutManager){
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    /* Add more items to list from url */
                    pagenumber += 1;
                    // The listener's page argument is ignored. The activity's own counter is
                    // raised first, so the first load-more fetches page 2 with 20 items, then page
                    // 3, and so on.
                    fetchquestions(itemcount, pagenumber);
                }
            };
            /* Add the scroll listener to the reCyclerView */
            mRecyclerView.addOnScrollListener(scrollListener);
        }
        else {
            // Puts the incoming keyword in the search box so item clicks can forward it again.
            etSearch.setText(keyword);
            searchquestion(keyword);
        }

        // This stored value decides both the ads below and the ask-question gate in onClick.
        SubscribedPackage = SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage();

        if (SubscribedPackage == 0) {
            initAdMobAdsSDK();
            getBannerAds();
        }

        RefreshQuestions.setOnClickListener(this);
        questionsearchvalidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Search text must be at least three characters, and (?s) lets the dot match newlines; for
        // example "ab" fails and "abc" passes.
        questionsearchvalidation.addValidation(this, R.id.etSearch, "^(?s).{3,}$", R.string.query_required);

    }

    /**
     * Starts the mobile ads SDK. The completion callback is empty, so nothing waits on it.
     */
    private void initAdMobAdsSDK() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    /**
     * Inserts an AdView at index 0, 5, 10 and so on, up to and including the list size, then loads
     * them all. The size is rechecked after each insert. An empty list gets one ad: i=0 passes,
     * the size becomes 1, then i=5 exceeds 1 and the loop stops. A list of 7 gets ads at 0 and 5,
     * and stops at i=10 with a size of 9. Volley replies are handled only after onCreate returns,
     * so the list is empty here and questions are appended after a single ad.
     */
    private void getBannerAds() {
        // Loop through the items array and place a new banner ad in every ith position in
        // the items List.
        for (int i = 0; i <= questionitems.size(); i += ITEMS_PER_AD) {
            final AdView adView = new AdView(QuestionsListActivity.this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            questionitems.add(i, adView);
        }

        loadBannerAds();
    }

    /**
     * Walks the whole list and sends a fresh AdRequest for each AdView entry, skipping question
     * items.
     */
    private void loadBannerAds() {
        // Load every banner ad in the items list.
        for (int i = 0; i < questionitems.size(); i++) {
            Object item = questionitems.get(i);
            if (item instanceof AdView) {
                ((AdView) item).loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Replaces the list with search results for the given keywords. The scroll listener is
     * detached so that later scrolling cannot append category pages to the results. With no
     * connection it returns early and sends no request.
     */
    public void searchquestion(final String keywords){
        if (!NetworkState.checkConnection(QuestionsListActivity.this)) {
            NetworkState.ifNoInternetConnection(QuestionsListActivity.this);
            return;
        }
        // Dismissed when the request answers or fails.
        final ProgressDialog progressDialog = new ProgressDialog(QuestionsListActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Clearing happens before the request, so the old list and any AdView entries disappear
        // even if the request later fails.
        questionitems.clear();
        questionsAdapter.notifyDataSetChanged();
        noquestions.setVisibility(View.GONE);
        mRecyclerView.removeOnScrollListener(scrollListener);

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.studyhub.example/qa/searchquestionnew.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject json_data = new JSONObject(response);
                            // getJSONArray throws when the key is missing or is not an array. The
                            // catch then only logs, and the empty-state message is not shown.
                            questions = json_data.getJSONArray("questions");
                            // An empty array shows the empty-state message instead of leaving a
                            // blank list.
                            if (questions != null && questions.length() > 0) {
                                getQuestions(questions);
                            }
                            else {
                                noquestions.setText("No questions found");
                                noquestions.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            Log.d("STATE", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // A null error or a null message falls back to a fixed text.
                        if (error != null && error.getMessage() != null) {
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();

                        }
                        else {
                            Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                        }
                    }

                }
        ) {
            // Form body for the POST; keywords comes from the method argument.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("keywords", keywords);
                return params;
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(postRequest);
    }
    //Fetch Questions from Internet
    public void fetchquestions( final int itemcount, final int pagenumber){
        // Appends one page of questions for the current subcategory. The parameters shadow the
        // fields of the same names, so getParams sends the values passed in; the scroll listener
        // passes the field after raising it. With no connection it returns early and sends no
        // request.
        if (!NetworkState.checkConnection(QuestionsListActivity.this)) {
            NetworkState.ifNoInternetConnection(QuestionsListActivity.this);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(QuestionsListActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // Maps the subcategory title to the server's category id by exact, case-sensitive match. A
        // title with no case leaves categoryid as it was, which is null before any match.
        switch (Subcategory){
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
            case "Grammar":
                categoryid = "20";
                break;
            case "Memories We Lost":
                categoryid = "73";
                break;
            case "Chozi la Heri":
                categoryid = "26";
                break;
            case "Tumbo Lisiloshiba":
                categoryid = "25";
                break;
            case "Blossoms of the Savannah":
                categoryid = "21";
                break;
            case "The Pearl":
                categoryid = "23";
                break;
            case "A Doll's House":
                categoryid = "22";
                break;
            case "Poetry":
                categoryid = "77";
                break;
            case "Functional Writing":
                categoryid = "75";
                break;
            case "Oral Literature":
                categoryid = "78";
                break;
            case "Inheritance":
                categoryid = "74";
                break;
            case "Oral Skills":
                categoryid = "76";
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
            case "Sarufi na Matumizi ya Lugha":
                categoryid = "24";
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
            case "Fasihi":
                categoryid = "69";
                break;
            case "Isimu Jamii":
                categoryid = "70";
                break;
            case "Insha":
                categoryid = "72";
                break;
            case "Ushairi":
                categoryid = "71";
                break;
            case "Kigogo":
                categoryid = "27";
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

                }



        // Unlike search, this handler has no empty-state check; an empty array simply adds
        // nothing.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.studyhub.example/qa/questions.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject json_data = new JSONObject(response);
                            questions = json_data.getJSONArray("questions");
                            getQuestions(questions);
                        } catch (JSONException e) {
                            Log.d("STATE", e.getMessage());
                        }
                        // Logs the raw response body at error level after parsing, whether parsing
                        // succeeded or not.
                        Log.e("questionsss", response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        if (error != null && error.getMessage() != null) {
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();

                        }
                        else {
                            Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                        }
                    }

                }
        ) {
            // categoryid is read from the field when Volley builds the body, after the switch
            // above has set it.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("categoryid", categoryid);
                params.put("pagenumber", String.valueOf(pagenumber));
                params.put("itemcount", String.valueOf(itemcount));
                return params;
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * Turns each array element into a QuestionsConstructor built from eight string fields and
     * appends it after any existing items, so paged loads build on each other. A malformed element
     * or a missing key is printed and skipped, and the remaining elements still load. The adapter
     * refresh and the click-listener setup run inside the loop, once per element.
     */
    private void getQuestions(JSONArray j)
    {
        for (int i=0;i<j.length();i++){
            try {
                JSONObject json = j.getJSONObject(i);
                String title = json.getString("title");
                String name = json.getString("name");
                String timedifference = json.getString("timedifference");
                String numberofanswers = json.getString("numberofanswers");
                String postid = json.getString("postid");
                String selchildid = json.getString("selchildid");
                String answeredby = json.getString("answeredby");
                String answeredtime = json.getString("answeredtime");

                // The argument order differs from the read order above, so any change here must
                // follow the constructor's parameters.
                QuestionsConstructor questionsConstructor = new QuestionsConstructor(numberofanswers, name, timedifference, title,postid,answeredby,answeredtime, selchildid);
                questionitems.add(questionsConstructor);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            questionsAdapter.notifyDataSetChanged();
            questionsAdapter.setOnItemClickListener(new QuestionListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String postid) {
                    // Number of questions already read, taken from stored preferences.
                    int questionreadscount = 0;
                    questionreadscount = SharedPrefManager.getInstance(getApplicationContext()).getNumberofReadQuestions();

                    // Guests may open a question while the stored count is 0 or 1. From 2 on they
                    // get the login prompt instead; logged-in users are never prompted.
                    if (!(SharedPrefManager.getInstance(QuestionsListActivity.this).isLoggedIn()) && questionreadscount > 1) {
                        // User not logged in yet and questionreads above 1
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuestionsListActivity.this);
                        builder.setTitle("Login or Register").setMessage("Please Login or Register to view more questions");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ok leaves for MainActivity and finishes this screen; Cancel only
                                // closes the dialog.
                                Intent intent=new Intent(QuestionsListActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                    else {
                        // User logged in or at most 1 questionread
                        String keyword = etSearch.getText().toString();
                        // The current search box text is forwarded, not the original extra, so a
                        // search made on this screen carries over.
                        Intent intent = new Intent(QuestionsListActivity.this, AnswersActivity.class);
                        if (!(keyword == null || keyword.isEmpty())) {
                            intent.putExtra("keyword", keyword);
                        }
                        intent.putExtra("postid", postid);
                        intent.putExtra("subCategory", Subcategory);
                        // Finishing before the new screen starts removes this list from the back
                        // stack, so going back from the answers does not return here.
                        finish();
                        startActivity(intent);
                    }
                }



                // Long presses do nothing.
                @Override
                public void onLongItemClick(View view, int position) {

                }


            });


        }

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // The toolbar up arrow acts like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onClick(View view) {
        // One handler serves three views. Each is matched by identity in its own if, so only one
        // branch runs per click.
        if (view == ButtonaskQuestion) {
            // Asking needs a login first and then a subscription (SubscribedPackage not 0). Each
            // failed check shows a dialog whose Ok leaves this screen.
            if (!(SharedPrefManager.getInstance(this).isLoggedIn())) {
                // User not logged in yet
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Login or Register").setMessage("Please Login or Register to ask a question");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent(QuestionsListActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
            else if (SubscribedPackage == 0) {
                // User is logged in but has no subscription
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Subscription Required :-)").setMessage("Please subscribe to ask a question");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent(QuestionsListActivity.this, SubscriptionsActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            else {
                // Passes the subcategory title on and finishes this screen once the ask screen
                // starts.
                Intent intent = new Intent(QuestionsListActivity.this, AskAQuestionActivity.class);
                intent.putExtra("subCategory", Subcategory);
                startActivity(intent);
                finish();
            }
        }

        if (view == ButtonSearchQuestion) {
            // The search runs only when the box passes the three-character rule set in onCreate;
            // otherwise no request is sent.
            if (questionsearchvalidation.validate()) {
                // Search for question
                searchquestion(etSearch.getText().toString());
            }
        }

        if (view == RefreshQuestions) {
            // Refresh List
            getIntent().removeExtra("keyword");
            finish();
            startActivity(getIntent());
        }


    }

}
