/*
 * Merges an almanac's forecast days with optional past records into one gap-free, day-by-day array
 * keyed by noon time, and remembers where today sits. getDayRange and its two shortcuts read
 * windows relative to that index, padding with DayRecord.EMPTY.
 */
package com.weibo.tqt.almanac;

import com.weibo.tqt.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class ForecastTimeline {
    private DayRecord[] days;
    private int todayIndex = -1;

    public ForecastTimeline(DayAlmanac data, DayRecordSet list) {
        // Only data is required; a null list merges nothing.
        if (data == null) throw new IllegalArgumentException();
        // Day keys are compared as exact millisecond values, so this noon time must match what
        // DayRecord.getTimeMillis yields for the same date, or todayIndex stays -1.
        final long now = TimeUtils.getNoonCalendar(System.currentTimeMillis()).getTimeInMillis();
        HashMap<Long,DayRecord> dayEntries = new HashMap<Long,DayRecord>();
        long firstDay = Long.MAX_VALUE;
        DayRecord[] forecasts = data.forecasts;
        for (DayRecord day: forecasts) {
            final long t = day.getTimeMillis();
            if (t < firstDay) firstDay = t;
            dayEntries.put(t, day);
        }
        if (list != null) {
            DayRecord[] records = list.records;
            for (DayRecord record: records) {
                final long t = record.getTimeMillis();
                if (t < firstDay) firstDay = t;
                if (dayEntries.containsKey(t)) {
                    DayRecord qday = dayEntries.get(t);
                    // On a shared date the forecast wins unless its high is the unset -274, in
                    // which case the list record replaces it.
                    if (qday.getHigh() == -274) dayEntries.put(t,record);
                }
                else {
                    dayEntries.put(t,record);
                }
            }
        }
        // Starting no later than today keeps today inside the array even when every record is in
        // the future.
        if (firstDay > now) firstDay = now;
        long query = firstDay;
        ArrayList<DayRecord>array = new ArrayList<DayRecord>();
        int remain = dayEntries.size();
        int index = 0;  //current index
        // Adds EMPTY for dates with no record and stops once at or after today with every entry
        // consumed; e.g. entries at days -3, -1, 0, +2 give [d-3, EMPTY, d-1, d0, EMPTY, d+2] with
        // todayIndex 3.
        for(;;) {
            DayRecord toAdd = dayEntries.get(query);
            if (toAdd == null) toAdd = DayRecord.EMPTY;
            array.add(toAdd);
            if (dayEntries.size() != 0) dayEntries.remove(query);
            if (query == now) todayIndex = index;
            if (query >= now && dayEntries.size() == 0) break;
            query = TimeUtils.addDays(query, 1);
            ++index;
        }
        days = new DayRecord[array.size()];
        array.toArray(days);
    }

    public DayRecord[] getDayRange(int length, int offset) {
        DayRecord[] range;
        if (length < 0) {
            // A negative length means from todayIndex + offset to the end; e.g. 6 days, todayIndex
            // 3, offset -1 gives remain 4 and days 2 to 5.
            int remain = this.days.length - todayIndex - offset;
            if (remain <= 0) {
                return new DayRecord[] {DayRecord.EMPTY};
            }
            range = new DayRecord[remain];
        }
        else {
            range = new DayRecord[length];
        }
        int pos = todayIndex + offset;
        for (int i = 0; i<range.length; ++i, ++pos) {
            // Positions outside the array, including those reached when todayIndex is -1, become
            // EMPTY.
            if (pos >= this.days.length || pos < 0) {
                range[i] = DayRecord.EMPTY;
            }
            else {
                range[i] = days[pos];
            }
        }
        return range;
    }

    public DayRecord[] getAllDays() {
        // Starts the day before today, not at index 0.
        return getDayRange(-1, -1);
    }

    public DayRecord[] getDays(int length) {
        return getDayRange(length, 0);
    }
}
