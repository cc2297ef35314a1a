/*
 * Lists the topics of one document category, fetched from a web API, and lets a logged-in user
 * download a topic as a PDF or Word file through the system DownloadManager. onCreate reads the
 * intent extras and calls fetchDownloadTopics, whose callback hands the "topics" array to
 * getTopics; getTopics fills the adapter's list and installs the click listener. A click stores
 * the item id, title and type in fields, then goes through checkDownloadPermission and
 * performDownload, which gates on subscription and download count, to downloadDocument, which
 * enqueues the request and records downloadID. A receiver registered only between onResume and
 * onPause matches completions against downloadID and calls openFile with a MIME type chosen from
 * the stored type.
 */
package com.melledor.www.melledor;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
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

public class DownloadByTopicActivity extends AppCompatActivity {

    private RecyclerView rvTopics;
    private TopicsAdapter topicsAdapter;
    /**
     * Raw "topics" array from the most recent successful response; getTopics turns it into adapter
     * rows.
     */
    private JsonArray DownloadTopics;
    private JSONArray Topics;
    /**
     * The adapter is built over this same list, so appending to it and notifying the adapter is
     * how rows appear; nothing ever clears it.
     */
    private List<Object> category_topics = new ArrayList<>();
    /**
     * Shared by the topic fetch and the download: downloadDocument replaces it with a new dialog,
     * and the completion receiver dismisses whichever one is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Last clicked item and title, kept so onRequestPermissionsResult can resume the download
     * after the permission prompt, since that callback receives no item data.
     */
    private String item_id, file_title;
    String directory_name;
    private String url;
    String file_header;
    String category_id;
    /**
     * Id returned by the most recent enqueue, or null before any download; the receiver ignores
     * completions with any other id, so only the latest download is tracked.
     */
    private Long downloadID;
    /**
     * Cursor from the status query in the completion receiver, closed there after the status is
     * read.
     */
    private Cursor c;
    private String mediaType;
    /**
     * "pdf" or "word", set by the click handlers and read later by the permission callback and by
     * the receiver to pick the MIME type.
     */
    private String DownloadType;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_by_topic);

        Intent data = getIntent();
        // The three extras drive both the toolbar title and the topic request; category_id and
        // file_header are also forwarded to the paid-download screen.
        category_id = data.getStringExtra("category_id");
        file_header = data.getStringExtra("File_title");
        directory_name = data.getStringExtra("directory_name");
        Toolbar toolbar = findViewById(R.id.toolbarDownloadByTopic);
        toolbar.setTitle(file_header);
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        // Enables the up arrow that onOptionsItemSelected routes to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage() == 0) {
            // Show a banner ad to users without a subscription.
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            // Subscribers get the ad view hidden and no ad request is made.
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }

        // The adapter is attached to the still-empty list before the fetch, so rows show up once
        // the asynchronous response fills category_topics.
        topicsAdapter = new TopicsAdapter(DownloadByTopicActivity.this, category_topics);
        rvTopics = findViewById(R.id.recyclerViewDownloadByTopic);
        rvTopics.setAdapter(topicsAdapter);
        rvTopics.setHasFixedSize(true);
        rvTopics.setLayoutManager(new LinearLayoutManager(DownloadByTopicActivity.this));

        // Only starts the request; topics arrive later in the Retrofit callback.
        fetchDownloadTopics(category_id, directory_name);
        Log.e("CATEGORY ID", category_id);
    }

    public void fetchDownloadTopics(String categoryId, String directoryName){
        // When offline, no request is made and NetworkState handles the user notice.
        if (NetworkState.checkConnection(DownloadByTopicActivity.this)) {
            progressDialog = new ProgressDialog(DownloadByTopicActivity.this);
            progressDialog.setMessage("Loading...Please Wait...");
            progressDialog.show();

            // Retrofit runs the call in the background and delivers the callback on the main
            // thread, so the views and dialog can be touched directly inside it.
            Call<JsonObject> call = RetrofitClient.getInstance().getApi().FetchDownloadTopics(categoryId, directoryName);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Dismissed in both onResponse and onFailure so the loading dialog never stays
                    // up after the call ends.
                    progressDialog.dismiss();
                    try {
                        // Retrofit gives a null body for non-2xx responses, which leads to the
                        // generic toast below.
                        JsonObject jsonResponse = response.body();
                        Log.e("response", String.valueOf(jsonResponse));
                        if (jsonResponse != null) {
                            // The response is expected to be an object holding a "topics" array.
                            DownloadTopics = jsonResponse.get("topics").getAsJsonArray();
                            Log.e("Topics", String.valueOf(DownloadTopics));

                            getTopics(DownloadTopics);
                        } else {
                            Toast.makeText(getApplicationContext(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e) {
                        // Only JSON syntax problems are caught here; their message is shown to the
                        // user as is.
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            NetworkState.ifNoInternetConnection(DownloadByTopicActivity.this);
        }

    }

    /**
     * Each element must be an object with a string "title" and an integer "id", which become one
     * TopicsAdapterModel row; for example [{"title":"Algebra","id":5}] adds one row titled
     * "Algebra" with filterID 5.
     */
    private void getTopics(JsonArray docs) {
        for (int i = 0; i < docs.size(); i++) {
            try {
                JsonObject doc_details = docs.get(i).getAsJsonObject();
                String doc_title = doc_details.get("title").getAsString();
                int filterID = doc_details.get("id").getAsInt();

                category_topics.add(new TopicsAdapterModel(doc_title, filterID));

            } catch (JsonSyntaxException e) {
                e.printStackTrace();

            }
            topicsAdapter.notifyDataSetChanged();
            // The listener is set again on every pass with the same behaviour, so the last one
            // installed is the one in effect.
            topicsAdapter.setOnItemClickListener(new TopicsAdapter.OnItemClickListener() {
                @Override
                public void onDownloadPDFClick(int position, String filename, String itemid) {
                    if(filename.contains(".doc")){
                        DownloadType = "word";
                    } else {
                        DownloadType = "pdf";
                    }
                    // Guests get a non-cancellable prompt; Ok opens MainActivity and finishes this
                    // screen, Cancel only closes the dialog.
                    if (!SharedPrefManager.getInstance(getApplicationContext()).isLoggedIn()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadByTopicActivity.this);
                        builder.setTitle("Login or Register")
                                .setMessage("Please Login or Register to download this document");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent myIntent = new Intent(DownloadByTopicActivity.this, MainActivity.class);
                                startActivity(myIntent);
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
                    } else {
                        // Stored before the permission check because onRequestPermissionsResult
                        // reads these fields back instead of taking arguments.
                        item_id = itemid;
                        file_title = filename;
                        Log.e("item id", item_id);
                        // A null or empty id stops here with a toast, so downloadDocument never
                        // builds a URL without an item id.
                        if (itemid == null || itemid.isEmpty()){
                            Toast.makeText(getApplicationContext(), "An error occurred. Please try again later.", Toast.LENGTH_LONG).show();
                        } else {
                            checkDownloadPermission(item_id, file_title, DownloadType);
                        }
                    }
                }

                @Override
                public void onDownloadWordClick(int position, String filename, String itemid) {
                    DownloadType = "word";
                    if (!SharedPrefManager.getInstance(getApplicationContext()).isLoggedIn()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadByTopicActivity.this);
                        builder.setTitle("Login or Register")
                                .setMessage("Please Login or Register to download this document");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent myIntent = new Intent(DownloadByTopicActivity.this, MainActivity.class);
                                startActivity(myIntent);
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
                    } else {
                        item_id = itemid;
                        file_title = filename;
                        Log.e("item id", item_id);
                        if (itemid == null || itemid.isEmpty()){
                            Toast.makeText(getApplicationContext(), "An error occurred. Please try again later.", Toast.LENGTH_LONG).show();
                        } else {
                            checkDownloadPermission(item_id, file_title, DownloadType);
                        }
                    }
                }
            });

        }
    }

    /**
     * DownloadManager broadcasts ACTION_DOWNLOAD_COMPLETE for every finished download on the
     * device; the id check limits handling to the one this screen enqueued, and the -1 default
     * never matches a real id.
     */
    private BroadcastReceiver onDownloadCompleted =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadID != null && downloadID.longValue() == referenceId) {
                // Runs for every matching completion before the status is checked, so failed
                // downloads also reach this counter call.
                SharedPrefManager.getInstance(getApplicationContext()).pdfDownloadsCounter(SharedPrefManager.getInstance(getApplicationContext()).getNumberofPDFDownloads());
                progressDialog.dismiss();
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(referenceId);
                // Filtering by the single id gives at most one row, which moveToFirst selects
                // before the status column is read.
                c = manager.query(query);
                if (c != null) {
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                        // Anything other than "pdf" is treated as Word and gets the DOCX MIME
                        // type, which the viewer intent uses to choose an app.
                        if(DownloadType.equals("pdf") ){
                            mediaType = "application/pdf";

                        } else {
                            mediaType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

                        }
                        Log.e("mediatype", mediaType);
                        // getUriForDownloadedFile gives a URI for the stored file that openFile
                        // passes to the viewer together with a read grant.
                        openFile(context, manager.getUriForDownloadedFile(referenceId), mediaType);

                    } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                        // Statuses other than successful or failed, such as running or paused, get
                        // no handling here.
                        Toast.makeText(context, "error_downloading_asset", Toast.LENGTH_SHORT).show();
                    }
                    // Closed on both paths once the status has been read.
                    c.close();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in the foreground, so a download finishing while
        // paused raises no dialog here; every register is paired with the unregister in onPause.
        registerReceiver(onDownloadCompleted, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(onDownloadCompleted);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The only request made is code 1 from checkDownloadPermission, so the request code is not
        // checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Resumes with the item, title and type the click handler stored in fields.
            performDownload(item_id,file_title, DownloadType);
        } else {
            Toast.makeText(getApplicationContext(), "Permission is required to download the document.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runtime permission exists only from API 23 (M); below that, storage access is granted at
     * install and the download proceeds directly.
     */
    public void checkDownloadPermission(String itemid, String file_title, String downloadType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                performDownload(itemid, file_title, downloadType);
            } else {
                // The request is asynchronous; the answer arrives in onRequestPermissionsResult,
                // which continues the download.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            performDownload(itemid, file_title, downloadType);
        }
    }

    /**
     * Decides which dialog to show: no subscription (package 0) offers subscribing or a paid
     * download; package ID 11 offers only a paid download; other packages offer a paid download
     * once DownloadsMade exceeds DownloadsLimit, otherwise a plain confirmation that calls
     * downloadDocument.
     */
    public void performDownload(final String itemid, final String file_title, final String downloadType) {
        if(SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage() != 0){
            // Both counts are read up front but only compared in the non-11 branch.
            int DownloadsMade = SharedPrefManager.getInstance(getApplicationContext()).getNumberofPDFDownloads();
            int DownloadsLimit = SharedPrefManager.getInstance(getApplicationContext()).getPDFDownloadsLimit();
            if (SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackageID() == 11) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                        // The paid path hands everything to STKDownloadPDFActivity as extras, tags
                        // the source as "topics", passes the amount as a string and finishes this
                        // screen.
                        Intent myIntent = new Intent(DownloadByTopicActivity.this, STKDownloadPDFActivity.class);
                        String amount = String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount());
                        Log.e("File Title", file_title);
                        myIntent.putExtra("filetitle", file_title);
                        myIntent.putExtra("itemid", itemid);
                        myIntent.putExtra("categoryid", category_id);
                        myIntent.putExtra("categoryname", file_header);
                        myIntent.putExtra("directoryname", directory_name);
                        myIntent.putExtra("activity", "topics");
                        myIntent.putExtra("amount", amount);
                        myIntent.putExtra("type", downloadType);
                        startActivity(myIntent);
                        finish();
                    }
                });
                builder.create().show();
            } else {
                // Offer a paid download once the download count exceeds the package limit.
                if (DownloadsMade > DownloadsLimit) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                            Intent myIntent = new Intent(DownloadByTopicActivity.this, STKDownloadPDFActivity.class);
                            String amount = String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount());
                            Log.e("File Title", file_title);
                            myIntent.putExtra("filetitle", file_title);
                            myIntent.putExtra("itemid", itemid);
                            myIntent.putExtra("categoryid", category_id);
                            myIntent.putExtra("categoryname", file_header);
                            myIntent.putExtra("directoryname", directory_name);
                            myIntent.putExtra("activity", "topics");
                            myIntent.putExtra("amount", amount);
                            myIntent.putExtra("type", downloadType);
                            startActivity(myIntent);
                            finish();
                        }
                    });
                    builder.create().show();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Download?")
                            .setMessage("You are about to download " + file_title + ".\nDo you wish to continue?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only Yes starts the download; No just closes the dialog.
                            downloadDocument(DownloadByTopicActivity.this, itemid, file_title, downloadType);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();

                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Feature_locked)
                    .setMessage(R.string.premium_package);
            builder.setCancelable(false);
            builder.setNeutralButton(R.string.premium_package_no_thanks, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // Subscribing leaves this screen for SubscriptionsActivity and finishes it, so the
            // user returns to a fresh screen afterwards.
            builder.setPositiveButton(R.string.package_unlock, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent subscriptions = new Intent(DownloadByTopicActivity.this, SubscriptionsActivity.class);
                    startActivity(subscriptions);
                    finish();
                }
            });
            builder.setNegativeButton("Download for " + SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount() + "/-", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent myIntent = new Intent(DownloadByTopicActivity.this, STKDownloadPDFActivity.class);
                    String amount = String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getDownloadAmount());
                    Log.e("File Title", file_title);
                    myIntent.putExtra("filetitle", file_title);
                    myIntent.putExtra("itemid", itemid);
                    myIntent.putExtra("categoryid", category_id);
                    myIntent.putExtra("categoryname", file_header);
                    myIntent.putExtra("directoryname", directory_name);
                    myIntent.putExtra("activity", "topics");
                    myIntent.putExtra("type", downloadType);
                    myIntent.putExtra("amount", amount);
                    startActivity(myIntent);
                    finish();
                }
            });
            builder.create().show();

        }
    }

    /**
     * Builds one of three request URLs: item id "0" fetches a stored file by directory and file
     * name, otherwise the item id and user name id request a generated PDF or DOCX by type.
     */
    private synchronized void downloadDocument(Context context, String item_id, String file_title, String downloadType) {
        if (NetworkState.checkConnection(context)) {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            if (item_id.equals("0")) {
                url = "https://www.study-portal.example/index.php?option=com_donation&task=downloadpdf.downloadfromdirApp&directoryname=" + directory_name + "&filename=" + file_title;
                // Spaces are the only characters percent-encoded before the URL is parsed.
                Uri uri = Uri.parse(url.replaceAll(" ", "%20"));
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle(file_title);
                // A directory file keeps its title as the file name unchanged, while generated
                // files get ".pdf" or ".docx" appended below; all go to the public Downloads
                // folder.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file_title);
                // Each enqueue overwrites downloadID, so a second download started before the
                // first ends leaves only the newer one matched by the receiver.
                downloadID = downloadManager.enqueue(request);
                Log.e("Download Id topic", String.valueOf(downloadID));
            } else {
                if (downloadType.equals("pdf")){
                    url = "https://www.study-portal.example/index.php?option=com_donation&task=downloadpdf.generateAppPDF&k2_item_id=" + item_id + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                    Uri uri = Uri.parse(url.replaceAll(" ", "%20"));
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setTitle(file_title + ".pdf");
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file_title + ".pdf");
                    downloadID = downloadManager.enqueue(request);
                    Log.e("Download Id pdf",String.valueOf(downloadID));

                } else {
                    url = "https://www.study-portal.example/index.php?option=com_donation&task=downloadpdf.generateAppDownloadDOCX&k2_item_id=" + item_id + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                    Uri uri = Uri.parse(url.replaceAll(" ", "%20"));
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setTitle(file_title + ".docx");
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file_title + ".docx");
                    downloadID = downloadManager.enqueue(request);
                    Log.e("Download Id doc",String.valueOf(downloadID));
                }
            }

            Log.e("Download Url", url);

            // This dialog stays up until the completion receiver dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading... check notification tray for progress.");
            progressDialog.show();

        } else {
            NetworkState.ifNoInternetConnection(context);
        }
    }

    /**
     * The read-URI grant lets the chosen viewer app open the DownloadManager URI; the intent is
     * built first and only started if the user taps Open.
     */
    public void openFile(final Context context, Uri uri, String mediaType) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mediaType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Download Complete")
                .setMessage("Your download has been completed successfully.");
        builder.setCancelable(false);
        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Unable to find application to perform this action", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts as back; every other item goes to the default handling.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
