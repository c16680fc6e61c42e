// Stand-in for the AMap SDK's com.amap.api.maps.model.Marker (own code, called members only).
// Made by AMap.addMarker; it lives in the map's marker list until remove().
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> owner;
    private LatLng position;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.position;
        this.owner = owner;
        owner.add(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The plain map draws no icons. */
    public void setIcon(BitmapDescriptor icon) {
    }

    public void remove() {
        owner.remove(this);
    }
}
