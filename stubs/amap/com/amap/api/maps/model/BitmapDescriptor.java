// Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptor: a marker's image; the plain
// map view draws none, so it keeps nothing.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
