// Stand-in for the AMap SDK's com.amap.api.maps.model.PolylineOptions (own code, called members only).
// The plain map view draws no lines, so points, colour and width change nothing.
package com.amap.api.maps.model;

public class PolylineOptions {

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }
}
