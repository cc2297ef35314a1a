/*
 * Robolectric tests that drive the app's downloads screens against a local HTTP server
 * (StubServer) and the shadow DownloadManager. Each test reaches a screen by binding list rows and
 * clicking their views, answers dialogs by title, and then plays the host's part by writing the
 * queued file and broadcasting its completion. teacherFiles and openTopics reach the file lists,
 * payForAlgebra and pay reach the payment waiting screen, and TestHook settles a checkout on the
 * server. poll then advances the main looper so that the waiting screen's next check sees the
 * result. complete finishes the newest queued download and returns its address for the test to
 * compare.
 */
package com.melledor.www.melledor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;
import stubserver.TestHook;

import static com.melledor.www.melledor.ContentTest.reused;
import static com.melledor.www.melledor.QaTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTest extends AppTest {

    /**
     * User id passed to TestHook.lastCheckoutId to find the checkout just created; ITEM_PDF
     * carries the same id as the suffix of its usernameid.
     */
    private static final int TEACHER_FREE = 8;
    /**
     * Address the waiting screen requests once the Algebra item is paid; status() also fetches it
     * directly to see whether the server serves or refuses it.
     */
    private static final String ITEM_PDF = "https://www.studynotes.example/index.php?option=com_donation"
            + "&task=downloadpdf.generateAppPDF&k2_item_id=9001&usernameid=teacher_free:8";

    @Test
    public void highSchoolPastPapersOpenKcsePapers() {
        ProfileActivity profile = (ProfileActivity) login("0712000002", "1234", ProfileActivity.class);
        ((ViewPager) profile.findViewById(R.id.container)).setCurrentItem(1);
        // Switching the pager page creates its fragment's list later, so the test polls until the
        // view exists before tapping into it.
        waitFor(() -> profile.findViewById(R.id.recyclerViewExamsinApp) != null);
        tap(profile.findViewById(R.id.recyclerViewExamsinApp), 3, R.id.linearlayoutPastPapersTitles);
        HighSchoolPastPapersActivity groups = next(profile, HighSchoolPastPapersActivity.class);
        tap(groups.findViewById(R.id.recyclerviewHighSchoolPastPapers), 3, R.id.linearlayoutNotesTitles);
        CategoryActivity kcse = next(groups, CategoryActivity.class);
        assertEquals("KCSE 2023 Past Papers", text(row(kcse.findViewById(R.id.recyclerViewCategories), 0), R.id.textViewCategoryTitle));
    }

    @Test
    public void teacherDownloadsAFullPdf() throws Exception {
        // The result is the files of the first inner category, Form 1 Schemes of Work, as reached
        // through the downloads tab.
        ChildrenCategoriesActivity files = teacherFiles("0713000002");
        tap(files.findViewById(R.id.recyclerViewChildrenCategories), 0, R.id.buttonDownloadFull);
        answer("Download?", AlertDialog.BUTTON_POSITIVE);
        // The file name must reach the server percent-encoded, spaces as %20, and complete's
        // "%PDF-" check proves the saved bytes begin like a PDF.
        assertEquals("https://www.downloads.example/index.php?option=com_donation&task=downloadpdf.DownloadFullPDFMobile"
                + "&file_name=Form%201%20Mathematics%20Schemes%20of%20Work.pdf", complete(files, "%PDF-"));
        // The negative button only dismisses the completion dialog, so the test ends with no
        // dialog left open.
        answer("Download Complete", AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void aDownloadFinishingElsewhereLeavesTheFilesScreenAsItIs() {
        ChildrenCategoriesActivity files = teacherFiles("0713000002");
        // Nothing was queued from this screen, so download id 0 belongs to no request of its own,
        // and the screen must not announce it.
        files.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Runs the receiver's work on the main looper before checking that no dialog appeared.
        ShadowLooper.idleMainLooper();
        assertNull(shown("Download Complete"));
    }

    @Test
    public void innerCategoriesSkipAnErrorReplyAndAnIncompleteRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InnerParentCategoryActivity.class)
                .putExtra("category_id", "1").putExtra("category_name", "Schemes of Work");
        // The first activity gets an error body for this route and must only toast; a second
        // activity is then built against a good reply.
        answerRoute("donation.fetchAppInnerParentCategories", StubServer.error("No categories found"));
        Robolectric.buildActivity(InnerParentCategoryActivity.class, intent).setup();
        waitFor(() -> "Request could not be completed. Try again later".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray rows = new JsonArray();
        // The row with a null description is the incomplete one; dropping it leaves Form 2 as row
        // 0 and a count of 1.
        rows.add(StubServer.json("category_name", "Form 1 Schemes of Work", "description", null, "id", 11));
        rows.add(StubServer.json("category_name", "Form 2 Schemes of Work", "description", "Term 1 to Term 3", "id", 12));
        answerRoute("donation.fetchAppInnerParentCategories", StubServer.Reply.json(StubServer.json("innercategories", rows)));
        InnerParentCategoryActivity inner = Robolectric.buildActivity(InnerParentCategoryActivity.class, intent).setup().get();
        RecyclerView list = inner.findViewById(R.id.recyclerViewInnerParentCategories);
        assertEquals("Form 2 Schemes of Work", text(row(list, 0), R.id.textViewCategoryHeading));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void teacherDownloadsATopicsWordFile() throws Exception {
        ChildrenCategoriesActivity files = teacherFiles("0713000002");
        tap(files.findViewById(R.id.recyclerViewChildrenCategories), 0, R.id.buttonDownloadbyTopic);
        DownloadByTopicActivity topics = next(files, DownloadByTopicActivity.class);
        // The covered files screen is paused so that only the topics screen hears the completion
        // of the download it starts.
        pause(files);
        RecyclerView list = topics.findViewById(R.id.recyclerViewDownloadByTopic);
        assertEquals("Form 1 Mathematics Lesson Plan.docx", text(row(list, 3), R.id.tvfile_title));
        tap(list, 3, R.id.buttonDownloadPDF);
        answer("Download?", AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://www.study-portal.example/index.php?option=com_donation&task=downloadpdf.downloadfromdirApp"
                + "&directoryname=schemes/form1%20mathematics&filename=Form%201%20Mathematics%20Lesson%20Plan.docx", complete(topics, "PK"));
        answer("Download Complete", AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void reusedRowsShowTheirOwnDownloadButtons() {
        ChildrenCategoriesActivity files = teacherFiles("0713000002");
        RecyclerView list = files.findViewById(R.id.recyclerViewChildrenCategories);
        // Row 1, Form 1 Chemistry, has no full PDF.
        assertEquals(View.GONE, reused(list, 0, 1).findViewById(R.id.buttonDownloadFull).getVisibility());
        tap(list, 0, R.id.buttonDownloadbyTopic);
        DownloadByTopicActivity topics = next(files, DownloadByTopicActivity.class);
        // Row 3, a file of the category's folder, has no Word version; row 0, an item, has one.
        View row = reused(topics.findViewById(R.id.recyclerViewDownloadByTopic), 3, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.buttonDownloadDOC).getVisibility());
    }

    @Test
    public void downloadsLibraryClosesItsLoadingDialogWhenTheRequestFails() {
        login("0713000002", "1234", ProfileActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDownloadActivity.class)
                .putExtra("SUBJECT_ID", "64").putExtra("SUBJECT_NAME", "KCSE Prediction Papers");
        // Three failure shapes: HTTP 500 with an empty body, an error reply, and a 200 with an
        // empty body. Each must still end with the loading dialog closed.
        StubServer.Reply[] replies = {new StubServer.Reply(500, "text/plain", new byte[0]),
                StubServer.error("Please log in to view downloads"), StubServer.ok("")};
        for (StubServer.Reply reply : replies) {
            answerRoute("androidappwebservices.fetchContent", reply);
            Robolectric.buildActivity(CategoryDownloadActivity.class, intent).setup();
            // Read straight after setup so that the dialog checked is the one this new activity
            // just showed, not one left by an earlier pass.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
        }
    }

    @Test
    public void freeUserPaysForOneFileThenDownloadsIt() throws Exception {
        ProcessPDFDowloadActivity waiting = payForAlgebra();
        // Settles the checkout on the server side, as a completed phone payment would; the
        // assertion requires that the marking succeeded.
        assertTrue(TestHook.markCheckoutPaid(TestHook.lastCheckoutId(TEACHER_FREE)));
        // Without advancing the looper the waiting screen's timed check never runs, so the
        // download button would stay hidden.
        poll();
        View download = waiting.findViewById(R.id.buttonDownload);
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        assertEquals(ITEM_PDF, complete(waiting, "%PDF-"));
        answer("Download Complete", AlertDialog.BUTTON_NEGATIVE);
        // After the completion dialog is dismissed, the user must land back on the topics list
        // where the purchase began.
        next(waiting, DownloadByTopicActivity.class);
    }

    @Test
    public void otherOrCancelledDownloadsLeaveThePaymentScreenAsItWas() {
        ProcessPDFDowloadActivity waiting = payForAlgebra();
        // No download with id 7 was queued from here, so this completion arrives before payment
        // and must change nothing on the waiting screen.
        waiting.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        ShadowLooper.idleMainLooper();
        assertTrue(TestHook.markCheckoutPaid(TestHook.lastCheckoutId(TEACHER_FREE)));
        poll();
        View download = waiting.findViewById(R.id.buttonDownload);
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        // The user cancels the download from the notification: its row goes, its completion still comes.
        long id = downloads(waiting).getRequestCount() - 1;
        ((DownloadManager) waiting.getSystemService(Context.DOWNLOAD_SERVICE)).remove(id);
        waiting.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        assertNull(shown("Download Complete"));
    }

    @Test
    public void freeTeacherPaysForAFullPdf() throws Exception {
        ChildrenCategoriesActivity files = teacherFiles("0713000001");
        tap(files.findViewById(R.id.recyclerViewChildrenCategories), 0, R.id.buttonDownloadFull);
        // This login has no package, so the full PDF is locked; the negative button leads on to
        // the payment screen checked next.
        answer("Feature locked", AlertDialog.BUTTON_NEGATIVE);
        STKDownloadPDFActivity confirm = next(files, STKDownloadPDFActivity.class);
        pause(files);
        ProcessPDFDowloadActivity waiting = pay(confirm);
        assertTrue(TestHook.markCheckoutPaid(TestHook.lastCheckoutId(TEACHER_FREE)));
        poll();
        waitFor(() -> waiting.findViewById(R.id.buttonDownload).getVisibility() == View.VISIBLE);
        waiting.findViewById(R.id.buttonDownload).performClick();
        assertEquals("https://www.studynotes.example/index.php?option=com_donation&task=downloadpdf.DownloadFullPDFMobile"
                + "&file_name=Form%201%20Mathematics%20Schemes%20of%20Work.pdf", complete(waiting, "%PDF-"));
        answer("Download Complete", AlertDialog.BUTTON_NEGATIVE);
        // Paying from the files list returns there, not to the topics list, after the download
        // completes.
        next(waiting, ChildrenCategoriesActivity.class);
    }

    @Test
    public void paidFileWithAnAmpersandInItsNameIsAskedForByThatName() {
        login("0713000001", "1234", ProfileActivity.class);
        grantStorage();
        // as DownloadByTopicActivity opens the payment of a file of its directory
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), STKDownloadPDFActivity.class)
                .putExtra("filetitle", "Form 1 Questions & Answers.pdf").putExtra("itemid", "0").putExtra("categoryid", "501")
                .putExtra("categoryname", "Form 1 Mathematics Schemes of Work").putExtra("directoryname", "schemes/form1 mathematics")
                .putExtra("activity", "topics").putExtra("amount", "30").putExtra("type", "pdf");
        ProcessPDFDowloadActivity waiting = pay(Robolectric.buildActivity(STKDownloadPDFActivity.class, intent).setup().get());
        assertTrue(TestHook.markCheckoutPaid(TestHook.lastCheckoutId(TEACHER_FREE)));
        poll();
        View download = waiting.findViewById(R.id.buttonDownload);
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        // getQueryParameter decodes each value. Unless the & was sent encoded as %26, the query
        // would split there and filename would read "Form 1 Questions ".
        Uri sent = Uri.parse(shadowOf(downloads(waiting).getRequest(0)).getUri().toString());
        assertEquals("Form 1 Questions & Answers.pdf", sent.getQueryParameter("filename"));
        assertEquals("schemes/form1 mathematics", sent.getQueryParameter("directoryname"));
    }

    @Test
    public void unpaidOrFailedPaymentUnlocksNothing() throws Exception {
        ProcessPDFDowloadActivity waiting = payForAlgebra();
        poll();
        // Gives a wrongly started check half a second of real time to reveal the button before its
        // absence is asserted.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(View.GONE, waiting.findViewById(R.id.buttonDownload).getVisibility());
        // The server itself refuses the file while the checkout is unpaid, so hiding the button is
        // not the only guard.
        assertEquals(403, status(ITEM_PDF));
        assertTrue(TestHook.markCheckoutFailed(TestHook.lastCheckoutId(TEACHER_FREE), "Request cancelled by user"));
        poll();
        // The failure dialog must carry the reason given when the checkout was marked failed.
        AlertDialog failed = answer("Payment Failed!", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Request cancelled by user", shadowOf(failed).getMessage().toString());
        next(waiting, DownloadByTopicActivity.class);
        // A failed payment still leaves the file refused.
        assertEquals(403, status(ITEM_PDF));
    }

    @Test
    public void closedPaymentScreenStopsChecking() {
        ProcessPDFDowloadActivity waiting = payForAlgebra();
        // Pause, stop and destroy run in the order the host uses when the screen closes.
        pause(waiting);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(waiting);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(waiting);
        assertTrue(TestHook.markCheckoutFailed(TestHook.lastCheckoutId(TEACHER_FREE), "Request cancelled by user"));
        // The check that was already scheduled is given its 3 s to fire; once destroyed, the
        // screen must not act on the failure it would see.
        poll();
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(shown("Payment Failed!"));
    }

    @Test
    public void pastTheDownloadLimitTheLimitMessageShows() {
        login("0713000002", "1234", ProfileActivity.class);
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        // A counter equal to the limit is already enough for openTopics' first PDF tap to hit the
        // limit dialog.
        prefs.pdfDownloadsCounter(prefs.getPDFDownloadsLimit());
        DownloadByTopicActivity topics = openTopics();
        AlertDialog limit = answer("Download limit reached", AlertDialog.BUTTON_NEUTRAL);
        assertEquals(topics.getString(R.string.download_limit_reached_message), shadowOf(limit).getMessage().toString());
        // Past the limit, the dialog offers a paid download of the single file as its negative
        // button.
        assertEquals("Download for 30/-", limit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Reaching the limit queues nothing with the download service.
        assertEquals(0, downloads(topics).getRequestCount());
    }

    /** A teacher opens the downloads tab down to the files of "Form 1 Schemes of Work". */
    private static ChildrenCategoriesActivity teacherFiles(String phone) {
        ProfileActivity profile = (ProfileActivity) login(phone, "1234", ProfileActivity.class);
        // Granted before any tap, so that the download buttons met later find the permission
        // already held.
        grantStorage();
        ((ViewPager) profile.findViewById(R.id.container)).setCurrentItem(2);
        waitFor(() -> profile.findViewById(R.id.recyclerView_Categories) != null);
        // Row 0 of the categories and then row 0 of the inner categories lead to Form 1 Schemes of
        // Work.
        tap(profile.findViewById(R.id.recyclerView_Categories), 0, R.id.linearlayoutParentCategories);
        InnerParentCategoryActivity inner = next(profile, InnerParentCategoryActivity.class);
        tap(inner.findViewById(R.id.recyclerViewInnerParentCategories), 0, R.id.linearlayoutParentCategories);
        return next(inner, ChildrenCategoriesActivity.class);
    }

    /** A teacher without a package taps the PDF of "Algebraic Expressions", pays and is left waiting. */
    private static ProcessPDFDowloadActivity payForAlgebra() {
        // This login has no package, so the PDF tap in openTopics raises "Feature locked" instead
        // of downloading.
        login("0713000001", "1234", ProfileActivity.class);
        DownloadByTopicActivity topics = openTopics();
        answer("Feature locked", AlertDialog.BUTTON_NEGATIVE);
        // The negative answer to "Feature locked" opens the payment confirmation, which pay then
        // submits.
        return pay(next(topics, STKDownloadPDFActivity.class));
    }

    /** Pays by M-Pesa on the confirmation screen and returns the screen waiting for the payment. */
    private static ProcessPDFDowloadActivity pay(STKDownloadPDFActivity pay) {
        ((EditText) pay.findViewById(R.id.etMpesa_Number)).setText("0713 000 001");
        pay.findViewById(R.id.buttonPayDownload).performClick();
        return next(pay, ProcessPDFDowloadActivity.class);
    }

    /** The topics of Form 1 Mathematics, as ChildrenCategoriesActivity opens them, with the first PDF tapped. */
    private static DownloadByTopicActivity openTopics() {
        grantStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadByTopicActivity.class)
                .putExtra("category_id", "501").putExtra("File_title", "Form 1 Mathematics Schemes of Work")
                .putExtra("directory_name", "schemes/form1 mathematics");
        DownloadByTopicActivity topics = Robolectric.buildActivity(DownloadByTopicActivity.class, intent).setup().get();
        // Row 0 is the first PDF of the list; the caller decides from the dialog that follows
        // whether it downloads, locks or hits the limit.
        tap(topics.findViewById(R.id.recyclerViewDownloadByTopic), 0, R.id.buttonDownloadPDF);
        return topics;
    }

    /** The host's part: a screen that another covers, or that finished, stops hearing broadcasts. */
    private static void pause(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ShadowDownloadManager downloads(Activity screen) {
        // The shadow keeps every enqueued request, so the tests can read their addresses and
        // destinations and count them.
        return shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The host's part of the newest download (ids count from 0): fetch it, save it where asked, report it complete. Returns its address. */
    private static String complete(Activity screen, String start) throws Exception {
        // Ids count from 0, so with three queued requests the newest is id 2.
        long id = downloads(screen).getRequestCount() - 1;
        DownloadManager.Request request = downloads(screen).getRequest(id);
        File saved = new File(shadowOf(request).getDestination().getPath());
        // The destination folder may not exist in the test file system, so it is created before
        // the bytes are written.
        saved.getParentFile().mkdirs();
        // Fetches the request's own address from the local server, so the saved file is exactly
        // what the app asked for.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(saved.toPath(), in.readAllBytes());
        }
        // ISO-8859-1 maps each byte to one char, so the binary file can be compared with the
        // expected signature prefix byte for byte.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith(start));
        // The status is set before the broadcast so that a receiver that queries this download
        // finds it successful.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return shadowOf(request).getUri().toString();
    }

    private static int status(String url) throws Exception {
        // Only the response code is read; the tests expect 403 while a file is refused.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** Lets the waiting screen's 3 s payment check go out. */
    private static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Binds a row of a list filled from the stand-in, as the list would. */
    private static View row(RecyclerView list, int position) {
        // Waits until the adapter holds position + 1 rows, so position 3 needs 4 rows loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Creating and binding a holder directly reaches any row without relying on the list
        // having been laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void tap(RecyclerView list, int position, int id) {
        // The click listeners set during binding fire as they would on the screen.
        row(list, position).findViewById(id).performClick();
    }
}
