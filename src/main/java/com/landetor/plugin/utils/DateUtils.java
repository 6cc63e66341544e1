/*
 * Turns a millisecond count into whole seconds, minutes, hours, days or weeks. Each step uses
 * integer division on the previous result, so remainders are dropped.
 */
package com.landetor.plugin.utils;

public class DateUtils {

    public static long getSeconds(long milliseconds) {
        return milliseconds / 1000;
    }
    public static long getMinutes(long milliseconds) {
        return getSeconds(milliseconds) / 60;
    }
    public static long getHours(long milliseconds) {
        return getMinutes(milliseconds) / 60;
    }
    public static long getDays(long milliseconds) {
        return getHours(milliseconds) / 24;
    }
    public static long getWeeks(long milliseconds) {
        // For example, 1,209,600,000 ms gives 1,209,600 s, 20,160 min, 336 h, 14 days and 2 weeks.
        return getDays(milliseconds) / 7;
    }
}
