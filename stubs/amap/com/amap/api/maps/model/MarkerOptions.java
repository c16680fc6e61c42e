// Stand-in for the AMap SDK's com.amap.api.maps.model.MarkerOptions (own code, called members only).
package com.amap.api.maps.model;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The plain map draws no icons, so where an icon hangs from its point changes nothing. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
