package com.ralvevel.library.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A small string cache on disk: one file per key in the app's cache dir ("ACache"), so values
 * outlive the instance and the process.
 */
public class ACache {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    /** Stores value under key; a null value removes the key. */
    public synchronized void put(String key, String value) {
        File file = new File(dir, key);
        if (value == null) {
            file.delete();
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The value stored under key, or null when there is none. */
    public synchronized String getAsString(String key) {
        File file = new File(dir, key);
        if (!file.isFile())
            return null;
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
                off += n;
            return new String(data, 0, off, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
