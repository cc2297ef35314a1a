/*
 * Lists the subcategories of one category. It reads category_id and category_name from the
 * starting intent, sets the toolbar title, shows or hides a banner ad, and then fetches the
 * subcategories over Retrofit. The adapter wraps the innercategories list before any data arrives;
 * getInnerCategories later fills that same list from the response and notifies the adapter, so
 * list and adapter must stay paired. A progress dialog covers the request and is dismissed in both
 * callbacks, and failures or unexpected replies end in a toast.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InnerParentCategoryActivity extends AppCompatActivity {
    private RecyclerView rvInnerParentCategories;
    private InnerParentCategoryAdapter innerParentCategoryAdapter;
    private ProgressDialog progressDialog;
    private JsonArray categories;
    private JSONArray inner_categories;
    private AdView mAdView;
    /**
     * Both come from the launching intent and are null if it lacked these extras.
     */
    private String category_id,category_name;
    /**
     * The adapter shares this list by reference; getInnerCategories is the only code that adds to
     * it.
     */
    private List<Object> innercategories = new ArrayList<Object>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_parent_category);

        Intent intent = getIntent();
        category_id = intent.getStringExtra("category_id");
        category_name = intent.getStringExtra("category_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarInnerParentCategory);
        toolbar.setTitle(category_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));


        //setting up the toolbar
        setSupportActionBar(toolbar);
        // The toolbar was just installed as the action bar, so getSupportActionBar() returns it
        // here; the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //ads loading
        if(SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage()==0){
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }else {

            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);

        }

        //displaying the categories in recyclerview
        innerParentCategoryAdapter = new InnerParentCategoryAdapter(this,innercategories);

        // The adapter is attached before the fetch starts, so the list shows empty until the
        // response is parsed.
        rvInnerParentCategories = (RecyclerView)findViewById(R.id.recyclerViewInnerParentCategories);
        rvInnerParentCategories.setAdapter(innerParentCategoryAdapter);
        // setHasFixedSize(true) tells RecyclerView that adapter changes do not change its own
        // size, so it can skip a full relayout.
        rvInnerParentCategories.setHasFixedSize(true);
        rvInnerParentCategories.setLayoutManager(new LinearLayoutManager(this));

        //fetch the inner categories from the API
        FetchInnerCategories(category_id);


    }
    public void FetchInnerCategories(String category_id){
        // With no connection, no request is made and no dialog is shown; that path is left to
        // NetworkState.ifNoInternetConnection.
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(InnerParentCategoryActivity.this);

        } else {

            //creating a progress dialog
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...Please Wait...");
            progressDialog.show();

            // The id is sent to the API's FetchInnerCategories call, and the reply is read as a
            // raw Gson JsonObject instead of a typed model.
            Call<JsonObject> call = RetrofitClient
                    .getInstance()
                    .getApi()
                    .FetchInnerCategories(category_id);

            // enqueue runs the request off the main thread, and Retrofit on Android delivers
            // onResponse and onFailure on the main thread, where they can touch the dialog, toasts
            // and adapter.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Dismissed before the body is inspected, so the dialog closes whatever comes
                    // back. onResponse also runs for HTTP error codes; there body() is null and
                    // the else branch shows its toast.
                    progressDialog.dismiss();
                    try{

                        JsonObject responseobject = response.body();
                        Log.e("response",String.valueOf(responseobject));
                        if(responseobject!=null && responseobject.get("innercategories") instanceof JsonArray){
                            // The response must contain "innercategories" holding an array; a
                            // reply without one, such as an error object, shows the toast below.
                            categories = responseobject.get("innercategories").getAsJsonArray();
                            Log.e("inner categories",String.valueOf(categories));
                            getInnerCategories(categories);
                        }else {
                            Toast.makeText(getApplicationContext(),"Request could not be completed. Try again later",Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (JsonSyntaxException e){

                        // The parser's own message is shown to the user as the toast text.
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network and conversion failures arrive here, and the dialog is closed just
                    // as in onResponse.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"An error occurred. Please try again later",Toast.LENGTH_LONG).show();

                }
            });

        }

    }
    /**
     * Converts each JSON element into a ParentCategoriesAdapterModel and appends it to
     * innercategories; a malformed element is logged and skipped without stopping the loop.
     */
    private void getInnerCategories(JsonArray categories) {
        for(int i=0;i<categories.size();i++){
            try {

                // Each element needs string "category_name" and "description" fields and a numeric
                // "id". An element with one of them missing or null is skipped.
                JsonObject jsonObject = categories.get(i).getAsJsonObject();

                String category_name = jsonObject.get("category_name").getAsString();
                String desc = jsonObject.get("description").getAsString();
                int category_id = jsonObject.get("id").getAsInt();

                // Constructor order is name, description, id, which the adapter reads back as
                // heading, description and category id.
                ParentCategoriesAdapterModel parentCategoriesAdapterModel = new ParentCategoriesAdapterModel(category_name,desc,category_id);
                innercategories.add(parentCategoriesAdapterModel);

            } catch (JsonSyntaxException | NullPointerException | UnsupportedOperationException e) {

                e.printStackTrace();
            }

            // Runs once per element, inside the loop and after skipped elements too; for an empty
            // array it never runs, and the list stays empty.
            innerParentCategoryAdapter.notifyDataSetChanged();

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow, android.R.id.home, is handled here, and it acts like the
        // back button; other items go to the superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
