/*
 * Shows the child categories of one parent category as a list and lets the user either download a
 * row's full PDF or open a per-topic screen for it. onCreate reads the category id and name from
 * the launching intent, shows ads only when the stored subscribed package is 0, then calls
 * fetchChildrenCategories, whose reply goes through GetChildrenCategories into the list the
 * adapter holds. A full-download click passes a login check, then checkDownloadPermission,
 * possibly onRequestPermissionsResult, then performDownload, which either offers payment or
 * subscription screens or calls downloadDocument. The id that downloadDocument stores is matched
 * by the completion receiver, registered only between onResume and onPause, which then calls
 * openFile.
 */
package com.melledor.www.melledor;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChildrenCategoriesActivity extends AppCompatActivity {
    private RecyclerView rvChildrenCategories;
    private ProgressDialog progressDialog;
    /**
     * Last array received from the server; GetChildrenCategories reads it to build the rows.
     */
    private JsonArray childrencategories;
    private JSONArray child_categories;
    private ChildrenCategoryAdapter childrenCategoryAdapter;
    /**
     * The same list instance is handed to the adapter in onCreate, so rows appended here show up
     * once the adapter is notified.
     */
    private List<Object> childcategories = new ArrayList<>();
    /**
     * file_name and filetitle hold the row chosen for a full download, because the permission
     * callback receives only result codes and has to read them from here.
     */
    private String category_id, file_name, filetitle, mediaType, category_name;
    /**
     * Null until the first download is queued; each new enqueue overwrites it, so only the latest
     * download is followed by the receiver.
     */
    private Long downloadID;
    private Cursor cursor;
    private AdView mAdView;
    private String url;
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;
    private int SubscribedPackage;

    /**
     * Every finished system download is broadcast here, not only this screen's, so the receiver
     * acts only when the id matches downloadID.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // -1 is the fallback when the broadcast carries no id extra.
            long received_download_id =  intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
            Log.e("Download Id Broadcast",String.valueOf(received_download_id));


            //check if the broadcast message is for our Enqueued download
            if(downloadID != null && downloadID == received_download_id)
            {
                // The current count is passed to the counter update before the status is read, so
                // this runs for failed downloads as well as successful ones.
                SharedPrefManager.getInstance(getApplicationContext()).pdfDownloadsCounter(SharedPrefManager.getInstance(getApplicationContext()).getNumberofPDFDownloads());
                // Closes the progress dialog that downloadDocument opened.
                progressDialog.dismiss();

                DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(received_download_id);
                // The query is filtered to a single id, so the cursor holds at most one row, which
                // moveToFirst selects.
                cursor = downloadManager.query(query);
                if(cursor != null)
                {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Statuses other than successful and failed fall through with no message.
                    if(DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex))
                    {
                        mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                        Log.e("mediatype",mediaType);
                        // The content Uri and the MIME type read from the same row let openFile
                        // ask the system for a matching viewer.
                        Uri uri = downloadManager.getUriForDownloadedFile(received_download_id);
                        openFile(context,uri,mediaType);

                    }else if(DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex))
                    {
                        Toast.makeText(context,"error_downloading_asset",Toast.LENGTH_SHORT).show();
                    }
                    // Closed after either status branch, once its values have been read.
                    cursor.close();

                }
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_categories);

        Intent intent = getIntent();
        // Both extras come from the caller; category_id is reused for the fetch and for the
        // payment intent extras.
        category_id = intent.getStringExtra("category_id");
        category_name = intent.getStringExtra("category_name");
        Log.e("categoryid",category_id);

        Toolbar toolbar = findViewById(R.id.toolbarChildrenCategory);
        toolbar.setTitle(category_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        // The action bar exists here because the toolbar was set as the support action bar on the
        // previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int pkg = SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage();

        // A stored package of 0 gets both a banner and an interstitial; any other value hides the
        // banner and loads no interstitial.
        if (pkg == 0)
        {
            mAdView = findViewById(R.id.adView);
            // Load an ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            //Add INterstitial Ad
            MobileAds.initialize(this, new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus)
                {

                }
            });

            //request a new Ad and load into the ad object
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",new AdRequest.Builder().build(),new InterstitialAdLoadCallback(){
                @Override
                public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {

                    // The interstitial is shown as soon as it loads, over the list, so it can
                    // appear while the categories are still loading.
                    mInterstitialAd = interstitialAd;

                    //Check if the interstitial Ad has been loaded and then show it

                    mInterstitialAd.show(ChildrenCategoriesActivity.this);
                    Log.e("TAG", "onAdLoaded");

                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                {
                    Log.i("TAG", loadAdError.getMessage());
                    // Clearing the reference keeps a failed load from leaving an earlier ad
                    // behind.
                    mInterstitialAd = null;
                }
            });
            // End of interstitial
        }
        else
        {
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
        // The adapter starts out empty; it is attached before the fetch so the reply only has to
        // append rows and notify.
        childrenCategoryAdapter = new ChildrenCategoryAdapter(ChildrenCategoriesActivity.this,childcategories);

        rvChildrenCategories = findViewById(R.id.recyclerViewChildrenCategories);

        rvChildrenCategories.setAdapter(childrenCategoryAdapter);
        rvChildrenCategories.setHasFixedSize(true);
        rvChildrenCategories.setLayoutManager(new LinearLayoutManager(this));

        // The request is asynchronous, so onCreate returns before any rows exist.
        fetchChildrenCategories(category_id);

    }


    public void fetchChildrenCategories(final String category_id)
    {
        // With no connection the method returns before opening a dialog, and the list stays empty.
        if (!NetworkState.checkConnection(ChildrenCategoriesActivity.this))
        {
            NetworkState.ifNoInternetConnection(ChildrenCategoriesActivity.this);
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...Please Wait...");
        // This dialog is dismissed in both onResponse and onFailure, so each outcome closes it.
        progressDialog.show();

        RetrofitClient.getInstance().getApi().
                FetchChildrenCategories(category_id).enqueue(new Callback<JsonObject>()
                {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Dismissed before parsing, so the dialog also closes when parsing throws.
                        progressDialog.dismiss();
                        try
                        {
                            JsonObject Results = response.body();
                            Log.e("response", String.valueOf(Results));
                            if(Results != null && Results.get("childrencategories") instanceof JsonArray)
                            {
                                // Expects the rows as an array under the childrencategories key;
                                // a reply without one lands in the toast branch.
                                childrencategories = Results.get("childrencategories").getAsJsonArray();
                                Log.e("categories",String.valueOf(childrencategories));
                                GetChildrenCategories(childrencategories);
                            }
                            else
                            {
                                Toast.makeText(ChildrenCategoriesActivity.this.getApplicationContext(), "Request could not be completed. Try again later",Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JsonSyntaxException e)
                        {
                            // Shows the parser's own message as the toast text.
                            Toast.makeText(ChildrenCategoriesActivity.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t)
                    {
                        progressDialog.dismiss();
                        // Reached for transport failures such as timeouts, as opposed to a reply
                        // with an unexpected body.
                        Toast.makeText(ChildrenCategoriesActivity.this.getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Appends every row to childcategories, the same list the adapter holds, and keeps whatever
     * was already in it. A row that cannot be read, such as one with a missing or null field, is
     * skipped, and the rest still load.
     */
    private void GetChildrenCategories(JsonArray childrencategories)
    {
        for (int i = 0; i < childrencategories.size(); i++)
        {
            ChildrenCategoryAdapterModel listItem ;
            try
            {
                // A row such as
                // {"file_title":"Algebra","file_name":"alg.pdf","k2_category_id":12,"directory_name":"math"}
                // becomes one model with those four values, 12 kept as an int.
                JsonObject object = childrencategories.get(i).getAsJsonObject();
                String file_title = (object.get("file_title").getAsString());
                String file_name = (object.get("file_name").getAsString());
                int k2category_id = (object.get("k2_category_id").getAsInt());
                String directory_name = (object.get("directory_name").getAsString());
                listItem = new ChildrenCategoryAdapterModel(file_title, file_name, k2category_id,directory_name);

                //Add the object to the childcategories list
                childcategories.add(listItem);

            }
            catch (JsonSyntaxException | NullPointerException | UnsupportedOperationException e)
            {
                // The failing row is only logged; the loop moves on to the next one.
                e.printStackTrace();
            }
            //Update the recyclerview adapter
            childrenCategoryAdapter.notifyDataSetChanged();

            // One listener object routes both row buttons back to this activity; each call
            // replaces the one set before.
            childrenCategoryAdapter.setOnItemClickListener(new ChildrenCategoryAdapter.OnItemClickListener() {
                @Override
                public void onDownloadFullClick(int position, String fullpdf_filename, String filetitle)
                {
                    // Logged-out users get a dialog instead of a download; nothing is stored for a
                    // later attempt.
                    if (!SharedPrefManager.getInstance(getApplicationContext()).isLoggedIn())
                    {
                        AlertDialog.Builder alert = new AlertDialog.Builder(ChildrenCategoriesActivity.this);
                        alert.setTitle("Login or Register").setMessage("Please Login or Register to download this document");
                        //You can restrict any dialog from closing upon tapping outside it
                        alert.setCancelable(false);
                        //create the positive button
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Intent intent = new Intent(ChildrenCategoriesActivity.this, MainActivity.class);
                                startActivity(intent);
                                // Finishing here means that returning from MainActivity does not
                                // come back to this list.
                                finish();
                            }
                        });
                        //create the negative button
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();

                    }
                    else
                    {
                        // Stored before the permission check because a permission request finishes
                        // in onRequestPermissionsResult, which reads these fields.
                        file_name = fullpdf_filename;
                        ChildrenCategoriesActivity.this.filetitle = filetitle;
                        checkDownloadPermission(file_name,filetitle);
                    }

                }

                @Override
                public void onDownloadByTopicClick(int position,String filetitle,String category_id,String directory)
                {
                    Log.e("File Title Category id",filetitle+" "+category_id);
                    Intent intent = new Intent(ChildrenCategoriesActivity.this, DownloadByTopicActivity.class);
                    intent.putExtra("File_title",filetitle);
                    intent.putExtra("category_id",category_id);
                    intent.putExtra("directory_name",directory);
                    startActivity(intent);
                }
            });

        }
    }


    /**
     * Decides whether the storage permission has to be requested before performDownload can run.
     */
    @SuppressLint("NewApi")
    public void checkDownloadPermission(final String filename, final String filetitle)
    {
        // Below API 23 permissions are granted at install time, so the download proceeds directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            performDownload(filename,filetitle);
        }
        else
        {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                performDownload(filename,filetitle);
            }
            else
            {
                // Request code 1 is what this screen uses; the flow resumes in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, so any granted first result proceeds using the stored
        // file_name and filetitle.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            performDownload(file_name,filetitle);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Permission is required to download this document.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Chooses one of four dialogs from the stored subscription values; only the confirm dialog of
     * the in-limit case leads to downloadDocument.
     */
    public void performDownload(final String filename, final String file_title)
    {
        // Check if the user is subscribed and proceed to download accordingly

        SubscribedPackage = SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage();
        // A nonzero package means some subscription is stored; 0 goes to the locked-feature dialog
        // at the end.
        if (SubscribedPackage != 0)
        {
            //Get total downloads and total limit to determine download or not
            final int downloads = SharedPrefManager.getInstance(getApplicationContext()).getNumberofPDFDownloads();
            final int pdfLimit = SharedPrefManager.getInstance(getApplicationContext()).getPDFDownloadsLimit();

            // The package id is checked before the download count, so the value 11 always gets the
            // payment offer, whatever the count.
            int subscribedPackageID = SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackageID();

            if(subscribedPackageID == 11)
            {
                //user not subscribed to advanced package or higher
                AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(ChildrenCategoriesActivity.this);
                alertdialogBuilder.setTitle("Insufficient Privileges!").setMessage("You need to be subscribed to advanced package or higher to download");
                //You can restrict any dialog from closing upon tapping outside it
                alertdialogBuilder.setCancelable(false);
                //Create the netrual Button
                alertdialogBuilder.setNeutralButton(R.string.download_limit_no_thanks, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                //create the negative button
                alertdialogBuilder.setNegativeButton("Download for " + String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount())+"/-", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        //Proceed with the payment for this document
                        Intent intent = new Intent(ChildrenCategoriesActivity.this, STKDownloadPDFActivity.class);
                        String amount = String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount());
                        // The extras use the fields filetitle and file_name, which hold the same
                        // values as the parameters when reached from a row click.
                        Log.e("File Title",filetitle);
                        intent.putExtra("filetitle", filetitle);
                        intent.putExtra("filename", file_name);
                        // itemid "0" and type "pdf" describe a whole-document purchase, and
                        // "childrencategories" tells the payment screen which screen started it.
                        intent.putExtra("itemid","0");
                        intent.putExtra("categoryid",category_id);
                        intent.putExtra("categoryname",category_name);
                        intent.putExtra("type", "pdf");
                        intent.putExtra("activity","childrencategories");
                        intent.putExtra("amount", amount);
                        startActivity(intent);
                        // This screen is closed, so the payment screen is not stacked on top of
                        // it.
                        finish();
                    }
                });
                AlertDialog alertdialog = alertdialogBuilder.create();
                alertdialog.show();

            }
            else if (downloads > pdfLimit)
            {
                //task download limit reached - Make user subscribe
                //Confirm user wants to upgrade their subscription plan and redirect them accordingly
                AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(ChildrenCategoriesActivity.this);
                alertdialogBuilder.setTitle(R.string.download_limit_reached).setMessage(R.string.download_limit_reached_message);
                //You can restrict any dialog from closing upon tapping outside it
                alertdialogBuilder.setCancelable(false);
                //Create the netrual Button
                alertdialogBuilder.setNeutralButton(R.string.download_limit_no_thanks, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                //create the negative button
                alertdialogBuilder.setNegativeButton("Download for " + String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount())+"/-", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        //Proceed with the payment for this document
                        Intent intent = new Intent(ChildrenCategoriesActivity.this, STKDownloadPDFActivity.class);
                        String amount = String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount());
                        Log.e("File Title",filetitle);
                        intent.putExtra("filetitle", filetitle);
                        intent.putExtra("filename", file_name);
                        intent.putExtra("itemid","0");
                        intent.putExtra("categoryid",category_id);
                        intent.putExtra("categoryname",category_name);
                        intent.putExtra("activity","childrencategories");
                        intent.putExtra("amount", amount);
                        intent.putExtra("type", "pdf");
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog alertdialog = alertdialogBuilder.create();
                alertdialog.show();

            }
            else
            {
                // Within the limit the user confirms first; the count is raised only when the
                // completion broadcast arrives.
                AlertDialog.Builder alert = new AlertDialog.Builder(ChildrenCategoriesActivity.this);
                alert.setTitle("Download?").setMessage("You are about to download " + file_title + ".\n" + "Do you wish to continue?");
                //You can restrict any dialog from closing upon tapping outside it
                alert.setCancelable(false);
                //create the positive button
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The activity is passed as the context so downloadDocument can check
                        // connectivity and show its no-connection message.
                        downloadDocument(ChildrenCategoriesActivity.this, filename, file_title);
                    }
                });
                //create the negative button
                alert.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
        else
        {
            //user not subscribed to any package
            AlertDialog.Builder builder = new AlertDialog.Builder(ChildrenCategoriesActivity.this);
            //Set the dialog title and message
            builder.setTitle(R.string.Feature_locked).setMessage(R.string.premium_package);
            //You can restrict any dialog from closing upon tapping outside it
            builder.setCancelable(false);
            //Create the neutral Button
            builder.setNeutralButton(R.string.premium_package_no_thanks, new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            // Set the positive button
            builder.setPositiveButton(R.string.package_unlock, new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int id)
                {
                    Intent intent = new Intent(ChildrenCategoriesActivity.this, SubscriptionsActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            //create the negative button
            builder.setNegativeButton("Download for " + SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount()+"/-", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    //Proceed with the payment for this document
                    Intent intent = new Intent(ChildrenCategoriesActivity.this, STKDownloadPDFActivity.class);
                    String amount  = String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getFullPDFAmount());
                    Log.e("File Title",filetitle);
                    intent.putExtra("filetitle", filetitle);
                    intent.putExtra("filename", file_name);
                    intent.putExtra("itemid","0");
                    intent.putExtra("categoryid",category_id);
                    intent.putExtra("categoryname",category_name);
                    intent.putExtra("activity","childrencategories");
                    intent.putExtra("amount", amount);
                    intent.putExtra("type", "pdf");
                    startActivity(intent);
                    finish();
                }
            });

            // Create the alert dialog
            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    /**
     * Queues the file with the system DownloadManager and shows a dialog that stays open until the
     * matching completion broadcast.
     */
    private synchronized void downloadDocument(Context context, String fname, String file_title)
    {
        if (!NetworkState.checkConnection(context))
        {
            NetworkState.ifNoInternetConnection(context);
            return;
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // The file name is appended to the query string unchanged except for spaces.
        url = "https://www.downloads.example/index.php?option=com_donation&task=downloadpdf.DownloadFullPDFMobile&file_name=" + fname ;
        // Only spaces are encoded: "My Notes.pdf" becomes "My%20Notes.pdf", while other reserved
        // characters stay as they are.
        Uri uri = Uri.parse(url.replaceAll(" ", "%20"));  // Encode spaces in the file name
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(file_title);
        // The raw file name, spaces included, names the file saved in the public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fname);


        // The returned id is what onDownloadComplete compares against; a second download started
        // before the first ends replaces it.
        downloadID = downloadManager.enqueue(request);  //Queue the download and return the downloadID
        Log.e("Download Id",String.valueOf(downloadID));
        // A new dialog replaces the field, and the receiver dismisses whichever dialog it holds at
        // that time.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading... check notification tray for progress.");
        progressDialog.show();
    }

    /**
     * Offers to open the finished file with whatever app handles its MIME type, or to just close
     * the notice.
     */
    public void openFile(final Context context, final Uri uri, final String mediaType)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri,mediaType);
        // The viewing app needs read access to the DownloadManager content Uri, which this flag
        // grants for this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        AlertDialog.Builder alert = new AlertDialog.Builder(ChildrenCategoriesActivity.this);
        alert.setTitle("Download Complete").setMessage("Your download has been completed successfully.");
        //You can restrict any dialog from closing upon tapping outside it
        alert.setCancelable(false);

        //create the positive button
        alert.setPositiveButton("Open", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                try
                {
                    // Throws when no installed app handles the MIME type, which the catch turns
                    // into a toast.
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                    Toast.makeText(context, "Unable to find application to perform this action",Toast.LENGTH_LONG).show();
                }
            }
        });

        //create the negative button
        alert.setNegativeButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        //Register the BroadCast receiver
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onPause()
    {
        //Un register the broadcast receiver
        super.onPause();
        // Paired with the register in onResume; unregistering without that registration would
        // throw.
        unregisterReceiver(onDownloadComplete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button instead of opening a parent
        // activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
