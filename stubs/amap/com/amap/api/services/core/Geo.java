// Stand-in for the AMap SDK (com.amap.api.*): not part of the SDK. The stand-in's own place table,
// great-circle distance and device fix, shared by its location, geocoder, route and navi classes.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class Geo {

    /** A named place: province, city, district and street address at a point. */
    public static final class Place {
        public final String province, city, district, street;
        public final double latitude, longitude;

        Place(String province, String city, String district, String street, double latitude, double longitude) {
            this.province = province;
            this.city = city;
            this.district = district;
            this.street = street;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** How far (metres) a place's name reaches. */
    public static final float RANGE = 5000;

    private static final Place[] PLACES = {
            new Place("北京市", "北京市", "朝阳区", "建国路88号", 39.9087, 116.4605),
            new Place("北京市", "北京市", "海淀区", "中关村大街27号", 39.9836, 116.3164),
            new Place("上海市", "上海市", "浦东新区", "世纪大道100号", 31.2345, 121.5055),
            new Place("广东省", "深圳市", "南山区", "深南大道9988号", 22.5405, 113.9345),
            new Place("浙江省", "杭州市", "西湖区", "文三路90号", 30.2770, 120.1300),
    };

    private Geo() {
    }

    /** Haversine distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The nearest place within maxMetres of the point, or null. */
    public static Place nearest(double lat, double lng, double maxMetres) {
        Place best = null;
        double bestDistance = maxMetres;
        for (Place p : PLACES) {
            double d = distance(lat, lng, p.latitude, p.longitude);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** The device's last known fix: GPS first, then network; null if neither has one. */
    public static Location lastKnown(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
