/*
 * Checks where the splash screen sends each kind of user, and after how long. Each run starts the
 * splash from the package's launcher intent, advances the main looper in two steps, and reads the
 * activity started next. The tests cover a signed-out user, a signed-in user before and after the
 * intro flag is set, and a new account that has no profile yet.
 */
package com.app.hurrah;

import android.app.Activity;
import android.content.Intent;

import com.app.hurrah.utilities.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends HurrahTestCase {

    private Intent afterSplash() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.app.hurrah");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Idling for two seconds and asserting that nothing has started shows the delay is longer
        // than two seconds. The extra second brings the total to three, by which time the next
        // screen must have been started.
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void signedOutUserGetsTheLoginScreenAfterThreeSeconds() {
        assertEquals(ActivityLogin.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void signedInUserGetsTheIntroUntilSeenThenTheMainScreen() {
        signIn(WORKER, PASSWORD, false);
        // On the first run a signed-in user gets the intro pager.
        assertEquals(ViewPagerActivity.class.getName(), afterSplash().getComponent().getClassName());

        // Setting isFirstTime to true is what makes the next launch skip the intro and open the
        // main screen, with its profile extra false.
        UIUtils.setSharedPreferencesBoolean(RuntimeEnvironment.getApplication(), "isFirstTime", true);
        Intent main = afterSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(false, main.getBooleanExtra("profile", true));
    }

    @Test
    public void userWithoutProfileOpensTheMainScreenOnTheProfile() {
        post("user/signup", "email", "new@hurrah.dk", "password", "pw12345", "language", "en");
        signIn("new@hurrah.dk", "pw12345", true);
        // A freshly signed-up account has no profile, so the main screen is opened with the
        // profile extra set to true.
        assertEquals(true, afterSplash().getBooleanExtra("profile", false));
    }
}
