// Stand-in for the AMap SDK's com.amap.api.services.geocoder.RegeocodeAddress (own code, called members only).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String province, city, district, street;

    RegeocodeAddress(String province, String city, String district, String street) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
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

    /** The full address; a city named like its province (北京市) is written once. */
    public String getFormatAddress() {
        return province + (city.equals(province) ? "" : city) + district + street;
    }
}
