// Plain stand-in for Google Maps (play-services-maps; the served versions are AndroidX-only, so no map renderer here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_ROSE = 330.0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * Works without the map being initialised first, unlike Google Maps, which throws.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
