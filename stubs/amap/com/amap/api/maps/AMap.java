// Stand-in for the AMap SDK's com.amap.api.maps.AMap (own code, called members only).
// Keeps markers, lines and the camera (web-mercator zoom levels); its view is a plain view.
package com.amap.api.maps;

import android.content.Context;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> lines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10);
    private OnCameraChangeListener cameraListener;
    private View view;

    AMap() {
    }

    View attach(Context context) {
        view = context == null ? null : new View(context);
        if (view != null) {
            view.setBackgroundColor(0xFFF2EFE9);
        }
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, lines);
    }

    /** The markers now on the map. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        lines.clear();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            setCamera(new CameraPosition(update.target, clamp(update.zoom)));
        } else {
            setCamera(fit(update.bounds, update.padding));
        }
    }

    /** Moves the camera; the listener hears the change, then the stop. */
    private void setCamera(CameraPosition position) {
        camera = position;
        if (cameraListener != null) {
            cameraListener.onCameraChange(position);
            cameraListener.onCameraChangeFinish(position);
        }
    }

    private CameraPosition fit(LatLngBounds b, int padding) {
        float tile = tileSize();
        int w = view != null && view.getWidth() > 0 ? view.getWidth() : Math.round(2 * tile);
        int h = view != null && view.getHeight() > 0 ? view.getHeight() : Math.round(2 * tile);
        double x1 = x(b.southwest.longitude), x2 = x(b.northeast.longitude);
        double y1 = y(b.northeast.latitude), y2 = y(b.southwest.latitude);
        double scale = Math.min(Math.max(w - 2 * padding, 1) / Math.max(x2 - x1, 1e-9),
                Math.max(h - 2 * padding, 1) / Math.max(y2 - y1, 1e-9)) / tile;
        float zoom = clamp((float) (Math.log(scale) / Math.log(2)));
        return new CameraPosition(new LatLng(lat((y1 + y2) / 2), lng((x1 + x2) / 2)), zoom);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Pixels of the whole world at zoom 0. */
    private float tileSize() {
        return 256 * (view != null ? view.getResources().getDisplayMetrics().density : 1);
    }

    // web-mercator: longitude and latitude to and from the 0..1 world square
    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double lng(double x) {
        return x * 360 - 180;
    }

    private static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
