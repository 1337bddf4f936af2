// Plain stand-in for Google Maps (play-services-maps; the served versions are AndroidX-only, so no map renderer here).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Nothing to load: the stand-in draws no tiles. */
    public static int initialize(Context context) {
        return 0;
    }
}
