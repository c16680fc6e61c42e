// Stand-in for the AMap SDK's com.amap.api.maps.model.Marker (own code, called members only).
// Made by AMap.addMarker; it lives in the map's marker list until remove().
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> owner;
    private final Runnable changed;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU, anchorV;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable changed) {
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.owner = owner;
        this.changed = changed;
        owner.add(this);
        changed.run();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed.run();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
