/*
 * Formats timestamps with fixed, per-call or cached SimpleDateFormat patterns. It also turns a
 * timestamp into a short relative label measured against local midnight.
 */
package com.bellatro.client.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class DateUtils {

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Switched to GMT in the static block below; the US locale keeps day and month names in
     * English.
     */
    static final SimpleDateFormat rfcFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    static final SimpleDateFormat fileStampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

    static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    static final SimpleDateFormat shortFormat = new SimpleDateFormat("MM-dd HH:mm");
    
    static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat compactTimeFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
    
    /**
     * Filled lazily by formatWithPattern, which guards it by synchronizing on the map itself.
     */
    public static final Map<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();

    static {
        rfcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static String formatTime(String fm, long stamp) {
        // Builds a new formatter on every call, so nothing is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(fm);
        return format.format(new Date(stamp));
    }

    public static final String formatWithPattern(long timeStamp, String pattern) {
        // SimpleDateFormat holds state while formatting, so lookup and format run under the same
        // lock.
        synchronized (formatCache) {
            if (formatCache.get(pattern) == null) {
                formatCache.put(pattern, new SimpleDateFormat(pattern));
            }
            return formatCache.get(pattern).format(new Date(timeStamp));
        }
    }

    public static String formatRelativeTime(long stamp) {
        String result = null;
        Calendar calendar = Calendar.getInstance();
        // The calendar now points at today's midnight in the default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (stamp >= calendar.getTimeInMillis()) {
            long interval = (System.currentTimeMillis() - stamp) / 1000;
            // A stamp later than now gives a negative interval and also lands here. E.g. 7800 s
            // ago today gives 7800/3600 = 2 hours, and 1000 s ago gives 16 minutes.
            if (interval < 60 * 5) {
                result = "刚刚";
            } else if (interval < 60 * 60) {
                result = interval / 60 + "分钟前";
            } else {
                result = interval / 60 / 60 + "小时前";
            }
        } else {
            // Day 0 rolls back to the last day of the previous month under the default lenient
            // Calendar, so this is yesterday's midnight even on the 1st.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            if (stamp >= calendar.getTimeInMillis()) {
                result = "昨天";
            } else {
                result = DateUtils.formatWithPattern(stamp, "MM-dd");
            }
        }
        return result;
    }
}
