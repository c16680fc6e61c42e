// Stand-in for the AMap SDK's com.amap.api.navi.AMapNavi (own code, called members only).
// Plans the straight drive from the first start to the last end (route search's length and speed)
// and, once started, reports progress every second on the main looper until arrival: EMULATOR
// drives the line by itself a minute of travel per second, GPS follows the device's last known fix.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.Geo;
import com.amap.api.services.route.RouteSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMapNavi {
    private static final long TICK_MS = 1000;
    private static final int EMULATOR_SECONDS_PER_TICK = 60;
    private static final double ARRIVED_METRES = 30;
    private static AMapNavi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private AMapNaviPath path;
    private int naviType;
    private double travelled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            NaviLatLng start = path.getCoordList().get(0), end = path.getCoordList().get(1);
            NaviLatLng at;
            if (naviType == NaviType.EMULATOR) {
                travelled = Math.min(path.getAllLength(), travelled + RouteSearch.DRIVE_SPEED * EMULATOR_SECONDS_PER_TICK);
                double f = path.getAllLength() == 0 ? 1 : travelled / path.getAllLength();
                at = new NaviLatLng(start.getLatitude() + f * (end.getLatitude() - start.getLatitude()),
                        start.getLongitude() + f * (end.getLongitude() - start.getLongitude()));
            } else {
                Location l = Geo.lastKnown(context);
                if (l == null) {
                    handler.postDelayed(this, TICK_MS);
                    return;
                }
                at = new NaviLatLng(l.getLatitude(), l.getLongitude());
            }
            double left = Geo.distance(at.getLatitude(), at.getLongitude(), end.getLatitude(), end.getLongitude());
            NaviInfo info = new NaviInfo(at, (int) Math.round(left), (int) Math.round(left / RouteSearch.DRIVE_SPEED));
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                l.onNaviInfoUpdate(info);
            }
            if (left <= ARRIVED_METRES) {
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onArriveDestination();
                }
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private AMapNavi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context);
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Way points and strategy don't shape the straight route. The result comes later to the listeners. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        stopNavi();
        NaviLatLng start = from.get(0), end = to.get(to.size() - 1);
        int metres = (int) Math.round(Geo.distance(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude()));
        path = new AMapNaviPath(Arrays.asList(start, end), metres, Math.round(metres / RouteSearch.DRIVE_SPEED));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onCalculateRouteSuccess(new int[]{path.hashCode()});
                }
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    /** False when no route has been calculated. */
    public boolean startNavi(int naviType) {
        if (path == null) {
            return false;
        }
        stopNavi();
        this.naviType = naviType;
        travelled = 0;
        handler.postDelayed(tick, TICK_MS);
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacks(tick);
    }

    /** Ends navigation and drops this instance; getInstance then makes a new one. */
    public void destroy() {
        stopNavi();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        path = null;
        synchronized (AMapNavi.class) {
            instance = null;
        }
    }
}
