/*
 * Walks the app from its launcher intent through each screen it opens by itself, printing each
 * screen's class name and visible texts. The splash screen is built first and the main looper is
 * advanced three seconds so that its delayed posts run. After that, each started intent is built
 * into an activity, allowed to settle, printed, and then asked for the intent it started in turn.
 * The walk stops at the first screen that starts nothing.
 */
package com.app.hurrah;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test: launches the app from its launcher intent, with the backend
 * replacement running, and prints each screen it reaches with its visible texts.
 */
public class AppStart extends HurrahTestCase {

    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.app.hurrah");
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        print(screen);
        shadowOf(getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null) {
            screen = Robolectric.buildActivity(loadClass(next), next).setup().get();
            settle();
            print(screen);
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            // Needs an explicit intent naming an Activity subclass; the unchecked cast is only
            // proven when the class is built.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class that cannot be found stops the walk with an unchecked error, so the run
            // fails.
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===\n" + texts(screen));
    }
}
