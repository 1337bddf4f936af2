/*
 * Robolectric tests follow the app from the launcher through SplashActivity and the intro
 * ViewPagerActivity to MainActivity, its tab bar and the screens stacked over a tab. They also
 * cover push messages handed to MyFirebaseMessagingService: the posted notification's intent is
 * used to start MainActivity, which opens the inbox and, after fixed delays, a job offer or its
 * chat. Before each test a receiver for the badge broadcast is registered, so appIconBadge() can
 * read the app-icon count back from the sent broadcasts. Account state is set with signIn() and
 * backend calls through post() before a screen is built.
 */
package com.app.hurrah;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.hurrah.firebase.MyFirebaseMessagingService;
import com.app.hurrah.fragments.ChatFragment;
import com.app.hurrah.fragments.HomeFragment;
import com.app.hurrah.fragments.JobOfferFragment;
import com.app.hurrah.fragments.MailFragment;
import com.app.hurrah.fragments.PoorRatingFragment;
import com.app.hurrah.fragments.ProfileFragment;
import com.app.hurrah.fragments.SettingFragment;
import com.app.hurrah.utilities.UIUtils;
import com.google.firebase.messaging.RemoteMessage;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro pager, the main screen and push messages. */
public class MainScreenTest extends HurrahTestCase {

