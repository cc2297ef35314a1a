/*
 * Shows one learning item fetched from a backend in WebViews, limits how much free users can read,
 * shows ads to them, and lets users download the item as a PDF or DOCX. onCreate reads the
 * subscription, read-count and timer state from SharedPrefManager, then picks one of four fetch
 * methods from the "item_id" or LEVEL extras. When the free read count is over the stored limit,
 * it locks scrolling and starts a countdown to when the daily counters reset. Downloads go from
 * checkDownloadPermission or checkDownloadPermissionDoc to performDownload, which runs the login,
 * subscription and quota dialogs, then to downloadPDFFile, which enqueues the request and keeps
 * its id. The onDownloadComplete receiver matches that id and offers to open the file. onStop
 * saves the countdown state and onCreate reloads it, so a lock survives leaving the screen.
 */
package com.melledor.www.melledor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemActivity extends AppCompatActivity {
    public TextView textViewItemContent;
    private static final String TAG = "BroadcastService";
    /**
     * Set only when an interstitial finishes loading, and shown at once. Reset to null when
     * loading fails.
     */
    private InterstitialAd mInterstitialAd;
    private YouTubePlayerView youTubeView;
    private Button buttonWatchVideo;
    private String youtubeLinkID;
    private WebView webview;
    private static final int RECOVERY_REQUEST = 1;
    /**
     * Built by downloadPDFFile from level, downloadType, file_id and the stored user name ID, then
     * handed to DownloadManager.
     */
    private String url;
    /**
     * Id returned by DownloadManager.enqueue for the most recent download. It stays null until the
     * first enqueue, and the receiver ignores every completion broadcast whose id differs from it.
     */
    private Long downloadID;
    /**
     * Created in onCreate on the paths that fetch content. Shown by downloadPDFFile while a
     * download runs and dismissed by onDownloadComplete.
     */
    private ProgressDialog progressDialog;
    /**
     * Wall-clock time in milliseconds when the daily-limit countdown ends. Loaded from preferences
     * in onCreate, set by StartTimer and saved again in onStop.
     */
    private Long mEndtime;
    public TextView textViewlimitReached;
    /**
     * Remaining lock time, and time elapsed since the stored limit-reached moment, both in
     * milliseconds. The first is what onStop persists.
     */
    private long millisecondsTillReactivate, millisecondssinceblocked;
    /**
     * A SubscribedPackage of 0 marks a user without a subscription everywhere in this class.
     * numberofreadpages is a snapshot of the stored count taken in onCreate, and itemlimits is the
     * stored free quota it is compared with.
     */
    private int SubscribedPackage, numberofreadpages, itemlimits;
    private CountDownTimer mCountDownTimer;
    /**
     * True once StartTimer has started a countdown, false after it finishes. It is persisted so
     * the next onCreate knows whether to resume from mEndtime or to recompute from the stored
     * limit time.
     */
    private boolean mTimerRunning;
    private CardView cardViewLimits;
    private Button buttonIwantAccess;
    private Button buttonNoThanks;
    /**
     * Value of the LEVEL extra. It selects both the fetch endpoint and the download URL, and null
     * or empty means the general catalogue.
     */
    private String level;
    /**
     * DownloadManager query result. It is opened and closed inside onDownloadComplete.
     */
    private Cursor cursor;
    /**
     * MIME type passed to openFile. It is chosen from downloadType when a download succeeds.
     */
    private String mediaType;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * file_id comes from ITEM_ID, or from the "item_id" notification extra when that one is
     * present, and goes into download URLs and payment extras. file_title is filled by the fetch
     * callbacks and names the toolbar, the download and the payment screen.
     */
    private String file_id, file_title, file_name, notification_item_id;
    private Button buttonDownloadPage;
    private Button btnDownloadPageAsDoc;
    /**
     * Either "pdf" or "doc". It is set before any permission request, so
     * onRequestPermissionsResult, downloadPDFFile and the receiver all see the type of the button
     * last pressed.
     */
    private String downloadType;

    /**
     * Steps run in order: preferences and views are read first, because the fetch methods and the
     * limit block below use itemlimits, webview, the buttons and the timer fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE stops screenshots and screen recording of this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The layout must be set before the findViewById calls below. The download receiver
        // registered next stays registered until onDestroy.
        setContentView(R.layout.activity_item);

        //register receiver
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The analytics instance is used by every fetch callback to report the item title as the
        // current screen.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // These values are read once. The fetch methods may raise the stored read count, but
        // numberofreadpages is not updated, so the limit check below compares the count from
        // before this visit.
        SubscribedPackage = SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage();
        numberofreadpages = SharedPrefManager.getInstance(getApplicationContext()).getNumberofReadPages();
        Log.e("Number of Pages", String.valueOf(numberofreadpages));
        itemlimits = SharedPrefManager.getInstance(getApplicationContext()).getItemsLimit();
        cardViewLimits = (CardView) findViewById(R.id.cvlimit);
        buttonNoThanks = (Button) findViewById(R.id.btn_no_thanks);
        webview = (WebView) findViewById(R.id.webviewItemContent);
        textViewlimitReached = (TextView) findViewById(R.id.tvlimitReached);
        // Lower-case "item_id" is a different extra from the "ITEM_ID" read later, and a non-empty
        // value sends onCreate down the notification path.
        notification_item_id = getIntent().getStringExtra("item_id");
        final WebView youtubeWebView = (WebView) findViewById(R.id.easy_elimu_videos);
        buttonWatchVideo = (Button) findViewById(R.id.buttonWatchVideo);
        // Tag 1 means the video is hidden and the next click shows it; tag 0 means the reverse.
        // The tag flips together with the button label.
        buttonWatchVideo.setTag(1);
        buttonWatchVideo.setText("Watch Video");
        buttonWatchVideo.setOnClickListener(new View.OnClickListener() {

            // Per-listener flag that starts false and is flipped on every subscriber click, so the
            // first click shows the video WebView.
            boolean visible;

            @Override
            public void onClick(View v) {

                // Only subscribers (package not 0) can toggle the video. Everyone else gets a
                // non-cancelable dialog that points to subscriptions.
                if (SubscribedPackage != 0) {
                    visible = !visible;

                    youtubeWebView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    final int status = (Integer) v.getTag();

                    if (status == 1) {
                        // When the video is being shown, chkStatus warns first if mobile data is
                        // connected. The video WebView is made visible regardless of the answer.
                        chkStatus();
                        buttonWatchVideo.setText("Hide Video");
                        v.setTag(0);
                    } else {
                        buttonWatchVideo.setText("Watch Video");
                        v.setTag(1);
                    }
                } else {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ItemActivity.this);
                    builder.setTitle(R.string.Feature_locked)
                            .setMessage(R.string.premium_package);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.package_unlock, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opening subscriptions also finishes this screen, so going back from
                            // there does not return to this item.
                            Intent intent = new Intent(ItemActivity.this, SubscriptionsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.premium_package_no_thanks, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }
        });
        // May be overwritten just below when the activity was opened from a notification.
        file_id = getIntent().getStringExtra("ITEM_ID");
        buttonNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile without finishing, so back returns to this locked item.
                Intent intent = new Intent(ItemActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        buttonIwantAccess = (Button) findViewById(R.id.btn_want_access);
        buttonIwantAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ItemActivity.this, SubscriptionsActivity.class);
                startActivity(intent);
            }
        });

        // The persisted countdown state must be loaded before the limit block decides whether to
        // resume the timer or compute a new one.
        mTimerRunning = SharedPrefManager.getInstance(getApplicationContext()).getTimerRunning();
        millisecondsTillReactivate = SharedPrefManager.getInstance(getApplicationContext()).getMillisLeft();
        mEndtime = SharedPrefManager.getInstance(getApplicationContext()).getEndtime();

        //initialise admob
        if (SubscribedPackage == 0) {
            // Ads are only set up for users without a subscription. The initialization callback is
            // empty, and the interstitial load below is issued without waiting for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();

            // Loading is asynchronous. The callback shows the ad as soon as it arrives, over
            // whatever content has loaded by then.
            InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            mInterstitialAd.show(ItemActivity.this);
                            Log.e("TAG", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.i("TAG", loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    });
        }
        // A non-empty notification item id wins: fetchContent is always used and LEVEL is ignored.
        // Neither the guest gate nor the daily-limit block runs on this path.
        if (notification_item_id != null && !notification_item_id.isEmpty()) {
            file_id = notification_item_id;
            progressDialog = new ProgressDialog(ItemActivity.this);
            fetchContent(SubscribedPackage, numberofreadpages, notification_item_id, this);
        } else {
            // Guests are blocked once the snapshot count is over 5. For example, a count of 6
            // while logged out shows this dialog and no fetch starts; OK opens MainActivity and
            // finishes this screen.
            if (!SharedPrefManager.getInstance(ItemActivity.this).isLoggedIn() && numberofreadpages > 5) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ItemActivity.this);
                builder.setTitle("Login or Register")
                        .setMessage("Please Login or Register to view more content");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ItemActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                //get item ID then pass it to fetchcontent
                final String item_id = getIntent().getStringExtra("ITEM_ID");
                level = getIntent().getStringExtra("LEVEL");
                Log.e("Limits", String.valueOf(itemlimits));

                //download progress
                progressDialog = new ProgressDialog(ItemActivity.this);

                // Dispatch: "upperprimary" and "lowerprimary" go to their own endpoints, any other
                // non-empty level goes to junior secondary, and null or empty uses the general
                // fetchContent.
                if (level != null && !level.isEmpty()) {

                    if (level.equals("upperprimary")) {
                        fetchUpriContent(SubscribedPackage, numberofreadpages, item_id, ItemActivity.this);
                    } else if (level.equals("lowerprimary")) {
                        //fetch material from lower-primary
                        fetchLpriContent(SubscribedPackage, numberofreadpages, item_id, ItemActivity.this);
                    } else {
                        //fetch from junior-secondary
                        fetchJuniorSecondaryContent(SubscribedPackage, numberofreadpages, item_id, ItemActivity.this);
                    }
                } else {
                    fetchContent(SubscribedPackage, numberofreadpages, item_id, ItemActivity.this);
                }

                // The content request has already been sent, so the item still loads; this block
                // only stops scrolling and shows the limit card. Item "1298" is exempt here, just
                // as it is from the counter increment in every fetch method.
                if (numberofreadpages > itemlimits && !item_id.equals("1298")) {
                    webview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // Returning true consumes only ACTION_MOVE events, so drags cannot
                            // scroll the WebView while taps and other events still pass through.
                            return (event.getAction() == MotionEvent.ACTION_MOVE);
                        }
                    });
                    // Used only for the log line below.
                    Date todaydate = new Date();
                    Log.e("Today date", String.valueOf(todaydate));
                    cardViewLimits.setVisibility(View.VISIBLE);
                    textViewlimitReached.setText(R.string.daily_limit_reached_message);
                    buttonIwantAccess.setText(R.string.daily_limit_hell_yeah);
                    buttonNoThanks.setText(R.string.daily_limit_no_thanks);

                    // Remaining lock time is found in one of two ways. With no countdown running,
                    // it is computed from the stored limit-reached time; with one running, it
                    // comes from the persisted end time.
                    if (!mTimerRunning) {
                        String timelimitreached = SharedPrefManager.getInstance(ItemActivity.this.getApplicationContext()).getTimeLimitReached();
                        // The stored text is parsed with this pattern in the device's default time
                        // zone. If parsing fails, date stays null.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;

                        try {
                            date = dateFormat.parse(timelimitreached);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // 86,400,000 ms is 24 hours. For example, a limit reached 6 hours ago
                        // gives 21,600,000 ms elapsed and 64,800,000 ms left, shown as 18:00:00.
                        // If more than 24 hours have passed, the result is not positive, and
                        // CountDownTimer then calls onFinish straight from start().
                        millisecondssinceblocked = getDateDiff(date, new Date(), TimeUnit.MILLISECONDS);
                        millisecondsTillReactivate = 86400000 - millisecondssinceblocked;
                        StartTimer(millisecondsTillReactivate);
                    } else {
                        // For example, an end time 3,000,000 ms from now resumes the countdown at
                        // 50:00.
                        millisecondsTillReactivate = mEndtime - System.currentTimeMillis();
                        if (millisecondsTillReactivate < 0) {
                            // The lock expired while the screen was away. Counters are reset, then
                            // the activity finishes and relaunches with the same intent, so
                            // onCreate re-reads preferences without the block.
                            SharedPrefManager.getInstance(getApplicationContext()).resetDailyReadLimits();
                            mTimerRunning = false;
                            finish();
                            startActivity(getIntent());
                        } else {
                            StartTimer(millisecondsTillReactivate);
                        }
                    }
                }
            }
        }
    }

    /**
     * Warns when the mobile network is connected or connecting. The dialog's Continue button only
     * closes it, and the caller has already made the video visible.
     */
    private void chkStatus() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A null NetworkInfo, meaning the device has no such network, counts as not on mobile
        // data.
        boolean isMobile = mobileNetwork != null && mobileNetwork.isConnectedOrConnecting();
        if (isMobile) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ItemActivity.this);
            builder.setTitle("Warning!").setMessage("You are currently using mobile data! \n You might incur great data charges if you play video. Please connect to a Wi-Fi");
            builder.setCancelable(false);
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            activeNetwork.isConnectedOrConnecting();
        }
    }

    /**
     * Returns date2 minus date1 in the given unit, negative when date2 is earlier.
     * TimeUnit.convert truncates, so 90,000 ms converted to MINUTES gives 1.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillis = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * The view intent is built before the dialog and only started if the user picks Open.
     * FLAG_GRANT_READ_URI_PERMISSION lets the viewing app read the content URI that
     * DownloadManager returns.
     */
    public void openFile(final Context context, Uri path, String type) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ItemActivity.this);
        builder.setTitle("Download Complete")
                .setMessage("Your download has been completed successfully.");
        builder.setCancelable(false);
        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // If no installed app handles the MIME type, startActivity throws
                    // ActivityNotFoundException and the user sees a toast instead of a crash.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Unable to find application to perform this action", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Receives every download-complete broadcast while the activity exists, on the main thread, so
     * it updates views directly.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("downloadid", String.valueOf(id));
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadID != null && downloadID.longValue() == id) {
                // The stored download counter is advanced on every matching broadcast, before the
                // status is read below, and for DOCX as well as PDF.
                SharedPrefManager.getInstance(getApplicationContext()).pdfDownloadsCounter(SharedPrefManager.getInstance(getApplicationContext()).getNumberofPDFDownloads());
                progressDialog.dismiss();
                // downloadType still holds the type of the button last pressed, which picks the
                // button whose label changes.
                if (downloadType.equals("pdf")) {
                    buttonDownloadPage.setText("Download Complete.");
                } else {
                    btnDownloadPageAsDoc.setText("Download Complete.");
                }

                DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                // Filtering by a single id yields at most one row.
                cursor = manager.query(query);

                if (cursor != null) {
                    int columnIndex;
                    // no row when the download was cancelled
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }
                    columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Only a successful status offers to open the file, and a failed one shows a
                    // toast. Any other status just closes the cursor.
                    if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                        if (downloadType.equals("pdf")) {
                            mediaType = "application/pdf";
                        } else {
                            // MIME type for DOCX files.
                            mediaType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                        }
                        Log.e("mediatype", mediaType);

                        // The URI comes from DownloadManager rather than from the destination
                        // path, so it can be passed to another app with the read grant set in
                        // openFile.
                        openFile(context, manager.getUriForDownloadedFile(id), mediaType);
                    } else if (DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)) {
                        Toast.makeText(context, "error_downloading_asset", Toast.LENGTH_SHORT).show();
                    }
                    cursor.close();
                }
            }
        }
    };

    /**
     * Pairs with registerReceiver in onCreate. Without it, the receiver would outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //unregister your receiver
        unregisterReceiver(onDownloadComplete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only one permission is ever requested (code 1), so the first grant result decides whether
     * the pending download goes ahead with the stored downloadType.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            performDownload(downloadType);
        } else {
            Toast.makeText(getApplicationContext(), "Permission is required to download the document.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records "doc" before anything else, so the URL, title suffix, MIME type and button label all
     * follow DOCX. Below API 23 the storage permission is granted at install time, so
     * performDownload runs directly.
     */
    public void checkDownloadPermissionDoc(View v) {
        downloadType = "doc";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                performDownload(downloadType);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            performDownload(downloadType);
        }
    }

    /**
     * Same flow as checkDownloadPermissionDoc, but records "pdf".
     */
    public void checkDownloadPermission(View v) {
        downloadType = "pdf";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                performDownload(downloadType);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            performDownload(downloadType);
        }
    }

    /**
     * Decision order: a guest gets the login dialog; package 0 gets the locked dialog with
     * subscribe and pay options; package ID 11 gets a pay-only dialog; a user over the download
     * quota gets a quota dialog with a pay option; everyone else confirms and goes to
     * downloadPDFFile.
     */
    public void performDownload(final String downloadType) {

        if (!SharedPrefManager.getInstance(ItemActivity.this).isLoggedIn()) {

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ItemActivity.this);
            builder.setTitle("Login or Register")
                    .setMessage("Please Login or Register to download this document");
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ItemActivity.this, MainActivity.class);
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
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            if (SubscribedPackage != 0) {

                // These three values are read fresh on each call, so a counter changed by the
                // receiver applies to the next attempt.
                int SubscribedPackageID = SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackageID();

                int numberof_pdfdownloads = SharedPrefManager.getInstance(getApplicationContext()).getNumberofPDFDownloads();

                int numberof_pdfdownloads_limit = SharedPrefManager.getInstance(getApplicationContext()).getPDFDownloadsLimit();

                // Package ID 11 always gets the pay-to-download dialog, whatever its download
                // count.
                if (SubscribedPackageID == 11) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ItemActivity.this);
                    builder.setTitle("Insufficient Privileges!")
                            .setMessage("You need to be subscribed to advanced package or higher to download");
                    builder.setCancelable(false);

                    builder.setNeutralButton(R.string.download_limit_no_thanks, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.setNegativeButton("Download for " + SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount() + "/-", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The paid route hands the item id, title, level, amount and type to
                            // STKDownloadPDFActivity and finishes this screen. The amount is sent
                            // as a String.
                            Intent intent = new Intent(ItemActivity.this, STKDownloadPDFActivity.class);
                            String amount = String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount());

                            intent.putExtra("itemid", file_id);
                            intent.putExtra("filetitle", file_title);
                            intent.putExtra("activity", "item");
                            intent.putExtra("level", level);
                            intent.putExtra("amount", amount);
                            intent.putExtra("type", downloadType);
                            startActivity(intent);
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    // The check is strictly greater than. With a limit of 10, a user with 10
                    // recorded downloads still gets the confirm dialog, and one with 11 is
                    // stopped.
                    if (numberof_pdfdownloads > numberof_pdfdownloads_limit) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ItemActivity.this);
                        builder.setTitle(R.string.download_limit_reached)
                                .setMessage(R.string.download_limit_reached_message);
                        builder.setCancelable(false);

                        builder.setNeutralButton(R.string.download_limit_no_thanks, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.setNegativeButton("Download for " + SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount() + "/-", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ItemActivity.this, STKDownloadPDFActivity.class);
                                String amount = String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount());

                                intent.putExtra("itemid", file_id);
                                intent.putExtra("filetitle", file_title);
                                intent.putExtra("activity", "item");
                                intent.putExtra("level", level);
                                intent.putExtra("amount", amount);
                                intent.putExtra("type", downloadType);

                                startActivity(intent);
                                finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ItemActivity.this);
                        builder.setTitle("Download?")
                                .setMessage("Do you want to download this document? ");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This activity is passed as the context for the connection check
                                // and its no-internet handler.
                                downloadPDFFile(ItemActivity.this, downloadType);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            } else {
                // Users without a subscription get three choices: dismiss (neutral), subscribe
                // (positive) or pay for this one download (negative).
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ItemActivity.this);
                builder.setTitle(R.string.Feature_locked)
                        .setMessage(R.string.premium_package);
                builder.setCancelable(false);

                builder.setNeutralButton(R.string.premium_package_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton(R.string.package_unlock, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ItemActivity.this, SubscriptionsActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

                builder.setNegativeButton("Download for " + SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount() + "/-", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ItemActivity.this, STKDownloadPDFActivity.class);
                        String amount = String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount());

                        intent.putExtra("itemid", file_id);
                        intent.putExtra("filetitle", file_title);
                        intent.putExtra("activity", "item");
                        intent.putExtra("level", level);
                        intent.putExtra("amount", amount);
                        intent.putExtra("type", downloadType);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * The button label is captured before the first tick, so each tick appends the time to the
     * original text instead of to the previous tick's text. mEndtime is set here so that onStop
     * can persist it.
     */
    private void StartTimer(Long timeinmiliseconds) {
        final CharSequence charSequence = buttonNoThanks.getText().toString();
        mEndtime = System.currentTimeMillis() + timeinmiliseconds;
        // One tick per second until the given time runs out.
        mCountDownTimer = new CountDownTimer(timeinmiliseconds, 1000) {

            @Override
            public void onTick(long l) {
                // Format depends on the time left. 3,725,000 ms shows "(1:02:05)", 90,000 ms shows
                // "(1:30)", and under a minute only seconds are shown.
                if (l > 3600000) {
                    buttonNoThanks.setText(String.format(Locale.getDefault(), "%s (%d:%02d:%02d)", charSequence,
                            TimeUnit.MILLISECONDS.toHours(l),
                            TimeUnit.MILLISECONDS.toMinutes(l) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(l) % 60));
                } else if (l > 60000) {
                    buttonNoThanks.setText(String.format(Locale.getDefault(), "%s (%d:%02d)", charSequence,
                            TimeUnit.MILLISECONDS.toMinutes(l),
                            TimeUnit.MILLISECONDS.toSeconds(l) % 60));
                } else {
                    // Adding 1 rounds the truncated seconds up. 4,500 ms left shows 5, and the
                    // final second shows 1 instead of 0.
                    buttonNoThanks.setText(String.format(Locale.getDefault(), "%s (%d)", charSequence,
                            TimeUnit.MILLISECONDS.toSeconds(l) + 1));
                }
            }

            @Override
            public void onFinish() {

                // When the countdown finishes, the daily counters are reset and the activity
                // relaunches, as it does when an expired lock is found in onCreate.
                SharedPrefManager.getInstance(ItemActivity.this.getApplicationContext()).resetDailyReadLimits();
                mTimerRunning = false;
                finish();
                startActivity(getIntent());
            }
        }.start();

        // Persisted by onStop, so the next onCreate resumes from mEndtime instead of recomputing.
        mTimerRunning = true;
    }


    /**
     * Synchronized on the activity. The button fields are looked up here because
     * onDownloadComplete relabels them and needs them set before any completion broadcast.
     */
    private synchronized void downloadPDFFile(final Context context, String downloadType) {

        if (!NetworkState.checkConnection(context)) {
            NetworkState.ifNoInternetConnection(context);
        } else {
            buttonDownloadPage = (Button) findViewById(R.id.buttonDownloadPage);
            btnDownloadPageAsDoc = (Button) findViewById(R.id.btnDownloadDoc);
            // URL = type × level. PDF and DOCX use different task names, the level selects the
            // site path with the same mapping as onCreate's dispatch, and file_id plus the stored
            // user name ID are appended as query parameters.
            if (downloadType.equals("pdf")) {
                buttonDownloadPage.setText("Downloading...");
                if (level != null && !level.isEmpty()) {
                    if(level.equals("upperprimary")){
                        url = "https://www.study-portal.example/upri/index.php?option=com_upperprimary&task=downloadpdf.generateCategoryPDF&k2_item_id=" + file_id + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                    } else if(level.equals("lowerprimary")){
                        url = "https://www.study-portal.example/lpri/index.php?option=com_lowerprimary&task=downloadpdf.generateAppPDF&k2_item_id=" + file_id + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                    } else{
                        url = "https://www.study-portal.example/jss/index.php?option=com_juniorsecondary&task=downloadpdf.generateAppPDF&k2_item_id=" + file_id + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                    }
                } else {
                    url = "https://www.study-portal.example/index.php?option=com_donation&task=downloadpdf.generateAppPDF&k2_item_id=" + file_id + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                }
            } else {
                btnDownloadPageAsDoc.setText("Downloading...");
                if (level != null && !level.isEmpty()) {
                    if(level.equals("upperprimary")){
                        url = "https://www.study-portal.example/upri/index.php?option=com_upperprimary&task=downloadpdf.generateAppDownloadDOCX&k2_item_id=" + file_id + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                    } else if(level.equals("lowerprimary")){
                        url = "https://www.study-portal.example/lpri/index.php?option=com_lowerprimary&task=downloadpdf.generateAppDownloadDOCX&k2_item_id=" + file_id + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                    } else{
                        url = "https://www.study-portal.example/jss/index.php?option=com_juniorsecondary&task=downloadpdf.generateAppDownloadDOCX&k2_item_id=" + file_id + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                    }
                } else {
                    url = "https://www.study-portal.example/index.php?option=com_donation&task=downloadpdf.generateAppDownloadDOCX&k2_item_id=" + file_id + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                }
            }

            DownloadManager downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // Only spaces are percent-encoded before parsing; other characters pass through
            // unchanged.
            Uri uri = Uri.parse(url.replaceAll(" ", "%20"));
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The system notification stays visible while the download runs.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            if (downloadType.equals("pdf")) {
                request.setTitle(file_title + ".pdf");
                // Files go to the public Downloads directory under the item title. toFileName
                // stops slashes in a title from creating subdirectories.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFileName(file_title + ".pdf"));
            } else {
                request.setTitle(file_title + ".docx");
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFileName(file_title + ".docx"));
            }
            // enqueue returns at once with the id that the receiver later matches.
            downloadID = downloadmanager.enqueue(request);

            // The dialog stays up until the matching completion broadcast dismisses it.
            progressDialog.setMessage("Downloading... check notification tray for progress.");
            progressDialog.show();
        }
    }

    /**
     * Replaces only forward and back slashes, for example "Maths 1/2.pdf" becomes "Maths 1_2.pdf".
     * Other characters are kept.
     */
    private static String toFileName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * All four fetch methods share this flow: check the connection; count the read for free users;
     * show a loading dialog; send "userNameID:itemId:item"; and on success fill the toolbar and
     * content WebView from each element of "content". A true "error" flag or a failed call shows a
     * toast instead.
     */
    private void fetchUpriContent(int subscriptionPackage, int readpagescounted, final String item_id, Context context) {
        if (!NetworkState.checkConnection(context)) {
            NetworkState.ifNoInternetConnection(context);
        } else {
            if (subscriptionPackage == 0 && !item_id.equals("1298")) {
                // The read is counted when the request is sent, not when content arrives, so a
                // failed request still uses up part of the quota.
                SharedPrefManager.getInstance(getApplicationContext()).incrementReadPages(readpagescounted, itemlimits);
            }

            final ProgressDialog progress_Dialog = new ProgressDialog(ItemActivity.this);
            progress_Dialog.setMessage("Loading...");
            progress_Dialog.show();

            // For example, user name ID 42 and item 100 produce "42:100:item".
            String userInfo = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID() + ":" + item_id + ":item";

            Call<JsonObject> API = RetrofitClient.getInstance().getApi().fetchUPriContent(userInfo);
            API.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        JsonObject jsonObject = response.body();
                        Log.e("response", String.valueOf(jsonObject));
                        if (jsonObject != null) {
                            // The response must have a boolean "error" field. false means
                            // "content" holds the item array.
                            if (!jsonObject.get("error").getAsBoolean()) {
                                JsonArray contents = jsonObject.getAsJsonArray("content");
                                // Every element overwrites file_title, the toolbar and the
                                // WebView, so the last element in the array is what remains.
                                for (JsonElement data : contents) {
                                    JsonObject info = data.getAsJsonObject();

                                    file_title = info.get("title").getAsString();

                                    Log.e("titles", String.valueOf(info));
                                    Log.e("title_file", file_title);

                                    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                                    toolbar.setTitle(file_title);
                                    toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));

                                    //other variables
                                    file_name = info.get("title").getAsString() + ".pdf";

                                    webview.getSettings().setJavaScriptEnabled(true);
                                    // The item's intro HTML is loaded with an empty base URL and
                                    // JavaScript enabled.
                                    webview.loadDataWithBaseURL("", info.get("introtext").getAsString(), "text/html", "UTF-8", "");

                                    String CTitle = info.get("title").getAsString();
                                    // Reports the item title to Firebase Analytics as the screen
                                    // name.
                                    mFirebaseAnalytics.setCurrentScreen(ItemActivity.this, CTitle, null);
                                }
                                if (progress_Dialog != null && progress_Dialog.isShowing())
                                    progress_Dialog.dismiss();
                            } else {
                                if (progress_Dialog != null && progress_Dialog.isShowing())
                                    progress_Dialog.dismiss();

                                Toast.makeText(ItemActivity.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JsonSyntaxException e) {
                        Log.d("STATE", e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Runs on network errors or when the body cannot be converted. The loading
                    // dialog is closed before the toast.
                    if (progress_Dialog != null && progress_Dialog.isShowing())
                        progress_Dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * Same flow as fetchUpriContent, but uses the lower-primary endpoint, and the loading dialog
     * is dismissed as soon as any response arrives.
     */
    private void fetchLpriContent(int subscriptionPackage, int readpagescounted, final String item_id, Context context) {
        if (!NetworkState.checkConnection(context)) {
            NetworkState.ifNoInternetConnection(context);
        } else {
            if (subscriptionPackage == 0 && !item_id.equals("1298")) {
                SharedPrefManager.getInstance(getApplicationContext()).incrementReadPages(readpagescounted, itemlimits);
            }

            final ProgressDialog progress_Dialog = new ProgressDialog(ItemActivity.this);
            progress_Dialog.setMessage("Loading...");
            progress_Dialog.show();

            String userInfo = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID() + ":" + item_id + ":item";

            // Same request string format, sent through the lower-primary API method.
            Call<JsonObject> API = RetrofitClient.getInstance().getApi().fetchLPriContent(userInfo);
            API.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progress_Dialog.dismiss();
                    try {
                        JsonObject jsonObject = response.body();
                        Log.e("response", String.valueOf(jsonObject));
                        if (jsonObject != null) {
                            if (!jsonObject.get("error").getAsBoolean()) {
                                JsonArray contents = jsonObject.getAsJsonArray("content");
                                for (JsonElement data : contents) {
                                    JsonObject info = data.getAsJsonObject();

                                    file_title = info.get("title").getAsString();

                                    Log.e("titles", String.valueOf(info));
                                    Log.e("title_file", file_title);

                                    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                                    toolbar.setTitle(file_title);
                                    toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));

                                    //other variables
                                    file_name = info.get("title").getAsString() + ".pdf";

                                    webview.getSettings().setJavaScriptEnabled(true);
                                    webview.loadDataWithBaseURL("", info.get("introtext").getAsString(), "text/html", "UTF-8", "");

                                    String CTitle = info.get("title").getAsString();
                                    mFirebaseAnalytics.setCurrentScreen(ItemActivity.this, CTitle, null);
                                }
                                if (progress_Dialog != null && progress_Dialog.isShowing())
                                    progress_Dialog.dismiss();
                            } else {
                                if (progress_Dialog != null && progress_Dialog.isShowing())
                                    progress_Dialog.dismiss();

                                Toast.makeText(ItemActivity.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JsonSyntaxException e) {
                        Log.d("STATE", e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progress_Dialog != null && progress_Dialog.isShowing())
                        progress_Dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * Same flow as fetchLpriContent, but uses the junior-secondary endpoint, which also serves any
     * level other than the two primary ones.
     */
    private void fetchJuniorSecondaryContent(int subscriptionPackage, int readpagescounted, final String item_id, Context context) {
        if (!NetworkState.checkConnection(context)) {
            NetworkState.ifNoInternetConnection(context);
        } else {
            if (subscriptionPackage == 0 && !item_id.equals("1298")) {
                SharedPrefManager.getInstance(getApplicationContext()).incrementReadPages(readpagescounted, itemlimits);
            }
            final ProgressDialog progress_Dialog = new ProgressDialog(ItemActivity.this);
            progress_Dialog.setMessage("Loading...");
            progress_Dialog.show();

            String userInfo = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID() + ":" + item_id + ":item";

            // Same request string format, sent through the junior-secondary API method.
            Call<JsonObject> API = RetrofitClient.getInstance().getApi().fetchJuniorSecondaryContent(userInfo);
            API.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progress_Dialog.dismiss();

                    try {
                        JsonObject jsonObject = response.body();
                        Log.e("response", String.valueOf(jsonObject));
                        if (jsonObject != null) {
                            if (!jsonObject.get("error").getAsBoolean()) {
                                JsonArray contents = jsonObject.getAsJsonArray("content");
                                for (JsonElement data : contents) {
                                    JsonObject info = data.getAsJsonObject();

                                    file_title = info.get("title").getAsString();

                                    Log.e("titles", String.valueOf(info));
                                    Log.e("title_file", file_title);

                                    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                                    toolbar.setTitle(file_title);
                                    toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));

                                    //other variables
                                    file_name = info.get("title").getAsString() + ".pdf";

                                    webview.getSettings().setJavaScriptEnabled(true);
                                    webview.loadDataWithBaseURL("", info.get("introtext").getAsString(), "text/html", "UTF-8", "");

                                    String CTitle = info.get("title").getAsString();
                                    mFirebaseAnalytics.setCurrentScreen(ItemActivity.this, CTitle, null);
                                }
                                if (progress_Dialog != null && progress_Dialog.isShowing())
                                    progress_Dialog.dismiss();
                            } else {
                                if (progress_Dialog != null && progress_Dialog.isShowing())
                                    progress_Dialog.dismiss();

                                Toast.makeText(ItemActivity.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JsonSyntaxException e) {
                        Log.d("STATE", e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progress_Dialog != null && progress_Dialog.isShowing())
                        progress_Dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * General-catalogue fetch, also used for notification openings. Unlike the level-specific
     * methods, it reads a "video" field to set up the video player and injects a script into the
     * item HTML.
     */
    private void fetchContent(int subscriptionPackage, int readpagescounted, final String item_id, Context context) {
        if (!NetworkState.checkConnection(context)) {
            NetworkState.ifNoInternetConnection(context);
        } else {
            if (subscriptionPackage == 0 && !item_id.equals("1298")) {
                SharedPrefManager.getInstance(getApplicationContext()).incrementReadPages(readpagescounted, itemlimits);
            }

            final ProgressDialog progress_Dialog = new ProgressDialog(ItemActivity.this);
            progress_Dialog.setMessage("Loading...");
            progress_Dialog.show();

            String userInfo = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID() + ":" + item_id + ":item";

            // Same request string format as the other fetch methods, sent through the general
            // content endpoint.
            Call<JsonObject> API = RetrofitClient.getInstance().getApi().ContentFetch(userInfo);
            API.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    try {
                        JsonObject jsonObject = response.body();
                        Log.e("response", String.valueOf(jsonObject));
                        if (jsonObject != null) {
                            if (!jsonObject.get("error").getAsBoolean()) {
                                JsonArray contents = jsonObject.getAsJsonArray("content");
                                for (JsonElement data : contents) {
                                    JsonObject info = data.getAsJsonObject();

                                    file_title = info.get("title").getAsString();

                                    Log.e("titles", String.valueOf(info));

                                    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                                    toolbar.setTitle(file_title);
                                    toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));

                                    // get youtube video id
                                    String youTubeLinkId = info.get("video").getAsString();

                                    // Only a value longer than 3 characters is treated as a
                                    // YouTube video id and reveals the Watch Video button; shorter
                                    // or empty values leave the button as it is.
                                    if (youTubeLinkId.length() > 3) {
                                        buttonWatchVideo.setVisibility(View.VISIBLE);
                                        final WebView youtubeWebView = (WebView) findViewById(R.id.easy_elimu_videos);
                                        youtubeWebView.getSettings().setJavaScriptEnabled(true);
                                        // The wrapper's 56.25% bottom padding equals 9/16, so the
                                        // absolutely positioned iframe keeps a 16:9 shape at any
                                        // width.
                                        String myVideo = "<html>" +
                                                "<head><style>" +
                                                ".videoWrapper {\n" +
                                                "    position: relative;\n" +
                                                "    padding-bottom: 56.25%; /* 16:9 ratio */\n" +
                                                "    padding-top: 25px;\n" +
                                                "    height: 0;\n" +
                                                "}\n" +
                                                ".videoWrapper iframe {\n" +
                                                "    position: absolute;\n" +
                                                "    top: 0;\n" +
                                                "    left: 0;\n" +
                                                "    width: 100%;\n" +
                                                "    height: 100%;\n" +
                                                "}" +
                                                "</style>" +
                                                "</head>" +
                                                "<body>" +
                                                "<div class=\"videoWrapper\">" +
                                                "<iframe class=\"youtube-player\" type=\"text/html\" width=\"640\" height=\"385\" src=\"https://www.youtube.com/embed/" + youTubeLinkId + "\" frameborder=\"0\" allowfullscreen></div></body></html>";
                                        // The embed page goes into the separate video WebView,
                                        // which stays hidden until a subscriber presses Watch
                                        // Video.
                                        youtubeWebView.loadData(myVideo, "text/html", "utf-8");
                                    }

                                    //other variables
                                    file_name = info.get("title").getAsString() + ".pdf";

                                    // The appended script runs on page load and hides the element
                                    // with id itemView. It only works because JavaScript is
                                    // enabled on the next line, before the HTML loads.
                                    String file_content = info.get("introtext").getAsString().concat("<script>onload=function(){document.querySelector('#itemView').style.display='none';}</script>");
                                    webview.getSettings().setJavaScriptEnabled(true);

                                    webview.loadDataWithBaseURL("", file_content, "text/html", "UTF-8", "");

                                    String CTitle = info.get("title").getAsString();
                                    mFirebaseAnalytics.setCurrentScreen(ItemActivity.this, CTitle, null);
                                }
                                if (progress_Dialog != null && progress_Dialog.isShowing())
                                    progress_Dialog.dismiss();
                            } else {
                                if (progress_Dialog != null && progress_Dialog.isShowing())
                                    progress_Dialog.dismiss();

                                Toast.makeText(ItemActivity.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JsonSyntaxException e) {
                        Log.d("STATE", e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progress_Dialog != null && progress_Dialog.isShowing())
                        progress_Dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });

        }
    }


    /**
     * Saves remaining time, end time and the running flag whenever the activity stops, including
     * the finish-and-relaunch after a reset, so the next onCreate can resume the countdown.
     */
    @Override
    public void onStop() {
        super.onStop();
        SharedPrefManager.getInstance(getApplicationContext()).storeTimerValues(millisecondsTillReactivate, mEndtime, mTimerRunning);

    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    protected void onStart() {
        super.onStart();
    }

}
