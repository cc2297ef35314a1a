/*
 * Loads the user's Elimu point transactions and balance and shows them in a list. onCreateView
 * sets up the RecyclerView over viewItems and calls fetchElimuPointsTransactions. Its Retrofit
 * callback stores the returned balance in SharedPrefManager, writes it to a TextView of the host
 * activity and passes the "transactions" array to getTransactions. getTransactions builds one
 * Config per row or reveals a placeholder when there are none.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class tabPoints extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter mAdapter;
    private ArrayList<Object> viewItems = new ArrayList<>();
    private ProgressDialog progressDialog;
    private TextView texViewPointsTransactions;
    private JsonArray Points_transactions;
    /**
     * Shared across rows in getTransactions and reset to null on a parse failure, so one row never
     * shows the time of the row before it.
     */
    private Date Date;
    private JSONArray Pointstransactions;
    /**
     * Kept so getTransactions can find the placeholder view after onCreateView has returned.
     */
    private View layout;
    /**
     * Belongs to the host activity's layout, not this fragment's.
     */
    private TextView textView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    public tabPoints() {
        // Required empty public constructor
    }

    public static tabPoints newInstance(String param1, String param2) {
        tabPoints fragment = new tabPoints();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)  {
        layout = inflater.inflate(R.layout.fragment_tab_points,container,false);


        recyclerView = layout.findViewById(R.id.recyclerviewElimuPoints);
        // The fragment can outlive its view; without clearing, a recreated view would list each
        // transaction twice.
        viewItems.clear();
        // Looked up in the activity, so the activity's layout must already contain
        // remaining_points; otherwise this is null and setText in the callback throws.
        textView = getActivity().findViewById(R.id.remaining_points);
        mAdapter = new ElimuPointsAdapter(getActivity(),viewItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        fetchElimuPointsTransactions();

        return layout;
    }
    public void fetchElimuPointsTransactions()
        {
            FragmentActivity activity = getActivity();

            // Without a connection NetworkState reports it, nothing is requested and the list
            // stays empty.
            if(!NetworkState.checkConnection(activity)){
                NetworkState.ifNoInternetConnection(activity);
            }
            else {
                // The user is identified by the stored user-name id string alone.
                String user_details = SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserNameID();
                Call<JsonObject> call = RetrofitClient
                        .getInstance()
                        .getApi()
                        .FetchPointsTransactions(user_details);

                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The reply can arrive after the fragment is detached; getActivity() is
                        // then null, so the reply is dropped.
                        if (getActivity() == null) {
                            return;
                        }

                        try {
                            JsonObject obj = response.body();
                            Log.e("response", String.valueOf(obj));
                            if (obj != null) {

                                int elimu_points = obj.get("remainingpoints").getAsInt();
                                // The balance is stored first and then read back, so the label
                                // matches the stored value, shown with grouping separators for the
                                // default locale, e.g. 12345 as "12,345".
                                SharedPrefManager.getInstance(getActivity().getApplicationContext()).storeElimuPoints(elimu_points);
                                String elimuPoints = String.format("%,d", SharedPrefManager.getInstance(getActivity().getApplicationContext()).getElimuPoints());
                                textView.setText(elimuPoints);
                                Points_transactions = obj.get("transactions").getAsJsonArray();
                                getTransactions(Points_transactions);

                            } else {
                                // Retrofit leaves body() null for non-2xx replies, so this also
                                // covers server-side failures.
                                Toast.makeText(getActivity(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();

                            }
                        } catch (JsonSyntaxException e) {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();


                        }


                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (getActivity() == null) {
                            return;
                        }

                        Toast.makeText(getActivity(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();

                    }
                });
            }

   }
    public void getTransactions(JsonArray jsonTransactions){

            // An empty array shows the placeholder text instead of the list. A non-empty array
            // appends to viewItems, which onCreateView empties for each new view.
            if(jsonTransactions.size() > 0) {
                for (int i = 0; i < jsonTransactions.size(); i++) {
                    try {
                        //getting json object from current index
                        JsonObject json = jsonTransactions.get(i).getAsJsonObject();
                        // created_time must match yyyy-MM-dd HH:mm:ss. It is shown as day, short
                        // month name, year and a 12-hour clock with an AM/PM marker, so an hour of
                        // 14 becomes 02 PM.
                        String transaction_time = json.get("created_time").getAsString();
                        String pattern = "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                        SimpleDateFormat desiredFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aa");

                        try {
                            // When parsing fails, the row shows the time as the server sent it.
                            Date = simpleDateFormat.parse(transaction_time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Date = null;
                        }

                        String formattedTransactionTime = Date == null ? transaction_time : desiredFormat.format(Date);

                        // transaction_completed is passed to Config as an int flag.
                        int transaction_successful = json.get("transaction_completed").getAsInt();
                        String payment_description = json.get("purchase_description").getAsString();
                        // Amount arrives as a string and is parsed to Long, then grouped like the
                        // balance, e.g. "1500" becomes "1,500"; a non-integer string throws
                        // NumberFormatException.
                        Long amount = Long.parseLong(json.get("Amount").getAsString());
                        String formattedAmount = String.format("%,d", amount);

                        Config configs = new Config(
                                formattedTransactionTime,
                                formattedAmount,
                                payment_description,
                                transaction_successful
                        );

                        //adding the transaction to the transaction list
                        viewItems.add(configs);


                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                //notifying the adapter that data has been added or changed
                mAdapter.notifyDataSetChanged();
            }
            else{


                // Found in the fragment's own layout, kept in the layout field from onCreateView.
                texViewPointsTransactions = layout.findViewById(R.id.textViewNoPointsTransactions);
                texViewPointsTransactions.setVisibility(View.VISIBLE);
                texViewPointsTransactions.setText("No transactions to show");
            }
    }

}
