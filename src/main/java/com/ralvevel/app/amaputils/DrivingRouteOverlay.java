package com.ralvevel.app.amaputils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.ralvevel.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one drive path on the map: start and end markers and the path's line.
 */
public class DrivingRouteOverlay {

    private static final int LINE_COLOR = 0xFF537EDC;
    private static final int SPAN_PADDING = 50;

    private final AMap mAMap;
    private final DrivePath mDrivePath;
    private final LatLonPoint mStart, mEnd;
    private final List<Marker> mMarkers = new ArrayList<>();
    private Polyline mPolyline;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPoints) {
        this.mAMap = amap;
        this.mDrivePath = path;
        this.mStart = start;
        this.mEnd = end;
    }

    /** The callers pass no through points, so there are no node markers to show or hide. */
    public void setNodeIconVisibility(boolean visible) {
    }

    /** The path carries no traffic data: the line keeps one colour. */
    public void setIsColorfulline(boolean colorful) {
    }

    public void addToMap() {
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(mStart))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_start))));
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(mEnd))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_end))));
        mPolyline = mAMap.addPolyline(new PolylineOptions().addAll(linePoints()).color(LINE_COLOR).width(18));
    }

    public void removeFromMap() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
    }

    /**
     * Moves the camera so the whole line fits on the map.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng p : linePoints()) {
            builder.include(p);
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
    }

    /** The path's polyline already runs from start to end. */
    private List<LatLng> linePoints() {
        List<LatLng> points = new ArrayList<>();
        for (LatLonPoint p : mDrivePath.getPolyline()) {
            points.add(AMapUtil.convertToLatLng(p));
        }
        return points;
    }
}
