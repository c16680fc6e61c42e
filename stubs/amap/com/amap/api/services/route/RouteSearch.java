// Stand-in for the AMap SDK's com.amap.api.services.route.RouteSearch (own code, called members only).
// A drive query is answered later on the main looper with code 1000 and one straight path from
// start to target: great-circle length, duration at a steady 30 km/h. Like the online service, a
// query made without a network fails, with code 1806 (connection failed) and no result.
package com.amap.api.services.route;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Geo;
import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    public static final int DRIVING_SINGLE_DEFAULT = 0;
    /** Metres per second of the stand-in's drive (30 km/h). */
    public static final float DRIVE_SPEED = 30000f / 3600;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        /** Mode, pass-by points, avoid areas and the avoided road don't shape the straight route. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
        this.context = context;
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        LatLonPoint from = query.getFromAndTo().getFrom(), to = query.getFromAndTo().getTo();
        float metres = (float) Geo.distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
        DrivePath path = new DrivePath(Math.round(metres / DRIVE_SPEED), Arrays.asList(from, to));
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        final DriveRouteResult result = new DriveRouteResult(from, to, Collections.singletonList(path));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(online ? result : null, online ? 1000 : 1806);
                }
            }
        });
    }
}
