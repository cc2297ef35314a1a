/*
 * Robolectric tests of the school screens a high-school user moves through: choosing a school from
 * a county's list, adding one that is not listed, viewing and editing the school, and how the
 * forms behave when input is missing or the server refuses or fails. Each test logs in as HS_FREE,
 * who is met by a "No School Submitted" dialog, or as HS_SUB, whose school is Nairobi Hill
 * Secondary School. It then clicks through activities and reads results from view text, toasts or
 * SharedPrefManager. The helpers build on each other: mySchool goes through openMySchool,
 * findSchool adds the dialog answer and pick, and addForm continues from findSchool.
 */
package com.melledor.www.melledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SchoolsTest extends AppTest {

    /**
     * Login phone numbers; HS_FREE stands for the account without a school, HS_SUB for the one
     * that has a school, unless a test clears it.
     */
    private static final String HS_FREE = "0712000001", HS_SUB = "0712000002";

    @Test
    public void chooseSchoolFromCountyList() {
        // Changed before login, so whatever the app loads when the session starts already has
        // school_id 0.
        Store.current().user("hs_sub:7").addProperty("school_id", 0); // a subscriber with no school yet
        ProfileActivity profile = (ProfileActivity) login(HS_SUB, "1234", ProfileActivity.class);
        // The banner may not exist until the profile finishes loading, and findViewById answers
        // null until then, so the test waits rather than reading it at once.
        waitFor(() -> profile.findViewById(R.id.submitschool) != null);
        Button banner = profile.findViewById(R.id.submitschool);
        assertEquals("Submit Now", banner.getText().toString());
        banner.performClick();
        // Nairobi must list exactly 2 schools, and Kilimani Girls High School is typed as one of
        // them, so the submit below takes the listed-school path.
        MySchoolActivity my = pick(next(profile, MySchoolActivity.class), "Nairobi", "Kilimani Girls High School", 2);
        my.findViewById(R.id.buttonSubmitSchool).performClick();
        ViewSchoolActivity view = next(my, ViewSchoolActivity.class);
        waitFor(() -> text(view, R.id.schoolValue).equals("Kilimani Girls High School"));
        // After the view shows the name, the chosen school's ID, 2, must also be stored in the
        // shared preferences.
        assertEquals(2, SharedPrefManager.getInstance(view).getSchoolID());
    }

    @Test
    public void addSchoolThatIsNotListed() {
        // Upper Hill School is not among Nairobi's 2 listed schools, so the submit inside addForm
        // reveals the add link that leads to this form.
        AddSchoolActivity add = addForm("Nairobi", "Upper Hill School", 2);
        // The form comes prefilled with the name typed on the search screen and the county picked
        // there.
        assertEquals("Upper Hill School", text(add, R.id.editTextSchoolName));
        assertEquals("Nairobi", ((Spinner) add.findViewById(R.id.CountySpinner)).getSelectedItem());
        fill(add, R.id.editTextTown, "Nairobi", R.id.editTextStreams, "3", R.id.editTextStudents, "40",
                R.id.editTextCurrentPrincipal, "Grace Akinyi");
        // Positions are indexes into each spinner's entries; the view below later shows category
        // position 3 as "Mixed".
        choose(add, R.id.SchoolLevelSpinner, 1, R.id.TypeOfSchoolSpinner, 2, R.id.SchoolCategorySpinner, 3,
                R.id.SchoolClassificationSpinner, 1);
        add.findViewById(R.id.buttonSaveSchool).performClick();
        ViewSchoolActivity view = next(add, ViewSchoolActivity.class);
        waitFor(() -> text(view, R.id.schoolValue).equals("Upper Hill School"));
        assertEquals("Grace Akinyi", text(view, R.id.principalName));
        assertEquals("Mixed", text(view, R.id.schoolCategoryValue));
    }

    @Test
    public void viewMySchool() {
        ViewSchoolActivity view = mySchool(HS_SUB);
        // HS_SUB's stored school: the name is awaited because it loads asynchronously, then the
        // principal and first-term fee are read.
        waitFor(() -> text(view, R.id.schoolValue).equals("Nairobi Hill Secondary School"));
        assertEquals("John Maina", text(view, R.id.principalName));
        assertEquals("25000", text(view, R.id.firstTermValue));
    }

    @Test
    public void editMySchool() {
        ViewSchoolActivity view = mySchool(HS_SUB);
        waitFor(() -> text(view, R.id.schoolValue).equals("Nairobi Hill Secondary School"));
        view.findViewById(R.id.buttonEditSchool).performClick();
        // The edit form opens filled with the current values, so the principal field already reads
        // John Maina.
        EditschoolActivity edit = next(view, EditschoolActivity.class);
        assertEquals("John Maina", text(edit, R.id.editText_Current_Principal));
        fill(edit, R.id.editText_Current_Principal, "Peter Kamau");
        edit.findViewById(R.id.buttonSave_school).performClick();
        // Saving returns to the profile, and My School is opened again, so the new principal is
        // read from a freshly opened view.
        ProfileActivity profile = next(edit, ProfileActivity.class);
        ViewSchoolActivity again = next(openMySchool(profile), ViewSchoolActivity.class);
        waitFor(() -> text(again, R.id.principalName).equals("Peter Kamau"));
        assertEquals("Nairobi Hill Secondary School", text(again, R.id.schoolValue));
    }

    @Test
    public void addFormRefusesPlaceholderAndEmptyRequiredField() {
        AddSchoolActivity add = addForm("Mombasa", "Bahari Girls", 1);
        fill(add, R.id.editTextTown, "Mombasa", R.id.editTextStreams, "2", R.id.editTextStudents, "30",
                R.id.editTextCurrentPrincipal, "Amina Said");
        // The classification spinner is left at its first entry, which the save treats as not
        // chosen, so it is refused with a toast.
        choose(add, R.id.SchoolLevelSpinner, 2, R.id.TypeOfSchoolSpinner, 1, R.id.SchoolCategorySpinner, 2);
        add.findViewById(R.id.buttonSaveSchool).performClick();
        assertEquals("School classification required", ShadowToast.getTextOfLatestToast());
        // Once classification is chosen, emptying streams moves the refusal to that EditText's
        // error.
        choose(add, R.id.SchoolClassificationSpinner, 2);
        fill(add, R.id.editTextStreams, "");
        add.findViewById(R.id.buttonSaveSchool).performClick();
        assertEquals(add.getString(R.string.Streams_required),
                ((EditText) add.findViewById(R.id.editTextStreams)).getError().toString());
        // Idling the main looper runs anything already posted, so a start queued by either click
        // would be seen below.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void countyWithNoSchoolsOffersAddingOne() {
        // Nyeri has no schools, so the list adapter is set but holds 0 entries.
        MySchoolActivity my = findSchool("Nyeri", "Nyeri High School", 0);
        View link = my.findViewById(R.id.textViewAddschool);
        // The add link stays hidden until a submit finds that the typed name is not in the list.
        assertEquals(View.GONE, link.getVisibility());
        my.findViewById(R.id.buttonSubmitSchool).performClick();
        assertEquals(View.VISIBLE, link.getVisibility());
        assertNull(shadowOf(my).getNextStartedActivity());
    }

    @Test
    public void aNameChangedAfterARefusedSubmitIsLookedUpAfresh() {
        // The school-ID post is answered with an error, so submitting a listed name is refused and
        // the user stays on this screen.
        answerRoute("userfunctions.postschoolId", StubServer.error("Please try again"));
        MySchoolActivity my = findSchool("Nairobi", "Kilimani Girls High School", 2);
        my.findViewById(R.id.buttonSubmitSchool).performClick();
        waitFor(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
        ((AutoCompleteTextView) my.findViewById(R.id.autocomplete_school)).setText("Upper Hill School");
        my.findViewById(R.id.buttonSubmitSchool).performClick();
        assertEquals(View.VISIBLE, my.findViewById(R.id.textViewAddschool).getVisibility());
    }

    @Test
    public void aFailedCountyFetchClosesTheLoadingAndStillOffersAddingTheSchool() {
        // The county fetch answers 500 with an empty body, so no school list arrives.
        answerRoute("schools.fetchschool", new StubServer.Reply(500, "text/plain", new byte[0]));
        ViewSchoolActivity view = mySchool(HS_FREE);
        answer("No School Submitted", AlertDialog.BUTTON_POSITIVE);
        MySchoolActivity my = next(view, MySchoolActivity.class);
        // Chosen by hand rather than through pick, which waits for a list adapter that this failed
        // fetch is not expected to supply.
        Spinner counties = my.findViewById(R.id.SpinCounty);
        counties.setSelection(Arrays.asList(my.getResources().getStringArray(R.array.County)).indexOf("Nairobi"));
        // Waits both for the error toast and for the latest dialog, the loading one, to be closed.
        waitFor(() -> "Request could not be completed. Try again later".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        ((AutoCompleteTextView) my.findViewById(R.id.autocomplete_school)).setText("Upper Hill School");
        // Even with no list loaded, a typed name must still lead to the add link.
        my.findViewById(R.id.buttonSubmitSchool).performClick();
        assertEquals(View.VISIBLE, my.findViewById(R.id.textViewAddschool).getVisibility());
    }

    /** A high-school user opens "My School" from the drawer. */
    private static ViewSchoolActivity mySchool(String phone) {
        // Every account in these tests uses the PIN 1234.
        ProfileActivity profile = (ProfileActivity) login(phone, "1234", ProfileActivity.class);
        // openMySchool hands back the profile itself, because the activity it starts is looked up
        // from the profile by next.
        return next(openMySchool(profile), ViewSchoolActivity.class);
    }

    private static Activity openMySchool(ProfileActivity profile) {
        NavigationView drawer = profile.findViewById(R.id.navigation_view);
        // The My School item must be visible in the drawer for this account before it is used.
        assertEquals(true, drawer.getMenu().findItem(R.id.menuMySchool).isVisible());
        // Calls the activity's item listener directly, so the drawer is never opened.
        profile.onNavigationItemSelected(drawer.getMenu().findItem(R.id.menuMySchool));
        return profile;
    }

    /** A user with no school accepts the offer to submit one, picks a county and types a name. */
    private static MySchoolActivity findSchool(String county, String name, int listed) {
        ViewSchoolActivity view = mySchool(HS_FREE);
        // HS_FREE has no school, so My School asks whether to submit one, and the positive button
        // leads on to the search screen.
        answer("No School Submitted", AlertDialog.BUTTON_POSITIVE);
        return pick(next(view, MySchoolActivity.class), county, name, listed);
    }

    /** Picks a county, waits for its schools to load and types a school name. */
    private static MySchoolActivity pick(MySchoolActivity my, String county, String name, int listed) {
        Spinner counties = my.findViewById(R.id.SpinCounty);
        // The county must be spelled as in R.array.County, because its index there is used as the
        // spinner position.
        counties.setSelection(Arrays.asList(my.getResources().getStringArray(R.array.County)).indexOf(county));
        AutoCompleteTextView box = my.findViewById(R.id.autocomplete_school);
        // The adapter is set only when the county's schools arrive, so its count is checked only
        // after waiting for it.
        waitFor(() -> box.getAdapter() != null);
        assertEquals(listed, box.getAdapter().getCount());
        box.setText(name);
        return my;
    }

    private static AddSchoolActivity addForm(String county, String name, int listed) {
        MySchoolActivity my = findSchool(county, name, listed);
        // The first submit reveals the add link for an unlisted name, and clicking it opens the
        // add form.
        my.findViewById(R.id.buttonSubmitSchool).performClick();
        my.findViewById(R.id.textViewAddschool).performClick();
        return next(my, AddSchoolActivity.class);
    }

    /**
     * Takes alternating view id and text pairs, for example R.id.editTextStreams, "3". Ids are
     * boxed as Integer because the pairs are Objects, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /**
     * Takes alternating spinner id and position pairs; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void choose(Activity a, int... idsAndPositions) {
        for (int i = 0; i < idsAndPositions.length; i += 2) {
            ((Spinner) a.findViewById(idsAndPositions[i])).setSelection(idsAndPositions[i + 1]);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
