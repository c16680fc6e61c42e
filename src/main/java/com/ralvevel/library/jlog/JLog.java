/*
 * Keeps one settings object that the static i, e and json methods all route through. Each message
 * goes to logcat when debug is on, and is appended to a file per day when file output is on and
 * init has supplied a context. json pretty-prints parsable text and then logs it at info level.
 * Until init is called, only logcat output can happen.
 */
package com.ralvevel.library.jlog;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralvevel.library.jlog.constant.ZoneOffset;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Small logger: logcat output while debug is on, and optionally one log file a day under
 * the external files dir's logDir folder, time stamps in the configured zone.
 */
public class JLog {

    private static final String TAG = "JLog";
    private static final JLog SETTINGS = new JLog();

    private Context context;
    private boolean debug;
    private boolean toFile;
    private String logDir = TAG;
    private ZoneOffset zoneOffset = ZoneOffset.P0800;

    private JLog() {
    }

    /** Returns the settings, to be chained with the setters below. */
    public static JLog init(Context context) {
        // The application context is kept, so holding it in a static field does not pin an
        // activity.
        SETTINGS.context = context.getApplicationContext();
        return SETTINGS;
    }

    public JLog setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public JLog writeToFile(boolean toFile) {
        this.toFile = toFile;
        return this;
    }

    public JLog setLogDir(String logDir) {
        this.logDir = logDir;
        return this;
    }

    public JLog setZoneOffset(ZoneOffset zoneOffset) {
        this.zoneOffset = zoneOffset;
        return this;
    }

    public static void i(String tag, String msg) {
        SETTINGS.log(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        SETTINGS.log(Log.ERROR, tag, msg);
    }

    /** Logs JSON pretty-printed at info level; text that is not JSON is logged as it is. */
    public static void json(String json) {
        String msg = json;
        try {
            // OrderedField keeps keys in their source order, and WriteMapNullValue below keeps
            // keys whose value is null in the output.
            Object parsed = JSON.parse(json, Feature.OrderedField);
            // When parsing yields null, the raw text is logged unchanged.
            if (parsed != null)
                msg = JSON.toJSONString(parsed, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue);
        } catch (RuntimeException e) {
            // not JSON: keep the text
        }
        i(TAG, msg);
    }

    /**
     * Synchronized on the single settings object, so appends from different threads are not
     * interleaved in the file.
     */
    private synchronized void log(int level, String tag, String msg) {
        // A null message is logged as the text "null".
        msg = String.valueOf(msg);
        if (debug)
            Log.println(level, tag, msg);
        if (toFile && context != null)
            append(level == Log.ERROR ? "E" : "I", tag, msg);
    }

    private void append(String level, String tag, String msg) {
        File dir = new File(context.getExternalFilesDir(null), logDir);
        // If the folder is missing and cannot be created, the line is dropped silently.
        if (!dir.isDirectory() && !dir.mkdirs())
            return;
        // With P0800 the offset is 8 * 3600 * 1000 = 28,800,000 ms, so stamps read eight hours
        // ahead of UTC.
        SimpleTimeZone zone = new SimpleTimeZone(zoneOffset.getOffsetMillis(), zoneOffset.name());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        day.setTimeZone(zone);
        time.setTimeZone(zone);
        Date now = new Date();
        // Opening the file in append mode, with a name taken from the day in that zone, starts a
        // new file each day.
        try (FileWriter w = new FileWriter(new File(dir, day.format(now) + ".log"), true)) {
            w.write(time.format(now) + " " + level + " " + tag + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "write log file failed", e);
        }
    }
}
