/*
 * Looks up the address of a point asynchronously through the AMap geocode search. The constructor
 * registers this object as the search listener. getAddress sends the query, and
 * onRegeocodeSearched later passes province, city, district and formatted address, or an error
 * text, to the supplied GetGeoCodeResult. This class calls only the four-string overload and
 * onError.
 */
package com.ralvevel.app.utils;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * Looks up the address of a point (reverse geocoding); the answer comes later to the callback.
 */
public class GeoCoderUtils implements GeocodeSearch.OnGeocodeSearchListener {

    /** Metres around the point to look for an address. */
    private static final float RADIUS = 5000;

    private final GeocodeSearch mGeocodeSearch;
    private final GetGeoCodeResult mResult;

    public GeoCoderUtils(Context context, GetGeoCodeResult result) {
        this.mResult = result;
        this.mGeocodeSearch = new GeocodeSearch(context);
        this.mGeocodeSearch.setOnGeocodeSearchListener(this);
    }

    public void getAddress(LatLonPoint point) {
        // The query searches within RADIUS, 5000 metres, of the point.
        mGeocodeSearch.getFromLocationAsyn(new RegeocodeQuery(point, RADIUS));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        // Only result code 1000 with a non-null address counts as found. Anything else, including
        // a null result, reaches onError with the code in the message.
        if (code == 1000 && result != null && result.getRegeocodeAddress() != null) {
            RegeocodeAddress address = result.getRegeocodeAddress();
            mResult.onGetGeoCodeResult(address.getProvince(), address.getCity(), address.getDistrict(),
                    address.getFormatAddress());
        } else {
            mResult.onError("未找到该位置的地址，错误码：" + code);
        }
    }

    public interface GetGeoCodeResult {
        void onGetGeoCodeResult(String address, double lat, double lng);

        void onGetGeoCodeResult(String province, String city, String district, String address);

        void onError(String error);
    }
}
