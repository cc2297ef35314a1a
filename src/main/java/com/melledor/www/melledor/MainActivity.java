/*
 * Entry screen that sends a signed-in user straight to ProfileActivity and otherwise offers login
 * and registration buttons; each button opens its screen and closes this one.
 */
package com.melledor.www.melledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private GoogleSignInClient mGoogleSignInClient;
    private Button buttonMainActivityRegister, buttonMainActivityLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // finish and return happen before the buttons are looked up, so an activity that is
        // closing wires no listeners.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            finish();
            startActivity(new Intent(this, ProfileActivity.class));
            return;
        }

        buttonMainActivityRegister = findViewById(R.id.buttonMainActivityRegister);
        buttonMainActivityLogin = findViewById(R.id.buttonMainActivityLogin);

        buttonMainActivityRegister.setOnClickListener(this);
        buttonMainActivityLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        //if user clicks login
        if (view == buttonMainActivityLogin) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        //if user did not have an account to go to register activity
        if (view == buttonMainActivityRegister) {
            startActivity(new Intent(this, RegisterActivity.class));
        }
        // Runs after either button, so this screen leaves the back stack and back from login or
        // registration does not return here.
        finish();

    }


}
