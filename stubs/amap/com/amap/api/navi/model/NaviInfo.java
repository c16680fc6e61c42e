// Stand-in for the AMap SDK's com.amap.api.navi.model.NaviInfo (own code, called members only).
package com.amap.api.navi.model;

public class NaviInfo {
    private final NaviLatLng coord;
    private final int retainDistance, retainTime;

    public NaviInfo(NaviLatLng coord, int retainDistance, int retainTime) {
        this.coord = coord;
        this.retainDistance = retainDistance;
        this.retainTime = retainTime;
    }

    /** Where the car is now. */
    public NaviLatLng getCoord() {
        return coord;
    }

    /** Metres left. */
    public int getPathRetainDistance() {
        return retainDistance;
    }

    /** Seconds left. */
    public int getPathRetainTime() {
        return retainTime;
    }
}
