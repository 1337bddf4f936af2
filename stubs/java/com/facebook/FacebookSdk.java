// Plain stand-in for the Facebook SDK (the Facebook sign-in service is not served or rebuilt here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** Nothing to set up: the stand-in talks to no server. */
    public static void sdkInitialize(Context context) {
    }
}
