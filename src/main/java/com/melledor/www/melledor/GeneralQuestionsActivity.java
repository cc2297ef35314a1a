/*
 * Shows a paged list of general questions fetched from a server, with banner ads mixed in for
 * users whose stored subscription value is 0. The activity owns questionitems and hands the same
 * list object to GeneralQuestionsAdapter, so question rows and AdView banners appended here appear
 * once the adapter is notified. onCreate requests page 1, and each response is parsed by
 * getGeneralQuestions, which appends rows, notifies the adapter and resets the endless scroll
 * listener. The listener's onLoadMore then asks for the next page. Clicking a row opens the
 * answers for its post id, and the screen also offers asking a question and restarting itself.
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
import android.widget.ImageView;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also handles clicks on the ask button and the refresh icon; onClick tells them
 * apart by comparing the clicked view with those two fields.
 */
public class GeneralQuestionsActivity extends AppCompatActivity implements View.OnClickListener{

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager RlayoutManager;
    private GeneralQuestionsAdapter generalQuestionsAdapter;
    /**
     * Holds the "questions" array of the most recent response only; each page replaces it, while
     * the rows themselves accumulate in questionitems.
     */
    JSONArray GeneralQuestions;
    /**
     * This is the adapter's backing list, holding QuestionsConstructor rows and AdView banners in
     * display order.
     */
    private ArrayList<Object> questionitems = new ArrayList<>();
    /**
     * pagenumber is the last page requested, starting at 1 and raised by one on each load-more;
     * itemcount is the page size sent with every request.
     */
    private int pagenumber, itemcount=20, totalitemcount, visibleitemcount, pastvisibleitems;
    private boolean loading = true;
    /**
     * getGeneralQuestions calls resetState on this listener, so it has to be assigned before any
     * response is handled.
     */
    private EndlessRecyclerViewScrollListener scrollListener;
    private Button ButtonAskGeneralQuestion;
    private ImageView ImageViewRefreshGeneral;

