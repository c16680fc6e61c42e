/*
 * Checks the account screen's entries and the ways out of it. account launches the screen and
 * waits for the profile name before it compares the phone. The first test follows each entry: car
 * info, wallet, use record, publish record, two taps that open settings with name and phone
 * extras, and a confirmed service call that starts a dial intent. A token the server refuses
 * leaves no profile, so car info only toasts and settings don't open. Logout in settings clears
 * the token, opens login and returns exit=false, which closes the account screen and then home.
 */
package com.ralvevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.ralvevel.app.activity.CarInfoActivity;
import com.ralvevel.app.activity.HomeActivity1;
import com.ralvevel.app.activity.LoginActivity;
import com.ralvevel.app.activity.PublishRecordActivity;
import com.ralvevel.app.activity.SettingActivity;
import com.ralvevel.app.activity.UseRecordActivity;
import com.ralvevel.app.activity.UserInfoActivity;
import com.ralvevel.app.activity.WalletActivity;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.library.utils.ACache;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account screen, the car info and the settings' logout. */
public class UserInfoTest extends AppTest {

    /**
     * Waits on the name because the profile arrives after launch. Only then is the phone shown and
     * compared.
     */
    private static UserInfoActivity account(String phone, String name) {
        UserInfoActivity ui = launch(UserInfoActivity.class);
        waitUntil("the profile", () -> text(ui, R.id.tv_name).equals(name));
        assertEquals(phone, text(ui, R.id.tv_phone));
        return ui;
    }

    @Test
    public void accountOpensItsEntriesAndDialsService() {
        String phone = newPhone();
        loginAs(newUser(phone, "账户甲"));
        UserInfoActivity ui = account(phone, "账户甲");

        click(ui, R.id.ll_car_info);
        CarInfoActivity car = follow(ui, CarInfoActivity.class);
        // Plate and type come from the new user's profile, as passed on by the account screen.
        assertEquals("京A12345", text(car, R.id.tv_plates));
        assertEquals("中型车", text(car, R.id.tv_type));

        click(ui, R.id.ll_wallet);
        waitForStart(ui, WalletActivity.class);
        click(ui, R.id.ll_use_record);
        waitForStart(ui, UseRecordActivity.class);
        click(ui, R.id.ll_publish_record);
        waitForStart(ui, PublishRecordActivity.class);
        // Both the header row and the settings row start settings for a result, each carrying the
        // loaded name and phone.
        for (int id : new int[]{R.id.ll_user_header, R.id.ll_setting}) {
            click(ui, id);
            Intent setting = shadowOf(ui).getNextStartedActivityForResult().intent;
            assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
            assertEquals("账户甲", setting.getStringExtra("name"));
            assertEquals(phone, setting.getStringExtra("phone"));
        }

        click(ui, R.id.ll_customer_service);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] dial = new Intent[1];
        // Drains other started activities until a dial intent shows up. The one-slot array lets
        // the lambda keep it.
        waitUntil("the dialer", () -> {
            Intent next = shadowOf(ui).getNextStartedActivity();
            if (next != null && Intent.ACTION_DIAL.equals(next.getAction())) dial[0] = next;
            return dial[0] != null;
        });
        assertEquals("tel:4008008000", dial[0].getData().toString());
    }

    @Test
    public void withoutProfileCarInfoAndSettingsAreRefused() {
        // A token the server doesn't know, so the profile never loads.
        loginAs("no-such-token");
        UserInfoActivity ui = launch(UserInfoActivity.class);
        // The loading dialog closing marks the end of the refused profile request.
        waitUntil("the refused profile", () -> !ui.loadingDialog.isShowing());
        click(ui, R.id.ll_car_info);
        waitForToast("请重新获取");
        click(ui, R.id.ll_setting);
        click(ui, R.id.ll_user_header);
        // Neither settings tap started anything without a loaded profile.
        assertNull(shadowOf(ui).getNextStartedActivity());

        // Type 7 has no known label here, so the screen shows its fallback text.
        Intent unknown = new Intent(app(), CarInfoActivity.class).putExtra("plates", "沪C1").putExtra("type", 7);
        assertEquals("未知车型", text(launch(CarInfoActivity.class, unknown), R.id.tv_type));
    }

    @Test
    public void logoutClosesAccountAndHome() {
        String phone = newPhone();
        loginAs(newUser(phone, "账户乙"));
        HomeActivity1 home = launch(HomeActivity1.class);
        click(home, R.id.tv_user_info);
        // Home opens the account screen for a result. toAccount is kept so that result can be fed
        // back to home.
        Intent toAccount = waitForStart(home, UserInfoActivity.class);
        UserInfoActivity ui = launch(UserInfoActivity.class, toAccount);
        waitUntil("the profile", () -> text(ui, R.id.tv_name).equals("账户乙"));
        click(ui, R.id.ll_setting);
        Intent toSetting = shadowOf(ui).getNextStartedActivityForResult().intent;
        SettingActivity setting = launch(SettingActivity.class, toSetting);

        click(setting, R.id.bt_switch);
        waitForStart(setting, LoginActivity.class);
        // Logout clears the cached token.
        assertEquals("", ACache.get(app()).getAsString(AppConstant.UserToken));
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        Intent result = shadowOf(setting).getResultIntent();
        // The default is true, so this passes only if exit=false was set.
        assertEquals(false, result.getBooleanExtra("exit", true));

        // Feeding exit=false back finishes the account screen with OK. That result, passed on to
        // home, finishes home too, so the chain closes both screens.
        shadowOf(ui).receiveResult(toSetting, Activity.RESULT_OK, result);
        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        shadowOf(home).receiveResult(toAccount, Activity.RESULT_OK, shadowOf(ui).getResultIntent());
        assertTrue(home.isFinishing());
    }
}
