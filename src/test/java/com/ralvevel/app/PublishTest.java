/*
 * Tests publishing a spot. The form's address comes from the location fix or from a map pan.
 * Picker fields are set by turning the wheels of the dialog each one opens. Submit either toasts
 * the first failing check or sends the spot and opens the success screen. A second launch is
 * prefilled from the server's last published spot. The second test walks every check in the form's
 * order and confirms that nothing reached the server.
 */
package com.ralvevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.ralvevel.app.activity.PublishParkingActivity;
import com.ralvevel.app.activity.PublishSuccessActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Publishing a spot (PublishParkingActivity). */
public class PublishTest extends AppTest {

    /**
     * Collects the NumberPickers under v depth first, in child order, so the wheels come out in
     * layout order.
     */
    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the field, turns the dialog's wheels to the values (first wheels first) and confirms. */
    private static void pick(PublishParkingActivity a, int id, int... values) {
        // With no values given, the wheels are confirmed at their starting values.
        click(a, id);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> w = new ArrayList<>();
        wheels(d.getWindow().getDecorView(), w);
        // Values map to wheels by position; wheels past values.length keep their current values,
        // so on the date fields only the year is turned.
        for (int i = 0; i < values.length; i++) w.get(i).setValue(values[i]);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Years taken from the device clock keep the picked times in the future whenever the test
     * runs.
     */
    private static int year(int plus) {
        return Calendar.getInstance().get(Calendar.YEAR) + plus;
    }

    private static void submitShows(PublishParkingActivity a, String toast) {
        click(a, R.id.bt_submit);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationFixThenPanFillsAddressAndSubmitPublishes() {
        String token = newUser(newPhone(), "发布甲");
        loginAs(token);
        grantAll();
        locateAt(39.9087, 116.4605);
        PublishParkingActivity a = launch(PublishParkingActivity.class);
        waitUntil("address of the fix", () -> text(a, R.id.et_address).equals("北京市朝阳区建国路88号"));
        AMap map = map(a);
        assertEquals(1, map.getMapScreenMarkers().size());
        Marker marker = map.getMapScreenMarkers().get(0);
        assertEquals(116.4605, marker.getPosition().longitude, 1e-6);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9836, 116.3164), 16));
        assertEquals(39.9836, marker.getPosition().latitude, 1e-6);
        waitUntil("address of the centre", () -> text(a, R.id.et_address).equals("北京市海淀区中关村大街27号"));

        type(a, R.id.et_name, "王先生");
        type(a, R.id.et_phone, "13800001111");
        type(a, R.id.et_plates, "京C54321");
        pick(a, R.id.tv_type, 1);
        pick(a, R.id.tv_size, 1);
        pick(a, R.id.tv_price, 2);
        // The start is one year ahead and the end two, so the start is after now and before the
        // end.
        pick(a, R.id.tv_start, year(1));
        pick(a, R.id.tv_end, year(2));
        assertEquals("停车场", text(a, R.id.tv_type));
        assertEquals("中型车", text(a, R.id.tv_size));
        // Only the year was set; the pattern allows any month, day and time but requires seconds
        // of 00.
        assertTrue(text(a, R.id.tv_start), text(a, R.id.tv_start).matches(year(1) + "-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
        click(a, R.id.bt_submit);
        Intent success = waitForStart(a, PublishSuccessActivity.class);
        assertEquals(0, success.getIntExtra("type", -1));
        // The price wheel at 2 becomes an amount of 15.0 on the success screen, with type 0 for a
        // publish.
        assertEquals(15.0, success.getDoubleExtra("amount", 0), 1e-9);
        assertTrue(a.isFinishing());

        JSONObject last = api("/parking/last", token).getJSONObject("data");
        assertEquals("北京市", last.getString("province"));
        assertEquals("北京市", last.getString("city"));
        assertEquals("海淀区", last.getString("district"));
        assertEquals(39.9836, last.getDoubleValue("latitude"), 1e-6);
        // Wheel value 1 for type and size is stored on the server as 2, one above the wheel.
        assertEquals(2, last.getIntValue("type"));
        assertEquals(2, last.getIntValue("size"));

        PublishParkingActivity again = launch(PublishParkingActivity.class);
        waitUntil("prefill", () -> text(again, R.id.et_name).equals("王先生"));
        assertEquals("北京市海淀区中关村大街27号", text(again, R.id.et_address));
        assertEquals("13800001111", text(again, R.id.et_phone));
        assertEquals("京C54321", text(again, R.id.et_plates));
        assertEquals("停车场", text(again, R.id.tv_type));
        // The prefilled size label ends in 位, while the picker's own label does not.
        assertEquals("中型车位", text(again, R.id.tv_size));
        assertEquals("15.0", text(again, R.id.tv_price));
        // Prefill restores everything but the two times, which stay empty.
        assertEquals("", text(again, R.id.tv_start));
        assertEquals("", text(again, R.id.tv_end));
        assertEquals(39.9836, map(again).getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void formChecksRunInOrderAndSendNothing() {
        String token = newUser(newPhone(), "发布乙");
        loginAs(token);
        grantAll();// no device location: only panning gives an address
        PublishParkingActivity a = launch(PublishParkingActivity.class);
        // The loading dialog closing marks the end of the /parking/last request.
        waitUntil("/parking/last", () -> !a.loadingDialog.isShowing());
        idleFor(Duration.ofSeconds(3));
        assertTrue(map(a).getMapScreenMarkers().isEmpty());// no fix: no marker
        // The address check comes before every other check.
        submitShows(a, "地址信息有误");
        map(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.2770, 120.1300), 16));
        waitUntil("address", () -> text(a, R.id.et_address).equals("浙江省杭州市西湖区文三路90号"));

        submitShows(a, "请输入称呼");
        type(a, R.id.et_name, "李女士");
        submitShows(a, "请输入联系电话");
        type(a, R.id.et_phone, "13800002222");
        submitShows(a, "请输入车牌号");
        type(a, R.id.et_plates, "浙A11111");
        submitShows(a, "请选择车位类型");
        pick(a, R.id.tv_type, 2);
        submitShows(a, "请选择车位大小");
        pick(a, R.id.tv_size, 0);
        submitShows(a, "请输入价格");
        // Typing 0 passes the required-price check but fails the amount check once the times are
        // set.
        type(a, R.id.tv_price, "0");
        submitShows(a, "请输入开始空闲时间");
        // Confirming the wheels at their start gives the current time, which later fails the check
        // against now.
        pick(a, R.id.tv_start);// the wheels start at now: not after now
        submitShows(a, "请输入空闲结束时间");
        pick(a, R.id.tv_end, year(1));
        submitShows(a, "悬赏金额不能小于0");
        pick(a, R.id.tv_price, 0);
        submitShows(a, "开始时间不能小于当前时间");
        // A start two years ahead is after the end one year ahead, which reaches the
        // start-before-end check.
        pick(a, R.id.tv_start, year(2));
        submitShows(a, "开始时间不能小于结束时间");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        // None of the rejected submits sent anything, so the user has no last spot.
        assertNull(api("/parking/last", token).get("data"));
    }
}
