/*
 * Checks dates given as yyyy-MM-dd strings and measures them against the current time.
 */
package com.weibo.tqt.cache3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    public static boolean isValidDate(String date) {
        boolean ret = false;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            format.parse(date);
            ret = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int daysAgo(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar older = Calendar.getInstance();
        older.setTime(date);
        long nowTime = now.getTimeInMillis();
        long olderTime = older.getTimeInMillis();
        long diff = nowTime - olderTime;
        // Counts whole 24-hour periods, truncated toward zero: 47 hours gives 1, and a date 30
        // hours in the future gives -1.
        return (int) (diff / (1000 * 60 * 60 * 24));
    }

    public static boolean isYesterday(String date) {
        if (isValidDate(date)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            try {
                // The parsed value is local midnight of that day, so a count of 1 means 24 to 48
                // hours have passed since then, for example 30 hours.
                Date past = format.parse(date);
                int days = daysAgo(past);
                return days == 1;
            } catch (ParseException e) {
            }
        }
        return false;
    }
}
