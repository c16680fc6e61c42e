// Stand-in for the AMap SDK's com.amap.api.services.route.DrivePath (own code, called members only).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePath {
    private final long duration;
    private final List<LatLonPoint> polyline;

    DrivePath(long duration, List<LatLonPoint> polyline) {
        this.duration = duration;
        this.polyline = polyline;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    /** The path's points, start to target. */
    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
