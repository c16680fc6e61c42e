/*
 * Tests the parking list, a spot's detail screen and the screens' behaviour without a location
 * fix, against the server through Robolectric. Each test first creates data through api calls as a
 * fresh owner. It then logs in a fresh user, sets the device fix with locateAt and launches the
 * screen. It polls the views with waitUntil until the server's reply shows. The list test walks
 * paging, refresh, the sort tabs, keyword search and the round trip to the detail screen. The
 * detail test checks the travel estimate and the hand-off to the reservation screen.
 */
package com.ralvevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.ralvevel.app.activity.ParkingInfoActivity;
import com.ralvevel.app.activity.ParkingListActivity;
import com.ralvevel.app.activity.ReservationInfoActivity;
import com.ralvevel.app.bean.ParkingItemBean;
import com.ralvevel.library.recyclerview.BaseQuickAdapter;
import com.ralvevel.library.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The parking list around the fix (杭州市), a spot's details, route and reservation. */
public class FindParkingTest extends AppTest {

    /**
     * The device fix that user() sets; spots are placed at offsets north of it, where 0.002
     * degrees of latitude is about 220 m.
     */
    private static final double LAT = 30.2770, LNG = 120.1300;

    /** Publishes an open spot in 杭州市 starting on the given day of January 2030. */
    private static void spot(String token, String name, double lat, int day) {
        // Every spot shares one contact, plate, type 1, size 2, price 12.5, end time and
        // longitude, so spots differ only in name, latitude and start day; the server's response
        // code must be -1 or the test stops here.
        assertEquals(-1, (int) api("/parking/add", token, "name", name, "phone", "13900000000",
                "plates", "浙A00001", "type", 1, "size", 2, "price", 12.5,
                "start", String.format("2030-01-%02d 08:00:00", day), "end", "2030-01-28 20:00:00",
                "province", "浙江省", "city", "杭州市", "district", "西湖区", "address", name + "路",
                "latitude", lat, "longitude", LNG).getInteger("code"));
    }

    /**
     * Creates, logs in and authorises a fresh user, then sets the device at the fix, and returns
     * the token for api calls made as that user.
     */
    private static String user() {
        String token = newUser(newPhone(), "finder");
        loginAs(token);
        grantAll();
        locateAt(LAT, LNG);
        return token;
    }

    private static String name(RecyclerView rv, int i) {
        return ((ParkingItemBean) ((BaseQuickAdapter) rv.getAdapter()).getItem(i)).name;
    }

    /**
     * The count alone can't tell the tab switches apart, since each shows 10 rows, so the expected
     * top row's name marks which ordering has arrived; a null first skips that check.
     */
    private static void loaded(ParkingListActivity a, RecyclerView rv, int count, String first) {
        waitUntil(count + " rows", () -> rv.getAdapter().getItemCount() == count
                && !a.loadingDialog.isShowing()
                && (first == null || first.equals(name(rv, 0))));
    }

    @Test
    public void listPagesTabsSearchAndOpen() {
        // The nanoTime prefix makes the keyword unique to this run, so the counts below see only
        // the spots created here.
        String kw = "F" + System.nanoTime(), owner = newUser(newPhone(), "owner");
        // spot i lies i*220 m north of the fix; spot 5 starts first
        for (int i = 0; i < 12; i++) spot(owner, kw + "-" + i, LAT + i * 0.002, (i + 7) % 12 + 1);
        publish(owner, kw + "-0", 39.9087, 116.4605, 5);// same keyword in 北京市: not listed
        String token = user();
        ParkingListActivity a = launch(ParkingListActivity.class);
        type(a, R.id.et_keyword, kw);// before the fix's first load
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        loaded(a, rv, 10, kw + "-11");// recommended: newest first
        assertRowsShown(rv);
        rv.scrollToPosition(9);
        // Reaching the tenth row loads the second page, which holds the remaining 2 spots.
        loaded(a, rv, 12, null);
        rv.scrollToPosition(11);// a short last page ends paging
        // Runs pending main-thread work, so a load started by the scroll would already show its
        // dialog when the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.loadingDialog.isShowing());
        assertEquals(12, rv.getAdapter().getItemCount());

        ((TwinklingRefreshLayout) a.findViewById(R.id.refreshLayout)).startRefresh();
        // Pull-to-refresh goes back to the first page: 12 rows shrink to 10, with the newest spot
        // on top again.
        loaded(a, rv, 10, kw + "-11");
        click(a, R.id.tv_nearby);
        // Nearby puts spot 0, which lies on the fix, first; rapid then puts spot 5, the earliest
        // start, first.
        loaded(a, rv, 10, kw + "-0");
        click(a, R.id.tv_rapid);
        loaded(a, rv, 10, kw + "-5");

        EditText et = a.findViewById(R.id.et_keyword);
        et.setText(kw + "-1");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(a, rv, 3, null);// -1, -10, -11

        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling and idling first gives row 0 a view holder to click.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row opens the detail screen for a result and passes the whole bean as the
        // serializable "item" extra.
        Intent info = shadowOf(a).getNextStartedActivityForResult().intent;
        ParkingItemBean item = (ParkingItemBean) info.getSerializableExtra("item");
        assertEquals(name(rv, 0), item.name);
        assertEquals(ParkingInfoActivity.class.getName(), info.getComponent().getClassName());
        // Reserving the spot through the api and then returning RESULT_OK makes the list reload,
        // and the reserved spot drops out, leaving 2 of the 3 search hits.
        api("/parking/reservation", token, "id", item.id);
        shadowOf(a).receiveResult(info, Activity.RESULT_OK, null);
        loaded(a, rv, 2, null);
    }

