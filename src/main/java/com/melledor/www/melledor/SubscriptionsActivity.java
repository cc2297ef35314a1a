/*
 * Shows the user's current subscription and lets them browse packages in a two-page swipeable
 * view. On open it sends logged-out users to MainActivity, otherwise shows a progress dialog and
 * fetches the user's data. A successful reply is written into SharedPrefManager, and updatepackage
 * then renders the package name and the time left until expiry from those stored values. The pager
 * and tab strip are linked both ways, and an "index" extra chooses the first page. Both the back
 * key and the toolbar up arrow leave for NotificationsActivity when a "notification" extra was
 * given and for ProfileActivity otherwise.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionsActivity extends AppCompatActivity {

    private CardView cardViewHowtoSubcribe;
    private CardView cardViewAddPoints;

    private TextView remainingTime,textViewMore;
    private TextView currentPackage;
    private ViewPager ViewPager;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;

    private PackagesPagerAdapter packagesPagerAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private SubscriptionsAdapter subscriptionsAdapter;
    private ArrayList<Object> packageitems = new ArrayList<>();
    private JSONArray packages;
    private ProgressDialog progressDialog;
    /**
     * Shown in onCreate and dismissed on each exit path of getuserdata: offline, response and
     * failure.
     */
    private ProgressDialog progress_dialog;
    /**
     * Only whether this extra is present matters; it picks NotificationsActivity over
     * ProfileActivity when leaving.
     */
    private String notification;
    String dialogMessage;
    String dialogTitle;
    /**
     * Raw "index" extra, parsed in onCreate as the starting page; SubscriptionProcessingActivity
     * passes "1".
     */
    private String tabindex;
    CountDownTimer mCountDownTimer;

    int selectedPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);

        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            // The return keeps the rest of setup, including the data request, from running for a
            // logged-out user.
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        // Dismissed by getuserdata when offline, otherwise inside its callbacks.
        progress_dialog = new ProgressDialog(SubscriptionsActivity.this);
        progress_dialog.setMessage("Loading...");
        progress_dialog.show();
        // Called before the text views are looked up; this works because the Retrofit callbacks
        // are posted to the main thread and cannot run until onCreate has returned, by which time
        // currentPackage and remainingTime are set.
        getuserdata();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarsubscriptions);
        toolbar.setTitle("Subscriptions");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        remainingTime = (TextView) findViewById(R.id.remainingTime);
        currentPackage = (TextView) findViewById(R.id.currentpackage);
        textViewMore = (TextView) findViewById(R.id.tViewMore);

        Intent intent = getIntent();
        notification = intent.getStringExtra("notification");
        tabindex = intent.getStringExtra("index");

        ViewPager = findViewById(R.id.ViewPagerSubscription);
        tabLayout = findViewById(R.id.tabpackages);

        packagesPagerAdapter = new PackagesPagerAdapter(getSupportFragmentManager());
        ViewPager.setAdapter(packagesPagerAdapter);

        // Add page change listener for synchronization
        ViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Add tab selection listener for synchronization
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewPager.setCurrentItem(tab.getPosition());

                // The "more" link jumps to page 1, so it is hidden while that page is already
                // showing.
                if (tab.getPosition() == 1) {
                    textViewMore.setVisibility(View.GONE);
                } else {
                    textViewMore.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // A missing or empty extra leaves the pager on page 0; any other value must be a decimal
        // integer or Integer.parseInt throws.
        if (tabindex != null && !tabindex.isEmpty()) {
            ViewPager.setCurrentItem(Integer.parseInt(tabindex));
        }
        textViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Two fixed pages: position 0 is the packages list and position 1 the subscription info.
     */
    public class PackagesPagerAdapter extends FragmentPagerAdapter {
        public PackagesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new tabPackages();

                case 1:
                    return new tabSubscriptionInfo();

                default:
                    // The pager only asks for positions below getCount, so this branch is not
                    // reached through it.
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem; raising it without adding a case would hand the
            // pager null.
            return 2;
        }
    }

    public void getuserdata() {

        // Offline, the dialog is dismissed here and updatepackage does not run, so the labels keep
        // their layout text.
        if (!NetworkState.checkConnection(SubscriptionsActivity.this)) {
            progress_dialog.dismiss();
            NetworkState.ifNoInternetConnection(SubscriptionsActivity.this);
            return;
        }

        String user_name = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
        Call<JsonObject>
                call = RetrofitClient
                .getInstance()
                .getApi()
                .GetUserData(user_name);
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed before parsing so the dialog closes even when the body is null or the
                // server reports an error.
                progress_dialog.dismiss();
                try {
                    JsonObject responseString = response.body();
                    Log.e("response_subs", String.valueOf(responseString));
                    if (responseString != null) {
                        // The reply must contain every key read below; userLogin replaces the
                        // stored profile, taking points, package, dates, limits and package
                        // details from the server and re-reading the rest from the store.
                        if (!responseString.get("error").getAsBoolean()) {
                            SharedPrefManager.getInstance(getApplicationContext())
                                    .userLogin(SharedPrefManager.getInstance(getApplicationContext()).getUserID(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getUserName(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getUserEmail(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getUserPhone(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getPhoneConfirmation(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getNames(),
                                            responseString.get("elimu_points").getAsInt(),
                                            responseString.get("subscribed_package").getAsInt(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getSchoolID(),
                                            responseString.get("subscription_date_and_time").getAsString(),
                                            responseString.get("expiry_date_time").getAsString(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getUnreadNotifications(),
                                            responseString.get("items_limit").getAsInt(),
                                            responseString.get("pages_limit").getAsInt(),
                                            responseString.get("pdfs_limit").getAsInt(),
                                            responseString.get("questions_limit").getAsInt(),
                                            responseString.get("videos_limit").getAsInt(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getUserGroup(),
                                            responseString.get("subscribed_package_id").getAsInt(),
                                            responseString.get("package_name").getAsString(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount(),
                                            SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount()
                                    );
                            // updatepackage reads from the store, so it has to run after userLogin
                            // has saved the new values.
                            updatepackage();
                        } else {
                            // On a server error the stored profile and the labels are left
                            // unchanged.
                            Toast.makeText(SubscriptionsActivity.this, responseString.get("message").getAsString(), Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JsonSyntaxException e) {
                    Log.e("tag", String.valueOf(e));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progress_dialog.dismiss();
                Toast
                        .makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG)
                        .show();
            }
        });
    }
    public void updatepackage() {
        // A subscribed package of 0 means no subscription, so no expiry is computed.
        if (SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage() == 0) {
            currentPackage.setText(SharedPrefManager.getInstance(getApplicationContext()).getPackageName());
            remainingTime.setText("Please select a package to subscribe");

        } else {
            String sub_date = SharedPrefManager.getInstance(getApplicationContext()).getExpiryDateandTime();
            Date c = new Date();
            // The stored expiry must match this pattern exactly; it is read in the device's
            // default time zone, and a ParseException leaves both labels unchanged.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date exp_date = df.parse(sub_date);
                long difference = exp_date.getTime() - c.getTime();
                // Each part is the whole count of milliseconds divided down, then reduced by the
                // next larger unit: an expiry 2 days 3 hours 30 minutes ahead is 185,400,000 ms,
                // giving 3090 % 60 = 30 minutes, 51 % 24 = 3 hours and 2 % 365 = 2 days.
                long minutes = (difference / (1000 * 60)) % 60;
                long hours = (difference / (1000 * 60 * 60)) % 24;
                // Whole years are dropped from the day count, so an expiry 400 days ahead shows 35
                // Day(s); a past expiry gives negative parts because Java division and % keep the
                // sign.
                long days = (difference / (1000 * 60 * 60 * 24)) % 365;
                // The 1000L makes the product long; in int arithmetic 1000*60*60*24*365 =
                // 31,536,000,000 would overflow, while the smaller products above still fit in an
                // int.
                long differenceYears = (difference / (1000L * 60 * 60 * 24 * 365));
                Log.e("Difference in years", String.valueOf(differenceYears));

                String day_diff = String.valueOf(days);
                String hour_diff = String.valueOf(hours);
                String min_diff = String.valueOf(minutes);

                String cp = SharedPrefManager.getInstance(getApplicationContext()).getPackageName();
                // The font tag colours only the label; the numbers follow as plain text.
                String st = "<font color=\"#ffffff\"><bold>Expires in: </bold></font> " + day_diff + " Day(s) " + hour_diff + " Hour(s) " + min_diff + " Minute(s)";
                // An expiry more than ten years away counts as a lifetime subscription
                if (differenceYears > 10) {
                    currentPackage.setText(cp);
                    remainingTime.setText("You are subscribed forever");
                } else {
                    // FROM_HTML_MODE_LEGACY needs API 24 (N); older devices use the
                    // single-argument fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The package name is parsed as HTML too, so any markup stored in it is
                        // rendered.
                        Spanned formattedCP = Html.fromHtml(cp, Html.FROM_HTML_MODE_LEGACY);
                        Spanned formattedST = Html.fromHtml(st, Html.FROM_HTML_MODE_LEGACY);
                        currentPackage.setText(formattedCP);
                        remainingTime.setText(formattedST);
                    } else {
                        Spanned formattedCP = Html.fromHtml(cp);
                        Spanned formattedST = Html.fromHtml(st);
                        currentPackage.setText(formattedCP);
                        remainingTime.setText(formattedST);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int _id = item.getItemId();
        // The toolbar up arrow, enabled in onCreate; its target screen follows the same rule as
        // the back key.
        if (_id == android.R.id.home) {
            onBackPressed();
            if (notification != null){
                Intent intent = new Intent(this, NotificationsActivity.class);
                startActivity(intent);
                finish();
            }
            else {
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Each first back press is consumed and replaced by explicit navigation, so the default
        // back behaviour does not run for it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Return to the screen this one was opened from
            if (notification != null){
                Intent intent = new Intent(this, NotificationsActivity.class);
                startActivity(intent);
                finish();
            }
            else {
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /* Difference between two dates in the given unit */
    public long getDateDiff(Date d1, Date d2, TimeUnit timeUnit) {
        long diffInMilliseconds = d2.getTime() - d1.getTime();
        // convert truncates toward zero, so 5,400,000 ms (90 minutes) in HOURS gives 1; the result
        // is negative when d2 is before d1.
        return timeUnit.convert(diffInMilliseconds, TimeUnit.MILLISECONDS);
    }
}
