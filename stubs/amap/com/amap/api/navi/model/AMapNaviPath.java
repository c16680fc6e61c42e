// Stand-in for the AMap SDK's com.amap.api.navi.model.AMapNaviPath (own code, called members only).
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coords;
    private final int length, time;

    public AMapNaviPath(List<NaviLatLng> coords, int length, int time) {
        this.coords = coords;
        this.length = length;
        this.time = time;
    }

    public List<NaviLatLng> getCoordList() {
        return coords;
    }

    /** Metres. */
    public int getAllLength() {
        return length;
    }

    /** Seconds. */
    public int getAllTime() {
        return time;
    }
}
