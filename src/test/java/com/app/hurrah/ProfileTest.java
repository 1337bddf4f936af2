/*
 * Drives the profile tab and each of its five editors end to end under Robolectric against one
 * signed-in worker's data. The setup stores the worker's unavailable days before any screen
 * exists, so every activity built later reads them from the start. Each edit test follows one
 * order: profileTab builds MainActivity, edit moves it to the background and opens an editor, and
 * save confirms the done dialog and brings MainActivity back so its refreshed profile can be
 * checked. Some tests read the stored profile back through post("user/info") to check what was or
 * wasn't written.
 */
package com.app.hurrah;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile tab (ProfileFragment) and its five edit screens. */
public class ProfileTest extends HurrahTestCase {

    /**
     * Held across helpers because edit stops this controller and save restarts it, so every test
     * that edits must build it through profileTab first.
     */
    private ActivityController<MainActivity> main;

    /**
     * Runs before each test, so every test starts signed in as WORKER with March 10 and 11 of 2027
     * unavailable.
     */
    @Before
    public void startPicassoAndSignIn() {
        // The profile photo is loaded through Picasso, which is registered here as a content
        // provider before any activity asks for it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The profile post below sends the same email and password, and no test in the class signs
        // in before this call.
        signIn(WORKER, PASSWORD, true);
        // unavailable days in one month, so that the calendar shows them all whatever the date
        post("user/profile", "email", WORKER, "password", PASSWORD, "unavailability", "[\"2027-03-10\",\"2027-03-11\"]");
    }

    /** the worker signed in, on the main screen, taps the profile tab */
    private MainActivity profileTab() {
        // The "profile" extra is false here, unlike userWithoutProfileIsOfferedTheWizard, which
        // passes true; setup() runs the activity through create, start and resume before the tab
        // is tapped.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("profile", false)).setup();
        // Only a tap on the tab is needed, so the profile screen must be reachable from the
        // default main screen with no other navigation.
        main.get().findViewById(R.id.txtProfile).performClick();
        settle();
        return main.get();
    }

    /** taps an edit icon of the profile: the main screen goes to the background, the editor opens */
    private <T extends Activity> T edit(int icon, Class<T> type) {
        // The tap only queues the editor's start, and next then turns the intent started from main
        // into a running editor of the given type.
        main.get().findViewById(icon).performClick();
        // Pausing and stopping main before the editor is built gives the lifecycle order of
        // leaving the app's main screen, and lets save later call restart() on a stopped
        // controller.
        main.pause().stop();
        return next(main.get(), type);
    }

    /** taps the tick, confirms the done dialog, and comes back to the profile */
    private void save(Activity editor) {
        editor.findViewById(R.id.imgTick).performClick();
        // The success dialog can appear only after the save finishes, so the wait polls until the
        // latest dialog is showing and its text holds the success string; an older dialog without
        // that text does not end the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(editor.getString(R.string.successfully_profile_edit)));
        // Pressing OK must finish the editor, as the next assert checks, before main is restarted,
        // so main comes back after its editor is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(editor.isFinishing());
        // Restart then resume, then settle, is what makes the profile shown by the following
        // assertShows calls the one after the save.
        main.restart().resume();
        settle();
    }

    /** the date picker popup the screen opened: picks the date and confirms */
    private static void pick(int year, int month, int day) {
        // Takes whatever popup opened last, so it must be called right after the tap that opens
        // the date picker; the month wheel is 1-based, as editPersonalInfo shows by picking month
        // 6 and reading "07/06/1995".
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ((NumberPicker) content.findViewById(R.id.year)).setValue(year);
        ((NumberPicker) content.findViewById(R.id.month)).setValue(month);
        ((NumberPicker) content.findViewById(R.id.day)).setValue(day);
        content.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * Returns the first view whose text matches, so when two views share the text the earlier one
     * in the search is used.
     */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Fails the test at once, with the missing text in the message, rather than returning null
        // to a caller.
        assertFalse(text + " not found", found.isEmpty());
        return found.get(0);
    }

