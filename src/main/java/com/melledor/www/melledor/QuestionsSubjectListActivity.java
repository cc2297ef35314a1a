/*
 * Shows a scrolling list of subjects built from two string-array resources and a fixed array of
 * icons, then routes each tap by its row position. Row 0 opens the user's own questions screen and
 * row 14 opens a general questions screen. Rows 1 to 13 all open one shared subcategory screen,
 * which receives that subject's subcategory names and a toolbar title. Both the toolbar up arrow
 * and the hardware back key lead to ProfileActivity rather than simply returning to the previous
 * screen.
 */
package com.melledor.www.melledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class QuestionsSubjectListActivity extends AppCompatActivity{

    RecyclerView mRecyclerView;
    String subjectNames[], subjectDescriptions[], key;
    String subcategories[];

    /**
     * Holds 15 icons, and the click positions handled below run from 0 to 14, the same count.
     * Adding or reordering an icon means updating the switch cases and the subject string arrays
     * to match.
     */
    int images[] = {R.drawable.my_questions, R.drawable.maths, R.drawable.english, R.drawable.kiswahili, R.drawable.chemistry,
            R.drawable.physics, R.drawable.biology, R.drawable.geography, R.drawable.history, R.drawable.cre,
            R.drawable.ireicon, R.drawable.agriculture, R.drawable.business_icon, R.drawable.comp_icon, R.drawable.noise_icon};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions_subject_list);

        // getSupportActionBar is called only after setSupportActionBar has installed this toolbar,
        // so the order of these calls matters. Enabling the up arrow makes its taps arrive in
        // onOptionsItemSelected as android.R.id.home.
        final Toolbar toolbar = findViewById(R.id.toolbarListSubjects);
        toolbar.setTitle("Asked Questions and Answers");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.subjectsRecylerView);

        // Both arrays are read from resources each time the screen is created. They are handed to
        // the adapter together with images in the same index order.
        subjectNames = getResources().getStringArray(R.array.subject_list);
        subjectDescriptions = getResources().getStringArray(R.array.subject_description);

        final SubjectListAdapter subjectListAdapter = new SubjectListAdapter(this, subjectNames, subjectDescriptions, images);
        mRecyclerView.setAdapter(subjectListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // position is the row index reported back by the adapter, so each case must stay aligned
        // with the order of subject_list and images, or a tap opens the wrong subject. A position
        // outside 0 to 14 matches no case and does nothing.
        subjectListAdapter.setOnItemClickListener(new SubjectListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {

                    // Row 0 opens the user's own questions screen and passes no extras.
                    case 0:
                        Intent myQuestionsIntent = new Intent(QuestionsSubjectListActivity.this, MyQuestionsActivity.class);
                        startActivity(myQuestionsIntent);
                        break;

                    // Rows 1 to 13 share one pattern: the subject's subcategory names go under the
                    // key "string-array" and the toolbar text under "Title", and these keys must
                    // match what QuestionSubcategoryActivity reads. For example, a tap on row 4
                    // sends Chemistry_SubCategory with the title "Chemistry Questions and
                    // Answers".
                    case 1: //maths
                        Intent mathsIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        mathsIntent.putExtra("string-array", getResources().getStringArray(R.array.Maths_SubCategory));
                        mathsIntent.putExtra("Title", "Mathematics Questions and Answers");
                        startActivity(mathsIntent);
                        break;

                    case 2: //english
                        Intent englishIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        englishIntent.putExtra("string-array", getResources().getStringArray(R.array.English_SubCategory));
                        englishIntent.putExtra("Title", "English Questions and Answers");
                        startActivity(englishIntent);
                        break;

                    case 3:  //kiswahili
                        Intent swahiliIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        swahiliIntent.putExtra("string-array", getResources().getStringArray(R.array.Kiswahili_SubCategory));
                        swahiliIntent.putExtra("Title", "Kiswahili Questions and Answers");
                        startActivity(swahiliIntent);
                        break;

                    case 4:
                        Intent chemistryIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        chemistryIntent.putExtra("string-array", getResources().getStringArray(R.array.Chemistry_SubCategory));
                        chemistryIntent.putExtra("Title", "Chemistry Questions and Answers");
                        startActivity(chemistryIntent);
                        break;

                    case 5:
                        Intent physicsIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        physicsIntent.putExtra("string-array", getResources().getStringArray(R.array.Physics_SubCategory));
                        physicsIntent.putExtra("Title", "Physics Questions and Answers");
                        startActivity(physicsIntent);
                        break;

                    case 6:
                        Intent biologyIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        biologyIntent.putExtra("string-array", getResources().getStringArray(R.array.Biology_SubCategory));
                        biologyIntent.putExtra("Title", "Biology Questions and Answers");
                        startActivity(biologyIntent);
                        break;

                    case 7:
                        Intent geographyIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        geographyIntent.putExtra("string-array", getResources().getStringArray(R.array.Geography_SubCategory));
                        geographyIntent.putExtra("Title", "Geography Questions and Answers");
                        startActivity(geographyIntent);
                        break;

                    case 8:
                        Intent historyIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        historyIntent.putExtra("string-array", getResources().getStringArray(R.array.History_SubCategory));
                        historyIntent.putExtra("Title", "History Questions and Answers");
                        startActivity(historyIntent);
                        break;

                    case 9:
                        Intent creIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        creIntent.putExtra("string-array", getResources().getStringArray(R.array.CRE_SubCategory));
                        creIntent.putExtra("Title", "CRE Questions and Answers");
                        startActivity(creIntent);
                        break;

                    case 10:
                        Intent ireIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        ireIntent.putExtra("string-array", getResources().getStringArray(R.array.IRE_SubCategory));
                        ireIntent.putExtra("Title", "IRE Questions and Answers");
                        startActivity(ireIntent);
                        break;

                    case 11:
                        Intent agriculturalIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        agriculturalIntent.putExtra("string-array", getResources().getStringArray(R.array.Agriculture_SubCategory));
                        agriculturalIntent.putExtra("Title", "Agriculture Questions and Answers");
                        startActivity(agriculturalIntent);
                        break;

                    case 12:
                        Intent businessIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        businessIntent.putExtra("string-array", getResources().getStringArray(R.array.Business_SubCategory));
                        businessIntent.putExtra("Title", "Business Studies Questions and Answers");
                        startActivity(businessIntent);
                        break;

                    case 13:
                        Intent compIntent = new Intent(QuestionsSubjectListActivity.this, QuestionSubcategoryActivity.class);
                        compIntent.putExtra("string-array", getResources().getStringArray(R.array.Computer_SubCategory));
                        compIntent.putExtra("Title", "Computer Studies Questions and Answers");
                        startActivity(compIntent);
                        break;

                    // The last row goes to a separate general questions screen and, like row 0,
                    // passes no extras.
                    case 14:
                        Intent generalQuestionsIntent = new Intent(QuestionsSubjectListActivity.this, GeneralQuestionsActivity.class);
                        startActivity(generalQuestionsIntent);
                        break;
                }
            }

            // Long presses reach this listener but are ignored.
            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow first runs the normal back handling and then opens ProfileActivity with
        // FLAG_ACTIVITY_CLEAR_TOP. When a ProfileActivity is already in the task, that flag
        // removes the activities above it instead of stacking a new copy. The screen then
        // finishes, and returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                startActivity(new Intent(QuestionsSubjectListActivity.this, ProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first key-down of a back press is handled here. Auto-repeat events from a held
        // key have a repeat count above zero and fall through to the default handling. Returning
        // true consumes the press, so the default back behaviour does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

                Intent intent = new Intent(QuestionsSubjectListActivity.this, ProfileActivity.class);
                // NEW_TASK together with CLEAR_TOP brings ProfileActivity forward with everything
                // above it cleared, instead of returning to whichever screen opened this list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
