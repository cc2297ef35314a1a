/*
 * Fetches the logged-in user's M-Pesa transactions from the server and lists them in a
 * RecyclerView, or shows a message when there are none. onCreateView builds the list and adapter
 * over the shared MpesaItems list, opens a loading dialog and starts the request. The Retrofit
 * callback passes the transactions array to getMpesaTransactions. That method turns each JSON
 * object into an Mpesa item, reformatting its time and amount, and refreshes the adapter.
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link tabMpesa#newInstance} factory method to
 * create an instance of this fragment.
 */
public class tabMpesa extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView mpesaRecyclerView;
    private RecyclerView.Adapter MpesaAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list handed to the adapter; items are appended in place, so the adapter sees them
     * after notifyDataSetChanged.
     */
    private ArrayList<Object> MpesaItems = new ArrayList<>();
    private TextView textViewMpesaTransactions, textView;
    private JSONArray Mpesatransactions;
    private JsonArray Mpesa_transactions;
    private android.app.ProgressDialog progressDialog;
    private Date Date;
    private View layout;

    private String mParam1;
    private String mParam2;

    public tabMpesa() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment tabMpesa.
     */
    public static tabMpesa newInstance(String param1, String param2) {
        // Arguments travel in a Bundle rather than constructor parameters so the system can
        // recreate the fragment through the empty constructor with the same values.
        tabMpesa fragment = new tabMpesa();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Here is where we will inflate the custom view and manage our views' states
        layout = inflater.inflate(R.layout.fragment_tab_mpesa, container, false);
        mpesaRecyclerView = layout.findViewById(R.id.recyclerviewMpesa);
        // Cleared before the adapter is built because the field outlives the view. Without this, a
        // recreated view would show entries from an earlier fetch alongside the new ones.
        MpesaItems.clear();
        MpesaAdapter = new MpesaTransactionAdapter(getActivity(), MpesaItems); //Passing the activity and data array to the adapter
        mpesaRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mpesaRecyclerView.setAdapter(MpesaAdapter);
        mpesaRecyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        mpesaRecyclerView.setLayoutManager(layoutManager);

        progressDialog = new android.app.ProgressDialog(getActivity());
        progressDialog.setMessage("Loading... Please wait...");
        // Closed by the fetch path once rows are added, the list turns out empty, the body is null
        // or the request fails.
        progressDialog.show();
        //Fetch the Mpesa transactions made by the user
        fetchMpesaTransactions();
        return layout;
    }

    /**
     * Requests the transactions for the stored user id asynchronously; the reply is expected to
     * hold a transactions array.
     */
    public void fetchMpesaTransactions(){
        final String user_id = SharedPrefManager.getInstance(getActivity().getApplicationContext()).getUserNameID();

        RetrofitClient.getInstance().getApi().FetchMpesaTransactions(user_id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply can arrive after the fragment is detached. With no activity there is
                // no context for toasts or views, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                try
                {
                    JsonObject response_received = response.body();

                    Log.e("response",String.valueOf(response_received));
                    if(response_received != null){
                        Mpesa_transactions = response_received.get("transactions").getAsJsonArray();
                        getMpesaTransactions(Mpesa_transactions);
                    }
                    else{
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Request could not be completed. Try again later", Toast.LENGTH_LONG).show();
                    }
                }
                catch (JsonSyntaxException e){
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t){
                if (getActivity() == null) {
                    return;
                }
                //If it doesn't access our APIs
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each element is expected to be an object with created_time, Amount, MpesaReceiptNumber and
     * purchase_description, and items are appended in array order. An empty array instead closes
     * the dialog and reveals the no-transactions text view.
     */
    private void getMpesaTransactions(JsonArray Mpesa_transactions) {
        if(Mpesa_transactions.size() > 0) {
            for (int i = 0; i < Mpesa_transactions.size(); i++) {
                try {
                    JsonObject mpesaObject = Mpesa_transactions.get(i).getAsJsonObject();
                    //Getting Mpesa Transaction Details
                    String created_time = mpesaObject.get("created_time").getAsString();
                    // Server times are read as 24-hour yyyy-MM-dd HH:mm:ss and shown in a 12-hour
                    // form with the month name, so a time of 14:07:09 is shown as 02:07:09 PM.
                    // Month and AM/PM text follow the default locale.
                    final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aa");

                    try {
                        Date = parser.parse(created_time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Date = null;
                    }

                    // If parsing failed, the raw created_time string is shown as received.
                    String date = Date == null ? created_time : formatter.format(Date);
                    // Amount arrives as a digit string and is grouped by thousands using the
                    // default locale, so "1500" becomes "1,500".
                    long amountValue = Long.parseLong(mpesaObject.get("Amount").getAsString());
                    String amount = String.format("%,d", amountValue);
                    String MpesaReceiptNumber = mpesaObject.get("MpesaReceiptNumber").getAsString();
                    String purchase_description = mpesaObject.get("purchase_description").getAsString();
                    Mpesa mpesa = new Mpesa(date, amount, MpesaReceiptNumber, purchase_description);
                    MpesaItems.add(mpesa);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Refreshed and dismissed after every element, so rows already added are shown
                // even if a later element throws; dismissing a dialog that is already closed does
                // nothing.
                MpesaAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }
        }
        else{
            progressDialog.dismiss();
            // The empty-state view is looked up only when needed, from the layout kept in
            // onCreateView.
            textViewMpesaTransactions = layout.findViewById(R.id.textViewNoMpesaTransactions);
            textViewMpesaTransactions.setVisibility(View.VISIBLE);
            textViewMpesaTransactions.setText("No transactions to show");

        }
    }
}