    /** the host's part: a launcher that takes the default badge broadcast, and Picasso's provider started */
    @Before
    public void launcherWithBadges() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        // With this receiver and its filter, a package manager query for BADGE_COUNT_UPDATE
        // receivers finds a match.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    private static int appIconBadge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Walks the broadcasts from newest to oldest, so the latest badge_count wins, e.g. 5 after
        // an unread count of 5, then 0 once the chat is opened; -1 means no badge broadcast was
        // found.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).hasExtra("badge_count")) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    private static Activity splash() {
        // Starts the splash from the package's launch intent and advances the main looper 3 s, so
        // delayed work has run and the next activity has been started before the caller looks for
        // it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.app.hurrah");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return splash;
    }

    private static MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // settle() after setup lets the first fragment and its loading finish before the caller
        // checks the screen.
        settle();
        return main;
    }

    private static void waitShows(Activity activity, String text) {
        waitUntil(() -> texts(activity).contains(text));
    }

    private static Fragment shown(MainActivity main) {
        // The fragment in the container is what these tests treat as the screen on show.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** the art of the intro pages the pager holds now */
    private static Set<Integer> art(ViewPager pager) {
        // Collects the drawable resource ids behind each attached page's imgChange; the pager
        // keeps only some pages as children, so the test unions the sets over each step.
        Set<Integer> art = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            art.add(shadowOf(pager.getChildAt(i).findViewById(R.id.imgChange).getBackground()).getCreatedFromResId());
        }
        return art;
    }

    /** a push message as the host hands it to the app's messaging service; returns the notification's intent */
    private static Intent push(String jobStatus, String jobRequestId, String isChat, String unread) {
        Bundle data = new Bundle();
        data.putString("body", "You have a new message");
        data.putString("job_status", jobStatus);
        data.putString("job_request_id", jobRequestId);
        data.putString("is_chat", isChat);
        data.putString("unread", unread);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A copy of the current notifications lets the new one be found by difference after the
        // message is handled.
        List<Notification> before = new ArrayList<>(shadowOf(manager).getAllNotifications());
        // The service is created by Robolectric and its onMessageReceived is called directly with
        // the data wrapped in a RemoteMessage.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // the one just posted (the list is in no particular order)
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            if (!before.contains(posted)) {
                return shadowOf(posted.contentIntent).getSavedIntent();
            }
        }
        // Null when no new notification was posted, as for a signed-out user.
        return null;
    }

    @Test
    public void introShowsFourPagesThenTheMainScreenWhereSplashThenLeads() {
        signIn(WORKER, PASSWORD, false);
        ViewPagerActivity intro = next(splash(), ViewPagerActivity.class);
        ViewPager pager = intro.findViewById(R.id.viewPager);
        Set<Integer> seen = new HashSet<>();
        // Each of the four rounds checks the current page index before pressing next; the fourth
        // press finishes the intro.
        for (int page = 0; page < 4; page++) {
            shadowOf(getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            seen.addAll(art(pager));
            intro.findViewById(R.id.btnNext).performClick();
        }
        // Across all pages exactly the four English drawables were shown.
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.en_profile, R.drawable.eng_home, R.drawable.en_inbox, R.drawable.en_setting)), seen);
        assertTrue(intro.isFinishing());
        MainActivity main = next(intro, MainActivity.class);
        assertTrue(shown(main) instanceof HomeFragment);
        waitShows(main, "Waiters for a wedding dinner");

        // A new splash started after the intro leads straight to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(splash()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void danishUserWithoutProfileSkipsTheIntroToTheProfileTab() {
        // A new account signs up with Danish as its language and has no profile yet.
        post("user/signup", "email", "ny@hurrah.dk", "password", "pw12345", "language", "da");
        signIn("ny@hurrah.dk", "pw12345", false);
        ViewPagerActivity intro = next(splash(), ViewPagerActivity.class);
        shadowOf(getMainLooper()).idle();
        assertTrue(art((ViewPager) intro.findViewById(R.id.viewPager)).contains(R.drawable.dk_my_profile));
        // Skipping with no profile leads to the profile tab, not home.
        intro.findViewById(R.id.btnSkip).performClick();
        MainActivity main = next(intro, MainActivity.class);
        assertTrue(shown(main) instanceof ProfileFragment);
        waitShows(main, "You have not created your profile yet.");
    }

    @Test
    public void tabsSwitchScreensAndAStackedScreenIsLeftByBack() {
        signIn(WORKER, PASSWORD, true);
        MainActivity main = main(new Intent().putExtra("profile", false));
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.txtProfile).performClick();
        waitShows(main, "Mads Jensen");
        assertTrue(shown(main) instanceof ProfileFragment);
        main.findViewById(R.id.txtInbox).performClick();
        waitShows(main, "Pending");
        assertTrue(shown(main) instanceof MailFragment);
        main.findViewById(R.id.txtSetting).performClick();
        settle();
        assertTrue(shown(main) instanceof SettingFragment);

        // Poor ratings is stacked over settings, so back returns to SettingFragment and the
        // activity stays open.
        main.findViewById(R.id.layoutPoorRating).performClick();
        settle();
        assertTrue(shown(main) instanceof PoorRatingFragment);
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(main) instanceof SettingFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void aTabClearsTheStackedScreens() {
        signIn(WORKER, PASSWORD, true);
        MainActivity main = main(new Intent().putExtra("profile", false));
        main.findViewById(R.id.txtSetting).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.layoutPoorRating).performClick();
        settle();
        // Picking a tab drops the stacked screens, so one back from home finishes the activity.
        main.findViewById(R.id.txtHome).performClick();
        settle();
        assertTrue(shown(main) instanceof HomeFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void disabledMarkFollowsTheAccountAndIsHiddenOnThePoorRatings() {
        signIn(WORKER, PASSWORD, true);
        MainActivity main = main(new Intent().putExtra("profile", false));
        View mark = main.findViewById(R.id.txtDisabled);
        // The disabled mark appears once the account's state is loaded; it is hidden on the
        // poor-ratings screen and comes back on the inbox.
        waitUntil(() -> mark.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.txtSetting).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.layoutPoorRating).performClick();
        waitUntil(() -> mark.getVisibility() == View.GONE);
        main.findViewById(R.id.txtInbox).performClick();
        waitUntil(() -> mark.getVisibility() == View.VISIBLE);

        // After the backend enables the account, switching tabs hides the mark.
        post("user/enable", "email", WORKER, "password", PASSWORD);
        main.findViewById(R.id.txtHome).performClick();
        waitUntil(() -> mark.getVisibility() == View.GONE);
    }

    /** passes the delays after which the inbox opens the pushed job request (2 s) and that opens its chat (0.5 s) */
    private static void toTheChat(MainActivity main) {
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        waitUntil(() -> shown(main) instanceof JobOfferFragment && texts(main).contains("Warehouse worker"));
        // Idling 1 s covers the shorter second delay with room to spare.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitUntil(() -> shown(main) instanceof ChatFragment && texts(main).contains("See you on the first day at 07:00."));
    }

    @Test
    public void pushOpensTheJobRequestAndItsChatFromTheNotification() {
        signIn(WORKER, PASSWORD, true);
        // Arguments are job status, job request id, chat flag and unread count; an unread count of
        // 5 becomes the app-icon badge.
        Intent intent = push("1", "2", "1", "5");
        assertEquals(5, appIconBadge());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("job_request_id"));
        assertEquals("1", intent.getStringExtra("job_status"));
        assertEquals("1", intent.getStringExtra("is_chat"));

        MainActivity main = main(intent);
        assertTrue(shown(main) instanceof MailFragment);
        // Past the 2 s delay the inbox counter appears with 2.
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        TextView badge = main.findViewById(R.id.txtInboxCounter);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitUntil(() -> shown(main) instanceof ChatFragment && texts(main).contains("See you on the first day at 07:00."));
        // Opening the chat hides the inbox counter and resets the app-icon badge to 0.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, appIconBadge());
    }

    @Test
    public void chatPushWithTheChatOpenStartsTheMainScreenAtOnce() {
        signIn(WORKER, PASSWORD, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push("1", "2", "1", "2")).setup();
        MainActivity main = controller.get();
        toTheChat(main);

        // With the chat already open, a new chat push starts MainActivity at once instead of only
        // posting a notification.
        push("1", "2", "1", "1");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("job_request_id"));
        // The started intent is fed to the running activity through pause, newIntent and resume,
        // which brings the inbox back before the same delays lead to the chat.
        controller.pause().newIntent(started).resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(main) instanceof MailFragment);
        toTheChat(main);
    }

    @Test
    public void jobPushOpensItsOwnOfferOnlyAndSignedOutUserGetsNothing() throws InterruptedException {
        signIn(WORKER, PASSWORD, true);
        Intent earlier = push("1", "2", "0", "1");
        Thread.sleep(5);
        // A job push with chat flag 0 for request 1 starts the activity while the earlier
        // notification for request 2 is still posted.
        MainActivity main = main(push("0", "1", "0", "2"));
        // the earlier notification still opens its own job
        assertEquals("2", earlier.getStringExtra("job_request_id"));
        // A job push starts no activity by itself.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        waitUntil(() -> shown(main) instanceof JobOfferFragment && texts(main).contains("Waiters for a wedding dinner"));
        // Since this push is not a chat, the offer stays on show after the second delay and its
        // accept button is enabled.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        settle();
        assertTrue(shown(main) instanceof JobOfferFragment);
        assertTrue(main.findViewById(R.id.btnAccept).isEnabled());

        // Signing out through the preference and clearing the notifications and broadcasts leaves
        // only this push to inspect, so null and -1 show that it posted nothing and sent no badge.
        UIUtils.setSharedPreferencesBoolean(RuntimeEnvironment.getApplication(), "isLoggedIN", false);
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        assertNull(push("1", "2", "1", "3"));
        assertEquals(-1, appIconBadge());
    }
}
