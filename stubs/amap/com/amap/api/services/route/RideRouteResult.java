// Stand-in for the AMap SDK's com.amap.api.services.route.RideRouteResult: the stand-in plans drive routes only.
package com.amap.api.services.route;

public class RideRouteResult {
}
