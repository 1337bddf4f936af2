// Plain stand-in for Google Maps (play-services-maps; the served versions are AndroidX-only, so no map renderer here).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass;
    private boolean rotateGestures = true;
    private boolean zoomControls;
    private boolean myLocationButton = true;

    UiSettings() {
    }

    /**
     * Only records the flag, where the Maps SDK would show or hide the control.
     */
    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    @Override
    public String toString() {
        return "compass " + compass + ", rotate " + rotateGestures + ", zoom controls " + zoomControls
                + ", my-location button " + myLocationButton;
    }
}
