/*
 * Startup screen that sends the user on after a chain of asynchronous steps. onCreate reads the
 * stored user id and subscribed package. Users with package 0 see an app-open ad first, and then
 * CheckUpdate runs. CheckUpdate starts an immediate Play update when one is allowed. When no
 * update is offered, or the query fails, CheckReferral reads any dynamic link, records referrer
 * data and calls getuserdata, which refreshes the local profile from the server and opens the next
 * screen. appUpdateManager is built in onCreate and shared by CheckUpdate, onActivityResult and
 * onResume.
 */
package com.melledor.www.melledor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    Handler handler;
    /**
     * Read in onCreate from SharedPrefManager and used only for logging; getuserdata reads the
     * stored id again on its own.
     */
    private String usernameid;
    /**
     * Copy of the stored package, taken once in onCreate; it decides whether the ad is shown and
     * is not refreshed after getuserdata stores a new value.
     */
    private int subscribed_package;
    private String adcomplete;

    /**
     * Created at the start of onCreate; CheckUpdate and onResume both dereference it, so neither
     * may run before onCreate has.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Links the update flow started in CheckUpdate and onResume to the branch in onActivityResult;
     * results with any other request code are ignored there.
     */
    private final int MY_REQUEST_CODE = 100;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        //Checking if there is an available update
        appUpdateManager = AppUpdateManagerFactory.create(this);

        usernameid = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
        Log.e("Usernameid", usernameid);

        subscribed_package = SharedPrefManager.getInstance(this).getSubscribedPackage();
        Log.e("subscribed package", String.valueOf(subscribed_package));

        // Package 0 goes through the ad first and any other value skips it; in both branches
        // CheckUpdate carries startup on.
        if (subscribed_package == 0) {

            ShowAd();

        } else {

            //Check if user has a pending update
            CheckUpdate();

        }

    }

    /**
     * The next step runs only from the ad listener, so startup waits until MyApplication reports
     * the ad is done. If the application is not a MyApplication, the ad is skipped and CheckUpdate
     * runs directly so the splash does not stall.
     */
    private void ShowAd() {

        Application application = getApplication();
        if (!(application instanceof MyApplication)) {
            Log.e("LOG_TAG", "Failed to cast application to MyApplication.");

            //Check if user has a pending update
            CheckUpdate();

            return;
        }
        ((MyApplication) application)
                .showAdIfAvailable(
                        this,
                        new MyApplication.OnShowAdCompleteListener() {
                            @Override
                            public void onShowAdComplete() {

                                //Check if user has a pending update
                                CheckUpdate();

                            }
                        });

    }

    /**
     * Registers the dynamic link listener and returns at once, then starts getuserdata without
     * waiting, so storing the referrer and requesting user data run side by side. The listener is
     * bound to this activity, so Play services drops it once the activity stops, for example after
     * getuserdata has finished it.
     */
    private void CheckReferral() {

        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {

                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;

                        // A null result means the app was opened without a dynamic link; deepLink
                        // stays null and the anonymous sign-in below is skipped.
                        if (pendingDynamicLinkData != null) {

                            deepLink = pendingDynamicLinkData.getLink();

                            String deeplink_string = deepLink.toString();

                            Uri query_deeplink = Uri.parse(deeplink_string);

                            // Expected format: "<username>:<id>"
                            String referrer_name_id = query_deeplink.getQueryParameter("username");

                            // For example, "user:42" gives username "user" and id 42. A link with
                            // no such parameter, no colon or a non-numeric id stores no referrer.
                            if (referrer_name_id != null && referrer_name_id.matches("[^:]*:\\d{1,9}(:.*)?")) {

                                // For "user:42:x" the name is "user" and the id is "42"; any
                                // trailing part is ignored.
                                String referrer_username = referrer_name_id.split(":")[0];

                                String referrer_id = referrer_name_id.split(":")[1];

                                // The pattern above guarantees the id has 1 to 9 digits, so
                                // parseInt cannot overflow: the largest, 999999999, is below
                                // 2147483647.
                                int referrer_id1 = Integer.parseInt(referrer_id);

                                SharedPrefManager.getInstance(SplashActivity.this.getApplicationContext()).storeReferrerInfo(referrer_id1, referrer_username);

                            }


                        }

                        //This is for if the user is new(doesn't have account)
                        if (FirebaseAuth.getInstance().getCurrentUser() == null) {

                            // getBooleanQueryParameter is false when invitedby is absent or equals
                            // "false" or "0", so a link with invitedby=0 creates no account; any
                            // other value is passed on as the referrer uid.
                            if (deepLink != null && deepLink.getBooleanQueryParameter("invitedby", false)) {
                                String referrerUid = deepLink.getQueryParameter("invitedby");

                                createAnonymousAccountWithReferrerInfo(referrerUid);

                            }

                        }

                        }

                });

        // Called outside the listener, so it does not wait for the referrer to be stored or for
        // anonymous sign-in to finish.
        getuserdata();

        }

        /**
         * Only IMMEDIATE updates are started here; once the flow starts, this method does not call
         * CheckReferral and the outcome arrives in onActivityResult with MY_REQUEST_CODE. The
         * no-update branch and the failure listener both lead to CheckReferral, so startup
         * continues.
         */
        private void CheckUpdate()
        {

            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // Both checks are needed: an available update that allows only the flexible type
                // falls to the else branch and startup goes on.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE  && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                {
                    try{
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        AppUpdateType.IMMEDIATE,this,MY_REQUEST_CODE );
                     }
                     catch(IntentSender.SendIntentException e)
                     {
                        e.printStackTrace();
                     }

                }
                else
                    {

                        //Not update was found, check referral
                        CheckReferral();

                    }
            }).addOnFailureListener(e -> {
                // Without store services there is no update to check, so the flow goes on.
                CheckReferral();
            });
        }

        /**
         * With no connection it returns before making any request, so no screen is opened.
         * Otherwise it posts the stored user id. A reply without error rewrites the local profile
         * and opens a screen chosen by group. An error reply shows the server message, logs out
         * and opens ProfileActivity.
         */
        public void getuserdata ()
        {
            //checking internet connection
            if (!NetworkState.checkConnection(SplashActivity.this)) {

                // Skips the no-connection handling when the activity is already closing.
                if (!isFinishing()) {

                    NetworkState.ifNoInternetConnection(SplashActivity.this);

                }
                return;
            }

            // Captured for the callback, which Retrofit delivers later on the Android main thread.
            final Context context = SplashActivity.this;

            RetrofitClient.getInstance().getApi().GetUserData(SharedPrefManager.getInstance(getApplicationContext()).getUserNameID())

                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


                            try {

                                JsonObject responseObj = response.body();

                                Log.e("response_splash", String.valueOf(responseObj));

                                // Retrofit returns a null body for a non-2xx status; then no
                                // branch runs and no screen is opened.
                                if (responseObj != null) {
                                    // If the reply has no error key, get returns null and the call
                                    // throws NullPointerException, which the catch below handles.
                                    if (!responseObj.get("error").getAsBoolean()) {

                                        // Keeps id, name, email, names and school id from local
                                        // storage and replaces the rest with server values. Every
                                        // listed key must be present and non-null. JsonObject.get
                                        // returns null for a missing key and a JSON null cannot be
                                        // read as a value; the catch below handles both.
                                        SharedPrefManager.getInstance(getApplicationContext()).userLogin(

                                                SharedPrefManager.getInstance(getApplicationContext()).getUserID(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getUserName(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getUserEmail(),
                                                responseObj.get("phone").getAsString(),
                                                responseObj.get("phone_confirmation").getAsInt(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getNames(),
                                                responseObj.get("elimu_points").getAsInt(),
                                                responseObj.get("subscribed_package").getAsInt(),
                                                SharedPrefManager.getInstance(getApplicationContext()).getSchoolID(),
                                                responseObj.get("subscription_date_and_time").getAsString(),
                                                responseObj.get("expiry_date_time").getAsString(),
                                                responseObj.get("unreadNotifications").getAsInt(),
                                                responseObj.get("items_limit").getAsInt(),
                                                responseObj.get("pages_limit").getAsInt(),
                                                responseObj.get("pdfs_limit").getAsInt(),
                                                responseObj.get("questions_limit").getAsInt(),
                                                responseObj.get("videos_limit").getAsInt(),
                                                responseObj.get("group").getAsInt(),
                                                responseObj.get("subscribed_package_id").getAsInt(),
                                                responseObj.get("package_name").getAsString(),
                                                responseObj.get("download_amount").getAsInt(),
                                                responseObj.get("full_pdf_amount").getAsInt()
                                        );


                                        // Read back from storage after userLogin saved the
                                        // server's group. Example: group 0 with a logged-in user
                                        // opens SelectLevelActivity, group 0 without one opens
                                        // LoginActivity, and group 3 opens ProfileActivity.
                                        int group = SharedPrefManager.getInstance(getApplicationContext()).getUserGroup();
                                        Log.e("group", String.valueOf(group));

                                        boolean checker = SharedPrefManager.getInstance(getApplicationContext()).isLoggedIn();

                                        if (group == 0) {


                                            if (!checker) {

                                                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                                startActivity(intent);
                                                // finish removes the splash so back does not return
                                                // to it; every branch that opens a screen does the
                                                // same.
                                                finish();

                                            } else {

                                                Intent intent = new Intent(SplashActivity.this, SelectLevelActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }

                                        } else {

                                            Intent intent = new Intent(SplashActivity.this, ProfileActivity.class);
                                            startActivity(intent);
                                            finish();

                                        }

                                    } else {

                                        // The message key must be present too, or the
                                        // NullPointerException goes to the catch below before
                                        // logout runs.
                                        Toast.makeText(getApplicationContext(), responseObj.get("message").getAsString(), Toast.LENGTH_LONG).show();
                                        // The local session is cleared before ProfileActivity
                                        // opens.
                                        SharedPrefManager.getInstance(context).logout();

                                        Intent intent = new Intent(context, ProfileActivity.class);
                                        context.startActivity(intent);

                                        finish();

                                    }
                                }
                            } catch (JsonSyntaxException | NullPointerException | UnsupportedOperationException e) {
                                // The throw happens while the userLogin arguments are evaluated,
                                // so a reply with a missing field leaves local storage unchanged;
                                // the splash stays with only this toast.
                                Toast.makeText(SplashActivity.this, "You seem to have lost internet connection, please connect to continue", Toast.LENGTH_LONG).show();
                                Log.e("tag", String.valueOf(e));
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // Network and conversion failures show a toast only, with no retry and
                            // no navigation.
                            Toast.makeText(getApplicationContext(), "An error occurred. Please try again later",
                                    Toast.LENGTH_LONG).show();

                        }


                    }
                    );
        }


        /**
         * Signs in anonymously and stores the referrer uid under users/<uid>/referred_by in
         * Realtime Database; only success is handled, so a failed sign-in writes nothing.
         */
        private void createAnonymousAccountWithReferrerInfo(String referrerUid) {
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            // Keep track of the referrer in the RTDB.
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            FirebaseDatabase.getInstance().getReference()
                                    .child("users")
                                    .child(user.getUid())
                                    .child("referred_by")
                                    .setValue(referrerUid);

                        }
                    });
        }


        public void getCredential (String email, String password){

            AuthCredential credential = EmailAuthProvider.getCredential(email, password);

        }

        /**
         * Requires a signed-in user: getCurrentUser returns null otherwise and the next line
         * throws NullPointerException. Success does nothing further.
         */
        public void linkCredential (AuthCredential credential){
            // Link the user with the credential
            FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential)
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                        }
                    });
        }

        /**
         * Makes the same link as linkCredential and, on success, writes
         * users/<uid>/last_signin_at. ServerValue.TIMESTAMP is replaced by the database server's
         * time in milliseconds, not the device clock.
         */
        public void rewardUser (AuthCredential credential){
            // Link the user with the credential
            FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential)
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            // Record the time of this sign-in

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("users")
                    .child(user.getUid())
                    .child("last_signin_at")
                    .setValue(ServerValue.TIMESTAMP);

                        }
                    });
        }

        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==MY_REQUEST_CODE){
            if (resultCode==RESULT_CANCELED){
                Toast.makeText(getApplicationContext(), "You cancelled the update. You'll need to update before you can use the app",Toast.LENGTH_LONG).show();
                finish();
            }
            else if (resultCode==RESULT_OK)
            {
                //Kwambia ni poa just in case
                Toast.makeText(getApplicationContext(), "Update success!", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Update Failed! ", Toast.LENGTH_LONG).show();

                CheckUpdate();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume. If an immediate update was started and is still in progress, for
        // example after the user left the update screen, the flow is restarted so the update
        // resumes before the app goes on.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability()==UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
            {
                try{
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo,AppUpdateType.IMMEDIATE,this,MY_REQUEST_CODE );
                }
                catch(IntentSender.SendIntentException e)
                {
                    e.printStackTrace();
                }

            }
        });
    }
}
