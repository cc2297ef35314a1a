/*
 * Drives the question-and-answer screens under Robolectric against the test server. It covers
 * choosing subjects and subcategories, browsing and searching question lists page by page, reading
 * answers, and asking subject and general questions as a guest, a subscriber or an unsubscribed
 * user. Screens are opened either by real taps followed by next, or by building the activity with
 * the extras the app passes. The row helper lays a RecyclerView out on a tall fixed area so its
 * rows can be read and tapped. row and text are also used by the other test classes in the
 * package.
 */
package com.melledor.www.melledor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.wasabeef.richeditor.RichEditor;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QaTest extends AppTest {

    /**
     * Phone numbers of a subscribed and of an unsubscribed account; both log in with 1234.
     */
    private static final String SUBSCRIBER = "0712000002", UNSUBSCRIBED = "0712000001";

    @Test
    public void subjectListOpensMyQuestionsSubjectsAndGeneral() {
        ProfileActivity profile = (ProfileActivity) login(SUBSCRIBER, "1234", ProfileActivity.class);
        NavigationView drawer = profile.findViewById(R.id.navigation_view);
        // The drawer entry and the floating ask button both open the subject list.
        profile.onNavigationItemSelected(drawer.getMenu().findItem(R.id.menuQuestionsandAnswers));
        next(profile, QuestionsSubjectListActivity.class);
        profile.findViewById(R.id.FabAskQuestion).performClick();
        QuestionsSubjectListActivity subjects = next(profile, QuestionsSubjectListActivity.class);
        RecyclerView rows = subjects.findViewById(R.id.subjectsRecylerView);
        // Row 0 is My Questions, row 14 General, and row 4 Chemistry, which passes its four form
        // subcategories on in the string-array extra.
        row(rows, 0).performClick();
        next(subjects, MyQuestionsActivity.class);
        row(rows, 14).performClick();
        next(subjects, GeneralQuestionsActivity.class);
        row(rows, 4).performClick();
        QuestionSubcategoryActivity chemistry = next(subjects, QuestionSubcategoryActivity.class);
        assertArrayEquals(new String[]{"Chemistry Form 1", "Chemistry Form 2", "Chemistry Form 3", "Chemistry Form 4"},
                chemistry.getIntent().getStringArrayExtra("string-array"));
    }

    @Test
    public void subcategoryOpensItsQuestionsWithTheBestAnsweredOneGreen() {
        login(SUBSCRIBER, "1234", ProfileActivity.class);
        // Built directly with the extras a subject row passes to the subcategory screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionSubcategoryActivity.class)
                .putExtra("string-array", new String[]{"Chemistry Form 1", "Chemistry Form 2"}).putExtra("Title", "Chemistry");
        QuestionSubcategoryActivity subcategories = Robolectric.buildActivity(QuestionSubcategoryActivity.class, intent).setup().get();
        ((ListView) subcategories.findViewById(R.id.listViewSubcategories)).performItemClick(null, 0, 0);
        QuestionsListActivity list = next(subcategories, QuestionsListActivity.class);
        assertEquals("Chemistry Form 1", list.getIntent().getStringExtra("SubCategory"));
        View best = row(list.findViewById(R.id.RecyclerviewQuestions), 0);
        assertEquals("How do indicators show whether a substance is an acid or a base?", text(best, R.id.textViewQuestionList));
        assertEquals(0xFF32A852, colour(best));
    }

    @Test
    public void browseLoadsTheNextPageOnScrollAndColoursRows() {
        QuestionsListActivity list = open("Mathematics Form 1", null);
        RecyclerView rows = list.findViewById(R.id.RecyclerviewQuestions);
        // a guest: the banner sits first, then page 1 (20), then page 2 (2) once the end shows
        row(rows, 20);
        waitFor(() -> rows.getAdapter().getItemCount() == 23);
        // Row 1 and row 2, an answered question, use different answer-count colours.
        assertEquals(0xFFDC143C, colour(row(rows, 1)));
        assertEquals("Answered", text(row(rows, 2), R.id.textViewAskedBy).split(" ")[0]);
        assertEquals(0xFF0FB0EC, colour(row(rows, 2)));
        assertEquals("Can someone explain Linear Equations in Mathematics Form 1?", text(row(rows, 5), R.id.textViewQuestionList));
    }

    @Test
    public void searchFromTheBoxListsOnlyItsMatches() {
        login(SUBSCRIBER, "1234", ProfileActivity.class);
        QuestionsListActivity list = open("Mathematics Form 1", null);
        RecyclerView rows = list.findViewById(R.id.RecyclerviewQuestions);
        waitFor(() -> rows.getAdapter().getItemCount() == 20);
        ((EditText) list.findViewById(R.id.etSearch)).setText("Fractions");
        list.findViewById(R.id.ButtonSearchQuestion).performClick();
        // Counted after the click, so the search's own dialogs are already included.
        int dialogs = ShadowDialog.getShownDialogs().size();
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertTrue(text(row(rows, i), R.id.textViewQuestionList).contains("Fractions"));
        }
        // all four laid out: the browse listener, were it still on, has now asked for page 2 under a loading dialog
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void searchWithNoMatchShowsTheMessageUntilOneFindsSomeAndRefreshBrowses() {
        // Opened with a keyword, the screen searches at once. "osmosis volcano" matches nothing,
        // so the message shows.
        QuestionsListActivity list = open("Physics Form 2", "osmosis volcano");
        TextView none = list.findViewById(R.id.noquestions);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No questions found", none.getText().toString());
        ((EditText) list.findViewById(R.id.etSearch)).setText("litmus");
        list.findViewById(R.id.ButtonSearchQuestion).performClick();
        RecyclerView rows = list.findViewById(R.id.RecyclerviewQuestions);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("How do indicators show whether a substance is an acid or a base?", text(row(rows, 0), R.id.textViewQuestionList));
        // A search with results hides the message again.
        assertEquals(View.GONE, none.getVisibility());
        // Refresh opens a new list that browses the subcategory again. Waiting for a third row
        // shows it no longer holds just the single search result.
        list.findViewById(R.id.RefreshQuestions).performClick();
        QuestionsListActivity again = next(list, QuestionsListActivity.class);
        row(again.findViewById(R.id.RecyclerviewQuestions), 2);
    }

    @Test
    public void readAnswersMarksTheBestAndGoesBackToTheList() {
        login(SUBSCRIBER, "1234", ProfileActivity.class);
        QuestionsListActivity list = open("Chemistry Form 1", null);
        row(list.findViewById(R.id.RecyclerviewQuestions), 0).performClick();
        AnswersActivity answers = next(list, AnswersActivity.class);
        RecyclerView rows = answers.findViewById(R.id.RecyclerviewAnswers);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Only row 1, the best answer, shows the mark, and its byline ends with the elapsed time
        // and the author.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.textviewbestanswer).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.textviewbestanswer).getVisibility());
        assertTrue(text(row(rows, 1), R.id.textViewAnsweredBy).endsWith("ago by Peter Kamau"));
        // the best answer's row, recycled for the other answer, drops its mark
        RecyclerView.ViewHolder best = rows.findViewHolderForAdapterPosition(1);
        ((AnswersAdapter) rows.getAdapter()).onBindViewHolder(best, 0);
        // Both the best-answer text and its image must be hidden after the rebind.
        assertEquals(View.GONE, best.itemView.findViewById(R.id.textviewbestanswer).getVisibility());
        assertEquals(View.GONE, best.itemView.findViewById(R.id.imageviewBestAnswer).getVisibility());
        answers.onBackPressed();
        assertEquals("Chemistry Form 1", next(answers, QuestionsListActivity.class).getIntent().getStringExtra("SubCategory"));
    }

    @Test
    public void guestPastTheReadLimitIsAskedToLogIn() {
        QuestionsListActivity list = open("Chemistry Form 1", null);
        row(list.findViewById(R.id.RecyclerviewQuestions), 1).performClick();
        AnswersActivity answers = next(list, AnswersActivity.class);
        // As a guest, opening a question is counted, and the stored count reads 2 after this one.
        assertEquals(2, SharedPrefManager.getInstance(answers).getNumberofReadQuestions());
        answers.onBackPressed();
        QuestionsListActivity again = next(answers, QuestionsListActivity.class);
        // The next open is past the guest limit, so the login dialog shows instead, and its
        // positive button leads to MainActivity.
        row(again.findViewById(R.id.RecyclerviewQuestions), 1).performClick();
        answer("Login or Register", AlertDialog.BUTTON_POSITIVE);
        next(again, MainActivity.class);
    }

    @Test
    public void askAQuestionThatThenShowsInItsSubcategory() {
        AskAQuestionActivity ask = openAskForm();
        // The form preselects the subject and subcategory of the list it came from.
        assertEquals("Chemistry", ((Spinner) ask.findViewById(R.id.subjectCategorySpinner)).getSelectedItem());
        assertEquals("Chemistry Form 1", ((Spinner) ask.findViewById(R.id.subcategoryspinner)).getSelectedItem());
        ((EditText) ask.findViewById(R.id.EditTextQuestionTitle)).setText("Why does magnesium burn with a bright flame?");
        RichEditor editor = ask.findViewById(R.id.editor);
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://<p>We saw it in class.</p>");
        ask.findViewById(R.id.ButtonAskQuestion).performClick();
        answer("Question Submitted!", AlertDialog.BUTTON_POSITIVE);
        QuestionsListActivity list = next(ask, QuestionsListActivity.class);
        View mine = row(list.findViewById(R.id.RecyclerviewQuestions), 0);
        assertEquals("Why does magnesium burn with a bright flame?", text(mine, R.id.textViewQuestionList));
        // The new question tops its subcategory's list with a just-now byline.
        assertEquals("Asked just now by David Ochieng", text(mine, R.id.textViewAskedBy));
    }

    @Test
    public void aQuestionWithoutABodyOrATitleIsRefusedByTheForm() {
        AskAQuestionActivity ask = openAskForm();
        // Number of questions on the server beforehand; every refused submit must leave it
        // unchanged.
        int before = questions();
        EditText title = ask.findViewById(R.id.EditTextQuestionTitle);
        title.setText("Why does magnesium burn with a bright flame?");
        // A title without a body is refused with a toast that uses the same string as a blank
        // title.
        ask.findViewById(R.id.ButtonAskQuestion).performClick();
        assertEquals(ask.getString(R.string.question_title_cannot_be_blank), ShadowToast.getTextOfLatestToast());
        title.setText("");
        ask.findViewById(R.id.ButtonAskQuestion).performClick();
        // An empty title is marked on the field itself, and no progress dialog stays up.
        assertEquals(ask.getString(R.string.question_title_cannot_be_blank), title.getError().toString());
        assertFalse(ask.progressDialog.isShowing());
        assertEquals(before, questions());
    }

    @Test
    public void aSubmitThatFailsOrHasNoConnectionTakesTheDialogDown() {
        AskAQuestionActivity ask = openAskForm();
        int before = questions();
        ((EditText) ask.findViewById(R.id.EditTextQuestionTitle)).setText("Why does magnesium burn with a bright flame?");
        RichEditor editor = ask.findViewById(R.id.editor);
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://<p>We saw it in class.</p>");
        // The create route answers 500 with an empty body. The failure shows a toast and takes the
        // dialog down.
        answerRoute("qa/question_create.php", new StubServer.Reply(500, "text/plain", new byte[0]));
        int toasts = ShadowToast.shownToastCount();
        ask.findViewById(R.id.ButtonAskQuestion).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(ask.progressDialog.isShowing());
        // With no active network, the submit is stopped without leaving a dialog up.
        shadowOf((ConnectivityManager) ask.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ask.findViewById(R.id.ButtonAskQuestion).performClick();
        assertFalse(ask.progressDialog.isShowing());
        assertEquals(before, questions());
    }

    @Test
    public void pagesOrASearchThatFailTakeTheirLoadingDialogsDown() {
        // Both list routes fail, so the first page load and the later search each end with a
        // toast.
        answerRoute("qa/questions.php", new StubServer.Reply(500, "text/plain", new byte[0]));
        answerRoute("qa/searchquestionnew.php", new StubServer.Reply(500, "text/plain", new byte[0]));
        QuestionsListActivity list = open("Chemistry Form 1", null);
        waitFor(() -> ShadowToast.shownToastCount() > 0 && !loading());
        int toasts = ShadowToast.shownToastCount();
        ((EditText) list.findViewById(R.id.etSearch)).setText("litmus");
        list.findViewById(R.id.ButtonSearchQuestion).performClick();
        // The search shows its dialog during the click itself, so the dialog is up before any
        // reply.
        assertTrue(loading());
        waitFor(() -> ShadowToast.shownToastCount() > toasts && !loading());
    }

    @Test
    public void askingNeedsASubscription() {
        login(UNSUBSCRIBED, "1234", ProfileActivity.class);
        QuestionsListActivity list = open("Chemistry Form 1", null);
        // For an unsubscribed user, the ask button shows the subscription dialog, whose positive
        // button opens the packages screen.
        list.findViewById(R.id.AskQuestionButton).performClick();
        answer("Subscription Required :-)", AlertDialog.BUTTON_POSITIVE);
        next(list, SubscriptionsActivity.class);
    }

    @Test
    public void generalQuestionsRefreshOpenAnswersAndAsk() {
        login(SUBSCRIBER, "1234", ProfileActivity.class);
        GeneralQuestionsActivity general = Robolectric.buildActivity(GeneralQuestionsActivity.class).setup().get();
        RecyclerView rows = general.findViewById(R.id.RecyclerviewGeneralQuestions);
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        // Refresh starts a new general list, but the checks continue on the first screen's rows.
        general.findViewById(R.id.RefreshGeneralQuestions).performClick();
        next(general, GeneralQuestionsActivity.class);
        assertEquals("How do I manage exam anxiety?", text(row(rows, 2), R.id.GeneralQuestions));
        row(rows, 1).performClick();
        AnswersActivity answers = next(general, AnswersActivity.class);
        // The answers load after the screen opens, so the test waits for the title.
        waitFor(() -> text(answers.getWindow().getDecorView(), R.id.textViewQuestionTitle).equals("What careers can I take with a C+ mean grade?"));
        general.findViewById(R.id.AskGeneralQuestionButton).performClick();
        AskGeneralQuestionActivity ask = next(general, AskGeneralQuestionActivity.class);
        ((EditText) ask.findViewById(R.id.EditTextGeneralQuestionTitle)).setText("How do I choose my KCSE subjects?");
        ask.findViewById(R.id.ButtonAskGeneralQuestion).performClick();
        answer("Question Submitted!", AlertDialog.BUTTON_POSITIVE);
        GeneralQuestionsActivity again = next(ask, GeneralQuestionsActivity.class);
        // The new question tops the general list the form returns to.
        assertEquals("How do I choose my KCSE subjects?", text(row(again.findViewById(R.id.RecyclerviewGeneralQuestions), 0), R.id.GeneralQuestions));
    }

    @Test
    public void myQuestionsListsTheUsersQuestionsAndOpensTheirAnswers() {
        login(SUBSCRIBER, "1234", ProfileActivity.class);
        MyQuestionsActivity mine = Robolectric.buildActivity(MyQuestionsActivity.class).setup().get();
        RecyclerView rows = mine.findViewById(R.id.RecyclerviewMyQuestions);
        View first = row(rows, 0);
        first.performClick();
        // The answers screen receives the post id shown in the row's textViewPostId.
        assertEquals(text(first, R.id.textViewPostId), next(mine, AnswersActivity.class).getIntent().getStringExtra("postid"));
    }

    /** The ask form opened from a subcategory's list, as a subscriber. */
    private static AskAQuestionActivity openAskForm() {
        login(SUBSCRIBER, "1234", ProfileActivity.class);
        QuestionsListActivity list = open("Chemistry Form 1", null);
        list.findViewById(R.id.AskQuestionButton).performClick();
        AskAQuestionActivity ask = next(list, AskAQuestionActivity.class);
        Spinner topic = ask.findViewById(R.id.topic_spinner);
        // Topics load from the server, and selecting index 2 needs at least three entries.
        waitFor(() -> topic.getCount() > 2);
        topic.setSelection(2);
        return ask;
    }

    /**
     * A null keyword opens the list in browse mode; a keyword makes it search at once.
     */
    private static QuestionsListActivity open(String subcategory, String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionsListActivity.class)
                .putExtra("SubCategory", subcategory).putExtra("keyword", keyword);
        return Robolectric.buildActivity(QuestionsListActivity.class, intent).setup().get();
    }

    /** Whether any dialog, such as a loading one, is still up. */
    private static boolean loading() {
        // Unlike PointsTest's loading, any kind of dialog still showing counts here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static int questions() {
        Store store = Store.current();
        synchronized (store) {
            // Number of questions the server holds, read under the store's lock.
            return store.list("qa", "questions").size();
        }
    }

    /** Lays a list out tall enough for all its rows and returns one row once it has come. */
    static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter().getItemCount() > position);
        // An exact 800 by 8000 px measure and layout binds every row that fits in 8000 px.
        // findViewHolderForAdapterPosition returns null for a row beyond that.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int colour(View questionRow) {
        // The cast requires the answers-count view's background to be a plain ColorDrawable.
        return ((ColorDrawable) questionRow.findViewById(R.id.textViewAnswersCount).getBackground()).getColor();
    }
}
