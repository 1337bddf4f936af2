// Plain stand-in for Google Maps (play-services-maps; the served versions are AndroidX-only, so no map renderer here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
