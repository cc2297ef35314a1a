/*
 * Shows a one-column list of ways to add points, sends signed-out users to MainActivity, and opens
 * PayActivity or WatchAdActivity depending on which row is tapped. Row labels come from the
 * add_points_options string array and icons from pointsicons, which AddElimuPointsAdapter pairs by
 * index. The adapter reports taps back through its OnItemClickListener.
 */
package com.melledor.www.melledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The type Add Elimu points activity.
 */
public class AddElimuPointsActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Icons are matched to the add_points_options strings by index, and the adapter's item count
     * is this array's length, so both need the same order and length.
     */
    int [] pointsicons = {R.drawable.mpesa_icon, R.drawable.watchvideo};

    String[] pointsOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_elimu_points);
        final Toolbar toolbarAddElimu_points = findViewById(R.id.toolbar);
        toolbarAddElimu_points.setTitle("Add Elimu Points");
        setSupportActionBar(toolbarAddElimu_points);

        //setting action bar with a back arrow to switch to the previous activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Finishing and returning before the list is built means a signed-out user never sees the
        // options; MainActivity is opened instead.
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            finish();
            startActivity(new Intent(AddElimuPointsActivity.this, MainActivity.class));
            return;
        }
        recyclerView = findViewById(R.id.recyclerviewAddElimuPoints);
        pointsOptions = getResources().getStringArray(R.array.add_points_options);

        final  AddElimuPointsAdapter Adapter = new AddElimuPointsAdapter(this, pointsOptions, pointsicons);
        recyclerView.setAdapter(Adapter);
        // A span count of one makes the grid a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        //using the interface for callback from adapter class to this class to determine the clicked item.
        Adapter.setOnItemClickListener(new AddElimuPointsAdapter.OnItemClickListener() {
            @Override
            public void onAddPointsClick(int position) {
                // Positions follow the icon order: 0 is the first option and 1 the second; any
                // other position does nothing.
                switch (position){
                    case 0:
                        startActivity(new Intent(AddElimuPointsActivity.this, PayActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(AddElimuPointsActivity.this, WatchAdActivity.class));
                        break;
                }
            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
