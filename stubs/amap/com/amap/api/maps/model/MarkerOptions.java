// Stand-in for the AMap SDK's com.amap.api.maps.model.MarkerOptions (own code, called members only).
package com.amap.api.maps.model;

public class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** The plain map draws no icons, so the icon and where it hangs from its point change nothing. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
