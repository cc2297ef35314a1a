/*
 * Drives the notifications screen of a logged-in subscriber under Robolectric against the test
 * server's Store. It checks how each row shows read or unread, where a tapped row leads, and how
 * read state is kept on the device and on the server. Tests that add a notice through
 * Store.current().notify open the list with openList(5) instead of the default four rows. The
 * helpers read row colours through card and server-side status through status.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import stubserver.Store;

import static com.melledor.www.melledor.QaTest.row;
import static com.melledor.www.melledor.QaTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    /**
     * Card background colour of an unread row. Tests compare card() against it exactly, and any
     * other colour counts as read.
     */
    private static final int UNREAD = 0xFFE6E6FA;

    @Test
    public void bellOpensTheListWhereATapRoutesByItsActivity() {
        ProfileActivity profile = (ProfileActivity) login("0712000002", "1234", ProfileActivity.class);
        assertEquals("1", text(profile.getWindow().getDecorView(), R.id.tvNotificationCount));
        profile.findViewById(R.id.notification_icon).performClick();
        NotificationsActivity list = next(profile, NotificationsActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerviewNotifications);
        View answered = row(rows, 0);
        assertEquals(UNREAD, card(answered));
        // Row 3, the subscription notice, is already read when the list opens.
        assertTrue(card(row(rows, 3)) != UNREAD);
        // Tapping the answer notice opens its answers with the post id the notice carries, here
        // "1".
        answered.performClick();
        assertEquals("1", next(list, AnswersActivity.class).getIntent().getStringExtra("postid"));
    }

    @Test
    public void aCategoryTitleWithAColonStillOpensItsCategory() {
        // The data field ends with the category id and the level, so only its last two
        // colon-separated parts are split off: "Biology: Form 1:12:2" gives title "Biology: Form
        // 1", id "12" and level "2". The fifth notice makes the list wait for 5 rows.
        Store.current().notify(7, "New notes: Biology: Form 1", "OPEN_INNERCATEGORY_ACTIVITY", "Biology: Form 1:12:2");
        NotificationsActivity list = openList(5);
        added(list, "New notes: Biology: Form 1").performClick();
        Intent category = shadowOf(list).getNextStartedActivity();
        assertEquals("Biology: Form 1", category.getStringExtra("INNER_CATEGORY_TITLE"));
        assertEquals("12", category.getStringExtra("INNER_CATEGORY_ID"));
        assertEquals("2", category.getStringExtra("LEVEL"));
    }

    @Test
    public void openingADownloadedFileUsesItsViewerOrTheHelpLine() throws Exception {
        NotificationsActivity list = openList();
        View download = row(list.findViewById(R.id.recyclerviewNotifications), 2);
        // Row 2 is the download notice. With no file in Downloads yet, the dialog's positive
        // button opens the help-line chat link instead of a viewer.
        download.findViewById(R.id.Btn_OpenFile).performClick();
        answer("File not found!", AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(list).getNextStartedActivity().getData().toString().startsWith("https://api.whatsapp.com/send?phone=254700000000"));
        // Under Robolectric the public folders lie outside the external storage root (on a phone they lie inside
        // it), and FileProvider keeps the roots it found in an earlier test
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Clears FileProvider's static cache of path roots by reflection, so the next lookup reads
        // its roots again with the storage directory just set.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // The file is named as in the download notice. createNewFile returns false if it already
        // exists, so the assertion also requires an empty start.
        assertTrue(new File(downloads, "Form 2 Chemistry Notes.pdf").createNewFile());
        // With the file present, the same button starts an ACTION_VIEW intent with the PDF type
        // and a content URI from the app's provider authority.
        download.findViewById(R.id.Btn_OpenFile).performClick();
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("com.melledor.www.melledor.provider", viewer.getData().getAuthority());
    }

    @Test
    public void aDownloadNoticeWithoutForStillOffersTheHelpLine() {
        // The notice has empty data, so the file name comes only from its text. The help-line
        // message wraps the name in asterisks and is URI-encoded, hence Uri.encode in the check.
        Store.current().notify(7, "You downloaded Biology Notes.pdf", "downloads", "");
        NotificationsActivity list = openList(5);
        added(list, "You downloaded Biology Notes.pdf").findViewById(R.id.Btn_OpenFile).performClick();
        answer("File not found!", AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(list).getNextStartedActivity().getData().toString().contains(Uri.encode("*Biology Notes.pdf*")));
    }

    @Test
    public void aNotificationOnceReadStaysRead() {
        NotificationsActivity list = openList();
        // Opening the answer notice marks notification 4 read on the server. waitFor lets that
        // request finish before the list is rebuilt.
        row(list.findViewById(R.id.recyclerviewNotifications), 0).performClick();
        next(list, AnswersActivity.class);
        waitFor(() -> status(4).equals("1"));
        NotificationsActivity again = openList();
        // The rebuilt list takes its state from the server: row 0 is no longer unread and the
        // stored unread count is 0.
        assertTrue(card(row(again.findViewById(R.id.recyclerviewNotifications), 0)) != UNREAD);
        assertEquals(0, SharedPrefManager.getInstance(again).getUnreadNotifications());
    }

    @Test
    public void eachRowShowsItsOwnReadState() {
        login("0712000002", "1234", ProfileActivity.class);
        // Read general notices are kept as one space-separated id string. "0 12" holds 12 but not
        // 1, so the welcome notice (id 1) at row 1 must still be unread, which a plain substring
        // test for "1" would get wrong.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).storeReadGenNotifications("0 12");
        RecyclerView rows = openList().findViewById(R.id.recyclerviewNotifications);
        assertEquals(UNREAD, card(row(rows, 1)));
        NotificationsAdapter.MyViewHolder unread = (NotificationsAdapter.MyViewHolder) rows.findViewHolderForAdapterPosition(0);
        assertEquals(UNREAD, card(unread.itemView));
        ((NotificationsAdapter) rows.getAdapter()).onBindViewHolder(unread, 3);
        assertTrue(card(unread.itemView) != UNREAD);
    }

    @Test
    public void theWelcomeNotificationOpensTheStartAndIsReadOnThisDevice() {
        NotificationsActivity list = openList();
        View general = row(list.findViewById(R.id.recyclerviewNotifications), 1);
        assertEquals(UNREAD, card(general));
        // The welcome notice leads to SplashActivity and appends its id to the device's read list,
        // so "0" becomes "0 1".
        general.performClick();
        next(list, SplashActivity.class);
        assertEquals("0 1", SharedPrefManager.getInstance(list).getReadGenNotifications());
        assertTrue(card(row(openList().findViewById(R.id.recyclerviewNotifications), 1)) != UNREAD);
        // Its server status is "2", not the "1" an opened answer notice gets, so a general notice
        // is marked read only on this device.
        assertEquals("2", status(1));
    }

    /** The list of the subscriber, newest first: an unread answer, the general welcome, a download, a subscription. */
    private static NotificationsActivity openList() {
        return openList(4);
    }

    /**
     * Logs in only when no one is logged in, so a test that logged in first keeps its session. It
     * then waits until the adapter holds exactly count rows, because the list fills from the
     * server after setup.
     */
    private static NotificationsActivity openList(int count) {
        if (!SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn()) {
            login("0712000002", "1234", ProfileActivity.class);
        }
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerviewNotifications);
        waitFor(() -> rows.getAdapter().getItemCount() == count);
        return list;
    }

    /** The row of the list that shows this text. */
    private static View added(NotificationsActivity list, String notification) {
        RecyclerView rows = list.findViewById(R.id.recyclerviewNotifications);
        // The loop has no upper bound: it ends only at a row whose text matches, so the text must
        // be in the list.
        for (int i = 0; ; i++) {
            if (text(row(rows, i), R.id.tVNotification).equals(notification)) {
                return row(rows, i);
            }
        }
    }

    /**
     * The card's background as a plain colour int, for comparison with UNREAD.
     */
    private static int card(View row) {
        return ((CardView) row.findViewById(R.id.notificationCardView)).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * Status field of notification id in the server's list, read while holding the store's lock.
     */
    private static String status(int id) {
        Store store = Store.current();
        synchronized (store) {
            return Store.str(Store.byId(store.list("notifications", "list"), id), "status");
        }
    }
}
