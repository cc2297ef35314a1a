/*
 * Lists seven groups of high school past papers, from prediction papers to post-mock papers, and
 * passes them to HighSchoolPastPapersAdapter. The banner is loaded when the stored subscription
 * value is 0 and hidden otherwise. The rows are built from parallel icon, title and subtitle
 * arrays matched by index.
 */
package com.melledor.www.melledor;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class HighSchoolPastPapersActivity extends AppCompatActivity {

    private AdView mAdView;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_school_past_papers);

        // The banner view is looked up in both branches. For subscribers, GONE removes its space,
        // and no ad is requested.
        if(SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage() == 0){
            //Ad service
            mAdView = findViewById(R.id.pastpapersadView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else {
            mAdView = findViewById(R.id.pastpapersadView);
            mAdView.setVisibility(View.GONE);
        }

        //Initializing Toolbar
        Toolbar toolbar1 = (Toolbar) findViewById(R.id.highschoolpastpaperstoolbar);
        toolbar1.setTitle("High School Past Papers");
        toolbar1.setTitleTextColor(HighSchoolPastPapersActivity.this.getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Initializing the recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recyclerviewHighSchoolPastPapers);
        // Each array has seven entries, and index i of each describes row i. The national schools
        // and term papers rows share an icon, as do the three mock rows.
        int imageIds[] = {R.drawable.kcse_prediction,
                R.drawable.nationalschoolicon,
                R.drawable.nationalschoolicon,
                R.drawable.kcseicon,
                R.drawable.mockpremockicon,
                R.drawable.mockpremockicon,
                R.drawable.mockpremockicon};
        String[] title = {"KCSE Prediction Papers", "National Schools Papers", "High School Term Papers", "KCSE", "PreMocks", "Mocks", "PostMocks"};
        String[] subtitle = {"All KCSE Prediction Papers", "Top National Schools Past Papers", "Form 1 to Form 4 term papers", "All KCSE Past Papers", "Premocks Past Papers", "Mock Past Papers", "Post Mock Past Papers"};

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        List<SubjectAdapterModel> data = new ArrayList<SubjectAdapterModel>();
        // 6 is the last index of the seven-entry arrays, so it must change whenever their length
        // does.
        for (int i = 0; i <= 6; i++) {
            data.add(new SubjectAdapterModel(title[i], subtitle[i], imageIds[i]));
        }
        // The adapter receives the application context rather than this activity.
        HighSchoolPastPapersAdapter adapter = new HighSchoolPastPapersAdapter(data, getApplicationContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle home button to go back to previous screen
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
