/*
 * Robolectric tests that drive the account screens by typing into fields and clicking buttons.
 * They then check the next started activity, toasts, dialogs, shared preferences, and what the
 * backend replacement stored. Helpers open a fully set-up activity, set text by view id, and read
 * the latest toast or the text of the latest dialog that is still showing. Answers to requests
 * arrive asynchronously, so checks that follow a request poll with waitUntil, and settle lets
 * outstanding requests finish before a test asserts that nothing was started.
 */
package com.app.hurrah;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.hurrah.datamanager.GetUserData;
import com.app.hurrah.utilities.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: sign in (email, Facebook), register, forgot password, terms and conditions. */
public class AccountTest extends HurrahTestCase {

    /**
     * setup() runs create, start, postCreate and resume, so hooks such as setViews have run when
     * this returns.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * False when no toast has been shown yet, because lastToast is then null.
     */
    private static boolean toastHas(String text) {
        return lastToast() != null && lastToast().contains(text);
    }

    /**
     * Returns an empty string when there is no dialog or the latest one was dismissed, so contains
     * checks fail instead of throwing.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    @Test
    public void signInWithEmailAndPasswordOpensTheIntroThenTheMainScreen() {
        ActivityLogin login = open(ActivityLogin.class);
        type(login, R.id.txtEmail, WORKER);
        type(login, R.id.txtPassword, PASSWORD);
        login.findViewById(R.id.btnSignIn).performClick();
        // next waits for a started component and requires ViewPagerActivity: while the intro is
        // not marked as seen, sign-in goes to the intro first.
        next(login, ViewPagerActivity.class);
        // A successful sign-in keeps the password in preferences.
        assertEquals(PASSWORD, UIUtils.getSharedPreferencesString(login, "password"));

        // Marking the intro as seen changes where the same sign-in leads.
        UIUtils.setSharedPreferencesBoolean(login, "isFirstTime", true);
        ActivityLogin again = open(ActivityLogin.class);
        type(again, R.id.txtEmail, WORKER);
        type(again, R.id.txtPassword, PASSWORD);
        again.findViewById(R.id.btnSignIn).performClick();
        // peek leaves the intent queued so that getNextStartedActivity can take it on the next
        // line.
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With true as the default, the check fails both when the extra is missing and when it is
        // true.
        assertFalse(main.getBooleanExtra("profile", true));
    }

    @Test
    public void signInRefusesAnInvalidEmailAnEmptyOrAWrongPassword() {
        ActivityLogin login = open(ActivityLogin.class);
        type(login, R.id.txtEmail, "worker@");
        type(login, R.id.txtPassword, PASSWORD);
        login.findViewById(R.id.btnSignIn).performClick();
        // The email format is checked locally and reported in a dialog, before any request is
        // made.
        assertTrue(dialogText().contains(login.getString(R.string.alert_msg_email_invalid)));

        type(login, R.id.txtEmail, WORKER);
        type(login, R.id.txtPassword, "");
        login.findViewById(R.id.btnSignIn).performClick();
        // An empty password is reported by a toast, shown synchronously.
        assertEquals(login.getString(R.string.password_empty), lastToast());

        type(login, R.id.txtPassword, "wrong");
        login.findViewById(R.id.btnSignIn).performClick();
        // A wrong password reaches the backend, and its message comes back as a toast.
        waitUntil(() -> toastHas("Wrong email or password"));
        settle();
        // settle has let the request finish, so null here means no screen was opened at all, not
        // just not yet.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(UIUtils.getSharedPreferencesBoolean(login, "isLoggedIN"));
    }

    /** taps layoutFacebook and answers the Facebook login with the profile */
    private static Intent facebookSignIn(String id, String first, String last, String email) {
        // Storage permissions are granted in advance so that the flow does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityLogin login = open(ActivityLogin.class);
        login.findViewById(R.id.layoutFacebook).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(64206, started.requestCode);
        assertEquals("com.facebook.LOGIN", started.intent.getAction());
        // Answers the login with a profile JSON built from the arguments; a null email leaves the
        // field out entirely.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("profile",
                "{\"id\":\"" + id + "\",\"first_name\":\"" + first + "\",\"last_name\":\"" + last + "\""
                        + (email == null ? "" : ",\"email\":\"" + email + "\"") + "}"));
        // the next screen, past what the host was asked to open (the login itself, permission requests)
        Intent[] next = new Intent[1];
        // Started intents without a component are skipped; the one-element array lets the lambda
        // keep the last intent it took.
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    @Test
    public void facebookSignInCreatesTheAccountThenFindsIt() {
        Intent first = facebookSignIn("10042", "Ida", "Holm", "ida@example.com");
        // A first sign-in with this id registers the account and goes to personal information,
        // storing the id as the password.
        assertEquals(ActivityPersonalInformation.class.getName(), first.getComponent().getClassName());
        String user = UIUtils.getSharedPreferencesString(RuntimeEnvironment.getApplication(), "user");
        assertTrue(user, user.contains("\"fb_id\":\"10042\"") && user.contains("\"name\":\"Ida Holm\""));
        assertEquals("10042", UIUtils.getSharedPreferencesString(RuntimeEnvironment.getApplication(), "password"));
        Activity info = Robolectric.buildActivity(ActivityPersonalInformation.class, first).setup().get();
        settle();
        // The email field is hidden on this screen after this kind of sign-in.
        assertEquals(android.view.View.GONE, info.findViewById(R.id.txtEmail).getVisibility());

        // the same Facebook account, its profile since made, the email not shared: found, and on to the main screen
        String id = GetUserData.getUserID(info);
        // The profile is completed directly on the backend with an email built from the id, so the
        // second sign-in meets a finished profile.
        post("user/profile", "email", "10042@facebook.com", "password", "10042", "name", "Ida Holm",
                "dob", "1990-3-7", "contact_number", "12345678", "tags", "[\"1\"]");
        Intent second = facebookSignIn("10042", "Ida", "Holm", null);
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
        assertFalse(second.getBooleanExtra("profile", true));
        // The user id is unchanged, which shows the account was found rather than created again.
        assertEquals(id, GetUserData.getUserID(info));
    }

    @Test
    public void registerChecksTheFormThenSignsUpAndOpensTheProfileWizard() {
        ActivityRegister register = open(ActivityRegister.class);
        type(register, R.id.txtEmail, "new.worker");
        // Each click fixes one more field, so the messages appear in turn: email format, empty
        // password, empty confirmation, mismatch.
        register.findViewById(R.id.btnCreate).performClick();
        assertTrue(dialogText().contains(register.getString(R.string.alert_msg_email_invalid)));

        type(register, R.id.txtEmail, "new@hurrah.dk");
        register.findViewById(R.id.btnCreate).performClick();
        assertEquals(register.getString(R.string.password_empty), lastToast());
        type(register, R.id.txtPassword, "pw12345");
        register.findViewById(R.id.btnCreate).performClick();
        assertEquals(register.getString(R.string.confirm_password_empty), lastToast());
        type(register, R.id.txtConfirmPassword, "pw1234");
        register.findViewById(R.id.btnCreate).performClick();
        assertEquals(register.getString(R.string.password_not_match), lastToast());
        // Logging in with the new email still answers code 0, so none of the refused attempts
        // created the account.
        assertTrue(post("user/login", "email", "new@hurrah.dk", "password", "pw12345").contains("\"code\":0"));

        // a taken email is refused with the server's message
        type(register, R.id.txtEmail, WORKER);
        // The confirmation now matches, so only the taken email can cause the refusal.
        type(register, R.id.txtConfirmPassword, "pw12345");
        register.findViewById(R.id.btnCreate).performClick();
        waitUntil(() -> toastHas("already registered"));
        settle();
        assertNull(shadowOf(register).peekNextStartedActivity());

        type(register, R.id.txtEmail, "new@hurrah.dk");
        register.findViewById(R.id.btnCreate).performClick();
        // The same form with a free email signs up and opens the profile wizard.
        ActivityPersonalInformation info = next(register, ActivityPersonalInformation.class);
        assertTrue(UIUtils.getSharedPreferencesBoolean(info, "isLoggedIN"));
        assertShows(info, "new@hurrah.dk");
        // The backend reports isProfile 0 for the account just created.
        assertTrue(post("user/login", "email", "new@hurrah.dk", "password", "pw12345").contains("\"isProfile\":0"));
    }

    @Test
    public void theTermsLinkOpensTheTermsPageOfTheDeviceLanguageAndBackClosesIt() {
        ActivityRegister register = open(ActivityRegister.class);
        TextView terms = register.findViewById(R.id.txtTerms);
        // The terms text must hold exactly one clickable span; calling its onClick takes the place
        // of a tap.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(terms);
        ActivityTermsAndCondition page = next(register, ActivityTermsAndCondition.class);
        WebView web = page.findViewById(R.id.webView);
        // The language part of the loaded URL follows the default locale.
        assertEquals("https://jobsite.example/en/app/terms", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.imgBack).performClick();
        assertTrue(page.isFinishing());

        Locale device = Locale.getDefault();
        try {
            // The default locale is swapped here and restored in finally, so later tests get the
            // device locale back even if the assertion fails.
            Locale.setDefault(new Locale("da", "DK"));
            page = open(ActivityTermsAndCondition.class);
            // The page is opened directly, without a prior screen, so only the language decides
            // the URL.
            assertEquals("https://jobsite.example/da/app/terms", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void forgotPasswordSendsTheMailForAKnownEmailOnly() {
        ActivityLogin login = open(ActivityLogin.class);
        login.findViewById(R.id.btnForgot).performClick();
        ActivityForgot forgot = next(login, ActivityForgot.class);
        type(forgot, R.id.txtEmail, "worker.hurrah.dk");
        forgot.findViewById(R.id.btnSend).performClick();
        // An address without @ is refused locally with the same invalid-email dialog.
        assertTrue(dialogText().contains(forgot.getString(R.string.alert_msg_email_invalid)));

        type(forgot, R.id.txtEmail, "nobody@hurrah.dk");
        forgot.findViewById(R.id.btnSend).performClick();
        // An unknown email gets a toast that names it, and no check-your-mail dialog appears.
        waitUntil(() -> toastHas("nobody@hurrah.dk"));
        assertFalse(dialogText().contains(forgot.getString(R.string.please_check_mail)));

        type(forgot, R.id.txtEmail, WORKER);
        forgot.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> dialogText().contains(forgot.getString(R.string.please_check_mail)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Dismissing the confirmation dialog finishes the forgot-password screen.
        assertTrue(forgot.isFinishing());
    }
}
