/*
 * Shows the signed-in user's subscription: expiry date, subscription date, level and points
 * balance, with taps that open the dialer, level selection, points top-up and an item screen.
 * onCreateView binds the views, shows a blocking progress dialog and calls getuserdata, which
 * checks connectivity and then requests the user's data over Retrofit. On success the returned
 * subscription fields are written into SharedPrefManager, and updateSubscriptionInfo then fills
 * the views from SharedPrefManager alone. The view fields are set in onCreateView and read by the
 * callback path, so the request must not start before they are bound.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link tabSubscriptionInfo#newInstance} factory method to
 * create an instance of this fragment.
 */
public class tabSubscriptionInfo extends Fragment {

    /**
     * Set to the application context in onCreateView; getuserdata uses its own local variable of
     * the same name instead.
     */
    private Context context;
    /**
     * Level code from SharedPrefManager; codes 10 to 13 map to labels in updateSubscriptionInfo,
     * and any other value leaves currentLevel's text unchanged.
     */
    private int user_group;
    private TextView ExpDate,subDate, currentLevel, currentPoints;
    private TextView tvSubContact, ChangeLevel;

    private CardView cardViewHowtoSubcribe, cardViewAddPoints;
    /**
     * Shown before the request starts, and dismissed in the offline branch or in either Retrofit
     * callback.
     */
    private ProgressDialog progressDialog;

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Stores both strings in the argument bundle so they survive the framework recreating the
     * fragment; onCreate reads them back.
     */
    public static tabSubscriptionInfo newInstance(String param1, String param2) {
        tabSubscriptionInfo fragment = new tabSubscriptionInfo();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so state has to
     * travel in the arguments bundle.
     */
    public tabSubscriptionInfo() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.tab_subscription_info,container,false);

