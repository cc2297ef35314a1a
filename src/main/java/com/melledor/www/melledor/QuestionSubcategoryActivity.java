/*
 * Shows the labels passed in the "string-array" extra as a plain list, titled by the "Title"
 * extra. A tap sends the chosen label as "SubCategory" to QuestionsListActivity. This screen keeps
 * no other state.
 */
package com.melledor.www.melledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Lists one subject's subcategories (extra "string-array") under the title in extra "Title". A tap
 * opens that subcategory's questions.
 */
public class QuestionSubcategoryActivity extends AppCompatActivity {

    /**
     * Kept as a field because the click listener indexes it by position after onCreate returns.
     */
    private String[] subcategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_subcategory);

        Intent intent = getIntent();
        subcategories = intent.getStringArrayExtra("string-array");

        Toolbar toolbar = findViewById(R.id.toolbarSubcategories);
        toolbar.setTitle(intent.getStringExtra("Title"));
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = findViewById(R.id.listViewSubcategories);
        // The array is the list's only data, so a position in the click handler maps straight to
        // an entry; for example, position 2 sends subcategories[2].
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, subcategories));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // QuestionsListActivity finds the category id from this label
                Intent questionsIntent = new Intent(QuestionSubcategoryActivity.this, QuestionsListActivity.class);
                questionsIntent.putExtra("SubCategory", subcategories[position]);
                startActivity(questionsIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to the screen that opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
