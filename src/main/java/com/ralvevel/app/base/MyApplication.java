/*
 * Sets up JLog once at application start: debug output on, file writing off, log directory named
 * after app_name, P0800 zone offset.
 */
package com.ralvevel.app.base;

import android.app.Application;

import com.ralvevel.app.R;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.jlog.constant.ZoneOffset;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        JLog.init(this)
                .setDebug(true)
                .writeToFile(false)
                .setLogDir(getString(R.string.app_name))
                .setZoneOffset(ZoneOffset.P0800);
    }
}