        ExpDate = (TextView)view.findViewById(R.id.Expiry_Date);
        subDate = (TextView)view.findViewById(R.id.SubscriptionDate);
        currentLevel = (TextView)view.findViewById(R.id.currentLevel);
        currentPoints = (TextView)view.findViewById(R.id.pointsbalance);
        tvSubContact = (TextView)view.findViewById(R.id.subscriptioncontact);
        // The number dialled is the last space-separated word of the trimmed label, so "Call 123"
        // dials "123" and a number containing spaces must not be split. Empty text yields a single
        // empty word.
        tvSubContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contactText = tvSubContact.getText().toString().trim();
                String[] words = contactText.split(" ");
                String phone = words[words.length-1];
                Log.e("phone", phone);
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                startActivity(intent);
            }
        });

        cardViewHowtoSubcribe = (CardView)view.findViewById(R.id.cardviewHowtoSubscribe);
        ChangeLevel = (TextView)view.findViewById(R.id.tvChangeLevel);

         cardViewAddPoints = (CardView)view.findViewById(R.id.cardviewAddpoints);

         context = getActivity().getApplicationContext();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Not cancelable, so the dialog stays up until getuserdata or its request callback
        // dismisses it.
        progressDialog.setCancelable(false);

        // Runs after the dialog is shown and every view is bound, because a successful response
        // renders into those views.
        getuserdata();

        return view;
    }

    /**
     * Reads only from SharedPrefManager, so it displays whatever getuserdata has just stored; it
     * is called only from the successful response branch.
     */
    private void updateSubscriptionInfo() {
        String SubscriptionDate = SharedPrefManager.getInstance(getActivity().getApplicationContext()).getSubscriptionDateandTime();
        int SubscribedPackage = SharedPrefManager.getInstance(getActivity().getApplicationContext()).getSubscribedPackage();
        String  expDate = SharedPrefManager.getInstance(getActivity().getApplicationContext()).getExpiryDateandTime();
        String elimupoints = String.valueOf(SharedPrefManager.getInstance(getActivity().getApplicationContext()).getElimuPoints());
        user_group = SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserGroup();

        currentPoints.setText(elimupoints);

        // A zero subscribed package keeps the change-level link visible; any non-zero value hides
        // it.
        if (SubscribedPackage  != 0){
            ChangeLevel.setVisibility(View.GONE);
        }

        ExpDate.setText(expDate);
        subDate.setText(SubscriptionDate);

            switch (user_group){
                case 10: currentLevel.setText("Lower Primary");break;
                case 11: currentLevel.setText("Upper Primary");break;
                case 12: currentLevel.setText("High School");break;
                case 13: currentLevel.setText("Teacher");break;
            }
            // setOnClickListener keeps a single listener per view, so running this method again
            // replaces the earlier listeners rather than adding more.
            ChangeLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), SelectLevelActivity.class);
                    // Passes the marker "subscriptions" under the key "activity" to the level
                    // selection screen.
                    intent.putExtra("activity", "subscriptions");
                    startActivity(intent);
                }
            });

            cardViewAddPoints.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), AddElimuPointsActivity.class);
                    // CLEAR_TOP removes any activities above an existing AddElimuPointsActivity
                    // instance, and NEW_TASK starts it in a new task where the system requires
                    // one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

        cardViewHowtoSubcribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplicationContext(), ItemActivity.class);
                // The item id is passed as a string, not a number.
                intent.putExtra("ITEM_ID", "1298");
                startActivity(intent);
            }
        });
    }
    /**
     * Either dismisses the dialog at once when offline, or enqueues an asynchronous request whose
     * callback dismisses it and then stores and shows the data or shows an error toast.
     */
    public void getuserdata() {
        FragmentActivity context = getActivity();
        // No callback will run in this branch, so the dialog has to be dismissed here or it would
        // stay up, since it cannot be cancelled.
        if (!NetworkState.checkConnection(context)) {
            progressDialog.dismiss();

            NetworkState.ifNoInternetConnection(context);
        }else{
        //making api call
        Call<JsonObject> call = RetrofitClient.getInstance().getApi().GetUserData(SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserNameID());

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The response can arrive after the fragment has detached; getActivity is null
                // then and the later getActivity() calls would throw, so the callback stops here.
                if (getActivity() == null) {
                    return;
                }
                progressDialog.dismiss();


                try {
                    // body() is null for unsuccessful HTTP responses; the dialog is already
                    // dismissed and nothing else is shown in that case.
                    JsonObject data = response.body();
                    Log.e("response_subs", String.valueOf(data));
                    if (data != null) {
                        //if there is no error
                        if (!data.get("error").getAsBoolean()) {

                            // userLogin rewrites the whole stored profile, so fields the response
                            // lacks are passed back from their current stored values. Only points,
                            // package, dates, limits, package id and name change. The argument
                            // order must match userLogin's parameter order.
                            SharedPrefManager.getInstance(getActivity().getApplicationContext()).userLogin(
                                    SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserID(),
                                    SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserName(),
                                    SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserEmail(),
                                    SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserPhone(),
                                    SharedPrefManager.getInstance(getActivity().getApplicationContext()).getPhoneConfirmation(),
                                    SharedPrefManager.getInstance(getActivity().getApplicationContext()).getNames(),
                                    data.get("elimu_points").getAsInt(),
                                    data.get("subscribed_package").getAsInt(),
                                    SharedPrefManager.getInstance(getActivity().getApplicationContext()).getSchoolID(),
                                    data.get("subscription_date_and_time").getAsString(),
                                    data.get("expiry_date_time").getAsString(),
                                    SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUnreadNotifications(),
                                    data.get("items_limit").getAsInt(),
                                    data.get("pages_limit").getAsInt(),
                                    data.get("pdfs_limit").getAsInt(),
                                    data.get("questions_limit").getAsInt(),
                                    data.get("videos_limit").getAsInt(),
                                    SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserGroup(),
                                    data.get("subscribed_package_id").getAsInt(),
                                    data.get("package_name").getAsString(),
                                    SharedPrefManager.getInstance(getActivity().getApplicationContext()).getDownloadAmount(),
                                    SharedPrefManager.getInstance(getActivity().getApplicationContext()).getFullPDFAmount());

                            // Renders the values just stored.
                            updateSubscriptionInfo();


                        } else {
                            // When "error" is true, the server's "message" text is shown as a
                            // toast.
                            Toast.makeText(getActivity(), data.get("message").getAsString(), Toast.LENGTH_LONG).show();


                        }
                    }
                } catch (JsonSyntaxException e) {
                    Log.e("tag", String.valueOf(e));
                    e.printStackTrace();


                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Same detachment guard as in onResponse.
                if (getActivity() == null) {
                    return;
                }
                progressDialog.dismiss();

                //displaying the error in toast if occurrs
                Toast.makeText(getActivity(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }
    }
}
