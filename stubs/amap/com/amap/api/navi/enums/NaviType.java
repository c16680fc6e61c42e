// Stand-in for the AMap SDK's com.amap.api.navi.enums.NaviType (own code, called members only).
package com.amap.api.navi.enums;

public class NaviType {
    /** Follows the device's own fixes. */
    public static final int GPS = 1;
    /** Drives the route by itself. */
    public static final int EMULATOR = 2;
}
