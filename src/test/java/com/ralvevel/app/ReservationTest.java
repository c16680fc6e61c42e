/*
 * Tests the reservation screen and the screens it leads to. In reserve(), a fresh owner publishes
 * a spot and a fresh user reserves it on the server. open() then shows the reservation as that
 * user, with the fix at a set point. The tests cover the five-minute cancel window, the route and
 * navigation, and payment and expiry of the thirty-minute hold after the window. They also cover
 * the cancel reason screen and the two types of success screen.
 */
package com.ralvevel.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import com.amap.api.maps.AMap;
import com.ralvevel.app.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The reservation, its cancel reason, navigation and the success screen. */
public class ReservationTest extends AppTest {

    /**
     * Each reserve() call sets these and open() and the assertions read them, so a second
     * reserve() in a test replaces the user that open() logs in.
     */
    private String user, name;

    /** A fresh owner publishes a spot at 中关村, a fresh user reserves it; returns the reservation id. */
    private int reserve(double price) {
        String owner = newUser(newPhone(), "车主");
        user = newUser(newPhone(), "车友");
        name = "预定" + System.nanoTime();
        publish(owner, name, 39.9836, 116.3164, price);
        // Page 1 with size 1 gives the owner's newest spot, the one just published.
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
        // The address label filling marks the reservation data as loaded.
        waitUntil("reservation info", () -> !text(a, R.id.tv_address).isEmpty());
        return a;
    }

