/*
 * Fills a profile screen from what SharedPrefManager has stored, with no network call, and sends a
 * logged-out user to MainActivity instead. It hands off to EditprofileActivity and finishes
 * itself, so that screen does not return to these values.
 */
package com.melledor.www.melledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the profile stored at login and leads to editing it.
 */
public class ViewProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);

        Toolbar toolbar = findViewById(R.id.toolbarViewProfile);
        toolbar.setTitle("My Profile");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);
        // The up arrow then arrives as android.R.id.home in onOptionsItemSelected, which treats it
        // as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //if user is not logged in go back to the main screen
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            // The return keeps onCreate from filling the fields after finish, which only marks the
            // screen to close.
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        // Points go through String.valueOf because setText with an int looks it up as a string
        // resource; a subscribed package of 0 shows a no-subscription line, and any other value
        // shows the stored name and expiry.
        SharedPrefManager user = SharedPrefManager.getInstance(getApplicationContext());
        ((TextView) findViewById(R.id.textViewProfileNames)).setText(user.getNames());
        ((TextView) findViewById(R.id.textViewProfileUsername)).setText(user.getUserName());
        ((TextView) findViewById(R.id.textViewProfilePhone)).setText(user.getUserPhone());
        ((TextView) findViewById(R.id.textViewProfileEmail)).setText(user.getUserEmail());
        ((TextView) findViewById(R.id.textViewProfilePoints)).setText(String.valueOf(user.getElimuPoints()));
        ((TextView) findViewById(R.id.textViewProfilePackage)).setText(user.getSubscribedPackage() == 0
                ? "No active subscription"
                : user.getPackageName() + ", expires " + user.getExpiryDateandTime());

        findViewById(R.id.buttonEditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ViewProfileActivity.this, EditprofileActivity.class));
                finish();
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
