/*
 * Loads a list of content categories from the backend and shows them so the user can open one.
 * onCreate reads the launch extras and picks one of three routes. A non-empty "category" extra
 * maps a fixed title to an id for the chosen grade_level. Otherwise a non-empty school_level
 * passes CBC_CATEGORY_ID straight through. Otherwise SUBJECT_ID goes to fetchContent. Each fetch
 * method checks connectivity, shows a progress dialog, sends "<getUserNameID>:<id>:categories" to
 * its own Retrofit endpoint, and fills the recyclerViewCategories list with one
 * CategoryAdapterModel per returned JSON item.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen reused at several navigation depths; which extras the caller supplies decides the
 * endpoint queried and the adapter used for the rows.
 */
public class CategoryActivity extends AppCompatActivity {

    public TextView textViewSubject;
    /**
     * Values copied from the launch extras in onCreate; gradeid is filled only by the
     * category-title switches and keeps its default null when no case matches.
     */
    private String level, school_level, grade_level, cbc_category_id,
            gradeid, cbc_categoryTitle;
    /**
     * Public so they can be read from outside; subject_id and subject_name come from
     * getStringExtra and are null when the caller did not send them.
     */
    public String category, subject_id, subject_name;
    private Toolbar toolbar;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // The subscription value from SharedPrefManager controls ads: exactly 0 loads a banner,
        // any other value hides the ad view.
        int adsStatus = SharedPrefManager.getInstance(getApplicationContext())
                        .getSubscribedPackage();
        if (adsStatus == 0){
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }else {
            mAdView = findViewById(R.id.adView);
            // GONE rather than INVISIBLE, so the hidden banner also gives up its layout space.
            mAdView.setVisibility(View.GONE);
        }

        // getExtras() is dereferenced directly, so this activity expects to be started with an
        // extras bundle; keys must match the sender exactly, including the lowercase "grade_level"
        // and "category".
        level = getIntent().getExtras().getString("CBC_LEVEL");
        school_level = getIntent().getExtras().getString("SCHOOL_LEVEL");
        grade_level = getIntent().getExtras().getString("grade_level");

        cbc_category_id = getIntent().getExtras().getString("CBC_CATEGORY_ID");
        cbc_categoryTitle = getIntent().getExtras().getString("CATEGORY_TITLE");

        category = getIntent().getExtras().getString("category");
        // Unlike the reads above, getStringExtra tolerates a missing bundle and just yields null.
        subject_id = getIntent().getStringExtra("SUBJECT_ID");
        subject_name = getIntent().getStringExtra("SUBJECT_NAME");

        toolbar = findViewById(R.id.toolbar);