    @Test
    public void insideCancelWindowDetailsRouteNaviAndCancel() {
        int id = reserve(8);
        ReservationInfoActivity a = open(id);
        assertEquals(name + "地下车库", text(a, R.id.tv_address));
        assertEquals("2030-01-01 08:00:00 至 2030-01-01 20:00:00", text(a, R.id.tv_time));
        // The price shows two decimals here: 8 becomes 8.00.
        assertEquals("8.00", text(a, R.id.tv_integral));
        assertEquals("中型车位", text(a, R.id.tv_size));
        assertEquals("车库", text(a, R.id.tv_type));
        assertEquals("京B00001", text(a, R.id.tv_plates));
        assertEquals(name, text(a, R.id.tv_owner));
        assertEquals("13900000000", text(a, R.id.tv_phone));
        // The five-minute cancel window counts down per second: 00:05:00 becomes 00:04:59 after
        // one idle second.
        assertEquals("00:05:00", text(a, R.id.countdown_cancel));
        idleFor(Duration.ofSeconds(1));
        assertEquals("00:04:59", text(a, R.id.countdown_cancel));
        assertTrue(a.findViewById(R.id.bt_cancel).isEnabled());
        assertEquals("取消预定", text(a, R.id.bt_cancel));

        AMap map = map(a);
        // the drawn route is fitted on the map: the camera centres between the fix and the spot
        waitUntil("route", () -> Math.abs(map.getCameraPosition().target.latitude - (39.9087 + 39.9836) / 2) < 1e-9);

        // the menu's navigation follows the device's fix to the spot
        View menu = a.findViewById(R.id.tv_default_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        // The gps extra marks that navigation follows the device's own fix.
        RouteNaviActivity navi = follow(a, RouteNaviActivity.class);
        assertTrue(navi.getIntent().getBooleanExtra("gps", false));
        waitUntil("planned", () -> text(navi, R.id.tv_friendly).startsWith("全程"));
        idleFor(Duration.ofSeconds(1));
        assertTrue(text(navi, R.id.tv_friendly), text(navi, R.id.tv_friendly).startsWith("剩余"));
        // Moving the fix onto the spot ends navigation with the arrival text.
        locateAt(39.9836, 116.3164);
        idleFor(Duration.ofSeconds(1));
        assertEquals("已到达目的地", text(navi, R.id.tv_friendly));

        click(a, R.id.bt_cancel);
        // The cancel button hands the reservation id to the reason screen and closes this one.
        assertEquals(id, waitForStart(a, CancelReasonActivity.class).getIntExtra("id", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void routeWaitsForAFixStopsWhenClosedAndShowsItsError() {
        int id = reserve(7);
        loginAs(user);
        grantAll();// no fix yet
        Intent intent = new Intent(app(), ReservationInfoActivity.class).putExtra("parking", id);
        ReservationInfoActivity a = launch(ReservationInfoActivity.class, intent);
        // A second screen for the same reservation, built through a controller so it can be
        // destroyed while the first stays open.
        ActivityController<ReservationInfoActivity> closed = Robolectric.buildActivity(ReservationInfoActivity.class, intent).setup();
        waitUntil("reservation info", () -> !text(a, R.id.tv_address).isEmpty() && !text(closed.get(), R.id.tv_address).isEmpty());
        AMap map = map(a);
        idleFor(Duration.ofSeconds(3));
        assertTrue(map.getMapScreenMarkers().isEmpty());// no route from 0,0

        closed.destroy();
        offline();
        // The fix arriving now lets the open screen request its route, which fails offline.
        locateAt(39.9087, 116.4605);
        int toasts = ShadowToast.shownToastCount();
        idleFor(Duration.ofSeconds(3));
        assertEquals("http或socket连接失败 - ConnectionException", ShadowToast.getTextOfLatestToast());
        // Counting toasts before the fix shows that exactly one error came, so the destroyed
        // screen made no request.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());// none from the closed screen
    }

    @Test
    public void afterWindowRevertCountdownPayAndHoldEnd() {
        int paid = reserve(12.5);
        // Advancing past the five-minute window before opening gives the state where cancel is
        // locked.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        ReservationInfoActivity a = open(paid);
        assertEquals("后预定到期", text(a, R.id.tv_countdown_hint));
        // The hold counts down from 30 minutes, so 6 minutes in, 00:24:00 remains.
        assertEquals("00:24:00", text(a, R.id.countdown));
        assertFalse(a.findViewById(R.id.bt_cancel).isEnabled());
        assertEquals("不可取消", text(a, R.id.bt_cancel));

        click(a, R.id.bt_pay);
        // Paying opens the success screen as type 1, with the spot's price as the amount.
        Intent done = waitForStart(a, PublishSuccessActivity.class);
        assertEquals(1, done.getIntExtra("type", 0));
        assertEquals(12.5, done.getDoubleExtra("amount", 0), 1e-9);
        assertTrue(a.isFinishing());

        // A second reservation, with a new owner and user, stays unpaid so that its hold can run
        // out.
        int held = reserve(5);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        ReservationInfoActivity h = open(held);
        assertEquals(View.VISIBLE, h.findViewById(R.id.tv_default_menu).getVisibility());
        // Idling the remaining 24 minutes runs the countdown to zero.
        idleFor(Duration.ofMinutes(24));
        // the hold is over: the reloaded reservation is no longer active
        waitUntil("reload", () -> h.findViewById(R.id.tv_default_menu).getVisibility() == View.GONE
                && h.findViewById(R.id.ll_reservation_status).getVisibility() == View.GONE);
    }

    @Test
    public void cancelReasonFromWheel() {
        int id = reserve(6);
        // Returning inside the window cancels the reservation before the reason screen opens.
        api("/parking/return", user, "id", id);// inside the window: cancelled
        loginAs(user);
        CancelReasonActivity c = launch(CancelReasonActivity.class,
                new Intent(app(), CancelReasonActivity.class).putExtra("id", id));
        click(c, R.id.bt_submit);
        // An empty reason is refused before anything is sent.
        assertEquals("请输入取消原因", ShadowToast.getTextOfLatestToast());
        click(c, R.id.ll_choose_type);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(d).getView()).setValue(2);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling for zero time runs tasks already queued, so the picked reason is in the field.
        idleFor(Duration.ZERO);
        assertEquals("车位太远", text(c, R.id.et_reason));
        click(c, R.id.bt_submit);
        waitForToast("提交成功");
        assertTrue(c.isFinishing());
    }

    @Test
    public void successScreenByType() {
        PublishSuccessActivity p = launch(PublishSuccessActivity.class,
                new Intent(app(), PublishSuccessActivity.class).putExtra("type", 0).putExtra("amount", 20.0));
        assertEquals("发布成功", text(p, R.id.tv_default_title));
        assertEquals("车位发布成功", text(p, R.id.tv_success_hint));
        assertEquals("20.0", text(p, R.id.tv_integral));
        // Type 0, a publish, hides the hint block; type 1 below shows it.
        assertEquals(View.GONE, p.findViewById(R.id.ll_integral_hint).getVisibility());

        PublishSuccessActivity t = launch(PublishSuccessActivity.class,
                new Intent(app(), PublishSuccessActivity.class).putExtra("type", 1).putExtra("amount", 12.5));
        assertEquals("交易成功", text(t, R.id.tv_default_title));
        assertEquals("车位交易成功", text(t, R.id.tv_success_hint));
        assertEquals("12.5", text(t, R.id.tv_integral));
        assertEquals(View.VISIBLE, t.findViewById(R.id.ll_integral_hint).getVisibility());
        click(t, R.id.tv_back);
        // Back from the success screen opens home and closes this screen.
        waitForStart(t, HomeActivity1.class);
        assertTrue(t.isFinishing());
    }
}
