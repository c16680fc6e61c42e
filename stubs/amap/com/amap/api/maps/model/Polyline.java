// Stand-in for the AMap SDK's com.amap.api.maps.model.Polyline (own code, called members only).
// Made by AMap.addPolyline; it lives in the map's line list until remove().
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.points = new ArrayList<>(options.points);
        this.owner = owner;
        owner.add(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        owner.remove(this);
    }
}
