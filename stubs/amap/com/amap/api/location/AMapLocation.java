// Stand-in for the AMap SDK's com.amap.api.location.AMapLocation (own code, called members only).
package com.amap.api.location;

public class AMapLocation {
    /** The code of an attempt that found no fix; callers only tell 0 from the rest. */
    static final int NO_FIX = 13;

    private final double latitude, longitude;
    private final String province, city, district;
    private int errorCode;

    AMapLocation(double latitude, double longitude, String province, String city, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    /** An attempt that failed: no position, and a non-zero code. */
    static AMapLocation failed(int errorCode) {
        AMapLocation location = new AMapLocation(0, 0, null, null, null);
        location.errorCode = errorCode;
        return location;
    }

    /** 0 for a fix, another code when locating failed. */
    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
