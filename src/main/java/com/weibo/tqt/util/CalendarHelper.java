package com.weibo.tqt.util;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * The Chinese lunar date of a day, as a ProtocolHeader: lunarMonth is the lunar month (0-based,
 * like Calendar.MONTH) and lunarDay the lunar day of the month.
 */
public final class CalendarHelper {

    /** Returns null where the platform has no Chinese calendar. */
    public static ProtocolHeader getLunarDate(Context context, Calendar cal) {
        // Throwable, not Exception: below API 24 the android.icu class is missing and fails with a
        // linkage Error.
        try {
            ChineseCalendar lunar = new ChineseCalendar();
            lunar.setTimeInMillis(cal.getTimeInMillis());
            ProtocolHeader ph = new ProtocolHeader();
            // Lunar months (0 to 11) and days (1 to 30) fit in a byte.
            ph.lunarMonth = (byte) lunar.get(ChineseCalendar.MONTH);
            ph.lunarDay = (byte) lunar.get(ChineseCalendar.DAY_OF_MONTH);
            return ph;
        } catch (Throwable e) {
            return null;
        }
    }
}
