package com.ralvevel.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DateUtil {

    private static final Random RANDOM = new Random();

    /**
     * Object key for an upload: time stamp to the millisecond, 4 random digits and the file's
     * extension (".jpg" when the name has none).
     */
    public static String getUploadfileName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && dot < name.length() - 1 ? name.substring(dot) : ".jpg";
        String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        return stamp + String.format(Locale.US, "%04d", RANDOM.nextInt(10000)) + ext;
    }

    /** "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm"; text it can't parse comes back unchanged. */
    public static String parseCreateDate(String time) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(d);
        } catch (ParseException e) {
            return time;
        }
    }
}