    @Test
    public void detailsRouteAndReserve() {
        String kw = "I" + System.nanoTime();
        spot(newUser(newPhone(), "owner"), kw, LAT + 0.01, 1);// 1112 m north: 133 s at 30 km/h
        String token = user();
        // The bean is fetched by keyword and city, then handed to the detail screen in the same
        // form the list would pass it.
        ParkingItemBean item = api("/parking/list", token, "keyword", kw, "city", "杭州市")
                .getJSONArray("data").getJSONObject(0).toJavaObject(ParkingItemBean.class);
        ParkingInfoActivity a = launch(ParkingInfoActivity.class,
                new Intent(app(), ParkingInfoActivity.class).putExtra("item", item));
        assertEquals(kw + "路", text(a, R.id.tv_address));
        assertEquals("2030-01-01 08:00:00 至 2030-01-28 20:00:00", text(a, R.id.tv_time));
        assertEquals("12.5", text(a, R.id.tv_integral));
        // The 133 s for the spot's offset is 2.2 minutes, shown as the whole 2.
        waitUntil("travel time", () -> text(a, R.id.tv_friendly).equals("2分钟"));
        AMap map = map(a);
        // Two markers appear once the route from the fix is drawn.
        assertEquals(2, map.getMapScreenMarkers().size());

        click(a, R.id.bt_reservation);
        Intent next = waitForStart(a, ReservationInfoActivity.class);
        // The "parking" extra the screen passes on must equal the id that /parking/home returns
        // for the city.
        assertEquals(api("/parking/home", token, "city", "杭州市").getJSONObject("data").getIntValue("id"),
                next.getIntExtra("parking", 0));
        // Finishing with RESULT_OK is what makes the list screen reload in the test above.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void noFixDrawsNothingClosedScreensStopAndRouteErrorsShow() {
        loginAs(newUser(newPhone(), "finder"));
        grantAll();// no fix yet
        // Built through a controller so it can be destroyed later; setup() runs create, start and
        // resume.
        ActivityController<ParkingListActivity> list = Robolectric.buildActivity(ParkingListActivity.class).setup();
        TextView tab = list.get().findViewById(R.id.tv_recommend);
        // The recommend tab's text colour serves as the sign of a load; it is expected unchanged
        // after the fix arrives.
        int color = tab.getCurrentTextColor();
        // A bean holding only coordinates is enough for the detail screen to attempt a route.
        ParkingItemBean item = new ParkingItemBean();
        item.latitude = LAT + 0.01;
        item.longitude = LNG;
        Intent intent = new Intent(app(), ParkingInfoActivity.class).putExtra("item", item);
        ActivityController<ParkingInfoActivity> info = Robolectric.buildActivity(ParkingInfoActivity.class, intent).setup();
        AMap map = map(info.get());
        idleFor(Duration.ofSeconds(3));
        assertTrue(map.getMapScreenMarkers().isEmpty());// no route from 0,0

        // Both screens are destroyed before the fix arrives, so the fix set next can only reach
        // them if they kept listening.
        list.destroy();
        info.destroy();
        locateAt(LAT, LNG);
        idleFor(Duration.ofSeconds(3));
        assertEquals(color, tab.getCurrentTextColor());// no load
        assertTrue(map.getMapScreenMarkers().isEmpty());

        offline();
        launch(ParkingInfoActivity.class, intent);
        // Offline, a freshly launched detail screen reports the connection failure as a toast.
        waitForToast("http或socket连接失败 - ConnectionException");
    }
}
