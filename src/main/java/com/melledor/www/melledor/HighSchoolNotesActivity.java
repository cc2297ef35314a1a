/*
 * Lists the fifteen high school subjects whose notes are offered, each with an icon, title and
 * subtitle, and passes them to SubjectsAdapter. The banner in the layout is loaded only when the
 * stored subscription value is 0 and is hidden otherwise. The rows are built from three parallel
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

public class HighSchoolNotesActivity extends AppCompatActivity {

    private AdView mAdView;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_school_notes);

        // The banner view is looked up in both branches. For subscribers it stays in the layout,
        // but GONE gives it no space, and no ad is requested.
        if(SharedPrefManager.getInstance(getApplicationContext()).getSubscribedPackage() == 0){
            //Ad service
            mAdView = findViewById(R.id.notesadView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else {
            mAdView = findViewById(R.id.notesadView);
            mAdView.setVisibility(View.GONE);
        }

        Toolbar toolbar1 = (Toolbar) findViewById(R.id.highschoolnotestoolbar);
        toolbar1.setTitle("High School Notes");
        toolbar1.setTitleTextColor(HighSchoolNotesActivity.this.getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Initializing the recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recyclerviewHighSchoolNotes);
        // Entry i of imageIds, title and subtitle together describe row i, so the three arrays
        // must keep the same length and order; the setbook rows reuse their subject's icon.
        int imageIds[] = {R.drawable.maths,
                R.drawable.english,
                R.drawable.english,
                R.drawable.kiswahili,
                R.drawable.kiswahili,
                R.drawable.chemistry,
                R.drawable.physics,
                R.drawable.biology,
                R.drawable.geography,
                R.drawable.history,
                R.drawable.cre,
                R.drawable.ireicon,
                R.drawable.agriculture,
                R.drawable.business_icon,
                R.drawable.comp_icon};
        String[] title = {"Mathematics", "English", "English Setbooks", "Kiswahili", "Kiswahili Setbooks", "Chemistry", "Physics", "Biology", "Geography", "History", "CRE", "IRE", "Agriculture", "Business Studies", "Computer Studies"};
        String[] subtitle = {"All Mathematics notes from Form 1 to Form 4", "All English notes from Form 1 to Form 4", "All English setbook guides and notes", "All Kiswahili notes from Form 1 to Form 4", "All Kiswahili setbook guides and notes", "All Chemistry notes from Form 1 to Form 4", "All Physics notes from Form 1 to Form 4", "All Biology notes from Form 1 to Form 4", "All Geography notes from Form 1 to Form 4", "All History notes from Form 1 to Form 4", "All CRE notes from Form 1 to Form 4", "All IRE notes from Form 1 to Form 4", "All Agriculture notes from Form 1 to Form 4", "All Business Studies notes from Form 1 to Form 4", "All Computer Studies notes from Form 1 to Form 4"};

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        List<SubjectAdapterModel> data = new ArrayList<SubjectAdapterModel>();
        // 14 is the last index of the fifteen-entry arrays. If a subject is added or removed
        // without changing this bound, rows are dropped or an ArrayIndexOutOfBoundsException is
        // thrown.
        for (int i = 0; i <= 14; i++) {
            data.add(new SubjectAdapterModel(title[i], subtitle[i], imageIds[i]));
        }
        // The adapter receives the application context rather than this activity.
        SubjectsAdapter adapter = new SubjectsAdapter(data, getApplicationContext());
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
