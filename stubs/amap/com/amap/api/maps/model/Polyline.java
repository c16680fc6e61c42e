// Stand-in for the AMap SDK's com.amap.api.maps.model.Polyline (own code, called members only).
// Made by AMap.addPolyline; the plain map view draws no lines, so a line holds nothing.
package com.amap.api.maps.model;

public class Polyline {

    public void remove() {
    }
}
