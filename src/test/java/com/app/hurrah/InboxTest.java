/*
 * Robolectric tests of the worker's inbox and of what opens from it: offers, chat and time log.
 * They run on a tall h2000dp screen so that the list rows are laid out and their view holders
 * exist. Each test signs the worker in through the shared helpers, opens MainActivity at the main
 * screen and taps the inbox tab. Every tap settles, so the requests it starts have finished before
 * the checks run. Results of accepting, rejecting, chatting and logging time are checked both on
 * screen and by posting directly to the backend replacement. Dialog checks read the latest dialog,
 * which must still be showing.
 */
package com.app.hurrah;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inbox (MailFragment), job offer (JobOfferFragment), chat (ChatFragment) and time log (TimeLogFragment). */
@Config(qualifiers = "h2000dp")
public class InboxTest extends HurrahTestCase {

    /**
     * Kept so that the time log test can drive the activity through pause, stop, restart and
     * resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** the signed-in worker's main screen, on the inbox tab */
    private void inbox() {
        // introSeen true keeps the intro away, and the profile extra false opens the main screen,
        // as a completed sign-in does.
        signIn(WORKER, PASSWORD, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("profile", false);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        tap(R.id.txtInbox);
    }

    private void tap(int id) {
        tap(main.findViewById(id));
    }

    private static void tap(View view) {
        // Each tap settles, so the next read sees the screen after its requests finish.
        view.performClick();
        settle();
    }

    private View screen() {
        return main.getWindow().getDecorView();
    }

    private View item(int listId, int position) {
        RecyclerView list = main.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and then
        // this throws; the tall screen keeps the rows the tests read laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View item(int position) {
        return item(R.id.recycleView, position);
    }

    /** the inbox tab, then its request at position, opened */
    private void open(int tab, int position) {
        tap(tab);
        tap(item(position).findViewById(R.id.layoutJobOfferClick));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        ImageView view = root.findViewById(id);
        // Falls back to the background when the image has no drawable; the result is the resource
        // id the drawable came from, comparable with R.drawable values.
        return shadowOf(view.getDrawable() != null ? view.getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was already dismissed, so a check never reads a closed
        // dialog.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private boolean enabled(int id) {
        return main.findViewById(id).isEnabled();
    }

    /** the end of a pull, as SwipeRefreshLayout ends it: it calls the listener the screen registered */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is read through reflection on SwipeRefreshLayout's private field because
        // the test does not perform the pull gesture itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    private static String requests(String list) {
        // The backend's copy of one of the worker's request lists, independent of what the screen
        // shows.
        return post("temp/worker/" + list, "email", WORKER, "password", PASSWORD);
    }

    @Test
    public void inboxTabsShowTheirRequestsAndPullRefreshes() throws Exception {
        inbox();
        // Pending is the tab open on arrival: its icon is the selected one and the accepted icon
        // is not.
        assertEquals(R.drawable.pending_s, icon(screen(), R.id.imgPending));
        assertEquals(R.drawable.accepted_uns, icon(screen(), R.id.imgAccept));
        assertEquals("Pending application", text(item(0), R.id.txtStatus));
        assertEquals(R.drawable.pending_s, icon(item(0), R.id.imgStatus));
        // An application row shows the out arrow, and an offer row below shows the in arrow.
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.imgOutButton).getVisibility());
        assertEquals("Waiters for a wedding dinner", text(item(0), R.id.txtCompanyDescription));
        assertEquals("Pending offer", text(item(1), R.id.txtStatus));
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.imgInButton).getVisibility());
        // A request without a position shows N/A.
        assertEquals("N/A", text(item(1), R.id.txtPosition));

        tap(R.id.layoutAccept);
        assertEquals(R.drawable.accepted_s, icon(screen(), R.id.imgAccept));
        assertEquals(Color.parseColor("#FAB13F"), ((TextView) main.findViewById(R.id.txtPending)).getCurrentTextColor());
        assertEquals("Accepted", text(item(0), R.id.txtStatus));
        assertEquals("Union wages", text(item(0), R.id.txtSalary));
        tap(R.id.layoutReject);
        assertEquals(R.drawable.rejected_s, icon(item(0), R.id.imgStatus));
        // Tags beyond those shown collapse into a count label.
        assertEquals("2 more", text(item(0), R.id.tag_name3));
        tap(R.id.layoutExpire);
        assertEquals("Expired", text(item(0), R.id.txtStatus));
        assertEquals(R.drawable.accepted_s, icon(item(0), R.id.imgCheckStatus));
        tap(R.id.layoutPoorRate);
        assertEquals("Poor rating received", text(item(0), R.id.txtStatus));
        assertEquals("Kitchen help", text(item(0), R.id.txtCompanyDescription));

        tap(R.id.layoutPending);
        post("job/apply/request", "email", WORKER, "password", PASSWORD, "job_id", "8");
        pull(main.findViewById(R.id.swiperefresh));
        // After a direct apply on the backend, the pull reloads the pending list and the new
        // request comes first.
        assertEquals("Event crew for a conference", text(item(0), R.id.txtCompanyDescription));
    }

    @Test
    public void offerIsAcceptedAfterConfirmingWhileAnApplicationCannotBeAnswered() {
        inbox();
        open(R.id.layoutPending, 0);
        assertShows(main, "Serve a three-course dinner for 120 guests.");
        assertShows(main, "Event staff");
        assertEquals("jobs@nordic-catering.example", text(screen(), R.id.txtEmail));
        assertEquals("https://nordic-catering.example", text(screen(), R.id.txtFax));
        // Tapping the profile image shows the company details of the pending offer in a dialog.
        tap(R.id.imgProfile);
        assertEquals("Vesterbrogade 120, 1620 København V", text(dialog(), R.id.txtAddress));
        assertEquals("https://nordic-catering.example", text(dialog(), R.id.txtFax));
        tap(dialog().findViewById(R.id.btnDone));
        // Both answers are enabled while the offer is pending.
        assertTrue(enabled(R.id.btnAccept) && enabled(R.id.btnDecline));

        tap(R.id.btnDecline);
        assertEquals("Do you want to reject this job?", text(dialog(), R.id.textView));
        // No leaves the offer untouched, so accepting is still possible afterwards.
        tap(dialog().findViewById(R.id.btnNo));
        tap(R.id.btnAccept);
        assertEquals("Do you want to accept this job?", text(dialog(), R.id.textView));
        tap(dialog().findViewById(R.id.btnYes));
        assertEquals("You have accepted the job. Good luck!", text(dialog(), R.id.textView));
        tap(dialog().findViewById(R.id.btnOk));
        // The trailing comma stops job 1 from matching ids such as 10 or 12.
        assertTrue(requests("accepted").contains("\"job_id\":1,"));
        assertFalse(requests("rejected").contains("\"job_id\":1,"));

        // After the answer, row 0 opens another request whose buttons are disabled and whose
        // company details are withheld.
        tap(item(0).findViewById(R.id.layoutJobOfferClick));
        assertEquals("Office cleaning", text(screen(), R.id.txtHeader));
        assertFalse(enabled(R.id.btnAccept) || enabled(R.id.btnDecline));
        tap(R.id.imgProfile);
        assertEquals("Company details are shown once you have been hired for the job.", text(dialog(), R.id.textView));
    }

    @Test
    public void offerIsRejectedAfterConfirming() {
        inbox();
        open(R.id.layoutPending, 0);
        tap(R.id.btnDecline);
        tap(dialog().findViewById(R.id.btnYes));
        // After rejecting, the screen still shows a pending offer.
        assertShows(main, "Pending offer");
        assertTrue(requests("rejected").contains("\"job_id\":1,"));
        tap(R.id.layoutReject);
        // The rejected job now heads the rejected tab.
        assertEquals("Waiters for a wedding dinner", text(item(0), R.id.txtCompanyDescription));
    }

    @Test
    public void chatListsAndSendsMessagesAndClearsTheUnreadBadge() {
        inbox();
        open(R.id.layoutAccept, 0);
        // Both counters show 2 unread messages before the chat is opened.
        assertEquals("2", text(screen(), R.id.txtInboxCounter));
        assertEquals("2", text(screen(), R.id.txtUnReadCounter));
        tap(R.id.btnChat);
        // Opening the chat hides the inbox badge.
        assertEquals(View.GONE, main.findViewById(R.id.txtInboxCounter).getVisibility());
        assertEquals("Hi Mads, welcome on board! Please meet at gate 3.", text(item(R.id.message_list, 0), R.id.text));
        // Incoming messages sit at the start of the row and the worker's own messages at the end.
        assertEquals(Gravity.START, side(0));
        assertEquals("Thank you! Should I bring safety shoes?", text(item(R.id.message_list, 1), R.id.text));
        assertEquals(Gravity.END, side(1));

        ((TextView) main.findViewById(R.id.message_edit)).setText("On my way");
        tap(R.id.send_btn);
        // The new message lands at position 4, after the four messages already in the chat.
        assertEquals("On my way", text(item(R.id.message_list, 4), R.id.text));
        assertEquals(Gravity.END, side(4));
        // The backend has stored the message for job 2.
        assertTrue(post("list/messages", "email", WORKER, "password", PASSWORD, "job_id", "2").contains("\"message\":\"On my way\""));
    }

    /** the horizontal gravity of the chat bubble at position */
    private int side(int position) {
        View text = item(R.id.message_list, position).findViewById(R.id.text);
        // The relative mask drops the vertical bits and keeps START and END apart from LEFT and
        // RIGHT.
        return ((LinearLayout) text.getParent()).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void timeLogStopsWithABreakStartsAndRefusesABreakLongerThanTheWork() {
        inbox();
        open(R.id.layoutAccept, 0);
        tap(R.id.btnTimeLog);
        assertEquals("Warehouse worker", text(screen(), R.id.txtHeader));
        // A shift is already running, so the timer counts and play is disabled.
        assertTrue(text(screen(), R.id.txtTime).matches("\\d+ h \\d+ min \\d+ s"));
        assertFalse(enabled(R.id.txtPlay));

        tap(R.id.txtStop);
        ((Spinner) dialog().findViewById(R.id.spinnerTime1)).setSelection(1);
        ((Spinner) dialog().findViewById(R.id.spinnerTime2)).setSelection(30);
        // settle lets the spinner selection callbacks run before End is tapped.
        settle();
        tap(dialog().findViewById(R.id.btnEnd));
        View row = item(R.id.recycleViewTime, 0);
        // The running shift began yesterday at 22:00, so the log row carries yesterday's date.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(row, R.id.logdate));
        String work = text(row, R.id.log_work_time);
        assertTrue(work, work.startsWith("22:00 - "));
        assertEquals("01:30", text(row, R.id.log_bread_period));
        // Work reads "22:00 - HH:MM": the hours are characters 8 and 9, the minutes start at 11.
        int end = Integer.parseInt(work.substring(8, 10)) * 60 + Integer.parseInt(work.substring(11));
        // Total is the 120 minutes before midnight plus the end minutes minus the 90-minute break;
        // ending at 08:15 gives 120 + 495 - 90 = 525 minutes, shown as 08:45.
        int total = 120 + end - 90;
        assertEquals(String.format("%02d:%02d", total / 60, total % 60), text(row, R.id.log_total_hr));
        // No shift is running after the stop.
        assertEquals("---", text(screen(), R.id.txtTime));

        tap(R.id.txtPlay);
        // The start dialog shows the start time as HH:MM.
        assertTrue(text(dialog(), R.id.textView).matches("\\d\\d:\\d\\d"));
        tap(dialog().findViewById(R.id.btnStart));
        assertEquals("0 h 0 min 0 s", text(screen(), R.id.txtTime));
        assertTrue(enabled(R.id.txtStop) && !enabled(R.id.txtPlay));
        // left and come back to: the shift keeps counting
        controller.pause().stop().restart().resume();
        // Two seconds of looper time move the timer to 2 s, so counting went on across the
        // restart.
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("0 h 0 min 2 s", text(screen(), R.id.txtTime));

        tap(R.id.txtStop);
        ((Spinner) dialog().findViewById(R.id.spinnerTime2)).setSelection(5);
        settle();
        tap(dialog().findViewById(R.id.btnEnd));
        assertEquals("The break is longer than allowed.", lastToast());
        // The refused stop leaves the shift running on the backend.
        assertTrue(post("list/time/log", "email", WORKER, "password", PASSWORD, "job_id", "2").contains("\"current_status\":\"running\""));
    }

    @Test
    public void closedRequestsCannotBeAnsweredAndTheirChatAndTimeLogAreReadOnly() {
        inbox();
        open(R.id.layoutReject, 0);
        // A rejected request disables answering, chat and time log alike.
        assertFalse(enabled(R.id.btnAccept) || enabled(R.id.btnDecline) || enabled(R.id.btnChat) || enabled(R.id.btnTimeLog));

        tap(R.id.imgBack);
        open(R.id.layoutExpire, 0);
        tap(R.id.btnChat);
        assertEquals("Please ask for Lene at the front desk.", text(item(R.id.message_list, 0), R.id.text));
        // An expired request keeps its chat readable, but editing and sending are off.
        assertFalse(enabled(R.id.message_edit) || enabled(R.id.send_btn));
        tap(R.id.imgBack);
        tap(R.id.btnTimeLog);
        assertEquals("00:30", text(item(R.id.recycleViewTime, 0), R.id.log_bread_period));
        // Its time log shows the entry, but nothing can be started or stopped.
        assertFalse(enabled(R.id.txtPlay) || enabled(R.id.txtStop));

        tap(R.id.imgBack);
        tap(R.id.imgBack);
        open(R.id.layoutPoorRate, 0);
        // A request with a poor rating has no chat, but its time log still opens read-only.
        assertFalse(enabled(R.id.btnChat));
        tap(R.id.btnTimeLog);
        assertFalse(enabled(R.id.txtPlay) || enabled(R.id.txtStop));
    }

    @Test
    public void acceptingAnOfferAnsweredMeanwhileSaysItIsTaken() {
        inbox();
        open(R.id.layoutPending, 0);
        // The job is accepted directly on the backend after the screen loaded it, so the screen's
        // accept meets a job that is already taken.
        post("job/accept/request", "email", WORKER, "password", PASSWORD, "job_id", "1");
        tap(R.id.btnAccept);
        tap(dialog().findViewById(R.id.btnYes));
        assertEquals("Sorry, this job has already been taken.", text(dialog(), R.id.textView));
        tap(dialog().findViewById(R.id.btnOk));
        // After the refusal, the screen shows the offer as pending, as before.
        assertShows(main, "Pending offer");
    }
}
