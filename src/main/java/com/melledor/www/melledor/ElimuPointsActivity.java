/*
 * Keeps the screen for signed-in users, then shows the stored points balance above a two-tab
 * pager. onCreate sends a signed-out user to MainActivity before any view is filled, reads the
 * notification extra and formats the balance from SharedPrefManager. The pager and tab strip are
 * linked both ways with two listeners, so swiping moves the tab and tapping a tab moves the page.
 * onBackPressed uses the notification extra to reopen NotificationsActivity.
 */
package com.melledor.www.melledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Shows the Elimu points balance above two tabs: the points history and the M-Pesa payments.
 * tabPoints refreshes the balance in remaining_points once it has loaded.
 */
public class ElimuPointsActivity extends AppCompatActivity {

    private String notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elimu_points);

        Toolbar toolbar = findViewById(R.id.toolbarElimuPoints);
        toolbar.setTitle("Elimu Points");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            // The return stops the rest of onCreate from filling views on an activity that is
            // already finishing.
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        notification = getIntent().getStringExtra("notification");

        TextView remainingPoints = findViewById(R.id.remaining_points);
        // %,d adds the locale's grouping separators, so 12345 shows as "12,345" in an English
        // locale.
        remainingPoints.setText(String.format("%,d", SharedPrefManager.getInstance(this).getElimuPoints()));

        ViewPager viewPager = findViewById(R.id.ViewPagerElimuPoints);
        TabLayout tabLayout = findViewById(R.id.tabsElimuPoints);
        viewPager.setAdapter(new PointsPagerAdapter(getSupportFragmentManager()));
        // Each listener covers one direction; without both, the tabs and the pages would move
        // independently.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    /**
     * Position 0 is the points history and position 1 the M-Pesa payments.
     */
    public class PointsPagerAdapter extends FragmentPagerAdapter {
        public PointsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new tabPoints();
            }
            // Any position other than 0 gives the payments tab; getCount limits positions to 0 and
            // 1.
            return new tabMpesa();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // NotificationsActivity finishes when it opens this screen, so it is opened again.
        if (notification != null) {
            startActivity(new Intent(this, NotificationsActivity.class));
            finish();
            return;
        }
        super.onBackPressed();
    }
}
