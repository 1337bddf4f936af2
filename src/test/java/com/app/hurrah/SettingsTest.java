/*
 * Drives the settings tab of the main screen under Robolectric as the worker who is signed in
 * before each test, clicking rows and dialog buttons and then checking both the screen and what
 * the server returns to post calls. The private helpers build the main screen, open one settings
 * row, wait for the dialog that shows a given text, and post a login. Every test first goes
 * through settingsTab, because the settings rows can only be reached once that tab has been
 * clicked. When a test changes an email, password, language or account, it confirms the change
 * with a fresh login or user/info call, not with the UI alone.
 */
package com.app.hurrah;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.utilities.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings tab (SettingFragment) and the screens it opens. */
public class SettingsTest extends HurrahTestCase {

    @Before
    public void signInWorker() {
        signIn(WORKER, PASSWORD, true);
    }

    /** the signed-in user, on the main screen, taps the settings tab */
    private static MainActivity settingsTab() {
        // The profile extra is false, so the main screen does not open on the profile;
        // SplashActivityTest shows that a user without a profile gets true here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("profile", false)).setup().get();
        main.findViewById(R.id.txtSetting).performClick();
        // Settling after the click lets the tab's queued work finish before the caller looks for
        // rows inside it.
        settle();
        return main;
    }

    private static void open(MainActivity main, int row) {
        main.findViewById(row).performClick();
        settle();
    }

    /** waits for the dialog showing text, and returns it */
    private static Dialog dialog(String text) {
        // Matching on the text, and not only on a dialog being shown, keeps a caller from getting
        // the previous dialog. After Yes in a confirmation, for example, the next call waits until
        // the success dialog is the latest one.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private static String login(String email, String password) {
        return post("user/login", "email", email, "password", password);
    }

