// Stand-in for the AMap SDK's com.amap.api.location.AMapLocationClient (own code, called members only).
// While started it reads the device's last known fix (LocationManager, GPS then network) every
// interval on the main looper and hands it to the listener, named from the stand-in's place table;
// with no fix it hands over a failed location with a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Geo;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            Location l = Geo.lastKnown(context);
            if (l == null && listener != null) {
                listener.onLocationChanged(AMapLocation.failed(AMapLocation.NO_FIX));
            } else if (listener != null) {
                Geo.Place p = option.isNeedAddress()
                        ? Geo.nearest(l.getLatitude(), l.getLongitude(), Geo.RANGE) : null;
                listener.onLocationChanged(new AMapLocation(l.getLatitude(), l.getLongitude(),
                        p == null ? null : p.province, p == null ? null : p.city, p == null ? null : p.district));
            }
            // the listener may have stopped the client
            if (started) {
                handler.postDelayed(this, Math.max(option.getInterval(), 1000));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
