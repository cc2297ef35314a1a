/*
 * Shows the list of subjects for questions and answers. Titles and descriptions come from the
 * subject_list and subject_description string arrays, icons come from the images array, and
 * SubjectListAdapter draws them. A click callback maps the row position to a destination.
 * Positions 0 to 12 open QuestionSubcategoryActivity with that subject's sub-category string array
 * and a screen title; position 13 opens GeneralQuestionsActivity without extras. The resource
 * arrays, the icon array and the switch cases share one order, so adding or moving a subject means
 * changing all of them together.
 */
package com.melledor.www.melledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SubjectListActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;

    String[] subjectList;
    String[] subjectDescriptions;
    String key;
    String[] subcategories;
    /**
     * Fourteen drawables, one per case in the click switch below, handed to SubjectListAdapter
     * with the two string arrays. The order matches the cases, with maths at 0 and the last icon
     * at 13 for general questions.
     */
    int[] images = {R.drawable.maths, R.drawable.english, R.drawable.kiswahili,
            R.drawable.chemistry, R.drawable.physics, R.drawable.biology, R.drawable.geography,
            R.drawable.history, R.drawable.cre, R.drawable.ireicon, R.drawable.agriculture,
            R.drawable.business_icon, R.drawable.comp_icon, R.drawable.noise_icon};

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list);

        //Setup the toolbar
        Toolbar toolbar = findViewById(R.id.toolbarListSubjects);
        // The title is fixed rather than taken from the Intent.
        toolbar.setTitle("Asked Questions and Answers");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        // Enables the up arrow handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.subjectsRecylerView);
        //get the subject arrays from the resources
        subjectList = getResources().getStringArray(R.array.subject_list);
        subjectDescriptions = getResources().getStringArray(R.array.subject_description);
        //Assign an adapter and a layout manager to the recyclerView

        SubjectListAdapter adapter = new SubjectListAdapter(this, subjectList, subjectDescriptions, images);
        // The order of setAdapter and setLayoutManager doesn't matter here; no rows are laid out
        // until the first layout pass after onCreate.
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Clicks are reported by position, so the switch below, not the row data, decides the
        // target screen.
        adapter.setOnItemClickListener(new SubjectListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions outside 0 to 13 match no case and do nothing.
                switch (position){
                    case 0:
                        Intent intent0 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        // The whole String[] travels in the Intent under the key string-array,
                        // with the screen title under Title. Cases 0 to 12 all open
                        // QuestionSubcategoryActivity with those two keys.
                        intent0.putExtra("string-array", getResources().getStringArray(R.array.Maths_SubCategory));
                        intent0.putExtra("Title", "Mathematics Questions and Answers");
                        startActivity(intent0);
                        break;
                    case 1:
                        Intent intent1 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent1.putExtra("string-array", getResources().getStringArray(R.array.English_SubCategory));
                        intent1.putExtra("Title", "English Questions and Answers");
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent2.putExtra("string-array", getResources().getStringArray(R.array.Kiswahili_SubCategory));
                        intent2.putExtra("Title", "Kiswahili Questions and Answers");
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent3.putExtra("string-array", getResources().getStringArray(R.array.Chemistry_SubCategory));
                        intent3.putExtra("Title", "Chemistry Questions and Answers");
                        startActivity(intent3);
                        break;
                    case 4:
                        Intent intent4 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent4.putExtra("string-array", getResources().getStringArray(R.array.Physics_SubCategory));
                        intent4.putExtra("Title", "Physics Questions and Answers");
                        startActivity(intent4);
                        break;
                    case 5:
                        Intent intent5 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent5.putExtra("string-array", getResources().getStringArray(R.array.Biology_SubCategory));
                        intent5.putExtra("Title", "Biology Questions and Answers");
                        startActivity(intent5);
                        break;
                    case 6:
                        Intent intent6 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent6.putExtra("string-array", getResources().getStringArray(R.array.Geography_SubCategory));
                        intent6.putExtra("Title", "Geography Questions and Answers");
                        startActivity(intent6);
                        break;
                    case 7:
                        Intent intent7 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent7.putExtra("string-array", getResources().getStringArray(R.array.History_SubCategory));
                        intent7.putExtra("Title", "History Questions and Answers");
                        startActivity(intent7);
                        break;
                    case 8:
                        Intent intent8 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent8.putExtra("string-array", getResources().getStringArray(R.array.CRE_SubCategory));
                        intent8.putExtra("Title", "CRE Questions and Answers");
                        startActivity(intent8);
                        break;
                    case 9:
                        Intent intent9 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent9.putExtra("string-array", getResources().getStringArray(R.array.IRE_SubCategory));
                        intent9.putExtra("Title", "IRE Questions and Answers");
                        startActivity(intent9);
                        break;
                    case 10:
                        Intent intent10 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent10.putExtra("string-array", getResources().getStringArray(R.array.Agriculture_SubCategory));
                        intent10.putExtra("Title", "Agriculture Questions and Answers");
                        startActivity(intent10);
                        break;
                    case 11:
                        Intent intent11 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent11.putExtra("string-array", getResources().getStringArray(R.array.Business_SubCategory));
                        intent11.putExtra("Title", "Business Studies Questions and Answers");
                        startActivity(intent11);
                        break;
                    case 12:
                        Intent intent12 = new Intent(SubjectListActivity.this, QuestionSubcategoryActivity.class);
                        intent12.putExtra("string-array", getResources().getStringArray(R.array.Computer_SubCategory));
                        intent12.putExtra("Title", "Computer Studies Questions and Answers");
                        startActivity(intent12);
                        break;
                    case 13:
                        // The last position leads to a separate screen and sends no extras.
                        Intent intent13 = new Intent(SubjectListActivity.this, GeneralQuestionsActivity.class);
                        startActivity(intent13);
                        break;
                    }

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        int id = menuItem.getItemId();
        // Only the up arrow is handled here, and it acts as Back; other items go to the default
        // handling.
        if (id != android.R.id.home){
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
