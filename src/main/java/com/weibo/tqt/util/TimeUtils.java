/*
 * Formats and parses local-time timestamps and counts calendar days, all through
 * java.util.Calendar in the default time zone. Formatting splits a Calendar into seven fields,
 * year through millisecond, and joins the enabled ones with separators the caller chooses. Parsing
 * goes the other way: it splits text into seven ints with -1 for missing fields. toMillis then
 * fills each missing field with its default from 1970-01-01 00:00:00.000. getNoonCalendar lets
 * daysBetween count dates regardless of the time of day.
 */
package com.weibo.tqt.util;

import java.util.Calendar;

/**
 * 时间工具
 *
 */
public final class TimeUtils {

    /**
     * 取得中午12点的Calendar
     * 
     * @param time
     * @return
     */
    public static final Calendar getNoonCalendar(long time){
        // Keeps the date of time in the default zone but moves to 12:00:00.000, so any two
        // instants on the same date compare equal.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 调动方式，格式如“2010-12-31 12:25:30”
     * 
     * @param timeMillis
     * @return
     */
    public static final String formatDateTime(long timeMillis){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        // Millis are disabled and the seconds-to-millis separator is null, so nothing follows the
        // seconds, giving e.g. "2010-12-31 12:25:30".
        return formatCalendar(calendar, new boolean[] { true, true, true, true, true, true, false }, "-", "-", " ", ":", ":",
                null, true);
    }

    /**
     * 调取方式，数组内元素依次为年，月，日，时，分，秒，毫秒
     * 
     * @param timeString
     * @return
     */
    public static int[] parseFields(String timeString){
        // A space separates date from time, "-" separates date parts and ":" separates time parts:
        // "2010-12-31 12:30" gives 2010, 12, 31, 12, 30, -1, -1.
        return splitFields(timeString, "-", " ", ":");
    }

    /**
     * 调用方式：long millis = parseMillis(“2010-12-31 12:30:31”);
     * 
     * @param timeString
     * @return
     */
    public static final long parseMillis(String timeString){
        // Only null or empty text returns 0 directly. Other unparseable text, such as "abc", still
        // reaches toMillis with every field -1, giving 1970-01-01 00:00 local time.
        if(timeString == null || timeString.length() == 0){
            return 0;
        }

        return toMillis(parseFields(timeString));
    }

    /**
     * 格式如“2010-12-31 12:25:30:05”
     * 
     * @param timeMillis
     * @return
     */
    public static final String formatFull(long timeMillis){
        // Millis use the same padding as the other fields, so 5 ms prints as "05" and 123 ms as
        // "123".
        return formatMillis(timeMillis, new boolean[] { true, true, true, true, true, true, true }, "-", "-", " ", ":", ":", ":", true);
    }
    
    public static final long addDays(long time, int delta){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Calendar rolls over months and years, e.g. Jan 31 plus 1 day gives Feb 1; a negative
        // delta moves back.
        c.add(Calendar.DAY_OF_MONTH, delta);
        return c.getTimeInMillis();
    }
    
    public static final int daysBetween(long time1, long time2){
        boolean reverse = false;
        // The swap makes time1 the later instant so the loop below only counts upward; reverse
        // restores the sign at the end.
        if(time1 < time2){
            long time = time1;
            time1 = time2;
            time2 = time;
            reverse = true;
        }
        
        int days = 0;
        // Both instants are moved to noon so the count is in calendar dates: 23:00 on one day and
        // 01:00 the next give 1, though only two hours apart.
        Calendar c1 = getNoonCalendar(time1);
        Calendar c2 = getNoonCalendar(time2);
        
        // The loop takes one step per day, so the cost grows with the gap; it stops once c2
        // reaches c1's date.
        while(c1.compareTo(c2) > 0){
            days++;
            c2.add(Calendar.DAY_OF_MONTH, 1);
        }
        
        return (reverse ? -1 : 1) * days;
    }

    // /////////////////////////////////////////////////////////
    // Implementation
    // /////////////////////////////////////////////////////////

    private static final String formatMillis(long timeMillis, boolean[] enabledFields, String yearMonthSep, String monthDaySep,
            String dayHorSep, String hourMinuteSep, String minuteSecondSep, String secondMillisSep, boolean use24Hour){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return formatCalendar(calendar, enabledFields, yearMonthSep, monthDaySep, dayHorSep, hourMinuteSep, minuteSecondSep,
                secondMillisSep, use24Hour);
    }
    
    /**
     * 实现格式如：
     * 1990-01-01 00:00:00.000
     * 1990-01-01 00:00:00
     * 1990-01-01 00:00
     * 1990-01-01-00-00-00-00
     * 1990-01-01-00-00-00
     * 00:00:00
     * 00:00
     * 00:00:00:00
     * 00:00:00.00
     * etc
     * 
     * @param calendar
     * @param enabledFields
     *            对应块是否显示
     * @param yearMonthSep
     * @param monthDaySep
     * @param dayHorSep
     * @param hourMinuteSep
     * @param minuteSecondSep
     * @param secondMillisSep
     * @param use24Hour
     *            是否24小时制
     * @return
     */
    public static final String formatCalendar(Calendar calendar, boolean[] enabledFields, String yearMonthSep, String monthDaySep,
            String dayHorSep, String hourMinuteSep, String minuteSecondSep, String secondMillisSep, boolean use24Hour){
        // Fields come back in the order year, month, day, hour, minute, second, millisecond, with
        // the month already 1-based.
        int[] fields = calendarFields(calendar, use24Hour);
        // enabledFields needs at least seven entries. A disabled field prints nothing, but its
        // separators still print unless null, so disabling only the year with "-" yields "-12-31
        // ...".
        return joinParts(enabledFields[0] ? fields[0] : -1, yearMonthSep, enabledFields[1] ? fields[1] : -1, monthDaySep,
                enabledFields[2] ? fields[2] : -1, dayHorSep, enabledFields[3] ? fields[3] : -1, hourMinuteSep,
                enabledFields[4] ? fields[4] : -1, minuteSecondSep, enabledFields[5] ? fields[5] : -1, secondMillisSep,
                enabledFields[6] ? fields[6] : -1);
    }

    /**
     * A number of -1 is skipped, and so is a null separator. Everything else is appended in this
     * fixed order, so a separator is not dropped along with its field.
     */
    private static final String joinParts(int year, String yearMonthSep, int month, String monthDaySep, int day, String dayHorSep,
            int hour, String hourMinuteSep, int minute, String minuteSecondSep, int second, String secondMillisSep, int millis){

        StringBuilder sb = new StringBuilder();
        appendNumber(sb, year);
        appendText(sb, yearMonthSep);
        appendNumber(sb, month);
        appendText(sb, monthDaySep);
        appendNumber(sb, day);
        appendText(sb, dayHorSep);
        appendNumber(sb, hour);
        appendText(sb, hourMinuteSep);
        appendNumber(sb, minute);
        appendText(sb, minuteSecondSep);
        appendNumber(sb, second);
        appendText(sb, secondMillisSep);
        appendNumber(sb, millis);

        return sb.toString();
    }

    private static final void appendNumber(StringBuilder sb, int number){
        if(number != -1){
            // A value of -1 marks a field that formatCalendar disabled.
            sb.append(twoDigits(number));
        }
    }

    private static final void appendText(StringBuilder sb, String text){
        if(text != null){
            sb.append(text);
        }
    }

    private static final String twoDigits(int num){
        // Only values below 10 are padded: 7 gives "07" and 2010 stays "2010".
        return num < 10 ? "0" + num : "" + num;
    }

    /**
     * 获得数组格式为[年，月，日，时，分，秒，毫秒],未填充项均为-1
     * 
     * @param timeString
     * @param dateSep
     * @param dateTimeSep
     * @param timeSep
     * @return
     */
    private static int[] splitFields(String timeString, String dateSep, String dateTimeSep, String timeSep){
        // All seven slots start at -1, meaning not given; only the parts matched below overwrite
        // them.
        int[] fields = new int[7];
        for(int i = 0; i < 7; i++){
            fields[i] = -1;
        }

        String[] parts = StringUtils.splitByString(timeString.trim(), dateTimeSep);
        // Two parts are read as date then time. A single part is tried as both, so "12:30" fills
        // hour and minute and "12-31" fills month and day. Any other count, such as one caused by
        // a double space, leaves all fields at -1.
        if(parts.length == 2){
            parseDatePart(parts[0].trim(), fields, dateSep);
            parseTimePart(parts[1].trim(), fields, timeSep);
        }else if(parts.length == 1){
            parseDatePart(parts[0].trim(), fields, dateSep);
            parseTimePart(parts[0].trim(), fields, timeSep);
        }

        return fields;
    }

    private static final void parseDatePart(String datePart, int[] fields, String dateSep){
        String[] module = StringUtils.splitByString(datePart, dateSep);
        // Three pieces give year, month and day; two pieces give month and day and leave the year
        // unset; any other count changes nothing.
        if(module.length == 3){
            fields[0] = parseIntSafe(module[0].trim());
            fields[1] = parseIntSafe(module[1].trim());
            fields[2] = parseIntSafe(module[2].trim());
        }else if(module.length == 2){
            fields[0] = -1;
            fields[1] = parseIntSafe(module[0].trim());
            fields[2] = parseIntSafe(module[1].trim());
        }
    }

    private static final void parseTimePart(String timePart, int[] fields, String timeSep){
        String[] module = StringUtils.splitByString(timePart, timeSep);
        // Four pieces include milliseconds. With three or two pieces, the trailing fields are set
        // back to -1; other counts change nothing.
        if(module.length == 4){
            fields[3] = parseIntSafe(module[0].trim());
            fields[4] = parseIntSafe(module[1].trim());
            fields[5] = parseIntSafe(module[2].trim());
            fields[6] = parseIntSafe(module[3].trim());
        }else if(module.length == 3){
            fields[3] = parseIntSafe(module[0].trim());
            fields[4] = parseIntSafe(module[1].trim());
            fields[5] = parseIntSafe(module[2].trim());
            fields[6] = -1;
        }else if(module.length == 2){
            fields[3] = parseIntSafe(module[0].trim());
            fields[4] = parseIntSafe(module[1].trim());
            fields[5] = -1;
            fields[6] = -1;
        }
    }

    /**
     * Non-numeric text, including an empty piece, gives -1 after the stack trace is printed, so it
     * later reads as a missing field.
     */
    private static final int parseIntSafe(String text){
        int retVal = -1;
        try{
            retVal = Integer.parseInt(text);
        }catch(NumberFormatException nfe){
            nfe.printStackTrace();
        }
        return retVal;
    }

    private static final int[] calendarFields(Calendar calendar, boolean use24Hour){
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January becomes 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int hour12 = calendar.get(Calendar.HOUR);
        int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);

        /**
         * fixed for calendar in java, that 12:00:00 represented as
         * 0:00:00 in java
         */
        if(!use24Hour && hour24 >= 12 && hour12 == 0){
            hour12 = 12;
        }

        return new int[] { year, month, date, use24Hour ? hour24 : hour12, minute, second, millisecond };
    }

    private static final long toMillis(int[] fields){
        // Every field is set below, so nothing from the current time survives; a -1 field takes
        // its default.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, fields[0] == -1 ? 1970 : fields[0]);
        // The default calendar is lenient, so out-of-range values roll over: month 13 of 2010
        // becomes January 2011.
        calendar.set(Calendar.MONTH, fields[1] == -1 ? 0 : fields[1] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, fields[2] == -1 ? 1 : fields[2]);
        calendar.set(Calendar.HOUR_OF_DAY, fields[3] == -1 ? 0 : fields[3]);
        calendar.set(Calendar.MINUTE, fields[4] == -1 ? 0 : fields[4]);
        calendar.set(Calendar.SECOND, fields[5] == -1 ? 0 : fields[5]);
        calendar.set(Calendar.MILLISECOND, fields[6] == -1 ? 0 : fields[6]);
        
        return calendar.getTimeInMillis();
    }
}
