/*
 * Drives the Elimu points and subscription screens under Robolectric against the test server. It
 * covers buying points over M-Pesa, earning them from an ad, subscribing with points or a top-up,
 * and keeping lists, dialogs and recycled cards correct when screens are rebuilt or closed early.
 * A purchase runs from PayActivity through a confirm dialog to a waiting screen. The test then
 * marks the last checkout paid or failed through TestHook and calls poll so the waiting screen's
 * delayed status check runs. Results are read back from dialogs on screen and from the user's
 * record in Store through server.
 */
package com.melledor.www.melledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.TestHook;

import static com.melledor.www.melledor.QaTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointsTest extends AppTest {

    /**
     * Store user ids behind the accounts 0712000001 (6, starting with 600 points) and 0711000001
     * (4, too few points for a package). They are used to read records with server and to find
     * checkouts.
     */
    private static final int HS_FREE = 6, UP_FREE = 4;

    @Test
    public void elimuPointsShowBalanceAndHistories() {
        ElimuPointsActivity points = fromDrawer("0712000001", R.id.menuCredits, ElimuPointsActivity.class);
        RecyclerView history = points.findViewById(R.id.recyclerviewElimuPoints);
        // The history loads after setup, so the balance is checked only once its two rows have
        // arrived.
        waitFor(() -> history.getAdapter().getItemCount() == 2);
        assertEquals("600", text(points, R.id.remaining_points));
        ((TabLayout) points.findViewById(R.id.tabsElimuPoints)).getTabAt(1).select();
        RecyclerView mpesa = points.findViewById(R.id.recyclerviewMpesa);
        waitFor(() -> mpesa.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aTransactionTimeInAnotherFormatIsShownAsSent() {
        // Replaces the route's reply with one transaction whose created_time has a T between date
        // and time. The date cell must show that string exactly as received.
        answerRoute("paymentfunctions.fetchPointsTransactions", StubServer.Reply.json(StubServer.json("remainingpoints", 600,
                "transactions", JsonParser.parseString("[{\"created_time\":\"2026-11-10T14:20:00\",\"Amount\":\"100\","
                        + "\"purchase_description\":\"Purchase of 100 Elimu points\",\"transaction_completed\":1}]"))));
        ElimuPointsActivity points = fromDrawer("0712000001", R.id.menuCredits, ElimuPointsActivity.class);
        RecyclerView history = points.findViewById(R.id.recyclerviewElimuPoints);
        // QaTest.text is named in full because this class's own text takes an Activity, not a row
        // View.
        assertEquals("2026-11-10T14:20:00", QaTest.text(row(history, 0), R.id.PointsDate));
    }

    @Test
    public void pointsHistoryShownAgainListsEachTransactionOnce() throws Exception {
        ElimuPointsActivity points = fromDrawer("0712000001", R.id.menuCredits, ElimuPointsActivity.class);
        waitFor(() -> ((RecyclerView) points.findViewById(R.id.recyclerviewElimuPoints)).getAdapter().getItemCount() == 2);
        // Detaching and reattaching the tab rebuilds its view and loads the history again. The
        // count stays 2 only if the reload replaces the rows instead of appending to them.
        Fragment tab = newView(points, tabPoints.class);
        settle();
        assertEquals(2, ((RecyclerView) tab.getView().findViewById(R.id.recyclerviewElimuPoints)).getAdapter().getItemCount());
    }

    @Test
    public void closingAScreenBeforeItsRepliesArriveCrashesNothing() throws Exception {
        login("0712000001", "1234", ProfileActivity.class);
        // Each screen is destroyed while the tab reload started by newView still waits for its
        // reply. settle lets the replies arrive afterwards, and the test passes if none of them
        // throws.
        closeWhileLoading(ElimuPointsActivity.class, tabPoints.class);
        closeWhileLoading(SubscriptionsActivity.class, tabSubscriptionInfo.class);
        settle();
        // A 200 reply with an empty body for the user-data route checks the same late-reply path
        // when nothing comes back to read.
        answerRoute("userfunctions.getUserDataNewest", new StubServer.Reply(200, "application/json", new byte[0]));
        closeWhileLoading(SubscriptionsActivity.class, tabSubscriptionInfo.class);
        settle();
    }

    @Test
    public void buyPointsThroughMpesa() {
        PaymentConfirmationActivity waiting = startPurchase("0712000001", "50");
        // 50 KES buys 500 points: the balance goes from 600 to 1100 once the checkout is marked
        // paid and the next status check sees it.
        assertTrue(TestHook.markCheckoutPaid(TestHook.lastCheckoutId(HS_FREE)));
        poll();
        answer("Purchase Successful :)", AlertDialog.BUTTON_POSITIVE);
        next(waiting, SubscriptionsActivity.class);
        assertEquals(1100, server(HS_FREE, "elimu_points"));
    }

    @Test
    public void aRotatedWaitingScreenShowsTheResultOnce() throws Exception {
        // turned while the payment is pending: the screen is made again and the old one destroyed
        startPurchase("0712000001", "50").recreate();
        // Both the destroyed screen and its replacement could react to the payment, yet exactly
        // one success dialog may be up.
        assertTrue(TestHook.markCheckoutPaid(TestHook.lastCheckoutId(HS_FREE)));
        poll();
        settle();
        int results = 0;
        // getShownDialogs keeps every dialog shown during the test, so only those still showing
        // with the success title are counted.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && "Purchase Successful :)".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                results++;
            }
        }
        assertEquals(1, results);
    }

    @Test
    public void watchingAnAdEarnsPoints() {
        login("0712000001", "1234", ProfileActivity.class);
        MobileAds.setTestFill(true);
        Activity ad = next(openAddPoints(1), WatchAdActivity.class);
        NotificationManager manager = (NotificationManager) ad.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reward is announced by a system notification. Once it is posted, the server balance
        // is 600 plus 10, that is 610.
        waitFor(() -> shadowOf(manager).size() == 1);
        assertEquals(610, server(HS_FREE, "elimu_points"));
        // The notification's pending intent must target ElimuPointsActivity. Starting that screen
        // with the saved intent shows the new balance.
        Intent opens = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ElimuPointsActivity.class.getName(), opens.getComponent().getClassName());
        Activity points = Robolectric.buildActivity(ElimuPointsActivity.class, opens).setup().get();
        waitFor(() -> text(points, R.id.remaining_points).equals("610"));
    }

    @Test
    public void aLoadedAdLeavesNoLoadingDialog() {
        login("0712000001", "1234", ProfileActivity.class);
        MobileAds.setTestFill(true);
        next(openAddPoints(1), WatchAdActivity.class);
        // Once the follow-up dialog is shown, no progress dialog from loading the ad may be left
        // up.
        waitFor(() -> shown("Watch another ad") != null);
        assertNull(loading());
    }

    @Test
    public void subscribeWithPointsToAPackageFurtherDown() {
        SubscriptionsActivity subscriptions = fromDrawer("0712000001", R.id.menuSubscription, SubscriptionsActivity.class);
        RecyclerView packages = subscriptions.findViewById(R.id.recyclerviewpackages);
        waitFor(() -> packages.getAdapter().getItemCount() == 6);
        // scrolled as on the screen: the cards that leave the top, the free package's too, come back for those below
        while (packages.canScrollVertically(1)) {
            packages.scrollBy(0, 50);
            View last = packages.getChildAt(packages.getChildCount() - 1);
            if (packages.getChildAdapterPosition(last) > 0) {
                assertEquals(View.VISIBLE, last.findViewById(R.id.buttonsubscribe).getVisibility());
            }
        }
        // Basic is the last of the six packages, at position 5.
        View basic = packages.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Basic", ((TextView) basic.findViewById(R.id.package_name)).getText().toString());
        basic.findViewById(R.id.buttonsubscribe).performClick();
        answer("Basic Package", AlertDialog.BUTTON_POSITIVE);
        answer("Subscription Successful", AlertDialog.BUTTON_POSITIVE);
        // The server records package 11 and takes Basic's price from the balance, 600 down to 500.
        // The device stores 100 as its subscribed package.
        assertEquals(11, server(HS_FREE, "subscribed_package_id"));
        assertEquals(500, server(HS_FREE, "elimu_points"));
        assertEquals(100, SharedPrefManager.getInstance(subscriptions).getSubscribedPackage());
    }

    @Test
    public void aReusedCardDropsTheActivePackagesColours() {
        SubscriptionsActivity subscriptions = fromDrawer("0712000002", R.id.menuSubscription, SubscriptionsActivity.class);
        RecyclerView packages = subscriptions.findViewById(R.id.recyclerviewpackages);
        // For the subscriber, row 2 is the active package, so its card uses the active colour.
        SubscriptionsAdapter.MyViewHolder monthly = (SubscriptionsAdapter.MyViewHolder) packages.getChildViewHolder(row(packages, 2));
        assertEquals(Color.parseColor("#228b22"), monthly.subscriptionsCardview.getCardBackgroundColor().getDefaultColor());
        ((SubscriptionsAdapter) packages.getAdapter()).onBindViewHolder(monthly, 3);
        assertEquals(Color.WHITE, monthly.subscriptionsCardview.getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.BLACK, monthly.package_name.getCurrentTextColor());
    }

    @Test
    public void aReusedCardStopsThePopularLabelsBlink() {
        SubscriptionsActivity subscriptions = fromDrawer("0712000001", R.id.menuSubscription, SubscriptionsActivity.class);
        RecyclerView packages = subscriptions.findViewById(R.id.recyclerviewpackages);
        SubscriptionsAdapter.MyViewHolder monthly = (SubscriptionsAdapter.MyViewHolder) packages.getChildViewHolder(row(packages, 2));
        // Row 2's popular label starts with a blink animation, and rebinding the holder to row 3
        // must clear it.
        assertNotNull(monthly.mostPopularTextView.getAnimation());
        ((SubscriptionsAdapter) packages.getAdapter()).onBindViewHolder(monthly, 3);
        assertNull(monthly.mostPopularTextView.getAnimation());
    }

    @Test
    public void packagesShownAgainListEachPackageOnce() throws Exception {
        SubscriptionsActivity subscriptions = fromDrawer("0712000001", R.id.menuSubscription, SubscriptionsActivity.class);
        waitFor(() -> ((RecyclerView) subscriptions.findViewById(R.id.recyclerviewpackages)).getAdapter().getItemCount() == 6);
        // Rebuilding the packages tab's view loads the list again. Six rows means nothing was
        // appended twice.
        Fragment tab = newView(subscriptions, tabPackages.class);
        settle();
        assertEquals(6, ((RecyclerView) tab.getView().findViewById(R.id.recyclerviewpackages)).getAdapter().getItemCount());
    }

    @Test
    public void subscriptionsOpenedOfflineLeaveNoLoadingDialog() {
        login("0712000001", "1234", ProfileActivity.class);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the screen must not leave its loading dialog up.
        Robolectric.buildActivity(SubscriptionsActivity.class).setup();
        assertNull(loading());
    }

    @Test
    public void aRefusedSubscriptionClosesItsLoadingDialog() {
        // The subscribe route answers with an error message instead of a subscription.
        answerRoute("paymentfunctions.subscribeUserModified", StubServer.error("This package is not available for your level"));
        SubscriptionsActivity subscriptions = fromDrawer("0712000001", R.id.menuSubscription, SubscriptionsActivity.class);
        subscribe(subscriptions, 1);
        answer("Weekly Package", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shown("An Error Occured") != null);
        // After the error dialog appears, the progress dialog must be gone and the server record
        // unchanged, still package 0.
        assertNull(loading());
        assertEquals(0, server(HS_FREE, "subscribed_package_id"));
    }

    @Test
    public void leavingWhileSubscribingCrashesNothing() throws Exception {
        login("0712000001", "1234", ProfileActivity.class);
        ActivityController<SubscriptionsActivity> screen = Robolectric.buildActivity(SubscriptionsActivity.class).setup();
        subscribe(screen.get(), 1);
        waitFor(() -> shown("Weekly Package") != null);
        // Taps Yes on the confirm dialog directly instead of through answer, so the destroy can be
        // posted right after it.
        shown("Weekly Package").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // left right after Yes, before the answer comes
        new Handler(Looper.getMainLooper()).post(screen::destroy);
        settle();
        // The request still completes on the server, which records package 2. The destroyed
        // screen's reply handling must not crash.
        assertEquals(2, server(HS_FREE, "subscribed_package_id"));
    }

    @Test
    public void topUpThroughMpesaToSubscribe() {
        SubscriptionsActivity subscriptions = fromDrawer("0711000001", R.id.menuSubscription, SubscriptionsActivity.class);
        subscribe(subscriptions, 1);
        // The unsubscribed account can't pay for the weekly package, so the positive button leads
        // to the top-up screen instead.
        answer("Insufficient Elimu Points!", AlertDialog.BUTTON_POSITIVE);
        AutoSubscriptionActivity topUp = next(subscriptions, AutoSubscriptionActivity.class);
        ((EditText) topUp.findViewById(R.id.etSubscriptionMpesaNo)).setText("0711000001");
        topUp.findViewById(R.id.buttonPaySubscription).performClick();
        SubscriptionProcessingActivity waiting = next(topUp, SubscriptionProcessingActivity.class);
        // The top-up checkout belongs to user 4. Once it is paid, the server records package 6 and
        // the balance ends at 0, the top-up having covered the price.
        assertTrue(TestHook.markCheckoutPaid(TestHook.lastCheckoutId(UP_FREE)));
        poll();
        answer("Subscription Successful :)", AlertDialog.BUTTON_POSITIVE);
        next(waiting, SubscriptionsActivity.class);
        assertEquals(6, server(UP_FREE, "subscribed_package_id"));
        assertEquals(0, server(UP_FREE, "elimu_points"));
        // The package name is also kept on the device.
        assertEquals("Weekly Package", SharedPrefManager.getInstance(topUp).getPackageName());
    }

    @Test
    public void unpaidOrFailedPaymentChangesNothing() {
        PaymentConfirmationActivity waiting = startPurchase("0712000001", "50");
        // One status check while the checkout is still unpaid, then half a second of real time for
        // any late reply. No success dialog may appear and the 600 points stay the same.
        poll();
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(shown("Purchase Successful :)"));
        assertEquals(600, server(HS_FREE, "elimu_points"));
        // Marking the checkout failed makes the next check show the failure, and its negative
        // button returns to PayActivity.
        assertTrue(TestHook.markCheckoutFailed(TestHook.lastCheckoutId(HS_FREE), "Request cancelled by user"));
        poll();
        answer("Payment Failed!", AlertDialog.BUTTON_NEGATIVE);
        next(waiting, PayActivity.class);
        assertEquals(600, server(HS_FREE, "elimu_points"));
    }

    @Test
    public void tooFewPointsCannotSubscribe() {
        SubscriptionsActivity subscriptions = fromDrawer("0711000001", R.id.menuSubscription, SubscriptionsActivity.class);
        subscribe(subscriptions, 1);
        AlertDialog refused = answer("Insufficient Elimu Points!", AlertDialog.BUTTON_NEGATIVE);
        // The shortfall is given as 110 points and KES 11, the same 10 points per KES that
        // purchases use.
        assertTrue(shadowOf(refused).getMessage().toString().contains("add 110 points (KES 11)"));
        // The negative button starts no screen, and the server keeps no package for the user.
        assertNull(shadowOf(subscriptions).getNextStartedActivity());
        assertEquals(0, server(UP_FREE, "subscribed_package_id"));
    }

    @Test
    public void invalidMpesaNumberSendsNoRequest() {
        login("0712000001", "1234", ProfileActivity.class);
        PayActivity pay = next(openAddPoints(0), PayActivity.class);
        ((EditText) pay.findViewById(R.id.etMpesaNo)).setText("712000001");
        ((EditText) pay.findViewById(R.id.etPointsAmount)).setText("50");
        pay.findViewById(R.id.buttonBuyPoints).performClick();
        assertNotNull(((EditText) pay.findViewById(R.id.etMpesaNo)).getError());
        assertNull(shown("Buy Elimu Points"));
        assertNull(TestHook.lastCheckoutId(HS_FREE));
    }

    /** Logs in and opens a screen from the profile screen's drawer. */
    private static <T extends Activity> T fromDrawer(String phone, int item, Class<T> type) {
        ProfileActivity profile = (ProfileActivity) login(phone, "1234", ProfileActivity.class);
        NavigationView drawer = profile.findViewById(R.id.navigation_view);
        // Calls the screen's drawer listener directly instead of opening the drawer, then takes
        // the screen it started.
        profile.onNavigationItemSelected(drawer.getMenu().findItem(item));
        return next(profile, type);
    }

    /** Logs in, buys points for amount KES on PayActivity and returns the waiting screen. */
    private PaymentConfirmationActivity startPurchase(String phone, String amount) {
        login(phone, "1234", ProfileActivity.class);
        PayActivity pay = next(openAddPoints(0), PayActivity.class);
        ((EditText) pay.findViewById(R.id.etMpesaNo)).setText(phone);
        ((EditText) pay.findViewById(R.id.etPointsAmount)).setText(amount);
        pay.findViewById(R.id.buttonBuyPoints).performClick();
        // Confirming the dialog sends the checkout request and opens the waiting screen that
        // checks its status.
        answer("Buy Elimu Points", AlertDialog.BUTTON_POSITIVE);
        return next(pay, PaymentConfirmationActivity.class);
    }

    /** Opens the "Add Elimu Points" screen and taps a row (0 M-Pesa, 1 watch a video). */
    private AddElimuPointsActivity openAddPoints(int row) {
        AddElimuPointsActivity add = Robolectric.buildActivity(AddElimuPointsActivity.class).setup().get();
        row(add.findViewById(R.id.recyclerviewAddElimuPoints), row).performClick();
        return add;
    }

    /** Waits for the package list and the screen's own loading dialog, and taps Subscribe on one package. */
    private void subscribe(SubscriptionsActivity subscriptions, int position) {
        RecyclerView packages = subscriptions.findViewById(R.id.recyclerviewpackages);
        // loading() counts only ProgressDialogs, so alerts left showing don't stall this wait.
        waitFor(() -> packages.getAdapter().getItemCount() > position && loading() == null);
        row(packages, position).findViewById(R.id.buttonsubscribe).performClick();
    }

    /** Detaches a tab and attaches it again, as a pager does with a page it has left, and returns it. */
    private static Fragment newView(FragmentActivity screen, Class<? extends Fragment> type) {
        // If the screen holds several fragments of the type, the last one found is used. There
        // must be at least one.
        Fragment tab = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                tab = f;
            }
        }
        // commitNow runs each transaction at once, so the view is destroyed and created again
        // before the method returns, which starts the tab's load anew.
        screen.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        return tab;
    }

    /** Opens a screen, has one of its tabs load again and closes the screen before the answer comes. */
    private static void closeWhileLoading(Class<? extends FragmentActivity> type, Class<? extends Fragment> tab) {
        // setup runs the screen to resumed, newView starts a fresh load, and destroy follows
        // before the main looper handles the reply.
        ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(type).setup();
        newView(screen.get(), tab);
        screen.destroy();
    }

    /** The progress dialog now on screen, or null. */
    private static Dialog loading() {
        // getShownDialogs lists every dialog shown so far, so isShowing picks the ones still up.
        // Other dialog kinds are ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /** Lets the waiting screen's 3 s status check go out. */
    private static void poll() {
        // Advances the main looper's clock by three seconds, running the delayed status check and
        // any other task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Reads a TextView anywhere on a whole screen, unlike QaTest.text, which reads within a row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A number from the stand-in server's record of a user. */
    private static int server(int userId, String field) {
        // Reads under the store's lock, like the other helpers that read Store.
        Store store = Store.current();
        synchronized (store) {
            return Store.byId(store.users(), userId).get(field).getAsInt();
        }
    }
}