        // First route: a named category. It takes priority even when school_level is also set, and
        // it needs grade_level to be non-null because equals is called on it below.
        if (category != null && !category.isEmpty()) {
            toolbar.setTitle(category);//dynamically change the ActionBar title
            toolbar.setTitleTextColor(this.getResources().getColor(R.color.WHITE));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Each branch maps a display title to the numeric id its own endpoint expects. The
            // same number can recur across branches ("2" is Grade 5 Past Papers here, PP1 Past
            // Papers for lower, Grade 7 Notes for junior) because each branch sends it to a
            // different fetch method. Example: "CBC Grade 5 Past Papers" sets gradeid to "2", and
            // the request key becomes "<user>:2:categories".
            if (grade_level.equals("upper")) {
                switch (category) {
                    case "CBC Grade 4 Notes and Learning Materials":
                        gradeid = "58";
                        break;
                    case "CBC Grade 5 Notes and Learning Materials":
                        gradeid = "33";
                        break;
                    case "CBC Grade 6 Notes and Learning Materials":
                        gradeid = "69";
                        break;
                    case "Class 8 Notes":
                        gradeid = "17";
                        break;
                    case "Class 7 Notes":
                        gradeid = "24";
                        break;
                    case "CBC Grade 4 Past Papers":
                        gradeid = "57";
                        break;
                    case "CBC Grade 5 Past Papers":
                        gradeid = "2";
                        break;
                    case "CBC Grade 6 Past Papers":
                        gradeid = "68";
                        break;
                    case "Class 7 Past Papers":
                        gradeid = "8";
                        break;
                    case "Class 8 Past Papers":
                        gradeid = "11";
                        break;
                }
                // Titles not in the switch leave gradeid null, and string concatenation then puts
                // the text "null" into the request key.
                fetchUpriContent(gradeid, CategoryActivity.this);

            } else if (grade_level.equals("lower")) {
                switch (category) {
                    case "CBC PP1 Notes and Learning Materials":
                        gradeid = "3";
                        break;
                    case "CBC PP2 Notes and Learning Materials":
                        gradeid = "29";
                        break;
                    case "CBC Grade 1 Notes and Learning Materials":
                        gradeid = "30";
                        break;
                    case "CBC Grade 2 Notes and Learning Materials":
                        gradeid = "31";
                        break;
                    case "CBC Grade 3 Notes and Learning Materials":
                        gradeid = "32";
                        break;
                    case "CBC Play Group Notes and Learning Materials":
                        gradeid = "28";
                        break;
                    case "CBC PP1 Past Papers":
                        gradeid = "2";
                        break;
                    case "CBC PP2 Past Papers":
                        gradeid = "7";
                        break;
                    case "CBC Grade 1 Past Papers":
                        gradeid = "10";
                        break;
                    case "CBC Grade 2 Past Papers":
                        gradeid = "13";
                        break;
                    case "CBC Grade 3 Past Papers":
                        gradeid = "16";
                        break;
                    case "CBC Play Group Past Papers":
                        gradeid = "27";
                        break;
                    default:
                        break;
                }
                fetchLPriContent(gradeid, CategoryActivity.this);
            } else {
                switch (category) {
                    case "CBC Grade 7 Notes and Learning Materials":
                        gradeid = "2";
                        break;
                    case "CBC Grade 8 Notes and Learning Materials":
                        gradeid = "19";
                        break;
                    case "CBC Grade 9 Notes and Learning Materials":
                        gradeid = "22";
                        break;
                    case "CBC Grade 9 Past Papers":
                        gradeid = "23";
                        break;
                    case "CBC Grade 8 Past Papers":
                        gradeid = "20";
                        break;
                    case "CBC Grade 7 Past Papers":
                        gradeid = "3";
                        break;
                    default:
                        break;
                }
                fetchJuniorSecondaryContent(gradeid, CategoryActivity.this);
            }
        }else if ((school_level != null && !school_level.isEmpty())) {

            toolbar.setTitle(cbc_categoryTitle);//dynamically change the ActionBar title
            toolbar.setTitleTextColor(this.getResources().getColor(R.color.WHITE));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // "2" selects upper primary and "1" selects lower primary; every other value,
            // including unexpected ones, goes to the junior secondary endpoint.
            if (school_level.equals("2")) {
                fetchUpriContent(cbc_category_id, CategoryActivity.this);
            } else if(school_level.equals("1")) {
                fetchLPriContent(cbc_category_id, CategoryActivity.this);
            }else {
                fetchJuniorSecondaryContent(cbc_category_id, CategoryActivity.this);
            }

        } else {
            // Fallback route for subject navigation: the list is driven by SUBJECT_ID, and the
            // LEVEL extra later tells CategoryAdapter where a tapped row leads.
            toolbar.setTitle(subject_name);//dynamically change the ActionBar title
            toolbar.setTitleTextColor(this.getResources().getColor(R.color.WHITE));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            fetchContent(subject_id, CategoryActivity.this);
        }


    }
    /**
     * The toolbar up arrow is handled as a back press and reported as consumed with true; every
     * other item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Loads the subcategories of one subject and shows them with CategoryAdapter. If the subject
     * has none, it opens InnerCategoriesActivity for the subject itself.
     */
    private void fetchContent(final String subjectid, final Context context) {

        // With no connection, the NetworkState notice is shown and the method returns before any
        // dialog exists, so there is nothing to dismiss.
        if (!NetworkState.checkConnection(context)){
            NetworkState.ifNoInternetConnection(context);
            return;
        }

        // The dialog is dismissed inside the callback branches below, once the server answers or
        // the call fails.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.show();

        // The request key joins three parts with colons. Example: if getUserNameID gives "15" and
        // subjectid is "42", the key sent is "15:42:categories".
        String authorization = SharedPrefManager.getInstance(context).getUserNameID() + ":"+ subjectid +":categories"; //categories
        Call<JsonObject> call = RetrofitClient.getInstance()
                .getApi().ContentFetch(authorization);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers these
        // callbacks back on the main thread, so touching views inside them is allowed.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // The RecyclerView is set up in each response, so a repeat call replaces the
                // adapter rather than appending to the old list.
                RecyclerView recyclerViewCategories = (RecyclerView) findViewById(R.id.recyclerViewCategories);
                recyclerViewCategories.setHasFixedSize(true);
                recyclerViewCategories.setLayoutManager(new LinearLayoutManager(context));

                List<CategoryAdapterModel> listItems = new ArrayList<>();

               try {
                   // Retrofit gives a null body for non-2xx responses, which leads to the generic
                   // "could not be completed" toast below.
                   JsonObject resultObject = response.body();

                   Log.e("response", String.valueOf(resultObject));
                   if (resultObject != null) {

                       JsonElement messageElement = resultObject.get("error");
                       // The server signals failure with "error": true together with a "message"
                       // string; only false leads on to parsing "content".
                       boolean errorElement = messageElement.getAsBoolean();
                       if (errorElement == false) {

                           JsonArray jsonArray = resultObject.get("content").getAsJsonArray();
                          Log.e("JsonArray",String.valueOf(jsonArray));
                          // no subcategories: open the inner categories of this subject
                           if (jsonArray.toString().equals("[]")){
                               Intent intent = new Intent(context, InnerCategoriesActivity.class);
                               // NEW_TASK lets startActivity be called through a plain Context,
                               // such as the one passed in here.
                               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                               intent.putExtra("INNER_CATEGORY_ID", "" + subjectid);
                               // The title comes from this activity's own SUBJECT_NAME extra, so
                               // it matches the toolbar title set in onCreate.
                               intent.putExtra("INNER_CATEGORY_TITLE", getIntent()
                                                  .getStringExtra("SUBJECT_NAME"));
                               context.startActivity(intent);
                           }

                           //changing json array to java array
                           for (JsonElement item : jsonArray) {
                               JsonObject itemObj = item.getAsJsonObject();
                               CategoryAdapterModel itemData = new CategoryAdapterModel(
                                          itemObj.get("title").getAsString(),
                                         itemObj.get("description").getAsString(),
                                          itemObj.get("id").getAsInt()
                                );
                               listItems.add(itemData);
                           }

                           // The LEVEL extra controls where a tap goes in CategoryAdapter. "1"
                           // reopens this activity with LEVEL "2", "2" opens
                           // InnerCategoriesActivity, and "3" reopens this activity with LEVEL
                           // "1".
                           CategoryAdapter adapter = new CategoryAdapter(listItems, context,
                                   getIntent().getStringExtra("LEVEL"));
                           recyclerViewCategories.setAdapter(adapter);
                           dialog.dismiss();

                       } else {
                          // Shows the server's own message text when it reports error=true.
                          Toast.makeText(getApplicationContext(), resultObject
                                          .get("message")
                                          .getAsString(),Toast.LENGTH_LONG)
                                          .show();
                          dialog.dismiss();
                        }
                   }else{
                       // Reached when the body is null, for example on an HTTP error status.
                       Toast.makeText(getApplicationContext(),
                                      "Request could not be completed. Try again later",
                                       Toast.LENGTH_LONG)
                                      .show();
                       dialog.dismiss();
                   }

                } catch (JsonSyntaxException e) {
                   // A malformed body only prints the stack trace; no toast is shown on this path.
                   e.printStackTrace();
                }

            }
            // Network failures, and responses Retrofit cannot convert, arrive here instead of
            // onResponse; the dialog is closed first, then a generic message is shown.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),
                          "An error occurred. Please try again later",
                          Toast.LENGTH_LONG)
                         .show();
            }
        });

    }

    /**
     * Upper-primary version of the fetch. It gets content_id either from the title switch in
     * onCreate or from CBC_CATEGORY_ID when school_level is "2". It sends the same key format to
     * fetchUPriContent and shows the rows with cbcCategoryAdapter.
     */
    public void fetchUpriContent(final String content_id, final Context context) {

        if (!NetworkState.checkConnection(context)){
            NetworkState.ifNoInternetConnection(context);
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.show();

        // Example: for "CBC Grade 4 Notes and Learning Materials" the content_id is "58", so the
        // key is "<user>:58:categories".
        String authorization = SharedPrefManager.getInstance(context).getUserNameID() + ":"+ content_id +":categories"; //categories
        Call<JsonObject> call = RetrofitClient.getInstance()
                .getApi().fetchUPriContent(authorization);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {

                // Looked up in each response, so repeated calls swap the whole list.
                RecyclerView recyclerViewCategories = (RecyclerView)
                                                     findViewById(R.id.recyclerViewCategories);
                recyclerViewCategories.setHasFixedSize(true);
                recyclerViewCategories.setLayoutManager(new LinearLayoutManager(context));

                List<CategoryAdapterModel> listItems = new ArrayList<>();

                try {
                    JsonObject resultObject = response.body();
                    Log.e("response", String.valueOf(resultObject));
                    if (resultObject != null) {

                        JsonElement messageElement = resultObject.get("error");
                        boolean errorElement = messageElement.getAsBoolean();
                        // There is no empty-array redirect here: an empty "content" array simply
                        // produces an empty list.
                        if (errorElement == false) {

                            //changing json array to java array
                            for (JsonElement item : resultObject.get("content")
                                                                .getAsJsonArray()) {
                                JsonObject itemObj = item.getAsJsonObject();
                                CategoryAdapterModel itemData = new CategoryAdapterModel(
                                        itemObj.get("title").getAsString(),
                                        itemObj.get("description").getAsString(),
                                        itemObj.get("id").getAsInt()
                                );
                                listItems.add(itemData);
                            }

                            // The CBC adapter receives the CBC_LEVEL extra (the value also held in
                            // level) and grade_level, which it uses for its own tap handling.
                            cbcCategoryAdapter adapter = new cbcCategoryAdapter(listItems, context,
                                    getIntent().getStringExtra("CBC_LEVEL"), grade_level);
                            recyclerViewCategories.setAdapter(adapter);
                            dialog.dismiss();

                        } else {
                            // Displays the server's "message" when error is true.
                            Toast.makeText(getApplicationContext(), resultObject.get("message")
                                                                                .getAsString(),
                                            Toast.LENGTH_LONG)
                                             .show();
                            dialog.dismiss();
                        }
                    }else{
                        // A null body, for example from a non-2xx status, ends up here.
                        Toast.makeText(getApplicationContext(),
                                    "Request could not be completed. Try again later",
                                    Toast.LENGTH_LONG)
                                    .show();
                        dialog.dismiss();
                    }

                } catch (JsonSyntaxException e) {
                    // Parsing errors print the stack trace and show no toast.
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Called on network or conversion failure; the dialog is closed before the toast
                // so it does not stay on screen.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),
                        "An error occurred. Please try again later",
                        Toast.LENGTH_LONG)
                        .show();
            }
        });

    }

    /**
     * Lower-primary version of the fetch. It is reached from the "lower" title switch or when
     * school_level is "1", and it calls the fetchLPriContent endpoint with the same colon-joined
     * key.
     */
    public void fetchLPriContent(final String content_id, final Context context) {

        if (!NetworkState.checkConnection(context)){
            NetworkState.ifNoInternetConnection(context);
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.show();

        // Example: "CBC PP2 Past Papers" sets content_id to "7", so the key becomes
        // "<user>:7:categories".
        String authorization = SharedPrefManager.getInstance(context).getUserNameID() + ":"+ content_id +":categories"; //categories
        Call<JsonObject> call = RetrofitClient.getInstance()
                .getApi().fetchLPriContent(authorization);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Same list setup as the other fetches; any previous adapter is replaced.
                RecyclerView recyclerViewCategories = (RecyclerView) findViewById(R.id.recyclerViewCategories);
                recyclerViewCategories.setHasFixedSize(true);
                recyclerViewCategories.setLayoutManager(new LinearLayoutManager(context));

                List<CategoryAdapterModel> listItems = new ArrayList<>();

                try {
                    JsonObject resultObject = response.body();
                    Log.e("response", String.valueOf(resultObject));
                    if (resultObject != null) {

                        JsonElement messageElement = resultObject.get("error");
                        boolean errorElement = messageElement.getAsBoolean();
                        // Any value other than false in "error" shows the server message instead
                        // of the list.
                        if (errorElement == false) {

                            //changing json array to java array
                            for (JsonElement item : resultObject.get("content").getAsJsonArray()) {
                                JsonObject itemObj = item.getAsJsonObject();
                                CategoryAdapterModel itemData = new CategoryAdapterModel(
                                        itemObj.get("title").getAsString(),
                                        itemObj.get("description").getAsString(),
                                        itemObj.get("id").getAsInt()
                                );
                                listItems.add(itemData);
                            }

                            // Same adapter setup as fetchUpriContent, so taps on lower-primary
                            // rows follow the rules of cbcCategoryAdapter.
                            cbcCategoryAdapter adapter = new cbcCategoryAdapter(listItems, context,
                                    getIntent().getStringExtra("CBC_LEVEL"), grade_level);
                            recyclerViewCategories.setAdapter(adapter);
                            dialog.dismiss();

                        } else {
                            Toast.makeText(getApplicationContext(), resultObject.get("message").getAsString(),
                                    Toast.LENGTH_LONG)
                                    .show();
                            dialog.dismiss();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),
                                "Request could not be completed. Try again later",
                                Toast.LENGTH_LONG)
                                .show();
                        // Closes the dialog for the null-body case, matching the other branches.
                        dialog.dismiss();
                    }

                } catch (JsonSyntaxException e) {
                    // A malformed body only logs the stack trace.
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failure path: closes the dialog and shows the generic error toast.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),
                        "An error occurred. Please try again later",
                        Toast.LENGTH_LONG)
                        .show();
            }
        });

    }

    /**
     * Junior secondary version of the fetch. It handles every grade_level other than "upper" or
     * "lower", and every school_level other than "1" or "2". It calls fetchJuniorSecondaryContent
     * with the same key format.
     */
    public void fetchJuniorSecondaryContent(final String content_id, final Context context) {

        if (!NetworkState.checkConnection(context)){
            NetworkState.ifNoInternetConnection(context);
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.show();

        // Example: "CBC Grade 8 Past Papers" gives content_id "20", so the key is
        // "<user>:20:categories".
        String authorization = SharedPrefManager.getInstance(context).getUserNameID() + ":"+ content_id +":categories"; //categories
        Call<JsonObject> call = RetrofitClient.getInstance()
                .getApi().fetchJuniorSecondaryContent(authorization);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // The list is rebuilt on each response, as in the sibling methods.
                RecyclerView recyclerViewCategories = (RecyclerView) findViewById(R.id.recyclerViewCategories);
                recyclerViewCategories.setHasFixedSize(true);
                recyclerViewCategories.setLayoutManager(new LinearLayoutManager(context));

                List<CategoryAdapterModel> listItems = new ArrayList<>();

                try {
                    JsonObject resultObject = response.body();
                    Log.e("response", String.valueOf(resultObject));
                    if (resultObject != null) {

                        JsonElement messageElement = resultObject.get("error");
                        boolean errorElement = messageElement.getAsBoolean();
                        // Only an explicit false lets "content" be turned into rows.
                        if (errorElement == false) {

                            //changing json array to java array
                            for (JsonElement item : resultObject.get("content").getAsJsonArray()) {
                                JsonObject itemObj = item.getAsJsonObject();
                                CategoryAdapterModel itemData = new CategoryAdapterModel(
                                        itemObj.get("title").getAsString(),
                                        itemObj.get("description").getAsString(),
                                        itemObj.get("id").getAsInt()
                                );
                                listItems.add(itemData);
                            }

                            // Rows go to cbcCategoryAdapter along with CBC_LEVEL and grade_level,
                            // as in the other CBC fetches.
                            cbcCategoryAdapter adapter = new cbcCategoryAdapter(listItems, context,
                                    getIntent().getStringExtra("CBC_LEVEL"), grade_level);
                            recyclerViewCategories.setAdapter(adapter);
                            dialog.dismiss();

                        } else {
                            Toast.makeText(getApplicationContext(), resultObject.get("message").getAsString(),
                                    Toast.LENGTH_LONG)
                                    .show();
                            dialog.dismiss();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),
                                "Request could not be completed. Try again later",
                                Toast.LENGTH_LONG)
                                .show();
                        // Dismissed here so the dialog does not stay open when the body is null.
                        dialog.dismiss();
                    }

                } catch (JsonSyntaxException e) {
                    // JSON syntax problems print the stack trace and show no toast.
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Request failure closes the dialog, then reports the error.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),
                        "An error occurred. Please try again later",
                        Toast.LENGTH_LONG)
                        .show();
            }
        });


    }

}
