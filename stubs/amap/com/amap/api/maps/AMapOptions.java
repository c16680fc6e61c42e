// Stand-in for the AMap SDK's com.amap.api.maps.AMapOptions (own code, called members only).
package com.amap.api.maps;

public class AMapOptions {
    /** Logo positions for UiSettings.setLogoPosition: 0 bottom left, 1 bottom centre, 2 bottom right. */
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
