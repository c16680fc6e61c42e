package com.ralvevel.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.model.NaviLatLng;
import com.ralvevel.app.activity.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Jobs 9 (reservation), 10 (cancel reason) and 13 (success screen). */
public class ReservationTest extends AppTest {

    private String owner, user, name;

    /** A fresh owner publishes a spot at 中关村, a fresh user reserves it; returns the reservation id. */
    private int reserve(double price) {
        owner = newUser(newPhone(), "车主");
        user = newUser(newPhone(), "车友");
        name = "预定" + System.nanoTime();
        publish(owner, name, 39.9836, 116.3164, price);
        int spot = api("/user/a/publish_record", owner, "page", 1, "size", 1)
                .getJSONArray("data").getJSONObject(0).getIntValue("id");
        return api("/parking/reservation", user, "id", spot).getJSONObject("data").getIntValue("id");
    }

    private ReservationInfoActivity open(int id) {
        loginAs(user);
        grantAll();
        locateAt(39.9087, 116.4605);
        ReservationInfoActivity a = launch(ReservationInfoActivity.class,
                new Intent(app(), ReservationInfoActivity.class).putExtra("parking", id));
        waitUntil("reservation info", () -> !text(a, R.id.tv_address).isEmpty());
        return a;
    }

    @SuppressWarnings("unchecked")
    private static List<Polyline> lines(ReservationInfoActivity a) throws Exception {
        Field f = AMap.class.getDeclaredField("lines");
        f.setAccessible(true);
        return (List<Polyline>) f.get(((SupportMapFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap());
    }

    private static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void insideCancelWindowDetailsRouteNaviAndCancel() throws Exception {
        int id = reserve(8);
        ReservationInfoActivity a = open(id);
        assertEquals(name + "地下车库", text(a, R.id.tv_address));
        assertEquals("2030-01-01 08:00:00 至 2030-01-01 20:00:00", text(a, R.id.tv_time));
        assertEquals("8.00", text(a, R.id.tv_integral));
        assertEquals("中型车位", text(a, R.id.tv_size));
        assertEquals("车库", text(a, R.id.tv_type));
        assertEquals("京B00001", text(a, R.id.tv_plates));
        assertEquals(name, text(a, R.id.tv_owner));
        assertEquals("13900000000", text(a, R.id.tv_phone));
        assertEquals("00:05:00", text(a, R.id.countdown_cancel));
        idleFor(Duration.ofSeconds(1));
        assertEquals("00:04:59", text(a, R.id.countdown_cancel));
        assertTrue(a.findViewById(R.id.bt_cancel).isEnabled());
        assertEquals("取消预定", text(a, R.id.bt_cancel));

        waitUntil("route", () -> {
            try {
                return lines(a).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        List<LatLng> route = lines(a).get(0).getPoints();
        assertEquals(39.9087, route.get(0).latitude, 1e-9);
        assertEquals(116.3164, route.get(route.size() - 1).longitude, 1e-9);

        View menu = a.findViewById(R.id.tv_default_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        Intent navi = waitForStart(a, RouteNaviActivity.class);
        assertTrue(navi.getBooleanExtra("gps", false));
        assertEquals(116.4605, navi.<NaviLatLng>getParcelableExtra("start").getLongitude(), 1e-9);
        assertEquals(39.9836, navi.<NaviLatLng>getParcelableExtra("end").getLatitude(), 1e-9);

        click(a, R.id.bt_cancel);
        assertEquals(id, waitForStart(a, CancelReasonActivity.class).getIntExtra("id", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void afterWindowRevertCountdownAndServerPays() {
        int id = reserve(12.5);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        ReservationInfoActivity a = open(id);
        assertEquals("后预定到期", text(a, R.id.tv_countdown_hint));
        assertEquals("00:24:00", text(a, R.id.countdown));
        assertFalse(a.findViewById(R.id.bt_cancel).isEnabled());
        assertEquals("不可取消", text(a, R.id.bt_cancel));

        click(a, R.id.bt_pay);
        Intent done = waitForStart(a, PublishSuccessActivity.class);
        assertEquals(1, done.getIntExtra("type", 0));
        assertEquals(12.5, done.getDoubleExtra("amount", 0), 1e-9);
        assertTrue(a.isFinishing());
        assertEquals(-12.5, api("/user/a/wallet", user).getJSONObject("data").getDoubleValue("integral"), 1e-9);
        assertEquals(12.5, api("/user/a/wallet", owner).getJSONObject("data").getDoubleValue("integral"), 1e-9);
    }

    @Test
    public void revertCountdownEndReloads() {
        int id = reserve(5);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        ReservationInfoActivity a = open(id);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_default_menu).getVisibility());
        idleFor(Duration.ofMinutes(24));
        // the hold is over: the reloaded reservation is no longer active
        waitUntil("reload", () -> a.findViewById(R.id.tv_default_menu).getVisibility() == View.GONE
                && a.findViewById(R.id.ll_reservation_status).getVisibility() == View.GONE);
    }

    @Test
    public void cancelReasonFromWheelAndServerRefusal() {
        int id = reserve(6);
        api("/parking/return", user, "id", id);// inside the window: cancelled
        loginAs(user);
        CancelReasonActivity c = launch(CancelReasonActivity.class,
                new Intent(app(), CancelReasonActivity.class).putExtra("id", id));
        click(c, R.id.bt_submit);
        assertEquals("请输入取消原因", ShadowToast.getTextOfLatestToast());
        click(c, R.id.ll_choose_type);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(d).getView()).setValue(2);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(Duration.ZERO);
        assertEquals("车位太远", text(c, R.id.et_reason));
        click(c, R.id.bt_submit);
        waitForToast("提交成功");
        assertTrue(c.isFinishing());

        int open = reserve(6);// still active, not cancelled
        loginAs(user);
        CancelReasonActivity r = launch(CancelReasonActivity.class,
                new Intent(app(), CancelReasonActivity.class).putExtra("id", open));
        type(r, R.id.et_reason, "行程有变");
        click(r, R.id.bt_submit);
        waitForToast("该预约未取消");
        assertFalse(r.isFinishing());
    }

    @Test
    public void successScreenByType() {
        PublishSuccessActivity p = launch(PublishSuccessActivity.class,
                new Intent(app(), PublishSuccessActivity.class).putExtra("type", 0).putExtra("amount", 20.0));
        assertEquals("发布成功", text(p, R.id.tv_default_title));
        assertEquals("车位发布成功", text(p, R.id.tv_success_hint));
        assertEquals("20.0", text(p, R.id.tv_integral));
        assertEquals(View.GONE, p.findViewById(R.id.ll_integral_hint).getVisibility());

        PublishSuccessActivity t = launch(PublishSuccessActivity.class,
                new Intent(app(), PublishSuccessActivity.class).putExtra("type", 1).putExtra("amount", 12.5));
        assertEquals("交易成功", text(t, R.id.tv_default_title));
        assertEquals("车位交易成功", text(t, R.id.tv_success_hint));
        assertEquals("12.5", text(t, R.id.tv_integral));
        assertEquals(View.VISIBLE, t.findViewById(R.id.ll_integral_hint).getVisibility());
        click(t, R.id.tv_back);
        waitForStart(t, HomeActivity1.class);
        assertTrue(t.isFinishing());
    }
}
