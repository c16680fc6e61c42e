// Stand-in for the AMap SDK's com.amap.api.services.geocoder.GeocodeSearch (own code, called members only).
// Reverse geocoding answers later on the main looper from the stand-in's place table: the nearest
// place within the query's radius, code 1000; none near gives NO_PLACE and no address.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Geo;
import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {

    /** Error code of a point with no named place near it. */
    public static final int NO_PLACE = 1800;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        Geo.Place place = Geo.nearest(p.getLatitude(), p.getLongitude(), query.getRadius());
        final RegeocodeResult result = place == null ? null : new RegeocodeResult(
                new RegeocodeAddress(place.province, place.city, place.district, place.street));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, result == null ? NO_PLACE : 1000);
                }
            }
        });
    }
}
