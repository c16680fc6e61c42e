// Stand-in for the AMap SDK's com.amap.api.maps.UiSettings (own code, called members only).
// The plain map view draws no zoom buttons or logo and takes no gestures, so the settings change nothing.
package com.amap.api.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setLogoPosition(int position) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
