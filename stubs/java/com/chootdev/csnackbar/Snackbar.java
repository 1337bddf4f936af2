// Small working replacement for com.chootdev.csnackbar.Snackbar (not served here).
// The app calls it statically: with(ctx, parent); type(..); message(..); duration(..); show().
// show() shows the message to the user as an android.widget.Toast (so tests read it with ShadowToast).
package com.chootdev.csnackbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

public final class Snackbar {
    private static final Snackbar INSTANCE = new Snackbar();
    private static Context context;
    private static Type type = Type.ERROR;
    private static String message = "";
    private static Duration duration = Duration.SHORT;

    private Snackbar() {
    }

    public static Snackbar with(Context ctx, ViewGroup parent) {
        context = ctx;
        type = Type.ERROR;
        message = "";
        duration = Duration.SHORT;
        return INSTANCE;
    }

    public static Snackbar type(Type t) {
        type = t;
        return INSTANCE;
    }

    public static Snackbar message(String m) {
        message = m == null ? "" : m;
        return INSTANCE;
    }

    public static Snackbar duration(Duration d) {
        duration = d;
        return INSTANCE;
    }

    public static void show() {
        final Context ctx = context;
        final String text = message;
        final int length = duration == null ? Toast.LENGTH_SHORT : duration.toastLength;
        if (ctx == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, length).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
