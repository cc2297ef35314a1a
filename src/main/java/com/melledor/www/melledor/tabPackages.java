/*
 * Shows the subscription packages offered to the user's group in a list and walks the user through
 * subscribing to one. onCreateView sets up the RecyclerView over packageitems and calls
 * FetchPackages. The Retrofit callback of FetchPackages hands the returned "packages" array to
 * getPackages, which turns each element into a SubscriptionAdapterModel, refreshes the adapter and
 * installs the click listener. A subscribe click picks one of three dialogs from the stored
 * subscription and point balance: a block when a subscription is active, an offer to buy the
 * shortfall through AutoSubscriptionActivity, or a confirmation that calls subscribeUserToPackage.
 * A successful subscription rewrites the stored user record in SharedPrefManager and restarts the
 * host activity.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State lives in fields because the anonymous callbacks and listeners read and write it after the
 * method that created them has returned.
 */
public class tabPackages extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Passed to SubscriptionsAdapter in onCreateView; getPackages appends to it and then calls
     * notifyDataSetChanged so the new rows are drawn.
     */
    private ArrayList<Object> packageitems = new ArrayList<>();
    private ProgressDialog progressDialog;
    private JsonArray sub_packages;
    private JSONArray packages;
    /**
     * Set from SharedPrefManager in FetchPackages and sent again as a request field by
     * subscribeUserToPackage; it stays 0 until a fetch has run with a connection.
     */
    private int user_group;
    private SubscriptionsAdapter subscriptionsAdapter;
    /**
     * Price of the clicked package in points, parsed from its points string, not a list position;
     * it is compared with the balance and sent in the user field of the subscription request.
     */
    private int selectedPackage;
    /**
     * Confirmation text rebuilt on each click from the package name, price and duration.
     */
    private String dialogMessage;
    /**
     * Holds the clicked package's name with " Package" appended; it is shown in dialogs, sent in
     * the request and stored in SharedPrefManager after success.
     */
    private String package_name;
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    public tabPackages() {
        // Required empty public constructor
    }

    /**
     * Storing the strings in the argument Bundle lets them survive the framework recreating the
     * fragment through the empty constructor.
     */
    public static tabPackages newInstance(String param1, String param2) {
        tabPackages fragment = new tabPackages();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor instead of
        // newInstance, and the fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tab_packages, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerviewpackages);
        // The fragment instance and this list can outlive the view; without clearing, a recreated
        // view would list each package twice once FetchPackages appends again.
        packageitems.clear();
        subscriptionsAdapter = new SubscriptionsAdapter(getActivity(),packageitems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(subscriptionsAdapter);
        recyclerView.setHasFixedSize(true);
        // This second LinearLayoutManager replaces the one set a few lines above, and the
        // layoutManager field keeps a reference to the one in use.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        // Combines the stored subscribed package, its id and its name as "package:id:name", used
        // only for the log line below.
        String subscribed_sub = String.valueOf(SharedPrefManager.getInstance(getContext()).getSubscribedPackage())+":"+String.valueOf(SharedPrefManager.getInstance(getContext()).getSubscribedPackageID())+":"+String.valueOf(SharedPrefManager.getInstance(getContext()).getPackageName());
        Log.e ("sub_info", subscribed_sub);

        // Runs on every view creation, so returning to the tab fetches the list again.
        FetchPackages();
        return view;
    }

    /**
     * Without a connection NetworkState reports it and no request is made, leaving the list empty;
     * otherwise the user group goes out as a string and the reply is handled in Retrofit's
     * callback.
     */
    public void FetchPackages (){
        FragmentActivity activity = getActivity();

        if(!NetworkState.checkConnection(activity)){
            NetworkState.ifNoInternetConnection(activity);
        }
        else{
            user_group = SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserGroup();
            Call<JsonObject> call = RetrofitClient
                    .getInstance()
                    .getApi()
                    .FetchPackages(String.valueOf(user_group));

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The reply can arrive after the fragment is detached; getActivity() is then
                    // null and the Toast or adapter updates cannot run, so the reply is dropped.
                    if (getActivity() == null) {
                        return;
                    }

                    try {
                        JsonObject obj = response.body();
                        Log.e("response", String.valueOf(obj));
                        if (obj != null) {
                            // The whole "packages" array is kept in a field and handed to
                            // getPackages in one call.
                            sub_packages = obj.get("packages").getAsJsonArray();
                            Log.e("packages", String.valueOf(packages));
                            String information = obj.get("information").getAsString();
                            getPackages(sub_packages);
                        } else {

                            // Retrofit leaves body() null for non-2xx replies, so this branch
                            // covers server-side failures as well as an empty body.
                            Toast.makeText(getActivity(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();

                        }
                    } catch (JsonSyntaxException e) {

                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();


                    }


                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Same detach guard as onResponse; onFailure runs for network errors and for
                    // bodies that could not be converted.
                    if (getActivity() == null) {
                        return;
                    }

                    Toast.makeText(getActivity(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();

                }
            });
        }

    }
    /**
     * Parsed packages are appended to packageitems, which onCreateView empties for each new view.
     */
    private void getPackages(JsonArray jsonArray) {

        //looping through all the elements in json array
        for (int i = 0; i < jsonArray.size(); i++) {

            // Each element must be an object carrying all twelve keys read below; a
            // JsonSyntaxException is printed and the loop moves on to the next element.
            try {

                //getting json object from current index
                JsonObject json = jsonArray.get(i).getAsJsonObject();
                String package_name = json.get("package_name").getAsString();
                // Points stay a string here; the click handler parses them with Integer.parseInt,
                // so a non-integer value only fails when the user taps subscribe.
                String package_points = json.get("points").getAsString();
                String package_duration = json.get("duration").getAsString();
                // duration_value is the count and duration the unit word; the click handler joins
                // them, e.g. 3 and "month".
                int duration_value = json.get("duration_value").getAsInt();
                String package_description = json.get("description").getAsString();
                String package_image_url = json.get("image_url").getAsString();
                int no_of_videos = json.get("no_of_videos").getAsInt();
                int no_of_items = json.get("no_of_items").getAsInt();
                int pdf_downloads = json.get("pdf_downloads").getAsInt();
                int pages_downloads = json.get("pages_downloads").getAsInt();
                int no_of_questions = json.get("no_of_questions").getAsInt();
                int package_id = json.get("id").getAsInt();

                // The constructor takes the duration value before the unit word, the reverse of
                // the order they are read above.
                SubscriptionAdapterModel listmodel = new SubscriptionAdapterModel(
                        package_id,
                        package_name,
                        package_points,
                        duration_value,
                        package_duration,
                        package_description,
                        package_image_url,
                        no_of_videos,
                        no_of_items,
                        pdf_downloads,
                        pages_downloads,
                        no_of_questions

                );

                //adding the package to the package list
                packageitems.add(listmodel);


            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            //notifying the adapter that data has been added or changed
            subscriptionsAdapter.notifyDataSetChanged();

            // Installed again for each element and each instance behaves the same, so the one left
            // in place handles all clicks; an empty array installs none.
            subscriptionsAdapter.setOnItemClickListener(new SubscriptionsAdapter.OnItemClickListener() {
                @Override
                public void onSubscribeClick(int position, String package_name, String package_points, String duration_unit, int duration_value, String limits, int package_id) {

                    // Integer.parseInt throws NumberFormatException if the points string is not a
                    // whole number, ending this click handler.
                    selectedPackage = Integer.parseInt(package_points);
                    tabPackages.this.package_name = package_name + " Package";

                    // A duration_value of 1000 reads "for life". Above 1 the unit gets an "s",
                    // e.g. 3 and "month" give "for 3 months". 1 or less uses the unit as given,
                    // e.g. "for 1 month".
                    if(duration_value == 1000){
                        dialogMessage = tabPackages.this.package_name + " for " + package_points + " Elimu points for life";
                    }
                    else if (duration_value > 1){
                        dialogMessage = tabPackages.this.package_name + " for " + package_points + " Elimu points for " + duration_value + " " + duration_unit + "s";
                    }
                    else{
                        dialogMessage = tabPackages.this.package_name + " for " + package_points + " Elimu points for " + duration_value + " " + duration_unit;
                    }

                    // limits arrive as "videos:items:pdfs:pages:questions"
                    StringTokenizer tokens = new StringTokenizer(limits, ":");
                    // Exactly five tokens are read in this order; fewer throws
                    // NoSuchElementException, a non-number throws NumberFormatException, and extra
                    // tokens are ignored.
                    int no_of_videos = Integer.parseInt(tokens.nextToken());
                    int no_of_items = Integer.parseInt(tokens.nextToken());
                    int pdf_downloads = Integer.parseInt(tokens.nextToken());
                    int pages_downloads = Integer.parseInt(tokens.nextToken());
                    int no_questions = Integer.parseInt(tokens.nextToken());

                    Log.e("limits", no_of_videos + " " + no_of_items + " " + pdf_downloads + " " + pages_downloads + " " + no_questions);
                    // Any non-zero stored package counts as active, so only a stored 0 lets the
                    // user reach the payment or confirmation dialogs.
                    int active_package = SharedPrefManager.getInstance(getActivity().getApplicationContext()).getSubscribedPackage();
                    if (active_package != 0) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setTitle(tabPackages.this.package_name)
                                .setMessage("You already have an active subscription. You can subscribe again once your current subscription expires.");
                        // Not cancelable, so the Ok button, which only closes the dialog, is the
                        // only way out.
                        builder1.setCancelable(false);

                        builder1.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();

                    }
                    else {
                        int elimuPoints = SharedPrefManager.getInstance(getActivity().getApplicationContext()).getElimuPoints();
                        // Example: a balance of 120 and a price of 500 give a shortfall of 380,
                        // and integer division by 10 gives KES 38; a shortfall of 385 also gives
                        // 38.
                        if(elimuPoints < selectedPackage){
                            int points_difference = selectedPackage - elimuPoints;
                            int pointsInKES = points_difference / 10;
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                            builder1.setTitle("Insufficient Elimu Points!")
                                    .setMessage("You currently have " + elimuPoints + " elimu points. Do you want to add " + points_difference + " points (KES " + (pointsInKES) +") and subscribe to the " + tabPackages.this.package_name + "?");
                            builder1.setCancelable(false);

                            builder1.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // All extras are strings: the shortfall, amount and
                                            // package id are converted, while selected_package
                                            // passes the original points text. This fragment sends
                                            // no subscription request on this path.
                                            Intent intent = new Intent(getActivity(), AutoSubscriptionActivity.class);
                                            intent.putExtra("points", String.valueOf(points_difference));
                                            intent.putExtra("amount", String.valueOf(pointsInKES));
                                            intent.putExtra("package", tabPackages.this.package_name);
                                            intent.putExtra("selected_package", package_points);
                                            intent.putExtra("package_id", String.valueOf(package_id));

                                            getActivity().startActivity(intent);

                                        }
                                    });

                            builder1.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        }
                        else{
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                            builder1.setTitle(tabPackages.this.package_name)
                                    .setMessage("You are about to subscribe to the " + dialogMessage + ". Do you wish to continue?");
                            builder1.setCancelable(false);

                            builder1.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Limits go in the order items, pages, pdfs,
                                            // questions, videos, which differs from the order they
                                            // were parsed from limits; subscribeUserToPackage's
                                            // parameters follow this call order.
                                            subscribeUserToPackage(tabPackages.this.package_name, selectedPackage, no_of_items, pages_downloads, pdf_downloads, no_questions, no_of_videos, package_id, getActivity());

                                        }
                                    });

                            builder1.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        }

                    }
                }

                // synchronized locks on the anonymous listener instance, so only the setup below
                // is serialized; the reply is handled later in the callback.
                private synchronized void subscribeUserToPackage(String package_name, int selectedPackage, int items_limit, int pages_limit, int pdfs_limit, int questions_limit, int videos_limit, int package_id, Context context) {

                    if(!NetworkState.checkConnection(context)){
                        NetworkState.ifNoInternetConnection(context);
                    }
                    else{
                            // Kept in the fragment field so either callback can dismiss it; a
                            // later call replaces the reference.
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage("Subscribing... please wait");
                            progressDialog.show();

                        // The user field is sent as "<userNameID>:<price>", e.g. an id of "7" and
                        // a price of 500 give "7:500".
                        String user = SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserNameID() + ":" + selectedPackage;

                        Call<JsonObject> call = RetrofitClient
                                    .getInstance()
                                    .getApi()
                                    .subscribeUserToPackage(
                                            user,
                                            package_name,
                                            String.valueOf(user_group),
                                            String.valueOf(package_id),
                                            String.valueOf(items_limit),
                                            String.valueOf(videos_limit),
                                            String.valueOf(pages_limit),
                                            String.valueOf(pdfs_limit),
                                            String.valueOf(questions_limit)

                                    );



                            call.enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Closed before the body is examined, so each outcome below
                                    // shows its own message without the spinner.
                                    progressDialog.dismiss();

                                    try {
                                        JsonObject obj = response.body();
                                        Log.e("responseSubscriptions", String.valueOf(obj));
                                        if (obj != null) {
                                            // A false "error" means success, and the reply must
                                            // then also carry id, username, email, phone, name,
                                            // elimu_points, subscribed_package,
                                            // subscription_date_and_time and expiry_date_time.
                                            boolean error = obj.get("error").getAsBoolean();

                                            // On success the stored login is rewritten. Server
                                            // fields replace identity, balance and subscription
                                            // dates. The five limits and the package id come from
                                            // the clicked package. The remaining values are read
                                            // back from SharedPrefManager so they stay unchanged.
                                            if (!error) {
                                                //set today's read limits to zero
                                                SharedPrefManager.getInstance(getActivity().getApplicationContext()).resetDailyReadLimits();
                                                //update subscription package in shared preference.
                                                SharedPrefManager.getInstance(getActivity().getApplicationContext()).userLogin(obj.get("id").getAsInt(),
                                                        obj.get("username").getAsString(),
                                                        obj.get("email").getAsString(),
                                                        obj.get("phone").getAsString(),
                                                        SharedPrefManager.getInstance(getActivity().getApplicationContext()).getPhoneConfirmation(),
                                                        obj.get("name").getAsString(),
                                                        obj.get("elimu_points").getAsInt(),
                                                        obj.get("subscribed_package").getAsInt(),
                                                        SharedPrefManager.getInstance(getActivity().getApplicationContext()).getSchoolID(),
                                                        obj.get("subscription_date_and_time").getAsString(),
                                                        obj.get("expiry_date_time").getAsString(),
                                                        SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUnreadNotifications(),
                                                        items_limit,
                                                        pages_limit,
                                                        pdfs_limit,
                                                        questions_limit,
                                                        videos_limit,
                                                        SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserGroup(),
                                                        package_id,
                                                        tabPackages.this.package_name,
                                                        SharedPrefManager.getInstance(getActivity().getApplicationContext()).getDownloadAmount(),
                                                        SharedPrefManager.getInstance(getActivity().getApplicationContext()).getFullPDFAmount()
                                                );

                                                // The message uses the package_name parameter, which
                                                // holds the same text as the field at the time of
                                                // the call.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setTitle("Subscription Successful")
                                                        .setMessage("You have successfully subscribed to the " + package_name + ".");
                                                builder.setCancelable(false);

                                                builder.setPositiveButton(
                                                        "Ok",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {

                                                                dialog.dismiss();
                                                                // Finishing the host activity and starting it again
                                                                // with its own Intent rebuilds the screens after
                                                                // SharedPrefManager has been updated; context is the
                                                                // activity passed in by the confirm button.
                                                                getActivity().finish();
                                                                context.startActivity(getActivity().getIntent());

                                                            }
                                                        });

                                                AlertDialog dialog = builder.create();
                                                dialog.show();

                                            } else {
                                                // The Material alert theme exists only from API 21,
                                                // so older devices get the default dialog. Both
                                                // variants show the server's "message", and both
                                                // buttons only close the dialog.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                                    new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                                                            .setTitle("An Error Occured")
                                                            .setMessage(obj.get("message").getAsString())
                                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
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
                                                } else {
                                                    new AlertDialog.Builder(context)
                                                            .setTitle("An Error Occured")
                                                            .setMessage(obj.get("message").getAsString())
                                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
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

                                            }

                                        } else {
                                            // Reached for non-2xx replies, where Retrofit leaves
                                            // body() null.
                                            Toast.makeText(getActivity(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                                        }

                                    } catch (JsonSyntaxException e) {

                                        e.printStackTrace();
                                    }


                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Closes the spinner before the Toast for network errors,
                                    // timeouts and bodies that could not be converted.
                                    progressDialog.dismiss();

                                    Toast.makeText(getActivity().getApplicationContext(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();

                                }
                            });
                        }
                    }
            });

        }
    }
}