    @Test
    public void poorRatingsListedAndAccountEnabled() {
        MainActivity main = settingsTab();
        open(main, R.id.layoutPoorRating);
        // The list is expected to hold one rating that is still counting down and one that has run
        // out, shown as Expired.
        assertShows(main, "Nordic Catering ApS");
        assertShows(main, "12 days remaining");
        assertShows(main, "Expired");
        View enable = main.findViewById(R.id.btnEnable);
        // The enable button starts out active and must end up inactive, with the disabled notice
        // hidden, once both dialogs are confirmed.
        assertTrue(enable.isEnabled());
        enable.performClick();
        dialog(main.getString(R.string.enable_account_text)).findViewById(R.id.btnYes).performClick();
        dialog(main.getString(R.string.your_account_enable)).findViewById(R.id.btnOk).performClick();
        settle();
        assertFalse(enable.isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.txtDisabled).getVisibility());
        // The server's own flag is checked too, so the test fails if the UI changed but the
        // account was not re-enabled.
        assertTrue(post("user/info", "email", WORKER, "password", PASSWORD).contains("\"user_disabled\":0"));
    }

    @Test
    public void changeEmail() {
        MainActivity main = settingsTab();
        open(main, R.id.layoutEmail);
        assertShows(main, WORKER);
        EditText email = main.findViewById(R.id.txtEmail);
        // An address with no dot after the @ must be refused with the invalid-email alert.
        email.setText("mads@hurrah");
        main.findViewById(R.id.imgTick).performClick();
        dialog(main.getString(R.string.alert_msg_email_invalid));
        // A second account is registered first, so the next change collides with it. The toast
        // must carry the "already registered" text and the stored email must stay WORKER.
        post("user/signup", "email", "taken@hurrah.dk", "password", "pw12345");
        email.setText("taken@hurrah.dk");
        main.findViewById(R.id.imgTick).performClick();
        waitUntil(() -> lastToast() != null && lastToast().contains("already registered"));
        assertEquals(WORKER, GetUserData.getUserEmail(main));
        email.setText("mads@hurrah.dk");
        main.findViewById(R.id.imgTick).performClick();
        dialog(main.getString(R.string.email_changed)).findViewById(R.id.btnOk).performClick();
        settle();
        assertEquals("mads@hurrah.dk", GetUserData.getUserEmail(main));
        // The new address must log in with the unchanged password, and the screen must be back on
        // the settings list with its poor-ratings row.
        assertTrue(login("mads@hurrah.dk", PASSWORD).contains("\"code\":1"));
        assertShows(main, main.getString(R.string.poor_ratings_accumulted));
    }

    @Test
    public void facebookUserHasNoEmailOrPasswordToChange() {
        // The login call with an fb_id creates the Facebook account before signing in as it, with
        // the fb_id used as the password.
        post("user/login", "fb_id", "fb77", "user_name", "Fie Berg");
        signIn("fb77@facebook.com", "fb77", true);
        MainActivity main = settingsTab();
        // Both the email row and the password row are hidden for this account, but log out stays
        // reachable.
        assertEquals(View.GONE, main.findViewById(R.id.layoutEmail).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutPassword).getVisibility());
        assertShows(main, "Log out");
    }

    @Test
    public void changePassword() {
        MainActivity main = settingsTab();
        open(main, R.id.layoutPassword);
        ((EditText) main.findViewById(R.id.txtPassword)).setText(PASSWORD);
        ((EditText) main.findViewById(R.id.txtNewPassword)).setText("newsecret1");
        ((EditText) main.findViewById(R.id.txtConfirmPassword)).setText("newsecret1");
        main.findViewById(R.id.imgTick).performClick();
        dialog(main.getString(R.string.password_changed)).findViewById(R.id.btnOk).performClick();
        settle();
        // Logging in with the new password must work, the old one must be refused, and the saved
        // password preference must be updated.
        assertTrue(login(WORKER, "newsecret1").contains("\"code\":1"));
        assertFalse(login(WORKER, PASSWORD).contains("\"code\":1"));
        assertEquals("newsecret1", UIUtils.getSharedPreferencesString(main, "password"));
    }

    @Test
    public void passwordChecks() {
        MainActivity main = settingsTab();
        open(main, R.id.layoutPassword);
        EditText current = main.findViewById(R.id.txtPassword), fresh = main.findViewById(R.id.txtNewPassword),
                confirm = main.findViewById(R.id.txtConfirmPassword);
        // The checks run in this order: everything empty gives password_empty, a wrong current
        // password gives its own message, and a correct current password with an empty new one
        // gives password_empty again.
        main.findViewById(R.id.imgTick).performClick();
        assertEquals(main.getString(R.string.password_empty), lastToast());
        current.setText("wrong");
        main.findViewById(R.id.imgTick).performClick();
        assertEquals(main.getString(R.string.current_password_mismatch), lastToast());
        current.setText(PASSWORD);
        main.findViewById(R.id.imgTick).performClick();
        assertEquals(main.getString(R.string.password_empty), lastToast());
        fresh.setText("newsecret1");
        confirm.setText("newsecret2");
        main.findViewById(R.id.imgTick).performClick();
        // A new password and a confirmation that differ give password_mismatch.
        assertEquals(main.getString(R.string.password_mismatch), lastToast());
        settle();
        // The old password must still log in, which proves that none of the refused attempts
        // changed it.
        assertTrue(login(WORKER, PASSWORD).contains("\"code\":1"));
    }

    @Test
    public void languageSwitchesTheScreens() {
        MainActivity main = settingsTab();
        open(main, R.id.layoutLanguage);
        // The Danish confirmation is matched by its literal text, because the app's language has
        // already switched when the dialog appears.
        main.findViewById(R.id.radioDanish).performClick();
        dialog("Sproget er ændret.").findViewById(R.id.btnOk).performClick();
        settle();
        assertShows(main, "Indstillinger");
        assertShows(main, "Log ud");
        // The switch is also stored on the server as "da". The test then switches back to English,
        // so the English strings are checked as well.
        assertTrue(post("user/info", "email", WORKER, "password", PASSWORD).contains("\"language\":\"da\""));
        open(main, R.id.layoutLanguage);
        main.findViewById(R.id.radioEnglish).performClick();
        dialog("The language has been changed.").findViewById(R.id.btnOk).performClick();
        settle();
        assertShows(main, "Settings");
    }

    @Test
    public void deleteAccount() {
        MainActivity main = settingsTab();
        main.findViewById(R.id.btnDeleteAccount).performClick();
        dialog(main.getString(R.string.wish_delete)).findViewById(R.id.btnYes).performClick();
        dialog(main.getString(R.string.account_delete)).findViewById(R.id.btnOk).performClick();
        // Both dialogs must be confirmed before the login screen opens. After that the login is
        // refused and the saved user preference is empty.
        next(main, ActivityLogin.class);
        assertFalse(login(WORKER, PASSWORD).contains("\"code\":1"));
        assertEquals("", UIUtils.getSharedPreferencesString(main, "user"));
    }

    @Test
    public void logOut() {
        MainActivity main = settingsTab();
        // Logging out opens the login screen without a dialog, and afterwards both the saved user
        // and the isLoggedIN flag are cleared.
        main.findViewById(R.id.btnLogout).performClick();
        next(main, ActivityLogin.class);
        assertEquals("", UIUtils.getSharedPreferencesString(main, "user"));
        assertFalse(UIUtils.getSharedPreferencesBoolean(main, "isLoggedIN"));
    }
}
