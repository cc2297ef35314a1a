/*
 * Drives the account flows end to end through real activities: splash routing, register, login,
 * PIN reset, phone verification, profile editing, level choice, logout and referral links. Each
 * step clicks a view or types into a field, then AppTest's next or answer waits for the started
 * screen or the titled dialog, since StubServer's replies arrive on other threads. Results are
 * checked both in SharedPrefManager and in Store, the server's side of the same accounts.
 */
package com.melledor.www.melledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.TestHook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Looked up on each use instead of kept in a field, because AppTest clears the singleton
     * before every test.
     */
    private static SharedPrefManager prefs() {
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startSendsLoggedOutUserToLogin() {
        // With nothing stored, the splash's first started screen must be LoginActivity.
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void startRoutesLoggedInUserByLevel() {
        // The two seeded accounts reach different screens at login, and the splash, reading the
        // stored session, must pick the same one; logout between them drops the first session so
        // the second login starts clean.
        login("0700000001", "1234", SelectLevelActivity.class);
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), SelectLevelActivity.class);
        prefs().logout();
        login("0710000001", "1234", ProfileActivity.class);
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), ProfileActivity.class);
    }

    @Test
    public void startGoesOnWhenTheUpdateCheckFails() {
        // The failure is static, so the finally clears it even when next fails, keeping later
        // tests' update checks working.
        AppUpdateManager.setTestFailure(new Exception("Install Error(-3): The API is not available on this device."));
        try {
            next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
        } finally {
            AppUpdateManager.setTestFailure(null);
        }
    }

    @Test
    public void startSurvivesAProfileWithANullValue() {
        login("0710000001", "1234", ProfileActivity.class);
        // The refresh reply carries JSON nulls for both subscription times; the splash must not
        // crash on them, and the test passes once the lost-connection toast appears.
        answerRoute("userfunctions.getUserDataNewest", StubServer.Reply.json(JsonParser.parseString("{\"error\":false,"
                + "\"phone\":\"0710000001\",\"phone_confirmation\":1,\"elimu_points\":120,\"subscribed_package\":0,"
                + "\"subscription_date_and_time\":null,\"expiry_date_time\":null}")));
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> "You seem to have lost internet connection, please connect to continue".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mainOffersLoginAndRegister() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonMainActivityLogin).performClick();
        next(main, LoginActivity.class);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonMainActivityRegister).performClick();
        next(main, RegisterActivity.class);
    }

    @Test
    public void registerNewAccount() {
        // The name must land both in the app's stored profile and in the server's account for that
        // phone.
        register("0722000111");
        assertEquals("Jane Wanjiru", prefs().getNames());
        assertEquals("Jane Wanjiru", Store.current().userByPhone("0722000111").get("name").getAsString());
    }

    @Test
    public void loginByPhoneAndPin() {
        login("0710000001", "1234", ProfileActivity.class);
        // The stored user id and points come from the login reply; the token reaches the server
        // later, so it is waited for instead of asserted at once.
        assertEquals("lp_free:2", prefs().getUserNameID());
        assertEquals(120, prefs().getElimuPoints());
        waitFor(() -> Store.current().userByPhone("0710000001").has("token"));
    }

    @Test
    public void forgotPinSendsNewPin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textViewforgotpassword).performClick();
        ForgotpasswordActivity forgot = next(login, ForgotpasswordActivity.class);
        type(forgot, R.id.editTextResetEmail, "lp.free@example.com");
        forgot.findViewById(R.id.buttonResetPassword).performClick();
        answer("PIN Reset", AlertDialog.BUTTON_POSITIVE);
        next(forgot, LoginActivity.class);
        // Logging in with the code TestHook last sent by SMS to that phone proves the reset PIN
        // took effect on the server.
        login("0710000001", TestHook.lastSmsCode("0710000001"), ProfileActivity.class);
    }

    @Test
    public void verifyPhoneFromHome() {
        PhoneVerificationActivity verify = toPhoneVerification("0722000222");
        // The code typed is the one the server sent, so verification succeeds and the stored
        // confirmation flag becomes 1.
        type(verify, R.id.EditTextConfirmCode, TestHook.lastSmsCode("0722000222"));
        verify.findViewById(R.id.buttonVerifyPhone).performClick();
        answer("Verification Successful!", AlertDialog.BUTTON_POSITIVE);
        next(verify, ProfileActivity.class);
        assertEquals(1, prefs().getPhoneConfirmation());
    }

    @Test
    public void viewAndEditProfile() {
        ProfileActivity home = (ProfileActivity) login("0710000001", "1234", ProfileActivity.class);
        ViewProfileActivity view = next(drawer(home, R.id.menuViewprofile), ViewProfileActivity.class);
        // Points are shown as text, so the stored 120 reads back as the string "120".
        assertEquals("120", text(view, R.id.textViewProfilePoints));
        view.findViewById(R.id.buttonEditProfile).performClick();
        EditprofileActivity edit = next(view, EditprofileActivity.class);
        type(edit, R.id.editTextnames, "Achieng Otieno");
        type(edit, R.id.editTextNewPIN, "5678");
        type(edit, R.id.editTextConfirmNewPIN, "5678");
        edit.findViewById(R.id.buttonSave).performClick();
        answer("Save Successful!", AlertDialog.BUTTON_POSITIVE);
        // Saving sends the new name and PIN together: afterwards the local name and the server's
        // PIN, 5678, must both have changed.
        next(edit, ProfileActivity.class);
        assertEquals("Achieng Otieno", prefs().getNames());
        assertEquals("5678", Store.current().userByPhone("0710000001").get("pin").getAsString());
    }

    @Test
    public void selectLevelThenProfileOrSubscriptions() {
        SelectLevelActivity level = (SelectLevelActivity) login("0700000001", "1234", SelectLevelActivity.class);
        // High School stores group 12 and leads home; the second level screen, opened with the
        // extra activity=subscriptions, goes on to SubscriptionsActivity instead, and Teacher
        // stores 13.
        level.findViewById(R.id.buttonHighSchool).performClick();
        next(level, ProfileActivity.class);
        assertEquals(12, prefs().getUserGroup());
        level = Robolectric.buildActivity(SelectLevelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectLevelActivity.class).putExtra("activity", "subscriptions")).setup().get();
        level.findViewById(R.id.buttonTeacher).performClick();
        next(level, SubscriptionsActivity.class);
        assertEquals(13, prefs().getUserGroup());
    }

    @Test
    public void homeShowsUserTabsAndLogsOut() {
        ProfileActivity home = (ProfileActivity) login("0710000001", "1234", ProfileActivity.class);
        // A logged-in home shows a greeting title, three tabs, the user's level in the drawer
        // header, and no Login item.
        assertEquals("Hi Achieng", home.getSupportActionBar().getTitle().toString());
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());
        NavigationView nav = home.findViewById(R.id.navigation_view);
        assertEquals("Lower Primary", text(nav.getHeaderView(0), R.id.name));
        assertFalse(nav.getMenu().findItem(R.id.menuLogin).isVisible());
        drawer(home, R.id.menuLogout);
        answer("Logout?", AlertDialog.BUTTON_POSITIVE);
        // Confirming logout restarts home; the new screen must show the guest title and a visible
        // Login item.
        ProfileActivity guest = next(home, ProfileActivity.class);
        assertFalse(prefs().isLoggedIn());
        assertEquals("LearnHub", guest.getSupportActionBar().getTitle().toString());
        assertTrue(((NavigationView) guest.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menuLogin).isVisible());
    }

    @Test
    public void inviteFriendAwardsReferrerOnce() {
        ProfileActivity home = (ProfileActivity) login("0710000001", "1234", ProfileActivity.class);
        // The referrer-info flag is set in the background after login, so it is awaited before the
        // next step.
        waitFor(() -> prefs().getReferrerInfoPosted() == 1);
        InviteFriendsActivity invite = next(drawer(home, R.id.menuRefer), InviteFriendsActivity.class);
        // The share link is built asynchronously and must carry the inviter's username.
        waitFor(() -> text(invite, R.id.editTextShareLink).contains("username=lp_free:2"));
        invite.findViewById(R.id.buttonShareLink).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity();
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(text(invite, R.id.editTextShareLink), link);
        // A friend opens the app through the link on another phone, registers and reaches home.
        openThroughLink(link);
        // Opening the link stores referrer id 2 for the new install.
        assertEquals(2, prefs().getReferrerID());
        SelectLevelActivity level = register("0722000333");
        level.findViewById(R.id.buttonLowerPrimary).performClick();
        next(level, ProfileActivity.class);
        JsonObject referrer = Store.current().userByPhone("0710000001");
        waitFor(() -> prefs().getReferrerInfoPosted() == 1);
        // The inviter's points go from the 120 seen at login to 170, an award of 50, once the new
        // friend's referral is posted.
        assertEquals(170, referrer.get("elimu_points").getAsInt());
        // After a reinstall the same friend comes through the link again: no second award.
        openThroughLink(link);
        login("0722000333", "1234", ProfileActivity.class);
        waitFor(() -> prefs().getReferrerInfoPosted() == 1);
        // Logging in again through the same link posts the referral once more, yet the inviter
        // stays at 170: one award per friend.
        assertEquals(170, referrer.get("elimu_points").getAsInt());
    }

    @Test
    public void aLinkWithoutAReferrerStartsAsUsual() {
        // A link whose target carries no username leaves the stored referrer id at 0.
        openThroughLink("https://app.studyhub.example/?link=https://www.studyhub.example/");
        assertEquals(0, prefs().getReferrerID());
    }

    @Test
    public void aFailedInviteLinkClosesTheLoading() {
        login("0710000001", "1234", ProfileActivity.class);
        // Short-link creation fails, so the invite screen must show its error toast and must not
        // leave its loading dialog up.
        FirebaseDynamicLinks.setTestShortLinkFailure(new Exception("Dynamic link service unavailable"));
        try {
            Robolectric.buildActivity(InviteFriendsActivity.class).setup();
            waitFor(() -> "An error occurred. Please try again later".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            FirebaseDynamicLinks.setTestShortLinkFailure(null);
        }
    }

    /** A fresh install of the app opened through a link: the splash sends the new user to login. */
    private static void openThroughLink(String link) {
        // commit rather than apply writes synchronously, so the splash built next already sees no
        // login, as after a fresh install.
        RuntimeEnvironment.getApplication().getSharedPreferences("mysharedpref12", Context.MODE_PRIVATE).edit().clear().commit();
        // An ACTION_VIEW intent with the link as its data is how the splash receives an opened
        // link.
        next(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get(), LoginActivity.class);
    }

    @Test
    public void wrongPinIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextPhoneNo, "0710000001");
        type(login, R.id.editTextPassword, "9999");
        login.findViewById(R.id.buttonLogin).performClick();
        // The refusal comes with the server reply, so the toast is awaited; after it, no login is
        // stored and no screen has been started.
        waitFor(() -> "Incorrect PIN. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void mismatchedPinConfirmationIsNotSent() {
        login("0710000001", "1234", ProfileActivity.class);
        EditprofileActivity edit = Robolectric.buildActivity(EditprofileActivity.class).setup().get();
        type(edit, R.id.editTextNewPIN, "5678");
        type(edit, R.id.editTextConfirmNewPIN, "5679");
        edit.findViewById(R.id.buttonSave).performClick();
        // The mismatch is caught on the screen itself: the confirm field shows the error and the
        // server's PIN stays 1234.
        assertEquals("PINs do not match", String.valueOf(((EditText) edit.findViewById(R.id.editTextConfirmNewPIN)).getError()));
        assertEquals("1234", Store.current().userByPhone("0710000001").get("pin").getAsString());
    }

    @Test
    public void wrongPhoneCodeIsRefused() {
        PhoneVerificationActivity verify = toPhoneVerification("0722000444");
        String code = TestHook.lastSmsCode("0722000444");
        // Any code other than the sent one must fail: if the real code is 0000, 1111 is typed,
        // otherwise 0000.
        type(verify, R.id.EditTextConfirmCode, code.equals("0000") ? "1111" : "0000");
        verify.findViewById(R.id.buttonVerifyPhone).performClick();
        answer("Phone Verification failed!", AlertDialog.BUTTON_NEGATIVE);
        // Declining the failure dialog leaves the flag at 0 and keeps the user on the verification
        // screen.
        assertEquals(0, prefs().getPhoneConfirmation());
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    /** Registers Jane Wanjiru with PIN 1234 and returns the level screen she is sent to. */
    private static SelectLevelActivity register(String phone) {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.editTextnames, "Jane Wanjiru");
        type(reg, R.id.EditTextNumber, phone);
        type(reg, R.id.editTextEmail, "jane@example.com");
        type(reg, R.id.editTextNewPIN, "1234");
        type(reg, R.id.editTextConfirmNewPIN, "1234");
        reg.findViewById(R.id.buttonRegister).performClick();
        return next(reg, SelectLevelActivity.class);
    }

    /** A new user chooses a level, and home asks to verify the phone: Verify sends the code. */
    private static PhoneVerificationActivity toPhoneVerification(String phone) {
        SelectLevelActivity level = register(phone);
        // Junior Secondary is chosen only to reach home, which then asks a newly registered,
        // unverified account to verify its phone.
        level.findViewById(R.id.buttonJuniorSec).performClick();
        ProfileActivity home = next(level, ProfileActivity.class);
        answer("Verify Your Phone Number ", AlertDialog.BUTTON_POSITIVE);
        return next(home, PhoneVerificationActivity.class);
    }

    private static Activity drawer(ProfileActivity home, int item) {
        NavigationView nav = home.findViewById(R.id.navigation_view);
        // The item is handed straight to the listener instead of opening the drawer; home is
        // returned so that next can wait on what it started.
        home.onNavigationItemSelected(nav.getMenu().findItem(item));
        return home;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Object root, int id) {
        // Takes an Activity or a View because the drawer header is a View, not a screen.
        TextView v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((android.view.View) root).findViewById(id);
        return v.getText().toString();
    }
}
