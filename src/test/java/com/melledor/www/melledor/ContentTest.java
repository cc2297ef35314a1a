/*
 * Walks the content screens the way a user does: from the home tabs' lists into category lists,
 * nested categories and items, then each item's page, video and downloads, and the reading and
 * download limits for guests and free users. List rows are tapped by binding a fresh holder
 * instead of scrolling, and every server-filled view is awaited, because replies arrive off the
 * main thread. For downloads and permission prompts the test does the host's work by hand: it
 * writes the file, reports success and delivers the completion broadcast itself.
 */
package com.melledor.www.melledor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentTest extends AppTest {

    @Test
    public void notesTabBrowsesCbcLevelsToAnItem() {
        ProfileActivity profile = (ProfileActivity) login("0713000001", "1234", ProfileActivity.class);
        RecyclerView notes = profile.findViewById(R.id.recyclerViewnotesinApp);
        String[] titles = {"Grade 1 Mathematics Activities", "Grade 4 Science and Technology", "Grade 7 Integrated Science"};
        // The list pick for each notes row: row 0 takes entry 3, and rows 1 and 2 take entry 0,
        // giving the three titles above in that order.
        int[] picks = {3, 0, 0};
        CategoryActivity categories = null;
        for (int row = 0; row < 3; row++) {
            tap(notes, row, R.id.linearlayoutNotesTitles);
            // Each tap starts from the same home, so next waits on it on every pass.
            CategoryListActivity list = next(profile, CategoryListActivity.class);
            ListView names = list.findViewById(R.id.listViewCategories);
            names.performItemClick(null, picks[row], picks[row]);
            categories = next(list, CategoryActivity.class);
            // Each pass checks the first category title that the chosen grade opens.
            assertEquals(titles[row], firstTitle(categories, R.id.recyclerViewCategories));
        }
        // categories now holds the screen from the last pass, row 2's, so the item reached is a
        // Grade 7 one.
        tap(categories.findViewById(R.id.recyclerViewCategories), 0, R.id.linearlayoutCategoryTitles);
        InnerCategoriesActivity items = next(categories, InnerCategoriesActivity.class);
        assertEquals("Laboratory Safety", firstTitle(items, R.id.recyclerViewInnerCategories));
        tap(items.findViewById(R.id.recyclerViewInnerCategories), 0, R.id.linearlayoutCategoryTitles);
        ItemActivity item = next(items, ItemActivity.class);
        waitForText(item, "Never taste or smell chemicals");
        // The level of that last pass travels to the item as the LEVEL extra.
        assertEquals("juniorsecondary", item.getIntent().getStringExtra("LEVEL"));
    }

    @Test
    public void pastPapersTabOpensACbcCategoryAgain() {
        ProfileActivity profile = (ProfileActivity) login("0711000001", "1234", ProfileActivity.class);
        ((ViewPager) profile.findViewById(R.id.container)).setCurrentItem(2);
        // Page 2's list exists only once the pager has built that page, so its lookup is awaited
        // before row 1 is tapped.
        waitFor(() -> profile.findViewById(R.id.recyclerViewExamsinApp) != null);
        tap(profile.findViewById(R.id.recyclerViewExamsinApp), 1, R.id.linearlayoutPastPapersTitles);
        CategoryListActivity list = next(profile, CategoryListActivity.class);
        ((ListView) list.findViewById(R.id.listViewCategories)).performItemClick(null, 0, 0);
        CategoryActivity grade = next(list, CategoryActivity.class);
        assertEquals("Grade 4 Term 1 Assessments", firstTitle(grade, R.id.recyclerViewCategories));
        tap(grade.findViewById(R.id.recyclerViewCategories), 0, R.id.linearlayoutCategoryTitles);
        // A category can open another CategoryActivity: grade, then term, and only then the items
        // list.
        CategoryActivity term = next(grade, CategoryActivity.class);
        assertEquals("Grade 4 Mathematics Term 1", firstTitle(term, R.id.recyclerViewCategories));
        tap(term.findViewById(R.id.recyclerViewCategories), 0, R.id.linearlayoutCategoryTitles);
        InnerCategoriesActivity items = next(term, InnerCategoriesActivity.class);
        assertEquals("Grade 4 Mathematics Term 1 Assessment", firstTitle(items, R.id.recyclerViewInnerCategories));
    }

    @Test
    public void levelTabsShowTheUsersRowsOnReusedHolders() {
        ProfileActivity profile = (ProfileActivity) login("0711000001", "1234", ProfileActivity.class);
        int[] lists = {R.id.recyclerViewnotesinApp, R.id.recyclerViewExamsinApp, R.id.recyclerView_Categories};
        // The row index of each tab's entry for an upper primary user.
        int[] upperPrimary = {1, 1, 2};
        for (int tab = 0; tab < 3; tab++) {
            ((ViewPager) profile.findViewById(R.id.container)).setCurrentItem(tab);
            int id = lists[tab];
            waitFor(() -> profile.findViewById(id) != null);
            // Row 0 (lower primary notes, past papers, schemes of work) is hidden for an upper primary user.
            View row = reused(profile.findViewById(id), 0, upperPrimary[tab]);
            // Binding row 0 first leaves the holder hidden; rebinding it to the user's row must
            // undo both the visibility and the height, or a recycled row would stay collapsed.
            assertEquals(View.VISIBLE, row.getVisibility());
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);
        }
    }

    @Test
    public void categoryListsCloseTheirLoadingDialogWhenTheRequestFails() {
        // Each entry holds the route key, the grade_level extra and the category extra; the last
        // has no level or category and exercises the subject-list path.
        String[][] routes = {{"upricontents.androidContentFetchNew", "upper", "CBC Grade 4 Notes and Learning Materials"},
                {"lpcontents.androidContentFetchNew", "lower", "CBC PP1 Notes and Learning Materials"},
                {"contents.androidContentFetch", "junior", "CBC Grade 7 Notes and Learning Materials"},
                {"contentfunctions.androidContentFetchNew", null, null}};
        // Status 200 with an HTML body: the transport succeeds, but the body is not a reply the
        // screen can read.
        StubServer.Reply down = new StubServer.Reply(200, "text/html", "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8));
        for (String[] route : routes) {
            // The grade lists get a page that is no reply; the subject list gets the server's error.
            answerRoute(route[0], route[1] == null ? StubServer.error("This category could not be found") : down);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("category", route[2])
                    .putExtra("grade_level", route[1]).putExtra("SUBJECT_ID", "900").putExtra("SUBJECT_NAME", "Mathematics");
            Robolectric.buildActivity(CategoryActivity.class, intent).setup();
            // Taken straight after setup, while the screen's loading dialog is the newest one
            // shown.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
        }
    }

    @Test
    public void highSchoolNotesToAnItemWithItsVideo() {
        ProfileActivity profile = (ProfileActivity) login("0712000002", "1234", ProfileActivity.class);
        // Row 3 of the notes list leads to HighSchoolNotesActivity for this account.
        tap(profile.findViewById(R.id.recyclerViewnotesinApp), 3, R.id.linearlayoutNotesTitles);
        HighSchoolNotesActivity subjects = next(profile, HighSchoolNotesActivity.class);
        tap(subjects.findViewById(R.id.recyclerviewHighSchoolNotes), 0, R.id.linearlayoutNotesTitles);
        CategoryActivity maths = next(subjects, CategoryActivity.class);
        assertEquals("Form 1 Mathematics", firstTitle(maths, R.id.recyclerViewCategories));
        tap(maths.findViewById(R.id.recyclerViewCategories), 0, R.id.linearlayoutCategoryTitles);
        InnerCategoriesActivity items = next(maths, InnerCategoriesActivity.class);
        assertEquals("Algebraic Expressions", firstTitle(items, R.id.recyclerViewInnerCategories));
        tap(items.findViewById(R.id.recyclerViewInnerCategories), 0, R.id.linearlayoutCategoryTitles);
        ItemActivity item = next(items, ItemActivity.class);
        waitForText(item, "Like terms have the same letters");
        // The item's title becomes the toolbar title.
        assertEquals("Algebraic Expressions", ((Toolbar) item.findViewById(R.id.toolbar)).getTitle().toString());
        Button watch = item.findViewById(R.id.buttonWatchVideo);
        assertEquals(View.VISIBLE, watch.getVisibility());
        watch.performClick();
        WebView video = item.findViewById(R.id.easy_elimu_videos);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Watching loads an embed page into the WebView through loadData, and that page must name
        // the item's video.
        assertTrue(shadowOf(video).getLastLoadData().data.contains("https://www.youtube.com/embed/Xq3mAlg3bra"));
    }

    @Test
    public void videoPlaysOnATabletWithoutMobileData() {
        login("0712000002", "1234", ProfileActivity.class);
        ItemActivity item = openItem("9001");
        waitForText(item, "Like terms");
        // With no mobile network info at all, the video must still play at once, without the
        // Warning! dialog.
        shadowOf((ConnectivityManager) item.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        item.findViewById(R.id.buttonWatchVideo).performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.easy_elimu_videos).getVisibility());
        assertNull(shown("Warning!"));
    }

    @Test
    public void subscriberDownloadsAnItemAsPdfAndWord() throws Exception {
        login("0712000002", "1234", ProfileActivity.class);
        ItemActivity item = openItem("9001");
        waitForText(item, "Like terms");
        // The storage permission is granted up front so that the download buttons go straight to
        // their confirmation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] types = {"pdf", "docx"};
        int[] buttons = {R.id.buttonDownloadPage, R.id.btnDownloadDoc};
        // The leading bytes expected for each format, checked after the file is saved.
        String[] starts = {"%PDF-", "PK"};
        for (int i = 0; i < 2; i++) {
            item.findViewById(buttons[i]).performClick();
            answer("Download?", AlertDialog.BUTTON_POSITIVE);
            DownloadManager manager = (DownloadManager) item.getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager downloads = shadowOf(manager);
            // Requests are numbered from 0 in order, so the newest is the count minus 1: 0 for the
            // PDF, 1 for the Word file.
            long id = downloads.getRequestCount() - 1;
            DownloadManager.Request request = downloads.getRequest(id);
            String task = i == 0 ? "generateAppPDF" : "generateAppDownloadDOCX";
            // The expected address names the generating task, the item id 9001 and this account's
            // id.
            assertEquals("https://www.study-portal.example/index.php?option=com_donation&task=downloadpdf." + task
                    + "&k2_item_id=9001&usernameid=hs_sub:7", shadowOf(request).getUri().toString());
            // The host's part: fetch the file, save it and report the download complete.
            File saved = new File(shadowOf(request).getDestination().getPath());
            assertEquals("Algebraic Expressions." + types[i], saved.getName());
            saved.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                // Fetching the request's own address and saving to its destination does the
                // download manager's work.
                Files.write(saved.toPath(), in.readAllBytes());
            }
            // Read as ISO-8859-1 so each byte maps to one char: a PDF starts with %PDF-, and a
            // docx, being a ZIP archive, starts with PK.
            assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith(starts[i]));
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The system delivers the broadcast with the screen that registered the receiver as its context.
            Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
            // The first receiver registered for download completion is called directly, with the
            // item as its context.
            shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(complete).get(0).onReceive(item, complete);
            answer("Download Complete", AlertDialog.BUTTON_POSITIVE);
            Intent open = shadowOf(item).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // Confirming opens the saved file with the MIME type matching its extension.
            assertEquals(i == 0 ? "application/pdf" : "application/vnd.openxmlformats-officedocument.wordprocessingml.document", open.getType());
        }
    }

    @Test
    public void itemOpenedFromANotificationDownloadsItsPdf() {
        login("0712000002", "1234", ProfileActivity.class);
        // as NotificationsActivity opens an item
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class)
                .putExtra("item_id", "9001").putExtra("notification", "notification");
        // Lowercase item_id plus the notification extra is the other way an item is opened; the
        // download address must match the one for the ITEM_ID route.
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
        waitForText(item, "Like terms");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        item.findViewById(R.id.buttonDownloadPage).performClick();
        answer("Download?", AlertDialog.BUTTON_POSITIVE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) item.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals("https://www.study-portal.example/index.php?option=com_donation&task=downloadpdf.generateAppPDF"
                + "&k2_item_id=9001&usernameid=hs_sub:7", shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void anotherAppsDownloadCompletingLeavesTheItemAlone() {
        ItemActivity item = openItem("9002");
        // Id 7 was never enqueued by this screen, which has started no download, so the broadcast
        // must show nothing.
        item.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        ShadowLooper.idleMainLooper();
        assertNull(shown("Download Complete"));
    }

    @Test
    public void cancelledStoragePromptSaysThePermissionIsNeeded() {
        ItemActivity item = openItem("9002");
        item.findViewById(R.id.buttonDownloadPage).performClick();
        // The host's part: a cancelled prompt answers with empty results.
        item.onRequestPermissionsResult(1, new String[0], new int[0]);
        // An empty result must produce the permission-required toast rather than a download.
        assertEquals("Permission is required to download the document.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestPastTheReadLimitIsAskedToLogIn() {
        // The pages read are pushed to the limit before opening, so a guest's item asks to log in
        // at once.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).incrementReadPages(5, 5);
        ItemActivity item = openItem("9002");
        answer("Login or Register", AlertDialog.BUTTON_POSITIVE);
        // Logging in from the dialog goes to MainActivity, the login and register choice.
        next(item, MainActivity.class);
    }

    @Test
    public void freeUserAskingForADownloadIsOfferedASubscription() {
        login("0712000001", "1234", ProfileActivity.class);
        ItemActivity item = openItem("9002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        item.findViewById(R.id.buttonDownloadPage).performClick();
        AlertDialog locked = answer("Feature locked", AlertDialog.BUTTON_POSITIVE);
        // The declining button offers a single paid download instead; the positive one leads to
        // subscriptions, and nothing is enqueued.
        assertEquals("Download for 30/-", locked.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        next(item, SubscriptionsActivity.class);
        assertEquals(0, shadowOf((DownloadManager) item.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void dailyLimitCountsDownThenReadingResumes() {
        login("0712000001", "1234", ProfileActivity.class);
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        // The limit is reached, so the item shows the limit card with a countdown.
        prefs.incrementReadPages(5, 5);
        ActivityController<ItemActivity> screen = Robolectric.buildActivity(ItemActivity.class, itemIntent("9002")).setup();
        ItemActivity item = screen.get();
        waitForText(item, "To solve 2x + 3 = 11");
        assertEquals(View.VISIBLE, item.findViewById(R.id.cvlimit).getVisibility());
        String countdown = ((Button) item.findViewById(R.id.btn_no_thanks)).getText().toString();
        // The countdown starts from a full day; depending on timing it reads 24:00:00 or has
        // already ticked into 23 hours.
        assertTrue(countdown, countdown.matches("No thanks \\(2[34]:\\d\\d:\\d\\d\\)"));
        // Advancing the main looper's clock by 24 hours lets every countdown tick run, which ends
        // it.
        shadowOf(item.getMainLooper()).idleFor(Duration.ofHours(24));
        screen.pause().stop();
        // Once the day has passed, the count falls back to 1 and the finished countdown must not
        // be stored as running; the screen then reopens the item.
        assertEquals(1, prefs.getNumberofReadPages());
        assertFalse("an ended countdown is not resumed on the next limit", prefs.getTimerRunning());
        ItemActivity again = next(item, ItemActivity.class);
        waitForText(again, "To solve 2x + 3 = 11");
        // The reopened item is under the limit, so its limit card is gone.
        assertEquals(View.GONE, again.findViewById(R.id.cvlimit).getVisibility());
    }

    private static Intent itemIntent(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class).putExtra("ITEM_ID", id);
    }

    private static ItemActivity openItem(String id) {
        return Robolectric.buildActivity(ItemActivity.class, itemIntent(id)).setup().get();
    }

    /** Binds a row of the list as the list would and taps its view with the given id. */
    private static void tap(RecyclerView list, int position, int id) {
        // Waits until the adapter exists and holds the row; a fresh holder of that row's type is
        // bound directly, so rows never laid out can still be tapped.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(id).performClick();
    }

    /** A row's holder bound at one position, then reused for another, as the list does when scrolled. */
    static View reused(RecyclerView list, int first, int then) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > Math.max(first, then));
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        // Binding one holder twice is what recycling does; any state the first bind set must be
        // reset by the second.
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    /** The title of the first row of a list filled from the stand-in. */
    private static String firstTitle(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // View type 0 is assumed for the first row, and its title view is textViewCategoryTitle.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        return ((android.widget.TextView) holder.itemView.findViewById(R.id.textViewCategoryTitle)).getText().toString();
    }

    private static void waitForText(ItemActivity item, String text) {
        WebView page = item.findViewById(R.id.webviewItemContent);
        // The page is loaded with loadDataWithBaseURL once the item reply arrives, so the data of
        // its last call is polled for the text.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains(text));
    }
}
