/*
 * Builds wallet and history data through the API, then checks how the wallet and use-record
 * screens page and label it. ok asserts that a reply's code is -1 and returns the reply, so spots,
 * reserve and buy can chain on it. buy advances the clock six minutes between reserving and
 * returning a spot. row binds a fresh view holder, so any position can be read. loadLastPage
 * scrolls to the end, waits for one more page and checks that no further load starts. The last
 * test checks that both screens end their loading offline.
 */
package com.ralvevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralvevel.app.activity.ReservationInfoActivity;
import com.ralvevel.app.activity.UseRecordActivity;
import com.ralvevel.app.activity.WalletActivity;
import com.ralvevel.app.base.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The wallet and the parking history. */
public class WalletRecordTest extends AppTest {

    private static JSONObject ok(JSONObject reply) {
        // The whole reply is the assertion message, so a failed call shows the server's answer.
        assertEquals(reply.toJSONString(), -1, (int) reply.getInteger("code"));
        return reply;
    }

    /** The owner's newest n spots, newest first. */
    private static List<Integer> spots(String owner, int n) {
        List<Integer> ids = new ArrayList<>();
        // Page 1 with size n holds the owner's newest n spots.
        for (Object o : ok(api("/user/a/publish_record", owner, "page", 1, "size", n)).getJSONArray("data")) {
            ids.add(((JSONObject) o).getInteger("id"));
        }
        return ids;
    }

    private static int reserve(String token, int spot) {
        return ok(api("/parking/reservation", token, "id", spot)).getJSONObject("data").getInteger("id");
    }

    /** Reserves the spot, lets the free-cancel window pass and pays. */
    private static void buy(String token, int spot) {
        int id = reserve(token, spot);
        // Without this step the return would fall inside the free-cancel window, and the wallets
        // would show no payment.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        ok(api("/parking/return", token, "id", id));
    }

    private static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /** Row i as the adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rv, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        // Creates and binds a holder directly instead of taking one from the laid-out list, so
        // rows that are off screen can be read too.
        RecyclerView.ViewHolder holder = a.createViewHolder(rv, a.getItemViewType(i));
        a.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static void assertText(View row, int id, String text, int color) {
        TextView view = row.findViewById(id);
        assertEquals(text, view.getText().toString());
        // A colour of 0 skips the colour check.
        if (color != 0) assertEquals(app().getColor(color), view.getCurrentTextColor());
    }

    /** Scrolls to the end: one more page arrives, then paging has ended. */
    private static void loadLastPage(BaseActivity a, RecyclerView rv, int total) {
        // Scrolling to the last loaded row is what asks for the next page.
        rv.scrollToPosition(count(rv) - 1);
        waitUntil("the last page", () -> count(rv) == total);
        // Scrolling to the new end and idling the main looper gives any further load the chance to
        // start. A hidden loading dialog then shows that paging has stopped.
        rv.scrollToPosition(total - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no further page is asked for", a.loadingDialog.isShowing());
        assertEquals(total, count(rv));
    }

    @Test
    public void walletShowsPaymentsAndIncomeTwentyAPage() {
        String a = newUser(newPhone(), "钱包甲"), b = newUser(newPhone(), "钱包乙");
        // a publishes 20 spots at 8.5 each and b buys all of them, which gives a twenty incomes.
        for (int i = 0; i < 20; i++) publish(a, "钱包车位" + i, 39.9001, 116.4601, 8.5);
        for (int spot : spots(a, 20)) buy(b, spot);
        publish(b, "钱包车位乙", 39.9001, 116.4601, 3);
        // a then buys b's one spot at 3, so a's newest wallet entry is a payment.
        buy(a, spots(b, 1).get(0));
        String paid = ok(api("/user/a/wallet", a, "page", 1, "size", 1)).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("time");// yyyy-MM-dd HH:mm:ss

        loginAs(a);
        WalletActivity wallet = launch(WalletActivity.class);
        RecyclerView rv = wallet.findViewById(R.id.recycler_view);
        waitUntil("page 1", () -> count(rv) == 20);
        // 167.0 is 20 × 8.5 = 170 earned, minus the 3 spent.
        assertEquals("167.0", text(wallet, R.id.tv_integral));
        assertShown(wallet.findViewById(R.id.tv_integral));
        assertRowsShown(rv);
        // Row 0 is the newest entry, the payment. Row 19 is still an income.
        View spent = row(rv, 0), earned = row(rv, 19);
        assertText(spent, R.id.tv_type, "用车", 0);
        // substring(5, 16) keeps month to minute, MM-dd HH:mm, of the server's time.
        assertText(spent, R.id.tv_time, paid.substring(5, 16), 0);
        // A payment shows as negative with two decimals in item_wallet_green, and an income in
        // item_wallet_red.
        assertText(spent, R.id.tv_amount, "-3.00", R.color.item_wallet_green);
        assertText(earned, R.id.tv_type, "收入", 0);
        assertText(earned, R.id.tv_amount, "8.50", R.color.item_wallet_red);
        // 21 entries at 20 a page, so page 2 adds just the last income.
        loadLastPage(wallet, rv, 21);
        assertText(row(rv, 20), R.id.tv_type, "收入", 0);
    }

    @Test
    public void historyPagesWithStatusesAndOpensTheReservation() {
        String owner = newUser(newPhone(), "记录甲"), user = newUser(newPhone(), "记录乙");
        for (int i = 0; i < 11; i++) publish(owner, "记录车位" + i, 39.9002, 116.4602, 5);
        List<Integer> ids = spots(owner, 11);
        for (int i = 1; i < 11; i++) {// cancelled at once; the spots are then withdrawn
            ok(api("/parking/return", user, "id", reserve(user, ids.get(i))));
            ok(api("/parking/cancel", owner, "id", ids.get(i)));
        }
        // Only spot 0 stays reserved, and it is reserved last. It is therefore the newest history
        // entry and shows as in use, above the ten cancelled ones.
        int active = reserve(user, ids.get(0));

        loginAs(user);
        UseRecordActivity history = launch(UseRecordActivity.class);
        RecyclerView rv = history.findViewById(R.id.recycler_view);
        // Pages hold 10 entries here, so the 11 entries span two pages.
        waitUntil("page 1", () -> count(rv) == 10);
        assertRowsShown(rv);
        assertText(row(rv, 0), R.id.tv_status, "用车中", R.color.item_wallet_green);
        assertText(row(rv, 1), R.id.tv_status, "已取消", R.color.item_wallet_red);
        loadLastPage(history, rv, 11);

        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the in-use row must open its reservation details, with the reservation id in the
        // parking extra.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent info = waitForStart(history, ReservationInfoActivity.class);
        assertEquals(active, info.getIntExtra("parking", 0));
        // Ends the active reservation and withdraws spot 0, as the loop did for the other spots.
        ok(api("/parking/return", user, "id", active));
        ok(api("/parking/cancel", owner, "id", ids.get(0)));
    }

    @Test
    public void offlineLoadsEnd() {
        // With no network, each screen must still stop loading.
        offline();
        assertOfflineLoadEnds(launch(WalletActivity.class));
        assertOfflineLoadEnds(launch(UseRecordActivity.class));
    }
}
