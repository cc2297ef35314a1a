/*
 * Waits for a mobile payment to be confirmed, then lets the user download the paid document as PDF
 * or DOCX and open it. onCreate reads the purchase details from the launching intent, shows a
 * blocking progress dialog and starts a main-thread Handler loop that calls getData. getData posts
 * the payment request IDs to the server and reads the JSON "error" and "message" fields to decide
 * whether to reveal the download button, show a failure dialog or keep waiting. The button passes
 * through the storage permission check to downloadDocument, which picks a server URL and queues it
 * with the system DownloadManager. The completion receiver, registered only while resumed, matches
 * the broadcast against the stored downloadID and offers to open the file.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so the single download button is handled by this activity's own
 * onClick.
 */
public class ProcessPDFDowloadActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set on each downloadDocument call that gets past the connectivity check; only used to
     * enqueue requests.
     */
    private DownloadManager dwnldManager;
    /**
     * Filled from the launching intent in onCreate and passed on unchanged to the screens opened
     * from the failure and completion dialogs.
     */
    private String filetitle, itemid, category_id, directory_name, url, categoryname;
    /**
     * downloadType decides PDF versus DOCX everywhere it is read: only the exact value "pdf" means
     * PDF, and any other value is treated as DOCX.
     */
    private String downloadType, filename, downloadTitle, Amount;
    private String activity, MerchantRequestID, CheckoutRequestID;
    private String level;
    /**
     * Boxed so it can stay null until the first enqueue; the receiver ignores every broadcast
     * while it is null. Each enqueue overwrites it, so only the latest download is matched.
     */
    private Long downloadID;
    private Button btnDownload;
    private String mediaType;
    private File filepath;
    /**
     * Opened and closed inside the receiver on each matching broadcast; it holds nothing between
     * broadcasts.
     */
    private Cursor c;
    private TextView Message;
    /**
     * mprogressDialog covers the payment wait; progressDialog is created anew for each download
     * and dismissed by the receiver.
     */
    private ProgressDialog progressDialog, mprogressDialog;
    private LinearLayout layoutMesg;
    private static final String TAG = "PDFDownloadActivity";
    /**
     * Bound to the main looper, so the poll runnable and the views it touches run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds between polls; the first check happens 3000 ms after onCreate, and the runnable
     * re-posts right after starting an asynchronous request, so replies can arrive out of step
     * with the ticks.
     */
    private long retryInterval = 3000;

    /**
     * Reacts to DownloadManager's completion broadcast for the download this activity queued and
     * shows its outcome.
     */
    private BroadcastReceiver onDownloadCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context ctxt, Intent intent) {
            //check if the broadcast message is for our Enqueued download
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A broadcast without the ID extra yields -1, which never equals a value returned by
            // enqueue, so it is ignored.
            if (downloadID != null && downloadID.longValue() == referenceId) {

                // Passes the stored PDF download count to pdfDownloadsCounter; this runs on every
                // matching broadcast, before the status is read, so failed downloads reach it too.
                SharedPrefManager.getInstance(getApplicationContext()).pdfDownloadsCounter(SharedPrefManager.
                        getInstance(getApplicationContext()).getNumberofPDFDownloads());

                // downloadDocument creates progressDialog in the same call that sets downloadID,
                // so a non-null matching ID means the dialog exists here.
                progressDialog.dismiss();

                //Call the Download Manager
                DownloadManager dm = (DownloadManager) ctxt.getSystemService(DOWNLOAD_SERVICE);
                // Looks up the finished download by its ID to read its final status.
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(referenceId);
                c = dm.query(query);
                if (c != null) {
                    // Filtering by a single ID gives at most one row, and none when the download
                    // was cancelled. Statuses other than successful or failed show nothing.
                    if (!c.moveToFirst()) {
                        c.close();
                        return;
                    }
                    // Column index is read once and reused for both status comparisons below.
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        // Chooses the MIME type for the viewer from downloadType; for example type
                        // "docx" gives the Word document type.
                        if (downloadType.equals("pdf")) {
                            mediaType = "application/pdf";
                        } else {
                            mediaType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                        }

                        // getUriForDownloadedFile returns a content URI that openFile hands to the
                        // viewer with a read grant.
                        openFile(ctxt, dm.getUriForDownloadedFile(referenceId), mediaType);
                    } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                        //Notify the user that the download failed
                        Toast.makeText(ctxt, "error_downloading_asset", Toast.LENGTH_SHORT).show();
                    }
                    // Closed on both the success and failure paths; the empty-cursor path above
                    // closes it before returning.
                    c.close();
                }
            }
        }
    };

    /**
     * Reads the intent, builds the toolbar and button, then starts payment polling; the button
     * stays hidden until a confirmed reply makes it visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_pdfdowload);

        Intent intent = getIntent();
        filetitle = intent.getStringExtra("filetitle");
        itemid = intent.getStringExtra("itemid");
        filename = intent.getStringExtra("filename");
        directory_name = intent.getStringExtra("directoryname");
        category_id = intent.getStringExtra("categoryid");
        categoryname = intent.getStringExtra("categoryname");
        activity = intent.getStringExtra("activity");
        level = intent.getStringExtra("level");
        Amount = intent.getStringExtra("amount");
        downloadType = intent.getStringExtra("type");
        layoutMesg = findViewById(R.id.linearlayoutMsg);

        // The checkout ID is read under the key "CheckOutRequestID"; the sending screen must use
        // that exact spelling.
        MerchantRequestID = intent.getStringExtra("MerchantRequestID");
        CheckoutRequestID = intent.getStringExtra("CheckOutRequestID");

        //Initialize download button and its listener
        btnDownload = findViewById(R.id.buttonDownload);
        // The activity itself is the listener; onClick filters on this button.
        btnDownload.setOnClickListener(this);

        //Get the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.toolbarPDFDownload);

        //Set toolbar title/app title
        toolbar.setTitle("Download " + filetitle + "?");

        //Set title font color
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));

        //Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);

        //Display an Up option with the app bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.e("itemid", itemid);

        Message = findViewById(R.id.textviewMessage);

        // Shown before polling starts and only dismissed by a confirmed or final failed reply.
        mprogressDialog = new ProgressDialog(this);
        mprogressDialog.setMessage("Processing Payment...\nCheck your phone for the M-PESA prompt to enter your PIN.");
        mprogressDialog.show();
        // Not cancelable, so touches outside and Back cannot dismiss it while the payment is
        // pending.
        mprogressDialog.setCancelable(false);

        // Starts the loop; nothing is requested until retryInterval has passed.
        pollForData();
    }

    /**
     * Schedules getData every retryInterval on the main thread until cancelPolling clears the
     * handler.
     */
    private void pollForData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Runnable executing");
                getData();
                // The runnable re-posts itself, so polling repeats every retryInterval until
                // cancelPolling runs. It runs only on a confirmed payment, a final non-"waiting"
                // reply or when the screen is destroyed; offline checks and network failures keep
                // it polling.
                handler.postDelayed(this, retryInterval);
            }
        };
        // Initial post; later posts come from the runnable itself.
        handler.postDelayed(runnable, retryInterval);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on this handler, which ends the
     * loop since the runnable only re-posts while it runs.
     */
    private void cancelPolling() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    // get the data
    private void getData() {

        // When offline no request is sent this tick; ifNoInternetConnection is called again on
        // each tick while the device stays offline.
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
        } else {
            String UsernameID = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();

            // Builds the file name reported to the server. Example: type "pdf", activity "topics",
            // itemid "12", title "Algebra" gives "Algebra.pdf"; with itemid "0" the title is sent
            // as is, and "childrencategories" sends the filename extra instead.
            if (downloadType.equals("pdf")) {
                if (activity.equals("topics")) {
                    if (itemid.equals("0")) {
                        downloadTitle = filetitle;
                    } else {
                        downloadTitle = filetitle + ".pdf";
                    }
                } else if (activity.equals("childrencategories")) {
                    downloadTitle = filename;
                } else {
                    downloadTitle = filetitle + ".pdf";
                }
            } else {
                if (activity.equals("topics")) {
                    if (itemid.equals("0")) {
                        downloadTitle = filetitle;
                    } else {
                        downloadTitle = filetitle + ".docx";
                    }
                } else if (activity.equals("childrencategories")) {
                    downloadTitle = filename;
                } else {
                    downloadTitle = filetitle + ".docx";
                }
            }

            // A new call object is built on each tick because a Retrofit Call can be enqueued only
            // once.
            Call<JsonObject> call = RetrofitClient.getInstance().getApi()
                    .ProcessSTKDownload(MerchantRequestID, CheckoutRequestID, UsernameID, Amount, downloadTitle);
            // Runs asynchronously; on Android, Retrofit delivers onResponse and onFailure on the
            // main thread, so the views can be updated directly.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // body() is null for unsuccessful HTTP responses; that case does nothing
                        // and polling carries on.
                        final JsonObject object = response.body();
                        Log.e("response", String.valueOf(object));

                        if (object != null) {
                            Log.e("Error", String.valueOf(object.get("error").getAsBoolean()));
                            //Payment confirmed
                            if (!object.get("error").getAsBoolean()) {
                                // Stops further ticks first; a reply already in flight can still
                                // arrive after this point.
                                cancelPolling();
                                mprogressDialog.dismiss();
                                layoutMesg.setVisibility(View.VISIBLE);
                                btnDownload.setVisibility(View.VISIBLE);
                                Message.setText("Payment successful. \nTap on the button below to download ");
                                btnDownload.setText("Tap Here to Download");
                            } else {
                                // Any message other than "waiting" is treated as a final failure,
                                // and its text is shown as the dialog message.
                                if (!object.get("message").getAsString().equals("waiting")) {
                                    mprogressDialog.dismiss();
                                    cancelPolling();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ProcessPDFDowloadActivity.this);
                                    builder.setTitle("Payment Failed!")
                                            .setMessage(object.get("message").getAsString());
                                    builder.setCancelable(false);

                                    // Returns to the screen chosen by the activity extra: "topics"
                                    // to DownloadByTopicActivity, "childrencategories" to
                                    // ChildrenCategoriesActivity, anything else to ItemActivity
                                    // with the item ID and level.
                                    builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (activity.equals("topics")) {
                                                Intent intent = new Intent(ProcessPDFDowloadActivity.this, DownloadByTopicActivity.class);
                                                intent.putExtra("category_id", category_id);
                                                intent.putExtra("File_title", categoryname);
                                                intent.putExtra("directory_name", directory_name);
                                                startActivity(intent);
                                                ProcessPDFDowloadActivity.this.finish();
                                            } else if (activity.equals("childrencategories")) {
                                                Intent intent = new Intent(ProcessPDFDowloadActivity.this, ChildrenCategoriesActivity.class);
                                                intent.putExtra("category_id", category_id);
                                                intent.putExtra("category_name", categoryname);
                                                startActivity(intent);
                                                ProcessPDFDowloadActivity.this.finish();
                                            } else {
                                                Intent intent = new Intent(ProcessPDFDowloadActivity.this, ItemActivity.class);
                                                intent.putExtra("ITEM_ID", itemid);
                                                intent.putExtra("LEVEL", level);
                                                startActivity(intent);
                                                ProcessPDFDowloadActivity.this.finish();
                                            }
                                        }
                                    });

                                    // Reopens the payment screen with the same extras this
                                    // activity read, minus both request IDs.
                                    builder.setNegativeButton("RETRY", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(ProcessPDFDowloadActivity.this,STKDownloadPDFActivity.class);
                                            intent.putExtra("categoryid", category_id);
                                            intent.putExtra("filetitle", filetitle);
                                            intent.putExtra("directoryname", directory_name);
                                            intent.putExtra("itemid", itemid);
                                            intent.putExtra("activity", activity);
                                            intent.putExtra("categoryname", categoryname);
                                            intent.putExtra("filename", filename);
                                            intent.putExtra("amount", Amount);
                                            intent.putExtra("type", downloadType);
                                            intent.putExtra("level",level);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                                    // Create and show the AlertDialog
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } else {
                                    // Still pending: nothing changes and the next tick asks again.
                                    Log.e("Waiting response", object.get("message").getAsString());
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Logs and toasts on each failed tick; the loop keeps running, so a lasting
                    // outage repeats the toast every interval.
                    Log.e("error", String.valueOf(t.getMessage()));
                    Toast.makeText(getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Handles the storage request from checkDownloadPermission; the request code is not checked,
     * and only the first result decides.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Uses the itemid and filetitle fields, the same values onClick passes into
            // checkDownloadPermission.
            downloadDocument(this, itemid, filetitle);
        } else {
            Toast.makeText(getApplicationContext(), "Permission is required to download the document.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the download at once when storage writing is already allowed, otherwise asks for it
     * and resumes in onRequestPermissionsResult.
     */
    public void checkDownloadPermission(String topicId, String filetitle) {
        // Below API 23, permissions are granted at install, so the runtime check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                downloadDocument(this, topicId, filetitle);
            } else {
                // Request code 1; the result arrives asynchronously, so nothing more happens in
                // this call.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            downloadDocument(this, topicId, filetitle);
        }
    }

    //Method to download the topic document
    private synchronized void downloadDocument(Context context, String topicId, String titletext) {

        if (!NetworkState.checkConnection(context)) {
            NetworkState.ifNoInternetConnection(context);
        } else {
            dwnldManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            // The "0" ID marks a file fetched by name instead of by item ID.
            if (topicId.equals("0")) {
                if (filename != null && !filename.isEmpty()) {
                    url = "https://www.studynotes.example/index.php?option=com_donation&task=downloadpdf.DownloadFullPDFMobile&file_name=" + Uri.encode(filename);
                    // The file and directory names are encoded as query values, so reserved
                    // characters in them reach the server unchanged.
                    String urlEncodedPath = url.replaceAll(" ", "%20");
                    Uri uri = Uri.parse(urlEncodedPath);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setTitle(titletext);
                    // Saved under the filename extra exactly as received.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                    downloadID = dwnldManager.enqueue(request);
                } else {
                    url = "https://www.studynotes.example/index.php?option=com_donation&task=downloadpdf.downloadfromdirApp&directoryname=" + Uri.encode(directory_name) + "&filename=" + Uri.encode(titletext);
                    String urlEncodedPath = url.replaceAll(" ", "%20");
                    Uri uri = Uri.parse(urlEncodedPath);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setTitle(titletext);
                    // The title is used as the saved name without adding an extension, unlike the
                    // item-ID branch below.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, titletext);

                    downloadID = dwnldManager.enqueue(request);
                    Log.e("Download Id topic", String.valueOf(downloadID));
                }
            } else {
                try {
                    // Level selects the site path: "upperprimary" uses upri, "lowerprimary" uses
                    // lpri, any other non-empty level uses jss, and a null or empty level uses the
                    // root site. PDF and DOCX differ only in the task parameter.
                    if (downloadType.equals("pdf")) {
                        if (level != null && !level.isEmpty()) {
                            if(level.equals("upperprimary")){
                                // Upper primary PDFs use the generateCategoryPDF task, while the
                                // other PDF branches use generateAppPDF.
                                url = "https://www.studynotes.example/upri/index.php?option=com_upperprimary&task=downloadpdf.generateCategoryPDF&k2_item_id=" + topicId + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                            }else if (level.equals("lowerprimary")) {
                                url = "https://www.studynotes.example/lpri/index.php?option=com_lowerprimary&task=downloadpdf.generateAppPDF&k2_item_id=" + topicId + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                            }else {
                                url = "https://www.studynotes.example/jss/index.php?option=com_juniorsecondary&task=downloadpdf.generateAppPDF&k2_item_id=" + topicId + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                            }

                        } else {
                            url = "https://www.studynotes.example/index.php?option=com_donation&task=downloadpdf.generateAppPDF&k2_item_id=" + topicId + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                        }

                    } else {
                        // DOCX branches mirror the PDF ones with the generateAppDownloadDOCX task.
                        if (level != null && !level.isEmpty()) {
                            if(level.equals("upperprimary")){
                                url = "https://www.studynotes.example/upri/index.php?option=com_upperprimary&task=downloadpdf.generateAppDownloadDOCX&k2_item_id=" + topicId + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                            }else if(level.equals("lowerprimary")){
                                url = "https://www.studynotes.example/lpri/index.php?option=com_lowerprimary&task=downloadpdf.generateAppDownloadDOCX&k2_item_id=" + topicId + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                            }else{
                                url = "https://www.studynotes.example/jss/index.php?option=com_juniorsecondary&task=downloadpdf.generateAppDownloadDOCX&k2_item_id=" + topicId + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                            }

                        } else {
                            url = "https://www.studynotes.example/index.php?option=com_donation&task=downloadpdf.generateAppDownloadDOCX&k2_item_id=" + topicId + "&usernameid=" + SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
                        }

                    }
                } catch (NullPointerException e) {
                    Toast.makeText(this, "An error occurred", Toast.LENGTH_LONG).show();
                }

                //Encoding the url param with spaces to them can be read by the androids download manager
                String urlEncodedPath = url.replaceAll(" ", "%20");
                Uri uri = Uri.parse(urlEncodedPath);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                // The extension comes from downloadType: titletext "Algebra" with type "docx" is
                // saved and shown as "Algebra.docx".
                if (downloadType.equals("pdf")) {
                    request.setTitle(titletext + ".pdf");
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, titletext + ".pdf");
                } else {
                    request.setTitle(titletext + ".docx");
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, titletext + ".docx");
                }

                // The returned ID is what the receiver compares against to find this download's
                // completion.
                downloadID = dwnldManager.enqueue(request);
                Log.e("Download Id topic", String.valueOf(downloadID));
            }

            // A new dialog per download; the receiver dismisses the one referenced by the field
            // when the matching broadcast arrives.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading... check notification tray for progress.");
            progressDialog.show();
        }
    }

    //Method to open the downloaded file with an app that handles its media type
    public void openFile(final Context context, final Uri uriPdfPath, String mediaType) {
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uriPdfPath, mediaType);
        // The DownloadManager URI is a content URI, so the viewer needs this read grant to open
        // it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Download Complete")
                .setMessage("Your download has been completed successfully.");
        builder.setCancelable(false);

        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Started through the context the receiver received; this activity finishes
                    // only if a viewer was found, and otherwise a toast is shown and the dialog is
                    // dismissed.
                    context.startActivity(intent);
                    // close this activity
                    finish();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Unable to find application to perform this action", Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same routing by the activity extra as the CANCEL button of the payment failure
                // dialog.
                dialog.cancel();
                if (activity.equals("topics")) {
                    Intent intent = new Intent(ProcessPDFDowloadActivity.this, DownloadByTopicActivity.class);
                    intent.putExtra("category_id", category_id);
                    intent.putExtra("File_title", categoryname);
                    intent.putExtra("directory_name", directory_name);
                    startActivity(intent);
                    finish();
                } else if (activity.equals("childrencategories")) {
                    Intent intent = new Intent(ProcessPDFDowloadActivity.this, ChildrenCategoriesActivity.class);
                    intent.putExtra("category_id", category_id);
                    intent.putExtra("category_name", categoryname);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(ProcessPDFDowloadActivity.this, ItemActivity.class);
                    intent.putExtra("ITEM_ID", itemid);
                    intent.putExtra("LEVEL", level);
                    startActivity(intent);
                    finish();
                }

            }
        });

        // Create and show the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Paired with onPause, so completion broadcasts arriving while the activity is not in the
     * foreground are not received.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Register the onDownloadCompleted Receiver
        registerReceiver(onDownloadCompleted, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Must mirror onResume; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();

        //Unregister the onDownloadCompleted Receiver
        unregisterReceiver(onDownloadCompleted);
    }

    /**
     * Clears pending poll posts so the main-thread runnable stops calling getData after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPolling();
    }

    /**
     * Only the download button is wired to this listener; any other view passed in is ignored.
     */
    @Override
    public void onClick(View v) {
        //Execute downloadDocument() method when download button is clicked
        if (v == btnDownload) {
            //The storage permission must be requested at runtime
            //on devices running Android 6.0 (API level 23) or higher.
            checkDownloadPermission(itemid, filetitle);
        }
    }

    /**
     * Sends the toolbar Up arrow through the same exit confirmation as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //Trigger the Up button
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Confirms before leaving; Yes finishes, and onDestroy then stops polling.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Consumes the first Back key event and shows the confirmation itself, so the key does not
     * reach onBackPressed by this path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When this key is pressed ask if the user really wants to exit
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to exit?");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }
            );
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }
            );

            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        // Process other keys as usual so we avoid side-effects
        return super.onKeyDown(keyCode, event);
    }
}
