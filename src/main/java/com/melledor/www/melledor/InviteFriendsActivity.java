/*
 * Builds a referral short link for the signed-in user through Firebase Dynamic Links and lets the
 * user share or copy it. onCreate checks connectivity, reads the user id and name from
 * SharedPrefManager, shows a progress dialog and calls ShareLink, which then calls createlink.
 * createlink assembles a long link that carries the user id and the first word of the stored name,
 * then asks Firebase to shorten it. The completion listener fills the text field and attaches the
 * share and copy listeners only when shortening succeeds, so the button and copy icon do nothing
 * until then. On either outcome the listener dismisses the dialog.
 */
package com.melledor.www.melledor;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.StringTokenizer;

public class InviteFriendsActivity extends AppCompatActivity {

    /**
     * user_id goes into the link as the username query value; both fields are read in onCreate
     * before ShareLink runs, so ShareLink must not be called any earlier.
     */
    String user_id, user_name;
    Button buttonSharelink;
    EditText editTextShareLink;
    ImageView Copy;
    /**
     * Created only on the online path of onCreate; the link listener relies on it existing when it
     * dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        Toolbar toolbar = findViewById(R.id.toolbarRefer);
        toolbar.setTitle("Refer & Earn");
        toolbar.setTitleTextColor(getResources().getColor(R.color.WHITE));
        setSupportActionBar(toolbar);

        // Offline, only the toolbar is set up: no link is requested, the views are not looked up
        // and the up arrow is not enabled.
        if (!NetworkState.checkConnection(this)) {
            NetworkState.ifNoInternetConnection(this);
        } else {
            buttonSharelink = findViewById(R.id.buttonShareLink);
            //set back navigator
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            //get userid
            user_id = SharedPrefManager.getInstance(getApplicationContext()).getUserNameID();
            user_name = SharedPrefManager.getInstance(getApplicationContext()).getUserName();
            // The dialog is dismissed in createlink's listener, whether or not the link was made.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();


            // Copy is looked up after this call returns, which is still in time: the
            // Activity-scoped completion listener runs on the main thread, so it cannot fire
            // before onCreate finishes.
            ShareLink();
            Copy = findViewById(R.id.ImageViewCopy);
        }
    }

    //create share link
    public void ShareLink() {
        Log.e("main", "create link");
        // buildDynamicLink assembles a long link locally with no network call; here its URI goes
        // only to the log.
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.studyhub.example/"))
                .setDomainUriPrefix("https://app.studyhub.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.example.ios").build())
                .buildDynamicLink();
        dynamicLink.getUri();
        Log.e("main", "long refer " + dynamicLink.getUri());

        createlink(user_id, user_name);
    }

    public void createlink(String UserId, final String username) {
        String myname = SharedPrefManager.getInstance(this).getNames();
        // The stored full name must hold at least one non-space character, because nextToken is
        // called without a hasMoreTokens check; a name such as "first last" yields "first".
        StringTokenizer tokens = new StringTokenizer(myname, " ");
        String first = tokens.nextToken();// first name

        final String sharedlink = "https://app.studyhub.example/?link=https://www.studyhub.example/?username=" + UserId + "&apn=" + getPackageName() + "&st=Invitation by "
                + first + "&sd=Check out this cool study app I use for my studies!&si=https://www.studyhub.example/assets/logo.png";

        Log.e("InviteFriendsActivity", "sharelink=" + sharedlink);
        // setLongLink makes Firebase shorten this exact URL on its server; the result arrives
        // asynchronously in the listener below.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(sharedlink)).buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            final Uri shortLink = task.getResult().getShortLink();
                            task.getResult().getPreviewLink();
                            editTextShareLink = findViewById(R.id.editTextShareLink);
                            // Appending an empty string turns the Uri into its string form.
                            editTextShareLink.setText(shortLink + "");
                            progressDialog.dismiss();
                            Log.e("main", "short link " + shortLink);
                            //share link to friends
                            buttonSharelink.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    // ACTION_SEND with type text/plain offers the short link to
                                    // any app that accepts plain text.
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                                    shareIntent.setType("text/plain");
                                    startActivity(shareIntent);
                                }
                            });
                            Copy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    // Copies the field's current text, which starts as the short
                                    // link but includes any edits the user has made.
                                    ClipData clipData = ClipData.newPlainText("", editTextShareLink.getEditableText().toString());
                                    clipboardManager.setPrimaryClip(clipData);

                                    Toast.makeText(InviteFriendsActivity.this, "Link copied to clipboard", Toast.LENGTH_SHORT).show();

                                    // Focusing the field and selecting all of it shows the user
                                    // exactly what was copied.
                                    editTextShareLink.requestFocus();
                                    editTextShareLink.selectAll();

                                }
                            });

                        } else {
                            Log.e("main", "an error has occurred" + task.getException());
                            // The dialog is dismissed on failure too; the field stays empty and
                            // the share button keeps no listener.
                            progressDialog.dismiss();
                            Toast.makeText(InviteFriendsActivity.this, "An error occurred. Please try again later", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
