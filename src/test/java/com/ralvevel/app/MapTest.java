/*
 * Tests MapAc's marker and address lookup. With permissions but no fix, nothing is drawn. The
 * first fix places one marker, and the map reports the address under it. Panning moves that marker
 * and reports the new address. Later fixes neither add markers nor move the camera, and a camera
 * stop at 0,0 shows an error toast. Addresses are read from the log lines MapAc writes under its
 * class name.
 */
package com.ralvevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.ralvevel.app.activity.MapAc;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** One fix places the marker, it follows the camera, each camera stop logs the centre's address. */
public class MapTest extends AppTest {

    /**
     * Polls Robolectric's captured log for MapAc's tag until a line equal to the address prefix
     * plus msg appears.
     */
    private static void waitForLog(String msg) {
        waitUntil("log " + msg, () -> ShadowLog.getLogsForTag(MapAc.class.getName()).stream()
                .anyMatch(l -> l.msg.equals("--- 地址 ---" + msg)));
    }

    @Test
    public void markerFollowsCameraAndStopsLookUpAddress() {
        grantAll();
        MapAc a = launch(MapAc.class);
        AMap map = map(a);
        idleFor(Duration.ofSeconds(3));
        assertTrue(map.getMapScreenMarkers().isEmpty());// no fix yet: nothing is placed
        locateAt(30.2770, 120.1300);
        idleFor(Duration.ofSeconds(2));
        waitForLog("浙江省杭州市西湖区文三路90号");
        assertEquals(1, map.getMapScreenMarkers().size());
        Marker marker = map.getMapScreenMarkers().get(0);
        assertEquals(30.2770, marker.getPosition().latitude, 1e-9);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2345, 121.5055), 16));
        // The marker moves with the camera at once, before any idling.
        assertEquals(121.5055, marker.getPosition().longitude, 1e-9);
        waitForLog("上海市浦东新区世纪大道100号");
        // later location updates neither add markers nor pull the camera back
        idleFor(Duration.ofSeconds(5));
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(31.2345, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(31.2345, map.getCameraPosition().target.latitude, 1e-9);

        // A camera stop at 0,0 ends in the screen's error toast, not an address.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 16));
        waitForToast("参数有误!!");
    }
}
