/*
 * Robolectric tests of the account screens against the stub servers, built on AppTest's helpers.
 * They cover splash routing with a stored token, the login form's checks and password toggle,
 * SMS-code registration, password reset started from login, and profile completion. Each test uses
 * fresh phone numbers, drives views by typing and clicking, and checks started intents, toasts,
 * ACache entries and, through direct api calls, what the backend stored. Replies that come from
 * other threads are awaited by polling the main looper, while timed behaviour is driven by
 * advancing Robolectric's clock.
 */
package com.ralvevel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralvevel.app.activity.AgreementActivity;
import com.ralvevel.app.activity.ConsummateActivity;
import com.ralvevel.app.activity.ForgetActivity;
import com.ralvevel.app.activity.HomeActivity1;
import com.ralvevel.app.activity.LoadingActivity;
import com.ralvevel.app.activity.LoginActivity;
import com.ralvevel.app.fragment.LoginFragment;
import com.ralvevel.app.fragment.RegisterFragment;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.library.utils.ACache;
import com.ralvevel.server.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Splash with a saved token, log in, register, reset password, complete profile. */
public class AccountTest extends AppTest {

    @Before
    public void countdownsOnThePool() {
        // The code buttons' 60 s countdowns are AsyncTasks; on the JVM-wide serial queue an earlier
        // test's countdown would hold this one back.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Test
    public void splashWithTokenOpensHomeAfterTwoSeconds() {
        // Stores the token before launch so the splash takes the logged-in route.
        loginAs("saved-token");
        long before = SystemClock.uptimeMillis();
        LoadingActivity splash = launch(LoadingActivity.class);
        long after = SystemClock.uptimeMillis();// setup's first frame moves the clock a little
        // Brackets the two-second delay between the clock before and after setup. With before=100
        // and after=105, this idles 1994 ms to 2099, where nothing may have started yet. The next
        // idle goes 6 ms further to 2105, by which time home must have opened.
        idleFor(Duration.ofMillis(before + 1999 - after));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        idleFor(Duration.ofMillis(after + 2000 - SystemClock.uptimeMillis()));
        assertEquals(HomeActivity1.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // left before the 2 s are up: home never opens
        ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
        // Tearing the splash down before its delay runs out must cancel the pending start, checked
        // by idling well past two seconds.
        c.pause().stop().destroy();
        idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void loginChecksFieldsThenCachesTokenAndPhone() {
        String phone = newPhone();
        newUser(phone, "登录者");
        String last = newPhone();
        // Seeds a remembered phone so the next check proves that the login page prefills its phone
        // field from ACache.
        ACache.get(app()).put(AppConstant.LoginPhone, last);
        LoginActivity login = launch(LoginActivity.class);
        View v = page(login, LoginFragment.class);
        EditText pwd = v.findViewById(R.id.et_pwd);
        assertEquals(last, field(v, R.id.et_phone));

        // submitExpect changes only the phone field, so the password stays empty throughout. The
        // ten-digit number fails the format check, and a valid phone then reaches the
        // empty-password refusal.
        submitExpect(v, R.id.bt_login, R.id.et_phone, "", "请输入手机号");
        submitExpect(v, R.id.bt_login, R.id.et_phone, "1381234567", "手机号格式有误");
        submitExpect(v, R.id.bt_login, R.id.et_phone, phone, "密码不能为空");

        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click toggles masking, so two clicks return the field to masked.
        v.findViewById(R.id.img_see_pwd).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        v.findViewById(R.id.img_see_pwd).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        pwd.setText("wrong-pwd");
        v.findViewById(R.id.bt_login).performClick();
        // A wrong password is refused by the server, so the toast arrives asynchronously and login
        // must stay open.
        waitForToast("密码错误");
        assertFalse(login.isFinishing());

        pwd.setText("secret1");
        v.findViewById(R.id.bt_login).performClick();
        waitForStart(login, HomeActivity1.class);
        assertTrue(login.isFinishing());
        assertTokenOf(phone);
        assertEquals(phone, ACache.get(app()).getAsString(AppConstant.LoginPhone));
    }

    @Test
    public void registerWithSmsCodeOpensConsummate() {
        LoginActivity login = launch(LoginActivity.class);
        TabLayout tabs = login.findViewById(R.id.tab_layout);
        // Selecting the second tab must move the pager. Idling lets that switch run before the
        // current item is checked.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = login.findViewById(R.id.view_pager);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof RegisterFragment);
        View v = page(login, RegisterFragment.class);

        v.findViewById(R.id.tv_agreement).performClick();
        // The agreement link starts AgreementActivity, which follow then launches so its title can
        // be read.
        AgreementActivity agreement = follow(login, AgreementActivity.class);
        assertEquals("用户注册协议", text(agreement, R.id.tv_default_title));

        String phone = newPhone();
        type(v, R.id.et_phone, phone);
        type(v, R.id.et_pwd, "pw123456");
        // With no code requested yet, a typed code is refused locally.
        submitExpect(v, R.id.bt_submit, R.id.et_code, "123456", "请获取验证嘛");

        TextView btCode = v.findViewById(R.id.bt_code);
        btCode.performClick();
        waitForToast("验证码已发送");
        // The button stays disabled while its countdown runs.
        assertFalse(btCode.isEnabled());
        // Seeing 60 and then 59 proves the countdown ticks. It relies on the pool executor set
        // before each test.
        waitUntil("countdown 60", () -> "重新获取(60)".equals(btCode.getText().toString()));
        waitUntil("countdown 59", () -> "重新获取(59)".equals(btCode.getText().toString()));
        // Read only after the send toast, once the stub has recorded a code for this phone.
        String code = StubServers.lastSmsCode(phone);

        type(v, R.id.et_code, code);
        v.findViewById(R.id.bt_submit).performClick();
        // Registration must hand the phone to ConsummateActivity as the "phone" extra, finish
        // login and cache a token for that phone.
        Intent next = waitForStart(login, ConsummateActivity.class);
        assertEquals(phone, next.getStringExtra("phone"));
        assertTrue(login.isFinishing());
        assertTokenOf(phone);
    }

    @Test
    public void forgetResetsPasswordAndClosesLogin() {
        String phone = newPhone();
        newUser(phone, "忘记者");
        LoginActivity login = launch(LoginActivity.class);
        page(login, LoginFragment.class).findViewById(R.id.tv_forget).performClick();
        // Forget is opened for a result, so the same intent is both launched and later answered.
        Intent forgetIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        ForgetActivity forget = launch(ForgetActivity.class, forgetIntent);

        type(forget, R.id.et_phone, phone);
        click(forget, R.id.bt_code);
        waitForToast("验证码已发送");
        assertFalse(forget.findViewById(R.id.bt_code).isEnabled());
        type(forget, R.id.et_v_code, StubServers.lastSmsCode(phone));
        type(forget, R.id.et_pwd, "newpass2");
        click(forget, R.id.bt_submit);
        waitForStart(forget, HomeActivity1.class);
        assertTrue(forget.isFinishing());
        // Forget reports RESULT_OK before finishing, and login is expected to close on that
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
        assertTokenOf(phone);

        shadowOf(login).receiveResult(forgetIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void consummateSavesProfileAndOpensHome() {
        String phone = newPhone();
        String token = newUser(phone, "旧名");
        loginAs(token);
        ConsummateActivity a = launch(ConsummateActivity.class,
                new Intent(app(), ConsummateActivity.class).putExtra("phone", phone));
        assertEquals(phone, text(a, R.id.tv_phone));

        // Each refusal is read right after the click, so these checks must post their toasts
        // synchronously. They run in the order name, plates, type.
        click(a, R.id.bt_submit);
        assertEquals("请输入用户昵称", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_name, "新名字");
        click(a, R.id.bt_submit);
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_plates, "沪C54321");
        click(a, R.id.bt_submit);
        assertEquals("请选择车辆类型", ShadowToast.getTextOfLatestToast());

        click(a, R.id.tv_type);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker is found by searching the dialog's whole view tree.
        NumberPicker wheel = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        assertArrayEquals(a.getResources().getStringArray(R.array.car_size), wheel.getDisplayedValues());
        // Value 2 must show the label checked below and be saved by the backend as type 3.
        wheel.setValue(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler update the type label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("大型车", text(a, R.id.tv_type));

        click(a, R.id.bt_submit);
        waitForStart(a, HomeActivity1.class);
        assertTrue(a.isFinishing());
        // Reads the stored profile back with the user's own token.
        JSONObject info = api("/user/a/info", token).getJSONObject("data");
        assertEquals("新名字", info.getString("name"));
        assertEquals("沪C54321", info.getString("plates"));
        assertEquals(3, (int) info.getInteger("type"));
    }

    /**
     * Returns the view of the first attached fragment of the given class, failing the test when
     * there is none.
     */
    private static View page(LoginActivity a, Class<? extends Fragment> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static String field(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Sets one field, submits, and expects the given refusal (a form check, nothing sent). */
    private static void submitExpect(View v, int button, int id, String value, String toast) {
        type(v, id, value);
        v.findViewById(button).performClick();
        // The latest toast is read at once, so the refusal must come from a form check during the
        // click and not from a server reply.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The cached token is a live session of this phone. */
    private static void assertTokenOf(String phone) {
        String token = ACache.get(app()).getAsString(AppConstant.UserToken);
        // The cached token counts as this phone's session only if the backend's info reply for it
        // carries the same phone.
        assertEquals(phone, api("/user/a/info", token).getJSONObject("data").getString("phone"));
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        // Depth-first, pre-order search that checks the root itself first and returns null when
        // nothing matches.
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
