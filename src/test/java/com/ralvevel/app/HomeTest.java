/*
 * Tests the home screen for the device fix: the city, weather and driving limits it shows and the
 * screens its menu entries open. It also covers the jump to an active reservation and the
 * behaviour when logged out. Users come from the server through AppTest helpers. home() blocks
 * until the located city appears, which marks the home data as loaded.
 */
package com.ralvevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralvevel.app.activity.HomeActivity1;
import com.ralvevel.app.activity.LoginActivity;
import com.ralvevel.app.activity.ParkingListActivity;
import com.ralvevel.app.activity.PublishParkingActivity;
import com.ralvevel.app.activity.ReservationInfoActivity;
import com.ralvevel.app.activity.UserInfoActivity;

import org.junit.Test;

/** The home screen's weather and limits for the located city, and its menu routing. */
public class HomeTest extends AppTest {

    /**
     * Polling the city label, not sleeping, lets the later assertions read weather and limits once
     * they are filled.
     */
    private static HomeActivity1 home(String city) {
        HomeActivity1 a = launch(HomeActivity1.class);
        waitUntil("home data", () -> text(a, R.id.tv_city).equals(city));
        return a;
    }

    @Test
    public void cityWeatherLimitsAndMenus() {
        String token = newUser(newPhone(), "home");
        loginAs(token);
        grantAll();
        locateAt(31.2345, 121.5055);
        HomeActivity1 a = home("上海市");
        assertEquals("多云", text(a, R.id.tv_weather));
        assertEquals("28C°", text(a, R.id.tv_temperature));
        assertEquals("70%", text(a, R.id.tv_humidity));
        // the server's limits for today's weekday: two numbers, or none (weekend)
        String limit = api("/parking/home", token, "city", "上海市").getJSONObject("data").getString("limit");
        View second = a.findViewById(R.id.tv_limit_2);
        if (limit.isEmpty()) {
            assertEquals("今日不限行", text(a, R.id.tv_limit_1));
            assertEquals(View.GONE, second.getVisibility());
        } else {
            // A non-empty limit is two numbers joined by a comma, split across the two labels.
            assertEquals(limit, text(a, R.id.tv_limit_1) + "," + text(a, R.id.tv_limit_2));
            assertShown(second);
        }
        assertShown(a.findViewById(R.id.tv_limit_1));
        // With no active reservation, the screen opens nothing by itself.
        assertNull("no reservation opened for id 0", shadowOf(a).getNextStartedActivity());

        click(a, R.id.tv_parking_list);
        waitForStart(a, ParkingListActivity.class);
        click(a, R.id.tv_publish_parking);
        waitForStart(a, PublishParkingActivity.class);
        click(a, R.id.tv_user_info);
        // User info is started for a result, so it is read from the for-result queue and not
        // through waitForStart.
        assertEquals(UserInfoActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void activeReservationOpensAndLoggedOutMenusGoToLogin() {
        String kw = "H" + System.nanoTime();
        publish(newUser(newPhone(), "owner"), kw, 39.9087, 116.4605, 8);
        String user = newUser(newPhone(), "guest");
        // An empty city filter lets the lookup find the spot published in another city by keyword
        // alone.
        int spot = api("/parking/list", user, "keyword", kw, "city", "").getJSONArray("data")
                .getJSONObject(0).getIntValue("id");
        int resv = api("/parking/reservation", user, "id", spot).getJSONObject("data").getIntValue("id");
        loginAs(user);
        grantAll();
        locateAt(30.2770, 120.1300);
        HomeActivity1 a = home("杭州市");
        assertEquals("阴", text(a, R.id.tv_weather));
        // An active reservation makes the home screen open the reservation screen by itself,
        // passing the reservation id, not the spot id, in the "parking" extra.
        Intent open = waitForStart(a, ReservationInfoActivity.class);
        assertEquals(resv, open.getIntExtra("parking", 0));

        loginAs("");// logged out: the server's msg, and every entry leads to login
        HomeActivity1 out = launch(HomeActivity1.class);
        waitForToast("请先登录");
        // Each entry is clicked in turn on the same logged-out screen, and each must start the
        // login screen.
        for (int id : new int[]{R.id.tv_parking_list, R.id.tv_publish_parking, R.id.tv_user_info}) {
            click(out, id);
            waitForStart(out, LoginActivity.class);
        }
    }
}
