package com.ralvevel.library.jlog.constant;

/**
 * Time zones for the log file's time stamps: P = plus, then hhmm from UTC.
 */
public enum ZoneOffset {
    P0800(8);

    private final int hours;

    ZoneOffset(int hours) {
        this.hours = hours;
    }

    public int getOffsetMillis() {
        return hours * 3600 * 1000;
    }
}