    // Interval between banner ads in the list.
    public static final int ITEMS_PER_AD = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_questions);

        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbarListGeneralQuestions);
        toolbar1.setTitle("General Questions and Answers");
        toolbar1.setTitleTextColor(GeneralQuestionsActivity.this.getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagenumber = 1;


        //Initializing Buttons and imageview
        ButtonAskGeneralQuestion = (Button) findViewById(R.id.AskGeneralQuestionButton);
        ButtonAskGeneralQuestion.setOnClickListener(this);

        ImageViewRefreshGeneral = (ImageView) findViewById(R.id.RefreshGeneralQuestions);
        ImageViewRefreshGeneral.setOnClickListener(this);

        //Initializing Recyclerviews
        mRecyclerView =(RecyclerView)findViewById(R.id.RecyclerviewGeneralQuestions);
        mRecyclerView.setHasFixedSize(true);
        RlayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(RlayoutManager);
        // The adapter keeps this same list rather than a copy, so later add calls here change what
        // it shows.
        generalQuestionsAdapter = new GeneralQuestionsAdapter(GeneralQuestionsActivity.this, questionitems);
        mRecyclerView.setAdapter(generalQuestionsAdapter);
        //fetch general questions
        fetchgeneralquestions(itemcount, pagenumber);

        // In the shown code, this is the only place banners are added to the list, so users with
        // any other subscription value get none.
        if(SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage() == 0) {
            // Google Mobile Ads SDK
            initAdMobAdsSDK();
            // Load Banner Ads
            getBannerAds();
        }

        //Scrollistener to load next general questions
        scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) RlayoutManager) {
            // onLoadMore ignores the page number it is given and uses this activity's own counter,
            // so pagenumber alone decides which page is fetched next.
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                // Add whatever code is needed to append new items to the bottom of the list
                pagenumber = pagenumber + 1;
                fetchgeneralquestions(itemcount, pagenumber);
            }
        };
        // Adds the scroll listener to RecyclerView
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    // Google Mobile Ads SDK
    private void initAdMobAdsSDK(){
        // The completion callback is empty, so nothing waits for initialisation before banners are
        // requested.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    // Load Banner Ads
    private void getBannerAds() {
        // Loop through the items array and place a new banner ad in every ith position in
        // the items List.
        for (int i = 0; i <= questionitems.size(); i += ITEMS_PER_AD) {
            // The loop test uses <= and re-reads questionitems.size() after each insert. The first
            // fetch's response has not been delivered yet here, so the list is empty: i=0 inserts
            // a banner at position 0, the size becomes 1, i=5 fails the test, and a single ad sits
            // at the top. With 10 questions already present, banners would go to positions 0, 5
            // and 10, and the loop would stop at i=15 against a size of 13.
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            questionitems.add(i, adView);
        }
        // Ads are requested only after every banner has been placed in the list.
        loadBannerAds();
    }

    /**
     * Walks the whole list and sends a fresh ad request for each AdView in it, skipping question
     * rows, so calling it again would request every banner again.
     */
    private void loadBannerAds() {
        // Load every ad in the items list.
        for (int i = 0 ; i < questionitems.size(); i ++){
            Object item = questionitems.get(i);
            if (!(item instanceof AdView)) {
                continue;
            }
            final AdView adView = (AdView)item;
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    //fetch general questions
    public void fetchgeneralquestions(final int itemcount, final int pagenumber)    {
        // Each call shows its own progress dialog, which is dismissed by either the success
        // callback or the error callback.
        final ProgressDialog savecommentsdialog = new ProgressDialog(GeneralQuestionsActivity.this);
        savecommentsdialog.setMessage("Loading...");
        savecommentsdialog.show();
        // Volley delivers both callbacks on the main thread, so they can change views and the item
        // list directly.
        StringRequest stringrequest = new StringRequest(Request.Method.POST, "https://www.learninghub.example/qa/questions.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                //dismissing the progress dialog
                savecommentsdialog.dismiss();
                try{
                    JSONObject jsonobject = new JSONObject(response);
                    // A response without a "questions" array throws here and goes to the catch, so
                    // nothing is appended for that page.
                    GeneralQuestions = jsonobject.getJSONArray("questions");
                    getGeneralQuestions(GeneralQuestions);
                }
                catch(JSONException e)
                {
                    Log.d("STATE", e.getMessage());
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyerror){
                savecommentsdialog.dismiss();
                try {
                    // If building or showing the toast with the error's message throws, the catch
                    // shows a fixed message instead.
                    Toast.makeText(GeneralQuestionsActivity.this.getApplicationContext(), volleyerror.getMessage(), Toast.LENGTH_LONG).show();
                }
                catch(Exception e){
                    Toast.makeText(GeneralQuestionsActivity.this.getApplicationContext(), "An error occurred. Try again later", Toast.LENGTH_LONG).show();
                }
            }
        }){
            //creating map of paramaters
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                // These are the method's final parameters, not the fields, so each request carries
                // the values from the call that built it. For example, the second page sends
                // pagenumber "2" and itemcount "20" along with the fixed category id.
                Map<String, String>  parameters = new HashMap<String, String>();
                parameters.put("categoryid","68");
                parameters.put("pagenumber", String.valueOf(pagenumber));
                parameters.put("itemcount", String.valueOf(itemcount));
                return parameters;
            }
        };
        //adding requests to the queue
        RequestHandler.getInstance(GeneralQuestionsActivity.this).addToRequestQueue(stringrequest);
    }

    /**
     * Appends one QuestionsConstructor per array element after the rows and banners already in the
     * list, so pages accumulate in arrival order. Every field is read with getString, which throws
     * when a key is missing; that element is skipped and the loop moves on. The adapter notify,
     * the scroll-listener reset and the click-listener setup sit inside the loop, so they run once
     * per element. An empty array adds nothing and touches neither the adapter nor the listener.
     */
    private void getGeneralQuestions(JSONArray jsonarray) {

        //traversing through all the object
        for(int i = 0; i < jsonarray.length(); i++) {
            try {
                //getting question object from json array
                JSONObject obj = jsonarray.getJSONObject(i);

                //readin question data
                String title = obj.getString("title");
                String name = obj.getString("name");
                String timedifference = obj.getString("timedifference");
                String numberofanswers = obj.getString("numberofanswers");
                String postid = obj.getString("postid");
                String selchildid = obj.getString("selchildid");
                String answeredby = obj.getString("answeredby");
                String answeredtime = obj.getString("answeredtime");

                //adding the question to the recyclerview items
                QuestionsConstructor generalquestions = new QuestionsConstructor(numberofanswers, name, timedifference, title, postid, answeredby, answeredtime, selchildid);
                questionitems.add(generalquestions);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Notify the adapter that new data has been added to the items List.
            generalQuestionsAdapter.notifyDataSetChanged();
            // Reset the endless scrollistener
            scrollListener.resetState();

            //onclick declarations
            generalQuestionsAdapter.setOnItemClickListener(new GeneralQuestionsAdapter.OnItemClickListener(){

                // Opens the answers screen with the clicked row's post id and finishes this list,
                // so it is removed from the back stack.
                @Override
                public void onItemClick(int position, String postid) {
                    Intent intent = new Intent(GeneralQuestionsActivity.this, AnswersActivity.class);
                    intent.putExtra("postid", postid);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onLongItemClick(View v, int position) {

                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle home button to go back to previous screen
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Asking requires a logged-in user, and this screen closes when the ask screen opens.
        if(v == ButtonAskGeneralQuestion){
            if (SharedPrefManager.getInstance(getApplicationContext()).isLoggedIn()) {
                startActivity(new Intent(this, AskGeneralQuestionActivity.class));
                finish();
            }
            else {
                // The dialog cannot be dismissed with back or an outside touch. The user must
                // choose Ok, which opens MainActivity and closes this screen, or Cancel, which
                // only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(GeneralQuestionsActivity.this);

                builder.setTitle("Login or Register")
                        .setMessage("Please Login or Register to ask a general question");

                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GeneralQuestionsActivity.this, MainActivity.class);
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
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        // Restarting with the same intent builds a new instance with an empty list and pagenumber
        // back at 1, so the first page and the banner are fetched again.
        if(v == ImageViewRefreshGeneral){
            startActivity(getIntent());
            finish();
        }

    }
}