    /** the cell of that day of March 2027 on the calendar */
    private static View day(View calendar, int day) {
        ArrayList<View> found = new ArrayList<>();
        // Cells are found by content description, and the day is appended as is, so only days 10
        // to 31 produce a match such as "2027-03-12"; for days 1 to 9 the description would need a
        // leading zero this does not add.
        calendar.findViewsWithText(found, "2027-03-" + day, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean marked(View calendar, int day) {
        View cell = day(calendar, day);
        // A day is marked only when its cell exists and its background was inflated from the
        // mahroon circle selector; an absent cell or no background counts as unmarked.
        return cell != null && cell.getBackground() != null
                && shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.background_color_circle_selector_mahroon;
    }

    @Test
    public void profileShowsUserInfoPhotoAndUnavailableDays() {
        MainActivity screen = profileTab();
        // Checks values from every profile section, including the date of birth in day/month/year
        // form, which the editor shows as "May 17,1994" instead.
        for (String shown : new String[]{"Mads Jensen", "Male", "+4512345678", "Copenhagen, Denmark", "Yes", WORKER, "17/05/1994",
                "Experienced waiter", "Bartender", "Hotel Nord", "2016 - 2019", "Hotel- og Restaurantskolen"}) {
            assertShows(screen, shown);
        }
        ImageView photo = screen.findViewById(R.id.imgProfile);
        // Advancing the main looper by 100 ms on each check lets the image load finish; the wait
        // ends once the ImageView holds any drawable.
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.getDrawable() != null;
        });
        // Days 10 and 11 are the two posted in setup, and day 12 serves as the unmarked control.
        View calendar = screen.findViewById(R.id.calendarView);
        assertTrue(marked(calendar, 10));
        assertTrue(marked(calendar, 11));
        assertFalse(marked(calendar, 12));
    }

