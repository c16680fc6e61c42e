// Stand-in for the AMap SDK's com.amap.api.location.AMapLocation (own code, called members only).
package com.amap.api.location;

public class AMapLocation {
    private final double latitude, longitude;
    private final String province, city, district;

    AMapLocation(double latitude, double longitude, String province, String city, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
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
