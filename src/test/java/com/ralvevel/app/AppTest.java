package com.ralvevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.library.utils.ACache;
import com.ralvevel.server.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Runs the app's screens under Robolectric against the stand-in servers of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /** The backend's clock follows Robolectric's, so advancing it passes the cancel window and the hold. */
    @Before
    public void fakeServerClock() {
        long base = System.currentTimeMillis();
        StubServers.clock = () -> base + SystemClock.uptimeMillis();
    }

    @After
    public void realServerClock() {
        StubServers.clock = System::currentTimeMillis;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** Calls the backend directly, as another user or to set the stage; returns the whole reply. */
    protected static JSONObject api(String path, String token, Object... fields) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) body.put((String) fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(AppConstant.SERVER_URL + path)
                .header("token", token == null ? "" : token)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toJSONString())).build();
        try {
            return JSON.parseObject(CLIENT.newCall(request).execute().body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user through the SMS code the server "sent"; returns its token. */
    protected static String newUser(String phone, String name) {
        JSONObject sms = api("/sms/get", null, "phone", phone).getJSONObject("data");
        JSONObject reg = api("/user/register", null, "phone", phone, "pwd", "secret1",
                "code", StubServers.lastSmsCode(phone), "exp", sms.getLong("exp"), "sign", sms.getString("sign"));
        String token = reg.getJSONObject("data").getString("token");
        api("/user/a/consummate", token, "name", name, "plates", "京A12345", "type", 2);
        return token;
    }

    /** Publishes a spot near the given point as the owner; returns nothing, the list shows it. */
    protected static void publish(String token, String name, double lat, double lng, double price) {
        JSONObject r = api("/parking/add", token, "name", name, "phone", "13900000000", "plates", "京B00001",
                "type", 1, "size", 2, "price", price, "start", "2030-01-01 08:00:00", "end", "2030-01-01 20:00:00",
                "province", "北京市", "city", "北京市", "district", "朝阳区", "address", name + "地下车库",
                "latitude", lat, "longitude", lng);
        assertEquals(r.toJSONString(), -1, (int) r.getInteger("code"));
    }

    protected static void loginAs(String token) {
        ACache.get(app()).put(AppConstant.UserToken, token);
    }

    protected static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Puts the device at a point: the platform's last known location. */
    protected static void locateAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Takes the device off the network. */
    protected static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Offline, a list screen's first load only says so and leaves its list where it was, not pulled down. */
    protected static void assertOfflineLoadEnds(Activity a) {
        assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.findViewById(R.id.recycler_view).getTranslationY(), 0);
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for the given time of Robolectric's clock. */
    protected static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The screen's map, from its R.id.map fragment. */
    protected static AMap map(FragmentActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    /** Waits for the activity to start the expected screen, and starts it as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = waitForStart(from, cls);
        return launch(cls, intent);
    }

    protected static Intent waitForStart(Activity from, Class<?> cls) {
        final Intent[] next = new Intent[1];
        waitUntil(cls.getSimpleName() + " to start", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /** The view is drawn inside its window: not empty, within the window's bounds, at full size. */
    protected static void assertShown(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        String where = v + " at " + at[0] + "," + at[1] + ", " + v.getWidth() + "x" + v.getHeight()
                + " in " + root.getWidth() + "x" + root.getHeight();
        assertTrue(where, v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        assertTrue(where + " is scaled", fullSize(v));
    }

    /** Not scaled, and no scale-in animation still running. */
    private static boolean fullSize(View v) {
        return v.getScaleX() == 1 && v.getScaleY() == 1 && (v.getAnimation() == null || v.getAnimation().hasEnded());
    }

    /** A second after the list has loaded, its first row is shown and every row is at full size. */
    protected static void assertRowsShown(RecyclerView rv) {
        idleFor(Duration.ofSeconds(1));
        assertShown(rv.getChildAt(0));
        for (int i = 1; i < rv.getChildCount(); i++) {
            assertTrue("row " + i + " is scaled", fullSize(rv.getChildAt(i)));
        }
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
