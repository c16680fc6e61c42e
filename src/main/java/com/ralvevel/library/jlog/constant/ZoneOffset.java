package com.ralvevel.library.jlog.constant;

/**
 * Time zones for the log file's time stamps: M = minus, P = plus, then hhmm from UTC.
 */
public enum ZoneOffset {
    M0800(-8), M0500(-5), P0000(0), P0100(1), P0300(3), P0800(8), P0900(9);

    private final int hours;

    ZoneOffset(int hours) {
        this.hours = hours;
    }

    public int getOffsetHours() {
        return hours;
    }

    public int getOffsetMillis() {
        return hours * 3600 * 1000;
    }
}
