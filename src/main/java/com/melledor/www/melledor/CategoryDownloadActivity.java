/*
 * Shows one level of a download tree for the subject id passed in the launching Intent. onCreate
 * reads the id and hands it to fetchContent. It then sets up the toolbar, sends a logged-out user
 * to MainActivity, and loads a banner ad. fetchContent posts the user's id joined with the subject
 * id through the shared request queue. The reply fills the RecyclerView with either
 * sub-categories, which reopen this activity one level deeper, or leaf items, which open
 * ItemActivity. A progress dialog covers the wait and is dismissed in each success and failure
 * branch.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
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
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDownloadActivity extends AppCompatActivity {
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_download);
        //Setup data
        String sid = getIntent().getStringExtra("SUBJECT_ID");
        // fetchContent only queues the request, and its listener runs on a later main-thread turn
        // after onCreate returns. So the layout set above is already in place when the listener
        // looks up the RecyclerView.
        fetchContent(sid, this);
        //Setup the toolbar
        Toolbar toolbar =  findViewById(R.id.toolbar);
        // SUBJECT_NAME is set by DownloadsAdapter at the top level, and by CategoryDownloadAdapter
        // from the tapped category's title when going deeper.
        toolbar.setTitle(getIntent().getStringExtra("SUBJECT_NAME"));
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        // The up arrow enabled here is routed to onOptionsItemSelected below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Ensure that the user is logged in
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            // finish() only marks the activity to close, so the return below is needed to skip the
            // ad setup.
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad loads only for a logged-in user, since the early return above skips this for
        // anyone else.
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        int id = menuItem.getItemId();
        // Only the toolbar's up arrow (android.R.id.home) is handled, and it acts as Back. That
        // returns to the activity below in the stack, which is the previous tree level when this
        // screen was opened from CategoryDownloadAdapter.
        if (id != android.R.id.home){
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    /**
     * sid comes straight from the Intent and may be null; string concatenation then sends it as
     * the text null. The method returns at once, and results go into the RecyclerView from the
     * response listener.
     */
    private void fetchContent(final String sid, final Context context) {
     //check for internet connection then show a progress dialog while loading
     if(!NetworkState.checkConnection(context)) {
         // Without a connection nothing is queued and no dialog is shown, so the list stays empty
         // until the activity is opened again.
         NetworkState.ifNoInternetConnection(context);
     } else {
         final ProgressDialog pd = new ProgressDialog(context);
         pd.setMessage("Loading...");
         pd.show();
         // The single form value is the user id and subject id joined by a colon; for a user id of
         // 12 and sid 36 the server receives 12:36.
         final String user_id = SharedPrefManager.getInstance(context).getUserNameID() + ":" + sid;
         StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.learning-portal.example/downloads/index.php?option=com_downloads&task=androidappwebservices.fetchContent",
                 new Response.Listener<String>() {
                     @Override
                     public void onResponse(String response) {
                         //initializing views
                         RecyclerView recyclerViewCategories = (RecyclerView) findViewById(R.id.recyclerViewCategories);
                         // Rows never change the RecyclerView's own size, so it can skip a full
                         // relayout when the adapter's contents change.
                         recyclerViewCategories.setHasFixedSize(true);
                         final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                         recyclerViewCategories.setLayoutManager(layoutManager);

                         //this is the arrayList to hold data
                         List<CategoryAdapterModel> listItems = new ArrayList<>();
                         CategoryAdapterModel listItem;
                         try {
                             JSONObject jsonObject = new JSONObject(response);
                             // The reply must carry a boolean error flag; if it is missing or not
                             // boolean, getBoolean throws and the catch block reports a failed
                             // request.
                             if (!jsonObject.getBoolean("error")) {
                                 //getting the categories from the response
                                 JSONArray categoryArray = jsonObject.getJSONArray("categories");
                                 // A non-empty categories array means there are sub-categories to
                                 // show. An empty one means this is the last level, and the
                                 // entries come from items instead.
                                 if (categoryArray.length() > 0) {
                                     for (int x = 0; x < categoryArray.length(); x++){
                                         // Each element is read as a string and parsed again,
                                         // which works whether the array holds objects or JSON
                                         // text.
                                         JSONObject category = new JSONObject(categoryArray.getString(x));
                                         // title, description and an integer id are all required;
                                         // one missing field throws and the whole list is dropped,
                                         // not just that entry.
                                         listItem = new CategoryAdapterModel(category.getString("title"), category.getString("description"), category.getInt("id"));
                                         listItems.add(listItem);
                                     }
                                     //creating the adapter now
                                     CategoryDownloadAdapter adapter = new CategoryDownloadAdapter(listItems, context);
                                     //Setting this adapter to the recyclerview
                                     recyclerViewCategories.setAdapter(adapter);
                                 } else {
                                     JSONArray itemsArray = jsonObject.getJSONArray("items");
                                     // An empty items array gives an empty list, which the adapter
                                     // shows as no rows.
                                     for (int x = 0; x < itemsArray.length(); x++){
                                         JSONObject category = new JSONObject(itemsArray.getString(x));
                                         listItem = new CategoryAdapterModel(category.getString("title"), category.getString("description"), category.getInt("id"));
                                         listItems.add(listItem);
                                     }
                                     //creating the adapter now
                                     InnerCategoriesDownloadAdapter adapter = new InnerCategoriesDownloadAdapter(listItems, context);
                                     //Setting this adapter to the recyclerview
                                     recyclerViewCategories.setAdapter(adapter);
                                 }
                                 pd.dismiss();
                             } else {
                                 // When error is true, the server's message text is shown as it
                                 // is.
                                 Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                 pd.dismiss();
                             }
                         } catch (JSONException e) {
                             // A malformed reply leaves the list empty and says the request failed.
                             Log.d("STATE", e.getMessage());
                             pd.dismiss();
                             Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                         }
                 }
         },
                 new Response.ErrorListener() {
                     @Override
                     public void onErrorResponse(VolleyError error) {
                         pd.dismiss();
                         // Network failures, timeouts and HTTP error codes land here with Volley's
                         // message.
                         Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                     }
                 }) {
             @Override
             protected Map<String, String> getParams() throws AuthFailureError {
                 Map<String, String> params = new HashMap<>();
                 params.put("username_userid_subjectid", user_id);
                 return params;
             }
         };
         // The queue comes from the RequestHandler singleton, so this request shares one queue
         // with others made through that class.
         RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
     }
    }
}
