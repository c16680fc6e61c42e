package com.ralvevel.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;
import com.ralvevel.app.activity.RouteNaviActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 11: drive navigation from "start" to "end". */
public class NaviTest extends AppTest {

    @Test
    public void plansAndNavigatesToArrival() {
        RouteNaviActivity a = launch(RouteNaviActivity.class, new Intent(app(), RouteNaviActivity.class)
                .putExtra("gps", false)
                .putExtra("start", new NaviLatLng(39.9087, 116.4605))
                .putExtra("end", new NaviLatLng(39.9836, 116.3164)));
        waitUntil("route", () -> text(a, R.id.tv_friendly).startsWith("全程"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(a, R.id.tv_friendly), text(a, R.id.tv_friendly).startsWith("剩余"));
        for (int s = 0; s < 120 && !text(a, R.id.tv_friendly).equals("已到达目的地"); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("已到达目的地", text(a, R.id.tv_friendly));
        assertEquals("已到达目的地", ShadowToast.getTextOfLatestToast());

        RouteNaviActivity b = launch(RouteNaviActivity.class);
        assertEquals("参数有误", ShadowToast.getTextOfLatestToast());
        assertTrue(b.isFinishing());
    }
}
