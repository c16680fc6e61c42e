// Stand-in for the AMap SDK's com.amap.api.maps.UiSettings (own code, called members only).
package com.amap.api.maps;

public class UiSettings {
    boolean zoomControlsEnabled = true;
    boolean gesturesEnabled = true;
    int logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT;

    UiSettings() {
    }

    /** The stand-in draws no zoom buttons; the flag is kept as set. */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    /** With false, dragging the map no longer pans it. */
    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
