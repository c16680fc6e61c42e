/*
 * Opens the launcher activity named in the manifest with an empty saved token and follows it to
 * the login screen. It checks the login screen's two tabs and renders the screen to
 * target/launch.png. The launcher class comes from the package manager's launch intent, so the
 * test follows whatever activity the manifest declares.
 */
package com.ralvevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.ralvevel.app.activity.LoginActivity;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.library.utils.ACache;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: opens the manifest's launcher activity with no saved token, follows
 * it to the screen it opens and saves that screen as target/launch.png.
 */
public class LaunchApp extends AppTest {

    @Test
    public void launcherOpensLoginWithoutToken() throws Exception {
        // An empty stored token is what sends the launcher on to login here.
        ACache.get(app()).put(AppConstant.UserToken, "");
        Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
        Activity splash = launch(launcher, main);
        LoginActivity login = follow(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());

        TabLayout tabs = login.findViewById(R.id.tab_layout);
        assertEquals("登录", tabs.getTabAt(0).getText());
        assertEquals("注册", tabs.getTabAt(1).getText());

        View screen = login.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the image covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }
}
