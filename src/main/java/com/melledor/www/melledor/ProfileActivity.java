/*
 * Builds the home screen: a navigation drawer whose items depend on login state and the stored
 * user group, a toolbar greeting, and a three-page ViewPager of tabs. onCreate reads its state
 * from SharedPrefManager, then may post referrer details once, force a phone-number edit or
 * verification dialog, and ask subscribers for a Play review. Drawer clicks go through
 * onNavigationItemSelected, which mostly starts other activities and sometimes finishes this one.
 * SectionsPagerAdapter creates PlaceholderFragment instances numbered 1 to 3, and each fragment
 * picks its layout from that number, loading banner ads only when no package is subscribed. The
 * third tab fills its list asynchronously from a Retrofit call, appending results to a list it
 * shares with its adapter.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own drawer listener (registered in onCreate), so drawer menu clicks arrive
 * in onNavigationItemSelected. Most fields are filled during onCreate; remaining_time, sub_message
 * and sub_package are written only when the change-level drawer item is picked.
 */
public class ProfileActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public ProfileActivity profileActivity ;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private DrawerLayout mdrawerLayout;
    private ActionBarDrawerToggle mToggle;
    private Toolbar mToolbar;
    private NavigationView navigationView;
    private ImageView notification_icon;
    private TextView tvNotificationCount;
    private  ExtendedFloatingActionButton FabAskQuestion;
    private  boolean isloggedin;
    private AdView adViewnotesinapp;
    private AdView adViewexamsinapp;
    private AdView adViewnotespdf;
    private MenuItem profile;
    String TAG = "profile";
    private TabLayout tabLayout;
    private Menu nav_Menu;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String tabIndex;
    private String remaining_time;
    private String sub_message;
    private String sub_package;
    /**
     * Read once in onCreate. It decides whether the ask-question button and drawer items appear,
     * and picks the drawer header label: 10 Lower Primary, 11 Upper Primary, 12 High School, 13
     * Teacher, 14 Junior Secondary, and any other value the default label.
     */
    private int user_Group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        navigationView = findViewById(R.id.navigation_view);
        // Snapshot of the login flag taken at creation; several later checks in onCreate call
        // isLoggedIn() again instead of using this field.
        isloggedin= SharedPrefManager.getInstance(this).isLoggedIn();
        notification_icon=findViewById(R.id.notification_icon);
        tvNotificationCount=findViewById(R.id.tvNotificationCount);
        FabAskQuestion=findViewById(R.id.FabAskQuestion);
        user_Group= SharedPrefManager.getInstance(getApplicationContext()).getUserGroup();
        nav_Menu = navigationView.getMenu();

        // Groups 0, 12, 13 and 14 get the floating ask-question button and the questions drawer
        // item. Groups 10 and 11 leave both at whatever the layout declares.
        if (user_Group==12||user_Group==13||user_Group==0||user_Group==14) {
            FabAskQuestion.setVisibility(View.VISIBLE);
            nav_Menu.findItem(R.id.menuQuestionsandAnswers).setVisible(true);
        }
        // Only group 12, labelled High School in the header switch below, gets the school drawer
        // item.
        if (user_Group==12){
            nav_Menu.findItem(R.id.menuMySchool).setVisible(true);
        }


        // This runs after the group checks, so hideItems switches the questions and school items
        // off again for logged-out users even if their group made them visible. The floating
        // button is not changed here, so it keeps the visibility set above.
        if(!isloggedin) {

            hideItems();
            notification_icon.setVisibility(View.GONE);
            tvNotificationCount.setVisibility(View.GONE);

        }else {
            // A logged-in user has no use for login or register, so both are hidden. Logged-out
            // users keep the layout's default visibility for them.
            nav_Menu.findItem(R.id.menuLogin).setVisible(false);
            nav_Menu.findItem(R.id.menuRegister).setVisible(false);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // These referrer values are read before the posting check. phone_number is also used later
        // in the verification dialog text.
        int referrerID=SharedPrefManager.getInstance(this).getReferrerID();
        String referrerUsername=SharedPrefManager.getInstance(this).getReferrerUsername();
        String phone_number=SharedPrefManager.getInstance(this).getUserPhone();


            if (isloggedin) {
                // A stored flag of 0 means referrer details have not been posted successfully. The
                // flag is set only in the Volley success callback, so a failed post is retried on
                // the next onCreate.
                if(SharedPrefManager.getInstance(getApplicationContext()).getReferrerInfoPosted()==0){
                    // A referrer is sent only when its id is non-zero and its username is
                    // non-null. Otherwise the call still goes out with id 0 and an empty username,
                    // so the posted flag gets set for users who had no referrer.
                    if (referrerID!=0&&referrerUsername!=null){

                        awardElimuPoints(referrerID,referrerUsername);
                    }
                    else{
                            awardElimuPoints(0,"");
                    }
                }

            }


        // A null stored phone skips both prompts. A non-null phone leads to exactly one of the two
        // branches below.
        if (SharedPrefManager.getInstance(getApplicationContext()).getUserPhone()!=null) {

            // An empty phone for a logged-in user gets a dialog that cannot be cancelled. Its only
            // button opens EditprofileActivity and finishes this screen, so pressing back later
            // does not return here.
            if (SharedPrefManager.getInstance(getApplicationContext()).getUserPhone().isEmpty() && SharedPrefManager.getInstance(this).isLoggedIn()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Phone Number Required").setMessage("It looks like you haven't submitted your phone number yet.\nPlease submit it to continue");
                builder.setCancelable(false);

                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                               startActivity(new Intent(getApplicationContext(), EditprofileActivity.class));
                               finish();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();


            }else if(SharedPrefManager.getInstance(getApplicationContext()).getPhoneConfirmation()==0){

                // This branch is reached when the phone is non-empty, or when the user is logged
                // out, and the stored confirmation flag is 0. It cannot be cancelled either:
                // Verify requests a code and Edit Number leaves for the profile editor.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Verify Your Phone Number ").setMessage("Your phone number "+phone_number+" has not been verified. \nPhone number not correct? Edit it below otherwise click verify");
                builder.setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This only starts a network request. The screen moves to
                        // PhoneVerificationActivity later, and only if the server reports no
                        // error.
                        sendConfirmationCode();
                    }
                })
                        .setNegativeButton("Edit Number", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                startActivity(new Intent(getApplicationContext(), EditprofileActivity.class));
                                finish();

                            }
                        }).setCancelable(false).show();
            }

        }



        // mToolbar becomes the action bar first, and then toolbar replaces it as the action bar
        // two lines down. The drawer toggle below is still bound to mToolbar.
        mToolbar=findViewById(R.id.nav_action);
        setSupportActionBar(mToolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Logged-out users see a fixed title. Logged-in users are greeted by the first
        // space-separated word of their stored name.
        if (!SharedPrefManager.getInstance(this).isLoggedIn()){

            toolbar.setTitle("LearnHub");
        }else {
            String name = SharedPrefManager.getInstance(this).getNames();
            // The stored name must contain a non-space character, because
            // StringTokenizer.nextToken throws NoSuchElementException when there are no tokens.
            // For a stored name "first second" the title becomes "Hi first".
            String firstName=new StringTokenizer(name," ").nextToken();
            toolbar.setTitle("Hi "+firstName);
        }

        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mdrawerLayout = findViewById(R.id.drawerLayout);
        // The toggle links the drawer to mToolbar's navigation button. The two string resources
        // are the accessibility descriptions for opening and closing the drawer.
        mToggle= new ActionBarDrawerToggle(ProfileActivity.this,mdrawerLayout,mToolbar,R.string.open,R.string.close);

        mdrawerLayout.addDrawerListener(mToggle);
        // syncState must run after the listener is added so the indicator matches the drawer's
        // current open or closed state.
        mToggle.syncState();

        // Opening notifications finishes this screen, so coming back to it later rebuilds it
        // through onCreate.
        notification_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ProfileActivity.this,NotificationsActivity.class);
                startActivity(intent);
                finish();

            }
        });

        // Create the adapter that returns a fragment for each tab.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager =  findViewById(R.id.container);
        // The adapter is attached before the tab listeners are wired, so both listeners work on a
        // pager that already has its three pages.
        mViewPager.setAdapter(mSectionsPagerAdapter);

          tabLayout= findViewById(R.id.tabs);

        // These two listeners sync the pager and tabs both ways. Swiping moves the tab indicator,
        // and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // The count is turned into a String first, because TextView.setText(int) would treat a
        // plain int as a string resource id.
        String unreadnotifications=String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getUnreadNotifications());
        Log.e("unreadnotifications",unreadnotifications);

        View headerView = navigationView.getHeaderView(0);
        TextView textView = (TextView) headerView.findViewById(R.id.name);



        // The header label is chosen from the same group value that controls menu visibility
        // above.
        switch (user_Group){

            case 10:
                textView.setText("Lower Primary");
                break;
            case 11:
                textView.setText("Upper Primary");
                break;
            case 14:
                textView.setText("Junior Secondary");
                break;
            case 12:
                textView.setText("High School");
                break;
            case 13:
                textView.setText("Teacher");
                break;
            default:
                textView.setText("LearnHub");
                break;
        }
        tvNotificationCount.setText(unreadnotifications);
        navigationView.setNavigationItemSelectedListener(this);
        // Only users whose stored subscribed package is non-zero are asked for a Play review, and
        // that happens on every creation of this screen.
        if(SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage()!=0) {
           askRatings();
        }

        // Tapping the button opens the question subject list and finishes this screen.
        FabAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            startActivity(new Intent(ProfileActivity.this, QuestionsSubjectListActivity.class));
            finish();
            }
        });


    }

    /**
     * Hides the eight account-only drawer items for logged-out users. Login and register are left
     * visible as the layout declares them.
     */
    private void hideItems() {
        nav_Menu.findItem(R.id.menuViewprofile).setVisible(false);
        nav_Menu.findItem(R.id.menuQuestionsandAnswers).setVisible(false);
        nav_Menu.findItem(R.id.menuCredits).setVisible(false);
        nav_Menu.findItem(R.id.menuLogout).setVisible(false);
        nav_Menu.findItem(R.id.menuMySchool).setVisible(false);
        nav_Menu.findItem(R.id.menuRefer).setVisible(false);
        nav_Menu.findItem(R.id.menuSubscription).setVisible(false);
        nav_Menu.findItem(R.id.menuChangeLevel).setVisible(false);
    }

    /**
     * Requests a phone confirmation code for the stored phone and username. When there is no
     * connection it shows the offline notice and sends nothing.
     */
    public void sendConfirmationCode() {
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
            return;
        }

        String phone_number = SharedPrefManager.getInstance(getApplicationContext()).getUserPhone();
        String username= SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();

        // Retrofit's enqueue runs the call off the main thread and delivers both callbacks on the
        // main thread on Android, so the Toasts and startActivity calls below are allowed.
        RetrofitClient.getInstance().getApi().SendCode(phone_number,username).enqueue(new Callback<JsonObject>(){

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                try {
                    // Retrofit returns a null body for non-2xx responses and empty bodies, and
                    // that case falls through to the generic message below.
                    JsonObject jsonObject=response.body();
                    Log.e("response",String.valueOf(jsonObject));
                    if (jsonObject!=null) {

                        // The server reply must contain a boolean "error" and a string "message".
                        // A missing field makes get() return null, and the dereference then
                        // throws.
                        boolean error = jsonObject.get("error").getAsBoolean();

                        // On success the server message is shown, then verification moves to
                        // PhoneVerificationActivity and this screen is finished.
                        if (!error) {
                            String msg=jsonObject.get("message").getAsString();
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getApplicationContext(), PhoneVerificationActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            // On a server-reported error the message is shown and the user stays
                            // here with no dialog, because the verify dialog has already been
                            // dismissed.
                            String msg=jsonObject.get("message").getAsString();
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }


                    }else{
                        String errorMessage="Request could not be completed. Try again later";
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // onFailure covers transport errors and body conversion failures. The user sees a
                // fixed message rather than the Throwable text.
                String errorMessage="An error occurred. Please try again later";
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Returns true without inflating anything, so the toolbar has no option items of its own. Taps
     * on the drawer toggle still arrive through onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * The drawer toggle handles its own home-button click first. Any other item falls through to
     * the framework default.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer item starts its target activity. The change-level and logout items first show a
     * dialog instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch(id){
            case R.id.menuViewprofile:
                startActivity(new Intent(this,ViewProfileActivity.class));
              break;
            case R.id.menuQuestionsandAnswers:
                 startActivity(new Intent(this,QuestionsSubjectListActivity.class));
                break;
            case R.id.menuCredits:
                startActivity(new Intent(this,ElimuPointsActivity.class));
                break;
            case R.id.menuChangeLevel:
                // A subscribed package of 0 means no active subscription, and that decides below
                // whether the level can be changed.
                int subscribedPackage =SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage();
                SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackageID();
                String expiryDateandTime =SharedPrefManager.getInstance(getApplicationContext()).getExpiryDateandTime();

                Date date = new Date();
                // The stored expiry must match this pattern and is parsed in the device's default
                // time zone. If parsing fails, the message fields are not updated.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // diff is the time left until expiry in milliseconds. It is negative if the
                    // expiry has already passed.
                    long diff=(simpleDateFormat.parse(expiryDateandTime)).getTime()-date.getTime();
                    // Each unit is the total count in that unit, modulo the next larger unit.
                    // Example: diff = 90,061,000 ms gives 1501 minutes % 60 = 1, 25 hours % 24 =
                    // 1, 1 day % 365 = 1, and 0 years, shown as "1 Day(s) 1 Hour(s) 1 Minute(s)".
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffHours = diff / (60 * 60 * 1000) % 24;
                    long diffDays = diff / (1000 * 60 * 60 * 24) % 365;
                    // The 1000L literal makes this product a long. A year here is a fixed 365
                    // days.
                    long diffYears = diff / (1000L * 60 * 60 * 24 * 365);
                    sub_package=SharedPrefManager.getInstance(getApplicationContext()).getPackageName();

                    // More than 10 whole 365-day years left, meaning at least 11, is treated as a
                    // lifetime subscription, and then no remaining time is shown.
                    if (diffYears>10){
                        sub_message="You cannot change levels because you have an active life subscription";
                    }else {
                        remaining_time = diffDays+" Day(s) "+diffHours+" Hour(s) "+diffMinutes+" Minute(s)";
                        sub_message = "Please wait for your current subscription to expire before you can change levels.\nYour are currently subscribed to the " +sub_package+ " which expires in " + remaining_time;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // With an active package the user only gets an informational dialog. Only users
                // without a package reach SelectLevelActivity.
                if(subscribedPackage!=0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Active Subscription Detected!").setMessage(sub_message);

                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }else {
                    Intent intent=new Intent(this,SelectLevelActivity.class);
                    startActivity(intent);
                }


                break;


            // The school, subscription, login and register items finish this screen after starting
            // their target, so back does not return here. The other items keep it on the back
            // stack.
            case R.id.menuMySchool:
                startActivity(new Intent(this,ViewSchoolActivity.class));
                finish();
                break;
            case R.id.menuRefer:
                startActivity(new Intent(this,InviteFriendsActivity.class));
                break;
            case R.id.menuSubscription:
                startActivity(new Intent(this,SubscriptionsActivity.class));
                finish();
                break;
            case R.id.menuLogin:
                startActivity(new Intent(this,LoginActivity.class));
                finish();
                break;
            case R.id.menuRegister:
                startActivity(new Intent(this,RegisterActivity.class));
                finish();
                break;
            case R.id.menuLogout:
                AlertDialog.Builder builder;

              final   Context context=this;
                // The Material alert theme is only available from API 21 (Lollipop), so older
                // devices fall back to the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle("Logout?")
                        .setMessage("Are you sure you want to logout?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                // After logout clears the stored session, this activity finishes
                                // and starts a fresh copy of itself. onCreate then rebuilds the
                                // drawer and toolbar in logged-out form.
                                SharedPrefManager.getInstance(context).logout();
                                finish();
                                Intent intent=new Intent(context,ProfileActivity.class);
                                context.startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .show();




        }

        // Returning false tells NavigationView not to show the clicked item as selected. The
        // drawer is not closed here.
        return false;
    }
    /**
     * Uses the Play In-App Review API in two steps: requestReviewFlow fetches a ReviewInfo, then
     * launchReviewFlow uses it to show the review card.
     */
    void askRatings(){
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // Only a successful request has a ReviewInfo to pass on. A failed request shows a
            // generic Toast.
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
               // The launch task completes whether or not the card was actually shown or a review
               // left, so its result is not checked.
               Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // Nothing to do once the review flow has finished.
                });
            } else {
                // The review flow could not be requested.
                Toast.makeText(this, "An error occurred", Toast.LENGTH_LONG).show();


            }

        });
    }




    /**
     * Posts the current user and referrer details as form fields with Volley. The response text is
     * ignored, and any successful response marks the details as posted.
     */
    private void awardElimuPoints(int refferer_id, String referrer_username) {


        String username_userid= SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.learnhub.example/index.php?option=com_donation&task=paymentfunctions.awardInvitesPointsNew",

                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Setting the posted flag and clearing the stored referrer stops onCreate
                        // from sending this again. The order is independent because both are local
                        // preference writes.
                        SharedPrefManager.getInstance(getApplicationContext()).setReferrerInfoPosted();
                        SharedPrefManager.getInstance(getApplicationContext()).clearReferrerInfo();

                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // A VolleyError with no message, such as some timeouts, falls back to a
                        // fixed text.
                        if (error != null && error.getMessage() != null) {
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "An error occurred. Try again later", Toast.LENGTH_LONG).show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                // Volley sends these as a form-encoded POST body. An id of 0 and an empty username
                // are sent when no referrer was stored.
                Map<String, String> params = new HashMap<>();
                params.put("username_userid", username_userid);
                params.put("referrer_id", String.valueOf(refferer_id));
                params.put("referrer_username", referrer_username);


                return params;
            }

        };

            // The request goes through the shared queue from RequestHandler. Its callbacks run on
            // the main thread, which the Toasts need.
            RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * One class serves all three pager pages. The "section_number" argument, from 1 to 3, picks
     * the layout and the content each instance builds.
     */
    public static class PlaceholderFragment extends Fragment {

        private JSONArray categoriesArray;
        private JsonArray categories_Array;
        /**
         * This list is shared with ParentCategoriesAdapter. Network results are appended to it in
         * place, so the adapter needs a notify call to see them.
         */
        private List<Object> categories = new ArrayList<>();
        private RecyclerView categoriesRecylerview;

        private int userGroup,subscribedPackage;
        private Button submitschool;
        private RelativeLayout relativeLayout;
        private TextView mTextView;
        private int schoolID;
        private String countyName;
        private boolean is_loggedin;
        private ProgressDialog progressDialog;
        private RecyclerView.LayoutManager layoutManager;
        private RecyclerView.Adapter mAdapter;
        private Context context;



        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * The section number goes into the arguments Bundle instead of a constructor, because the
         * framework re-creates fragments with the empty constructor and restores their arguments.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The stored user state is read again on every view creation, so tabs rebuilt after a
            // login or subscription change show the new state.
            userGroup= SharedPrefManager.getInstance(getActivity()).getUserGroup();
            subscribedPackage= SharedPrefManager.getInstance(getActivity()).getSubscribedPackage();
            schoolID= SharedPrefManager.getInstance(getActivity()).getSchoolID();
            countyName=SharedPrefManager.getInstance(getActivity()).getCountyName();
            is_loggedin= SharedPrefManager.getInstance(getActivity()).isLoggedIn();

            View rootView;
            // getArguments() must be non-null, so instances have to be made through newInstance.
            // Numbers outside 1 to 3 fall to the default branch, which returns no view.
            switch (getArguments().getInt(ARG_SECTION_NUMBER)){
                case 1:
                    rootView = inflater.inflate(R.layout.tab2_notesinapp, container, false);
                    AdView adViewpdfDownloads ;
                    // Ads are requested only when there is no subscribed package. Subscribers get
                    // the ad view hidden instead.
                    if (subscribedPackage==0) {

                        adViewpdfDownloads = rootView.findViewById(R.id.adViewnotesinapp);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adViewpdfDownloads.loadAd(adRequest);
                    }else {
                        adViewpdfDownloads = rootView.findViewById(R.id.adViewnotesinapp);
                        adViewpdfDownloads.setVisibility(View.GONE);
                    }
                    // The banner area has three outcomes: hidden for logged-out users, a subscribe
                    // prompt when there is no package, and a school prompt for group 12 with
                    // school id 0. In every other case it is hidden.
                    relativeLayout=rootView.findViewById(R.id.SubmitSchoolLayout);
                    if (!is_loggedin){
                        relativeLayout.setVisibility(View.GONE);

                    }else {
                        // The no-subscription check comes first, so an unsubscribed group-12 user
                        // without a school sees the subscribe prompt, not the school one.
                        if (subscribedPackage==0) {
                            mTextView = rootView.findViewById(R.id.click);
                            mTextView.setText("No active subscription");
                            submitschool = rootView.findViewById(R.id.submitschool);
                            submitschool.setText("Subscribe Now");

                            submitschool.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(getActivity(), SubscriptionsActivity.class));
                                    getActivity().finish();
                                }
                            });
                        }
                        else  if (userGroup==12&&schoolID==0) {
                            // This branch is reached only by subscribed group-12 users whose
                            // stored school id is 0. The button opens MySchoolActivity and
                            // finishes the host activity.
                            mTextView = rootView.findViewById(R.id.click);
                            mTextView.setText("No school submitted");
                            submitschool = rootView.findViewById(R.id.submitschool);
                            submitschool.setText("Submit Now");

                            submitschool.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(getActivity(), MySchoolActivity.class));
                                    getActivity().finish();
                                }
                            });

                        }
                else {
                            // Logged-in users with a package and nothing to submit see no banner.
                            relativeLayout.setVisibility(View.GONE);
                        }


                    }
                    // Titles and subtitles are paired by index, so the two arrays must keep the
                    // same order and hold at least four entries for the loop below.
                    String[] notestitles={

                            "Lower Primary Notes",
                            "Upper Primary Notes",
                            "Junior Secondary Notes",
                            "High School Notes"

                    };
                    String[] notessubtitles={

                            "CBC Notes and Learning Materials for Play Group to Grade 3",
                            "CBC Notes for Grade 4 to Grade 6",
                            "CBC Notes for Grade 7 to Grade 9",
                            "Notes for Form 1 to Form 4"

                    };
                    RecyclerView NoteRecyclerView=rootView.findViewById(R.id.recyclerViewnotesinApp);
                    NoteRecyclerView.setHasFixedSize(true);
                    NoteRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    List<NotesAdapterModel> note_cardlist = new ArrayList<>();
                    // The loop bound is fixed at indices 0 to 3, which builds exactly four cards.
                    for (int i=0;i<=3;i++) {
                        NotesAdapterModel note_card= new NotesAdapterModel(notestitles[i],notessubtitles[i]);
                        note_cardlist.add(note_card);
                    }
                    // The adapter receives the application context, not the activity.
                    NotesTabAdapter notesTabAdapter=new NotesTabAdapter(note_cardlist,getActivity().getApplicationContext());
                    NoteRecyclerView.setAdapter(notesTabAdapter);


                    break;
                case 2:
                    rootView = inflater.inflate(R.layout.tab3_examsinapp, container, false);
                    AdView adViewExamsinApp;

                    // This tab uses the same ad rule as the notes tab: load an ad for
                    // non-subscribers, hide it otherwise.
                    if (subscribedPackage==0) {
                        adViewExamsinApp = rootView.findViewById(R.id.adViewExamsinApp);
                        AdRequest examsinappadRequest = new AdRequest.Builder().build();
                        adViewExamsinApp.loadAd(examsinappadRequest);
                    }else {
                        adViewExamsinApp = rootView.findViewById(R.id.adViewExamsinApp);
                        adViewExamsinApp.setVisibility(View.GONE);
                    }
                    String[] pastpaperstitles={

                            "Lower Primary Past Papers ",
                            "Upper Primary Past Papers ",
                            "Junior Secondary Past Papers ",
                            "High School Past Papers"

                    };
                    String[] pastpaperssubtitles={

                            "CBC Revision Papers for Play Group to Grade 3",
                            "CBC Revision Papers for Grade 4 to Grade 6",
                            "CBC Revision Papers for Grade 7 to Grade 9",
                            "Revision Papers for Form 1 to Form 4"

                    };
                    RecyclerView pastPapersRecyclerView=rootView.findViewById(R.id.recyclerViewExamsinApp);
                    pastPapersRecyclerView.setHasFixedSize(true);
                    pastPapersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    List<NotesAdapterModel> pastpapers_cardlist = new ArrayList<>();
                    // This reuses NotesAdapterModel for the past-paper cards. The fixed bound
                    // again makes four cards from the paired arrays.
                    for (int i=0;i<=3;i++) {
                        NotesAdapterModel note_card= new NotesAdapterModel(pastpaperstitles[i],pastpaperssubtitles[i]);
                        pastpapers_cardlist.add(note_card);
                    }
                    PastPapersTabAdapter pastPapersTabAdapter=new PastPapersTabAdapter(pastpapers_cardlist,getActivity().getApplicationContext());
                    pastPapersRecyclerView.setAdapter(pastPapersTabAdapter);


                    break;
                case 3:
                    // The third page is the PDF-downloads layout. Its list is attached to the
                    // adapter while still empty, and the fetch below fills it later.
                    rootView = inflater.inflate(R.layout.tab1_downloadpdfs, container, false);
                    AdView adViewnotespdf ;
                    if (subscribedPackage==0) {
                        adViewnotespdf = rootView.findViewById(R.id.adViewpdfDownloads);
                        AdRequest notespdfadRequest = new AdRequest.Builder().build();
                        adViewnotespdf.loadAd(notespdfadRequest);
                    }else {
                        adViewnotespdf = rootView.findViewById(R.id.adViewpdfDownloads);
                        adViewnotespdf.setVisibility(View.GONE);

                    }

                    categoriesRecylerview=(RecyclerView)rootView.findViewById(R.id.recyclerView_Categories);

                    categoriesRecylerview.setHasFixedSize(true);

                    // getContext() is the host activity here because onCreateView runs only while
                    // the fragment is attached.
                    layoutManager = new LinearLayoutManager(getContext());

                      categoriesRecylerview.setLayoutManager(layoutManager);

                    mAdapter = new ParentCategoriesAdapter(categories, getContext());

                    categoriesRecylerview.setAdapter(mAdapter);
                    // The fetch runs every time this view is created. Each response clears the
                    // shared list first, so repeated fetches replace the list rather than add to
                    // it.
                    fetchTeacherCategories();


                    break;
                default:
                    return null;
            }


            return rootView;
        }

        /**
         * Loads the download categories from the server through Retrofit and passes the
         * "categories" array to getCategories. Failures only show a Toast.
         */
        public void fetchTeacherCategories() {
            // The context is captured once so the callbacks use the one taken when the request was
            // made.
            final Context context = getContext();
            if (!NetworkState.checkConnection(context)) {
                NetworkState.ifNoInternetConnection(context);
                return;
            }

            RetrofitClient.getInstance().getApi().FetchDownloadCategories().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The list is cleared before the body is checked, so a null body also leaves
                    // the list empty.
                    categories.clear();

                    try {
                        JsonObject jsonObject = response.body();
                        Log.e("response", String.valueOf(jsonObject));
                        if (jsonObject != null) {

                            // The response must hold a JSON array named "categories". Each element
                            // is parsed by getCategories.
                            categories_Array = jsonObject.getAsJsonArray("categories");
                            getCategories(categories_Array);

                        } else {
                            String errorMessage = "Request could not be completed. Try again later";
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    String errorMessage = "An error occurred. Please try again later";
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

                }
            });

        }

        /**
         * Turns each element into a ParentCategoriesAdapterModel and appends it to the shared
         * list. An element that throws JsonSyntaxException is logged and skipped.
         */
        public void getCategories( JsonArray categories_Array){
            for(JsonElement obj : categories_Array) {
                try {
                    JsonObject category = obj.getAsJsonObject();

                    String category_name=category.get("category_name").getAsString();
                    String category_description=category.get("description").getAsString();
                    // The id is read as a string and then parsed, so both a JSON number 7 and a
                    // string "7" give 7.
                    int category_id=Integer.parseInt(category.get("id").getAsString());
                    Log.e("id", String.valueOf(category_id));

                    ParentCategoriesAdapterModel categories_cardmodel=new ParentCategoriesAdapterModel(category_name,category_description,category_id);
                    categories.add(categories_cardmodel);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // The adapter is notified once per element, inside the loop, so it redraws after
                // every appended card.
                mAdapter.notifyDataSetChanged();
            }



        }

        /**
         * The attached context is stored in a field. fetchTeacherCategories calls getContext()
         * instead of reading this field.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
        }
    }

    /**
     * FragmentPagerAdapter keeps each created fragment in the FragmentManager, so getItem runs
     * only the first time a page is needed.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pager positions start at 0 and section numbers at 1. Position 0 is the notes tab, 1 the
         * past papers tab and 2 the downloads tab.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class above).
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * The count must stay 3 to match the section numbers that onCreateView handles. A fourth
         * page would get a null view from its default branch.
         */
        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }


}
