// Small working replacement for com.chootdev.csnackbar (not served here): how long the message stays.
package com.chootdev.csnackbar;

import android.widget.Toast;

public enum Duration {
    SHORT(Toast.LENGTH_SHORT),
    LONG(Toast.LENGTH_LONG);

    final int toastLength;

    Duration(int toastLength) {
        this.toastLength = toastLength;
    }
}
