// Stand-in for the AMap SDK's com.amap.api.navi.AMapNaviListener (own code, the callbacks the app uses).
package com.amap.api.navi;

import com.amap.api.navi.model.NaviInfo;

public interface AMapNaviListener {
    void onCalculateRouteSuccess(int[] routeIds);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void onArriveDestination();
}
