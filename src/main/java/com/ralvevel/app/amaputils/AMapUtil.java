package com.ralvevel.app.amaputils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Conversions and wording for map results.
 */
public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Travel time in words: "1小时5分钟", "2小时", "12分钟", "30秒".
     */
    public static String getFriendlyTime(int second) {
        if (second >= 3600) {
            int minute = second % 3600 / 60;
            return second / 3600 + "小时" + (minute > 0 ? minute + "分钟" : "");
        }
        if (second >= 60) {
            return second / 60 + "分钟";
        }
        return second + "秒";
    }

    /**
     * Distance in words: "3.2公里", "850米".
     */
    public static String getFriendlyLength(int metre) {
        if (metre >= 1000) {
            return String.format(java.util.Locale.CHINA, "%.1f公里", metre / 1000f);
        }
        return metre + "米";
    }
}
