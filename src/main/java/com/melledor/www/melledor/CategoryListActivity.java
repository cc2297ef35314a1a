/*
 * Shows the category titles from the intent as a plain list and opens CategoryActivity for the
 * tapped one. The click listener reads the array by tap position and copies the grade_level and
 * CBC_LEVEL extras through unchanged, so both stay null further on when the opener did not send
 * them.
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
 * Lists the category titles that the notes and past-papers tabs send in CATEGORY_LIST, under the
 * CATEGORY heading. A tap opens CategoryActivity with the title, which it maps to its id, and
 * the grade_level and CBC_LEVEL extras this screen was started with.
 */
public class CategoryListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);

        // Final so the click listener can index it; list positions match array indexes one to one,
        // since the adapter is built straight from this array.
        final String[] categories = getIntent().getStringArrayExtra("CATEGORY_LIST");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("CATEGORY"));
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listViewCategories = findViewById(R.id.listViewCategories);
        // simple_list_item_1 shows each string as a single text row.
        listViewCategories.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, categories));
        listViewCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CategoryListActivity.this, CategoryActivity.class);
                intent.putExtra("category", categories[position]);
                // Read from this activity's own intent at tap time, so it is always the value this
                // screen was opened with.
                intent.putExtra("grade_level", getIntent().getStringExtra("grade_level"));
                // Only the past-papers tab sends CBC_LEVEL; it makes the next list open one more level.
                intent.putExtra("CBC_LEVEL", getIntent().getStringExtra("CBC_LEVEL"));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
