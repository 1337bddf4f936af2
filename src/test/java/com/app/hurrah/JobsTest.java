/*
 * Robolectric tests sign a worker in and drive MainActivity through the job list, the tag and date
 * filter, the job description with its apply dialogs, and paging at the end of the list. Each test
 * starts from home() and reaches rows through row(), which scrolls until the wanted holder is
 * bound, because RecyclerView binds holders only near the visible area. Checks compare substrings
 * of the joined view texts from texts() and poll state that arrives later through waitUntil. Some
 * tests call the backend with post() to change or read account state. Dates are built from today,
 * so the expected strings match on any run day.
 */
package com.app.hurrah;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.hurrah.utilities.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JobsTest extends HurrahTestCase {

    /**
     * Returns only after the job adapter holds the first page of 5 and the tag adapter all 8 tags,
     * so each test may index job rows 0 to 4 and tag 0 without racing the loading.
     */
    private MainActivity home() {
        signIn(WORKER, PASSWORD, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("profile", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView tags = main.findViewById(R.id.recycleTag);
        waitUntil(() -> jobs(main).getAdapter().getItemCount() == 5 && tags.getAdapter().getItemCount() == 8);
        return main;
    }

    /**
     * Looked up on every call rather than kept, because opening a job and going back can replace
     * the list, which is why later steps wait for recycleView to reappear.
     */
    private static RecyclerView jobs(MainActivity main) {
        return main.findViewById(R.id.recycleView);
    }

    /** the row at position, scrolled into view as a finger would */
    private static View row(RecyclerView list, int position) {
        // The position must be below the adapter's item count, or this loop never ends; the
        // direction compares the first attached child's position with the target, e.g. target 5
        // with child 0 on top scrolls down 100 px per round.
        while (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollBy(0, list.getChildAdapterPosition(list.getChildAt(0)) < position ? 100 : -100);
            // Idling the main looper runs the layout pass, so rows scrolled in are bound before
            // the next check.
            shadowOf(getMainLooper()).idle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String day(int days) {
        // day(-1) is yesterday and day(10) ten days ahead, both as dd/MM/yyyy to match the list's
        // date text.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** a finger pulling the list down from its top */
    private static void pull(View view) {
        // All events share down time t, and each move's event time is t plus its y, so the gesture
        // spans 700 ms from a touch at y 10 to a release at 600.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Fifteen moves at y 40, 80, … 600 drag far enough that isRefreshing is true afterwards.
        for (int y = 40; y <= 600; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
    }

    @Test
    public void jobListShowsTheJobsPagesOnAtTheEndAndRefreshesOnPull() {
        MainActivity main = home();
        // The same day appears twice in the expected range because this job starts and ends on one
        // date; a date one day back also appears in the row.
        String first = texts(row(jobs(main), 0));
        for (String s : new String[]{"Waiters for a wedding dinner", "Waiter", "Denmark, Copenhagen", "150 DKK/hour",
                day(10) + " - " + day(10), "16:00 - 23:30", "Event staff", day(-1)}) {
            assertTrue(s + " not in " + first, first.contains(s));
        }
        View festival = row(jobs(main), 3);
        // A collapsed row shows two tags and a count of the rest; clicking layoutMore expands
        // gr_view to all four tags, each text followed by a newline in texts().
        assertTrue(texts(festival).contains("Bartender\nEvent staff\n2 more"));
        festival.findViewById(R.id.layoutMore).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Bartender\nEvent staff\nWaiter\nKitchen help\n", texts(festival.findViewById(R.id.gr_view)));

        // Twenty 200 px scrolls reach the end of the list so the next page is requested; the count
        // of 6 shows that page appended one job.
        for (int i = 0; i < 20; i++) {
            jobs(main).scrollBy(0, 200);
            shadowOf(getMainLooper()).idle();
        }
        waitUntil(() -> jobs(main).getAdapter().getItemCount() == 6);
        String last = texts(row(jobs(main), 5));
        assertTrue(last, last.contains("Warehouse worker") && last.contains("Union wages"));

        // the pull: the gesture starts the spinner; Robolectric draws nothing, so the spinner's animation never
        // ends and the layout cannot hand on to its listener: the test does that step
        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefresh);
        // A pull can start the refresh only once the list cannot scroll further up, so the list is
        // scrolled back to its top first.
        while (jobs(main).canScrollVertically(-1)) {
            jobs(main).scrollBy(0, -200);
        }
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentByTag("homeFragment")).onRefresh();
        // After onRefresh the spinner is off, and the count back at 5 shows the appended page was
        // dropped and the first page reloaded.
        assertFalse(swipe.isRefreshing());
        waitUntil(() -> jobs(main).getAdapter().getItemCount() == 5);
    }

    /**
     * Opens the date popup by clicking the date field, then sets year, month (LocalDate's 1 to 12)
     * and day to today plus days before confirming; the popup is found as the latest popup window,
     * so the click must have opened one.
     */
    private static void pick(MainActivity main, int dateView, int days) {
        main.findViewById(dateView).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        LocalDate date = LocalDate.now().plusDays(days);
        ((NumberPicker) picker.findViewById(R.id.year)).setValue(date.getYear());
        ((NumberPicker) picker.findViewById(R.id.month)).setValue(date.getMonthValue());
        ((NumberPicker) picker.findViewById(R.id.day)).setValue(date.getDayOfMonth());
        picker.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void filterByTagsAndDatesAppliesClearsAndKeepsTheSelection() {
        MainActivity main = home();
        main.findViewById(R.id.imgFilter).performClick();
        RecyclerView tags = main.findViewById(R.id.recycleTag);
        View waiter = row(tags, 0);
        assertEquals("Waiter", ((TextView) waiter.findViewById(R.id.txtTagsName)).getText().toString());
        // Clicking the tag's row ticks it; settle() lets the tick show before its visibility is
        // read.
        waiter.findViewById(R.id.layoutMainClick).performClick();
        settle();
        assertEquals(View.VISIBLE, row(tags, 0).findViewById(R.id.imgTick).getVisibility());
        pick(main, R.id.txtStartDate, 15);
        pick(main, R.id.txtEndDate, 25);
        // The field shows dates as MMM dd,yyyy, with no space after the comma, in the default
        // locale; java.sql.Date.valueOf turns the LocalDate into the Date that SimpleDateFormat
        // needs.
        String start = new SimpleDateFormat("MMM dd,yyyy").format(java.sql.Date.valueOf(LocalDate.now().plusDays(15)));
        assertEquals(start, ((TextView) main.findViewById(R.id.txtStartDate)).getText().toString());

        main.findViewById(R.id.btnApply).performClick();
        // Waiter with a start date 15 days ahead (end 25 days ahead) leaves one job, and applying
        // also hides the filter panel.
        waitUntil(() -> jobs(main).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.layoutFilterView).getVisibility());
        assertTrue(texts(row(jobs(main), 0)).contains("Bartender at a summer festival"));

        // Reopening the panel must show the applied tag and start date again.
        main.findViewById(R.id.imgFilter).performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFilterView).getVisibility());
        assertEquals(View.VISIBLE, row(tags, 0).findViewById(R.id.imgTick).getVisibility());
        assertEquals(start, ((TextView) main.findViewById(R.id.txtStartDate)).getText().toString());

        row(tags, 1).findViewById(R.id.layoutMainClick).performClick();   // ticked, not applied: forgotten on reopening
        settle();
        assertEquals(View.VISIBLE, row(tags, 1).findViewById(R.id.imgTick).getVisibility());
        // Closing and reopening restores the last applied state: tag 1 loses its tick and tag 0
        // keeps its own.
        main.findViewById(R.id.imgFilter).performClick();
        main.findViewById(R.id.imgFilter).performClick();
        settle();
        assertEquals(View.GONE, row(tags, 1).findViewById(R.id.imgTick).getVisibility());
        assertEquals(View.VISIBLE, row(tags, 0).findViewById(R.id.imgTick).getVisibility());

        // Clear resets the list to its 5 jobs, the date field to its placeholder, and the ticks.
        main.findViewById(R.id.btnClear).performClick();
        waitUntil(() -> jobs(main).getAdapter().getItemCount() == 5);
        assertEquals("Select date", ((TextView) main.findViewById(R.id.txtStartDate)).getText().toString());
        main.findViewById(R.id.imgFilter).performClick();
        settle();
        assertEquals(View.GONE, row(tags, 0).findViewById(R.id.imgTick).getVisibility());
    }

    @Test
    public void jobDescriptionThenApplyRecordsTheApplicationAndShowsItInTheInbox() {
        MainActivity main = home();
        // Row 4 opens its description; waiting for the contact e-mail text marks the details as
        // loaded.
        row(jobs(main), 4).findViewById(R.id.layoutMainClick).performClick();
        waitUntil(() -> texts(main).contains("jobs@nordic-catering.example"));
        for (String s : new String[]{"Event crew for a conference", "Event crew", "Denmark, Copenhagen", "150 DKK/hour",
                "+45 33 12 34 56", "https://nordic-catering.example", "Vesterbrogade 120, 1620 København V"}) {
            assertShows(main, s);
        }
        LinearLayout tagRows = main.findViewById(R.id.layoutButton);
        // The tag buttons sit in row layouts inside layoutButton; this takes the first row's child
        // at index 1 and checks its text and its typeface's font family.
        Button tag = (Button) ((LinearLayout) tagRows.getChildAt(0)).getChildAt(1);
        assertEquals("Reception", tag.getText().toString());
        assertEquals("fonts/abel.ttf", shadowOf(tag.getTypeface()).getFontDescription().getFamilyName());
        Button apply = main.findViewById(R.id.btnApply);
        assertTrue(apply.isEnabled());

        apply.performClick();
        // The apply click shows a confirmation, which is the latest dialog until the result dialog
        // replaces it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Do you want to apply for this job?"));
        confirm.findViewById(R.id.btnYes).performClick();
        // Waits for a dialog other than the confirmation that has btnOk, because the result comes
        // only after the request is answered.
        waitUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains("Your application has been sent."));
        // Reads the worker's pending list straight from the backend to check that the application
        // for job id 8 was stored.
        assertTrue(post("temp/worker/pending", "email", WORKER, "password", PASSWORD).contains("\"job_id\":8"));
        done.findViewById(R.id.btnOk).performClick();
        waitUntil(() -> main.findViewById(R.id.recycleView) != null);
        settle();
        // Reopening the same job through readMoreButton must now show apply disabled, as it is
        // already requested.
        row(jobs(main), 4).findViewById(R.id.readMoreButton).performClick();
        waitUntil(() -> texts(main).contains("jobs@nordic-catering.example"));
        assertFalse(((Button) main.findViewById(R.id.btnApply)).isEnabled());

        // The inbox lists the job just applied for.
        main.findViewById(R.id.txtInbox).performClick();
        waitUntil(() -> texts(main).contains("Event crew for a conference"));
    }

    /** opens the job at position of the list, waits for jobs/single */
    private static void open(MainActivity main, int position, String title) {
        row(jobs(main), position).findViewById(R.id.layoutMainClick).performClick();
        // Waits for both the popup layout and the title, then settles, so the visibility checks
        // after open() see the finished screen.
        waitUntil(() -> main.findViewById(R.id.layoutPopUp) != null && texts(main).contains(title));
        settle();
    }

    @Test
    public void companyDetailsOnlyWhenTheJobShowsThemAndApplyOnlyForJobsNotYetRequested() {
        MainActivity main = home();
        open(main, 1, "Delivery driver");
        // This job shows no company popup, shows the licence section, and can be applied for.
        assertEquals(View.GONE, main.findViewById(R.id.layoutPopUp).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLicense).getVisibility());
        assertTrue(main.findViewById(R.id.btnApply).isEnabled());
        main.findViewById(R.id.imgBack).performClick();
        waitUntil(() -> main.findViewById(R.id.recycleView) != null);

        open(main, 2, "Office cleaning");   // applied for already
        // The applied job shows N/A where a detail is missing, and apply is disabled.
        assertShows(main, "N/A");
        assertFalse(main.findViewById(R.id.btnApply).isEnabled());
        main.findViewById(R.id.imgBack).performClick();
        waitUntil(() -> main.findViewById(R.id.recycleView) != null);

        open(main, 0, "Waiters for a wedding dinner");   // offered by the company
        assertFalse(main.findViewById(R.id.btnApply).isEnabled());
    }

    @Test
    public void aFailedPageIsAskedForAgainOnTheNextScroll() {
        MainActivity main = home();
        // Changing the password on the backend makes the next page request fail with the
        // wrong-credentials toast.
        post("user/changepassword", "email", WORKER, "password", PASSWORD, "new_password", "other123");
        for (int i = 0; i < 20; i++) {
            jobs(main).scrollBy(0, 200);
        }
        waitUntil(() -> "Wrong email or password".equals(lastToast()));
        // The failed page adds nothing, so the list keeps its first 5 jobs.
        assertEquals(5, jobs(main).getAdapter().getItemCount());

        post("user/changepassword", "email", WORKER, "password", "other123", "new_password", PASSWORD);
        // Once the password is restored, a small scroll up then down reaches the end again and
        // requests the failed page once more, which brings the count to 6.
        jobs(main).scrollBy(0, -100);
        jobs(main).scrollBy(0, 200);
        waitUntil(() -> jobs(main).getAdapter().getItemCount() == 6);
        assertTrue(texts(row(jobs(main), 5)).contains("Warehouse worker"));
    }

    @Test
    public void danishUsersSeeTheDanishTextsInListAndFilter() {
        // The language preference is stored before home() builds the activity, so the list and the
        // tags load in Danish.
        UIUtils.setSharedPreferencesString(RuntimeEnvironment.getApplication(), "isLanguage", "da");
        MainActivity main = home();
        String job = texts(row(jobs(main), 3));
        assertTrue(job, job.contains("Bartender til sommerfestival") && job.contains("Bartender\nEventpersonale\n2 mere"));
        assertTrue(texts(row(jobs(main), 1)).contains("Budchauffør"));
        main.findViewById(R.id.imgFilter).performClick();
        settle();
        assertEquals("Tjener", ((TextView) row(main.findViewById(R.id.recycleTag), 0).findViewById(R.id.txtTagsName)).getText().toString());
    }
}
