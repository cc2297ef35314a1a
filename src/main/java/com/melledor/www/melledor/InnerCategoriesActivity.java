/*
 * Shows the items of one category, fetched from one of four backends. onCreate reads the intent:
 * either the plain category id and title with an optional LEVEL, or, when a CBC id is present, the
 * CBC id and title with a level derived from grade_level. fetchItems picks the API call from level
 * and resets level to null for the main site. On success it builds one list per adapter type from
 * the "content" array, and level decides which adapter the RecyclerView gets. The up button goes
 * back normally, or to NotificationsActivity when the screen came from a notification.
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the items of one category. INNER_CATEGORY_ID/INNER_CATEGORY_TITLE name a category of the
 * site that LEVEL names (none: the main site); INNER_CBC_CATEGORY_ID/INNER_CBC_CATEGORY_TITLE name
 * a CBC category of the grade_level backend. A tap opens the item in ItemActivity, with the LEVEL
 * of that backend for CBC items.
 */
public class InnerCategoriesActivity extends AppCompatActivity {

    /**
     * level is set in onCreate and may be overwritten in fetchItems; the response callback reads
     * it afterwards to choose the adapter. notification is only checked for null.
     */
    private String category_id, category_title, level, notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_categories);

        notification = getIntent().getStringExtra("notification");
        // LEVEL names the site as ItemActivity does: "upperprimary", "lowerprimary" or
        // "juniorsecondary"; none (or another value) is the main site.
        level = getIntent().getStringExtra("LEVEL");
        category_id = getIntent().getStringExtra("INNER_CATEGORY_ID");
        category_title = getIntent().getStringExtra("INNER_CATEGORY_TITLE");

        // The CBC extras take precedence: when INNER_CBC_CATEGORY_ID is set, it replaces any id,
        // title and LEVEL passed as plain extras.
        if (getIntent().getStringExtra("INNER_CBC_CATEGORY_ID") != null) {
            category_id = getIntent().getStringExtra("INNER_CBC_CATEGORY_ID");
            category_title = getIntent().getStringExtra("INNER_CBC_CATEGORY_TITLE");
            // grade_level "upper", "lower" or other (junior), as CategoryActivity chose its backend
            String grade_level = getIntent().getStringExtra("grade_level");
            // For example, grade_level "upper" gives "upperprimary" and "lower" gives
            // "lowerprimary". Anything else, null included, gives "juniorsecondary", so a CBC
            // request never falls through to the main site.
            if ("upper".equals(grade_level)) {
                level = "upperprimary";
            } else if ("lower".equals(grade_level)) {
                level = "lowerprimary";
            } else {
                level = "juniorsecondary";
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(category_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The activity doubles as the Context for the connectivity check, the dialog, the layout
        // manager and the adapters.
        fetchItems(category_id, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Opened from a notification, the notifications list has closed itself: go back to it.
            if (notification != null) {
                startActivity(new Intent(this, NotificationsActivity.class));
                // finish keeps this screen from sitting beneath the newly started list.
                finish();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the items of the category with the value "username:userid:<id>:items" from the
     * backend that level names.
     */
    private void fetchItems(final String categoryid, final Context context) {

        // When offline, no dialog or request is made and the RecyclerView gets no adapter.
        if (!NetworkState.checkConnection(context)) {
            NetworkState.ifNoInternetConnection(context);
            return;
        }

        // A new dialog is made per call and captured by the callback, so each request dismisses
        // its own.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.show();

        // If getUserNameID returns "u:7" and categoryid is "42", the value sent is "u:7:42:items".
        String authorization = SharedPrefManager.getInstance(context).getUserNameID() + ":" + categoryid + ":items";
        ApiInterface api = RetrofitClient.getInstance().getApi();
        Call<JsonObject> call;
        // Only the three exact CBC names reach a CBC endpoint; the comparisons are null-safe
        // because the literal is the receiver.
        if ("upperprimary".equals(level)) {
            call = api.fetchUPriContent(authorization);
        } else if ("lowerprimary".equals(level)) {
            call = api.fetchLPriContent(authorization);
        } else if ("juniorsecondary".equals(level)) {
            call = api.fetchJuniorSecondaryContent(authorization);
        } else {
            // no LEVEL, or one that names no CBC site (a notification's), is the main site
            level = null;
            call = api.ContentFetch(authorization);
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed first, so every outcome below leaves no dialog behind.
                dialog.dismiss();

                // The list view is looked up and given a layout manager here, once per response,
                // rather than in onCreate.
                RecyclerView recyclerViewInnerCategories = findViewById(R.id.recyclerViewInnerCategories);
                recyclerViewInnerCategories.setLayoutManager(new LinearLayoutManager(context));

                try {
                    JsonObject resultObject = response.body();
                    Log.e("response", String.valueOf(resultObject));
                    if (resultObject == null) {
                        Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                    } else if (resultObject.get("error").getAsBoolean()) {
                        Toast.makeText(getApplicationContext(), resultObject.get("message").getAsString(), Toast.LENGTH_LONG).show();
                    } else {
                        // Both lists are filled from the same items, but only one is handed to an
                        // adapter; the CBC model also carries level.
                        List<CategoryAdapterModel> listItems = new ArrayList<>();
                        List<cbcCategoryAdapterModel> cbcListItems = new ArrayList<>();
                        // An empty "content" array leaves both lists empty, so the adapter shows
                        // nothing and no separate message appears.
                        for (JsonElement item : resultObject.get("content").getAsJsonArray()) {
                            JsonObject itemObj = item.getAsJsonObject();
                            String title = itemObj.get("title").getAsString();
                            String description = itemObj.get("description").getAsString();
                            // Each item must supply title, description and an integer id.
                            int id = itemObj.get("id").getAsInt();
                            listItems.add(new CategoryAdapterModel(title, description, id));
                            cbcListItems.add(new cbcCategoryAdapterModel(title, description, id, level));
                        }
                        // level is null at this point only when the main-site branch was taken in
                        // fetchItems.
                        if (level == null) {
                            recyclerViewInnerCategories.setAdapter(new InnerCategoriesAdapter(listItems, context));
                        } else {
                            recyclerViewInnerCategories.setAdapter(new InnerCbcCategoriesAdapter(cbcListItems, context));
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure the screen stays empty apart from the toast, and nothing retries.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }
}
