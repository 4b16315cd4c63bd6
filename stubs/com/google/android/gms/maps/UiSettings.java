// Stand-in for Google Maps' UiSettings (Google Play services maps is not served here): the map's
// controls and gestures; the stand-in's plain view shows no controls.
package com.google.android.gms.maps;

/**
 * Every setter is ignored in this stub; the Maps SDK shows or enables each control.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }
}