    @Test
    public void userWithoutProfileIsOfferedTheWizard() {
        post("user/signup", "email", "new@hurrah.dk", "password", "pw12345", "language", "eng");
        signIn("new@hurrah.dk", "pw12345", true);
        // This account has no profile and the "profile" extra is true, which together give the
        // empty-profile layout with the create button.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("profile", true)).setup();
        settle();
        // Only one of the two layouts may be visible at a time; the check after the restart
        // asserts the reverse.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.layoutEmptyProfile).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.layoutProfile).getVisibility());
        main.get().findViewById(R.id.btnCreateProfile).performClick();
        next(main.get(), ActivityPersonalInformation.class);

        // back from the wizard with the profile made: the profile shows alone
        post("user/profile", "email", "new@hurrah.dk", "password", "pw12345", "name", "Ny Hansen",
                "dob", "1990-3-7", "contact_number", "12345678", "tags", "[\"1\"]");
        // Posting the profile alone changes nothing on screen; the stop, restart and resume cycle
        // is what makes the profile layout appear.
        main.pause().stop().restart().resume();
        settle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.layoutProfile).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.layoutEmptyProfile).getVisibility());
    }

    @Test
    public void facebookUserProfileHasNoEmail() {
        // The email and password signed in with below are both built from fb_id "fb77", so this
        // login must leave an account under those credentials.
        post("user/login", "fb_id", "fb77", "user_name", "Fie Berg");
        post("user/profile", "email", "fb77@facebook.com", "password", "fb77", "dob", "2000-01-02", "contact_number", "87654321", "tags", "[\"4\"]");
        signIn("fb77@facebook.com", "fb77", true);
        MainActivity screen = profileTab();
        assertShows(screen, "Fie Berg");
        // Both the label and the value are checked: the label is hidden and the field is empty,
        // not filled with the generated address.
        assertEquals(View.GONE, screen.findViewById(R.id.lblEmail).getVisibility());
        assertEquals("", ((TextView) screen.findViewById(R.id.txtEmail)).getText().toString());
    }

    @Test
    public void editPersonalInfo() {
        profileTab();
        ActivityEditPersonalInFo editor = edit(R.id.imgChangeProfile, ActivityEditPersonalInFo.class);
        assertEquals("Mads Jensen", ((EditText) editor.findViewById(R.id.txtName)).getText().toString());
        // The editor shows dates as "Mon d,yyyy" with no space after the comma.
        assertEquals("May 17,1994", ((TextView) editor.findViewById(R.id.txtDateBirth)).getText().toString());
        assertTrue(((CheckBox) editor.findViewById(R.id.rbLisence)).isChecked());
        ((EditText) editor.findViewById(R.id.txtName)).setText("Mads Holm");
        ((EditText) editor.findViewById(R.id.etIntroduction)).setText("Barista too.");
        editor.findViewById(R.id.layoutDOB).performClick();
        // Month 6 and day 7 come back as "07/06/1995" on the profile, which confirms day-first
        // display and a 1-based month wheel.
        pick(1995, 6, 7);
        // One second on the main looper runs whatever the picker's confirm queued before the tick
        // is tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(editor);
        assertShows(main.get(), "Mads Holm");
        assertShows(main.get(), "07/06/1995");
        assertShows(main.get(), "Barista too.");
        assertShows(main.get(), "Yes");
    }

    @Test
    public void editTags() {
        profileTab();
        ActivityEditTags editor = edit(R.id.imgChangeTags, ActivityEditTags.class);
        settle();
        RecyclerView list = editor.findViewById(R.id.gr_view);
        // selectedTags lists the chosen rows in list order, each followed by a newline.
        assertEquals("Waiter\nBartender\nEvent staff\n", selectedTags(list));
        ((View) withText(editor.findViewById(R.id.gr_view), "Kitchen help").getParent()).performClick();
        ((View) withText(editor.findViewById(R.id.gr_view), "Bartender").getParent()).performClick();
        // rows bound again (as on scrolling) keep what the taps chose
        list.getAdapter().notifyDataSetChanged();
        // settle lets the rebinding triggered by notifyDataSetChanged run before the selection is
        // read again.
        settle();
        // Kitchen help sits between Waiter and Event staff because the result follows list order,
        // not the order of the taps.
        assertEquals("Waiter\nKitchen help\nEvent staff\n", selectedTags(list));
        save(editor);
        assertShows(main.get(), "Kitchen help");
        assertFalse(texts(main.get()).contains("Bartender"));
    }

    @Test
    public void editTagsWithNoneChosenShowsThemAll() {
        // Built directly with an empty JSON array in "arrayTags", so no row starts selected
        // whatever the worker's profile holds.
        ActivityEditTags editor = Robolectric.buildActivity(ActivityEditTags.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEditTags.class).putExtra("arrayTags", "[]")).setup().get();
        settle();
        // All eight tags must appear in this exact order and with nothing selected, as the next
        // line checks.
        assertShows(editor, "Waiter\nBartender\nKitchen help\nCleaning\nWarehouse\nDriver\nReception\nEvent staff\n");
        assertEquals("", selectedTags(editor.findViewById(R.id.gr_view)));
    }

    @Test
    public void editEmployment() {
        profileTab();
        ActivityEditEmployment editor = edit(R.id.imgChangeEmployment, ActivityEditEmployment.class);
        settle();
        ((EditText) editor.findViewById(R.id.txtCompany)).setText("Hotel Syd");
        editor.findViewById(R.id.layoutTo).performClick();
        pick(2021, 6, 30);
        save(editor);
        assertShows(main.get(), "Hotel Syd");
        // Only the end date was picked, so the start year 2016 is kept and the profile shows years
        // alone.
        assertShows(main.get(), "2016 - 2021");
    }

    @Test
    public void editEducation() {
        profileTab();
        ActivityEditEducation editor = edit(R.id.imgChangeEducation, ActivityEditEducation.class);
        settle();
        ((EditText) editor.findViewById(R.id.txtSchool)).setText("Kold College");
        editor.findViewById(R.id.layoutFrom).performClick();
        pick(2012, 8, 1);
        save(editor);
        assertShows(main.get(), "Kold College");
        // The reverse of editEmployment: only the start date changed, so the end year 2016 stays.
        assertShows(main.get(), "2012 - 2016");
    }

    @Test
    public void editUnavailability() {
        profileTab();
        ActivityEditUnavailability editor = edit(R.id.imgChangeUnavailability, ActivityEditUnavailability.class);
        View calendar = editor.findViewById(R.id.calendarView);
        // The editor opens with the stored days already selected; tapping a selected day clears it
        // and tapping a free one selects it.
        assertTrue(day(calendar, 10).isSelected());
        day(calendar, 10).performClick();
        day(calendar, 12).performClick();
        save(editor);
        View shown = main.get().findViewById(R.id.calendarView);
        assertFalse(marked(shown, 10));
        assertTrue(marked(shown, 11));
        assertTrue(marked(shown, 12));
    }

    @Test
    public void personalInfoChecks() {
        profileTab();
        ActivityEditPersonalInFo editor = edit(R.id.imgChangeProfile, ActivityEditPersonalInFo.class);
        settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText name = editor.findViewById(R.id.txtName), phone = editor.findViewById(R.id.txtContactNo), intro = editor.findViewById(R.id.etIntroduction);
        name.setText("");
        editor.findViewById(R.id.imgTick).performClick();
        // An empty name is the first check reached; the name is filled before the next check so
        // the sex check can be reached.
        assertEquals(editor.getString(R.string.name_empty), lastToast());
        name.setText("Mads");
        ((android.widget.Spinner) editor.findViewById(R.id.spinnerSex)).setSelection(0);
        settle();
        editor.findViewById(R.id.imgTick).performClick();
        // Spinner position 0 counts as no sex chosen.
        assertEquals(editor.getString(R.string.sex_empty), lastToast());
        ((android.widget.Spinner) editor.findViewById(R.id.spinnerSex)).setSelection(2);
        settle();
        phone.setText("1234567");
        editor.findViewById(R.id.imgTick).performClick();
        // Seven digits are rejected; eight pass in the step after.
        assertEquals(editor.getString(R.string.phone_number_length), lastToast());
        phone.setText("12345678");
        intro.setText("");
        editor.findViewById(R.id.imgTick).performClick();
        assertEquals(editor.getString(R.string.introduction_empty), lastToast());
        // After four rejected ticks the server still holds the original name.
        assertTrue(post("user/info", "email", WORKER, "password", PASSWORD).contains("\"name\":\"Mads Jensen\""));
        intro.setText("Hi");
        save(editor);
        // Position 2 of the sex spinner is shown as "Female".
        assertShows(main.get(), "Female");
    }

    @Test
    public void emptiedListsAreSavedEmpty() {
        profileTab();
        ActivityEditTags tagsEditor = edit(R.id.imgChangeTags, ActivityEditTags.class);
        settle();
        for (String tag : new String[]{"Waiter", "Bartender", "Event staff"}) {
            ((View) withText(tagsEditor.findViewById(R.id.gr_view), tag).getParent()).performClick();
        }
        tagsEditor.findViewById(R.id.imgTick).performClick();
        // Clearing every tag is refused with a toast, and the back button leaves without saving,
        // so main has to be restarted by hand.
        assertEquals(tagsEditor.getString(R.string.minimum_one_tag), lastToast());
        tagsEditor.findViewById(R.id.imgBack).performClick();
        // Needed because edit stopped main and no save ran to restart it.
        main.restart().resume();
        settle();

        ActivityEditEmployment employment = edit(R.id.imgChangeEmployment, ActivityEditEmployment.class);
        settle();
        ((EditText) employment.findViewById(R.id.txtLocation)).setText("");
        employment.findViewById(R.id.imgTick).performClick();
        // An employment row with a company but no location is rejected.
        assertEquals(employment.getString(R.string.location_empty), lastToast());
        ((EditText) employment.findViewById(R.id.txtCompany)).setText("");
        // With company and location both emptied the save goes through, and the profile then hides
        // its employment list.
        save(employment);
        assertEquals(View.GONE, main.get().findViewById(R.id.recycleEmployment).getVisibility());

        ActivityEditUnavailability unavailability = edit(R.id.imgChangeUnavailability, ActivityEditUnavailability.class);
        day(unavailability.findViewById(R.id.calendarView), 10).performClick();
        day(unavailability.findViewById(R.id.calendarView), 11).performClick();
        save(unavailability);
        // Clearing both days stores an empty array, not a missing field, and day 10 is no longer
        // marked.
        assertTrue(post("user/info", "email", WORKER, "password", PASSWORD).contains("\"unavailability\":[]"));
        assertFalse(marked(main.get().findViewById(R.id.calendarView), 10));
    }
}
