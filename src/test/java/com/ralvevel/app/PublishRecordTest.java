/*
 * Tests the owner's list of published spots and one spot's reservation records. Data is set up
 * through api calls and the screens are launched as the owner. Rows are read after scrolling the
 * RecyclerView so that their view holders exist. The tests cover paging in tens, cancelling an
 * open spot and opening its records, and the records list with its fixed map marker. They also
 * cover refusing a records screen without extras and ending loads offline.
 */
package com.ralvevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps.AMap;
import com.ralvevel.app.activity.ParkingRecordActivity;
import com.ralvevel.app.activity.PublishRecordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The published spots (PublishRecordActivity) and a spot's records (ParkingRecordActivity). */
public class PublishRecordTest extends AppTest {

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    /** Runs the main looper and a few frames, so the list lays out and scrolls. */
    private static void frames() {
        idleFor(Duration.ofMillis(100));
    }

    /**
     * RecyclerView only holds view holders for bound rows, so the row is scrolled into place and
     * frames run before findViewHolderForAdapterPosition; otherwise it would return null.
     */
    private static View row(Activity a, int position) {
        RecyclerView rv = list(a);
        rv.scrollToPosition(position);
        frames();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Activity a, int position, int id) {
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    /** The owner's spots, newest first. */
    private static JSONArray spots(String owner) {
        // One page of 20 covers every spot a test here publishes.
        return api("/user/a/publish_record", owner, "page", 1, "size", 20).getJSONArray("data");
    }

    @Test
    public void pagesOfTenThenLoadMoreStops() {
        String owner = newUser(newPhone(), "分页车主");
        // Spot i sits i/1000 degree north with price i, so spot 12, published last, heads the list
        // and spot 1 ends it.
        for (int i = 1; i <= 12; i++) publish(owner, "分页车位" + i, 39.90 + i / 1000.0, 116.46, i);
        loginAs(owner);
        PublishRecordActivity a = launch(PublishRecordActivity.class);
        RecyclerView rv = list(a);
        waitUntil("page 1", () -> rv.getAdapter().getItemCount() == 10);
        assertRowsShown(rv);
        assertEquals("称呼：分页车位12", rowText(a, 0, R.id.tv_name));

        // Reaching the tenth row loads page two, holding the last 2 spots.
        rv.scrollToPosition(9);
        frames();
        waitUntil("page 2", () -> rv.getAdapter().getItemCount() == 12 && !a.loadingDialog.isShowing());
        assertEquals("称呼：分页车位1", rowText(a, 11, R.id.tv_name));
        // Scrolling away and back to the end gives load-more another chance; page two held 2 rows,
        // fewer than 10, so no further load starts.
        rv.scrollToPosition(0);
        frames();
        rv.scrollToPosition(11);
        frames();
        assertFalse("no page after a short one", a.loadingDialog.isShowing());
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void cancelOpenSpotAndOpenItsRecords() {
        String owner = newUser(newPhone(), "取消车主");
        publish(owner, "取消车位甲", 39.9836, 116.3164, 8);
        publish(owner, "取消车位乙", 39.9837, 116.3165, 9);
        // Fetched before the cancel, while both spots are open; index 0 is the later spot.
        JSONArray spots = spots(owner);
        loginAs(owner);
        PublishRecordActivity a = launch(PublishRecordActivity.class);
        waitUntil("list", () -> list(a).getAdapter().getItemCount() == 2);
        // Row 1 holds the first spot, which is still open.
        assertEquals("接单中", rowText(a, 1, R.id.tv_status));

        // Cancelling row 0 ends that spot: its status changes, its cancel button hides and the
        // server reports status 0.
        row(a, 0).findViewById(R.id.bt_cancel).performClick();
        waitUntil("ended", () -> rowText(a, 0, R.id.tv_status).equals("已结束"));
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.bt_cancel).getVisibility());
        assertEquals(0, api("/user/a/publish_record", owner, "page", 1, "size", 1)
                .getJSONArray("data").getJSONObject(0).getIntValue("status"));

        row(a, 0).performClick();
        Intent open = waitForStart(a, ParkingRecordActivity.class);
        // The extras carry the spot's id and coordinates; 39.9837 and 116.3165 belong to the
        // second spot, confirming that row 0 is the newest.
        assertEquals(spots.getJSONObject(0).getIntValue("id"), open.getIntExtra("id", 0));
        assertEquals(39.9837, open.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(116.3165, open.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void spotRecordsOnFixedMap() {
        String owner = newUser(newPhone(), "记录车主");
        publish(owner, "记录车位", 31.2345, 121.5055, 6);
        int id = spots(owner).getJSONObject(0).getIntValue("id");
        String early = newUser(newPhone(), "先取消者"), late = newUser(newPhone(), "后停车者");
        // The early user reserves and then returns the spot, leaving a cancelled record; the late
        // user then reserves it, leaving an active one.
        int resv = api("/parking/reservation", early, "id", id).getJSONObject("data").getIntValue("id");
        api("/parking/return", early, "id", resv);
        api("/parking/reservation", late, "id", id);
        loginAs(owner);
        Intent intent = new Intent(app(), ParkingRecordActivity.class)
                .putExtra("id", id).putExtra("latitude", 31.2345).putExtra("longitude", 121.5055);
        ParkingRecordActivity a = launch(ParkingRecordActivity.class, intent);
        waitUntil("records", () -> list(a).getAdapter().getItemCount() == 2);
        assertRowsShown(list(a));
        // Records are newest first, so the late user's record is row 0.
        assertEquals("车主：后停车者", rowText(a, 0, R.id.tv_name));
        assertEquals("停车中", rowText(a, 0, R.id.tv_status));
        assertEquals("车主：先取消者", rowText(a, 1, R.id.tv_name));
        assertEquals("已取消", rowText(a, 1, R.id.tv_status));

        AMap map = map(a);
        // The map shows the spot from the intent's coordinates: one marker, with the camera on it.
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(31.2345, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(31.2345, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void spotRecordsRefuseMissingExtras() {
        ParkingRecordActivity bare = launch(ParkingRecordActivity.class);
        // Without the id and coordinate extras, the screen toasts and finishes at once.
        assertEquals("数据有误", ShadowToast.getTextOfLatestToast());
        assertTrue(bare.isFinishing());
    }

    @Test
    public void offlineLoadsEnd() {
        offline();
        assertOfflineLoadEnds(launch(PublishRecordActivity.class));
        // ParkingRecordActivity gets complete extras here, so its load is attempted offline and
        // not refused.
        assertOfflineLoadEnds(launch(ParkingRecordActivity.class, new Intent(app(), ParkingRecordActivity.class)
                .putExtra("id", 1).putExtra("latitude", 31.2345).putExtra("longitude", 121.5055)));
    }
}
