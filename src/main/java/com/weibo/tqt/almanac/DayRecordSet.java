/*
 * Wraps each raw record in a DayRecord and sorts the array newest date first.
 */
package com.weibo.tqt.almanac;

import java.util.Arrays;
import java.util.Comparator;

public class DayRecordSet {
    DayRecord[] records;

    public DayRecordSet(RawDayRecord[] data) {
        records = new DayRecord[data.length];
        for (int i=0;i<records.length;++i) {
            records[i] = new DayRecord(data[i]);
        }
        // Newest date first.
        Arrays.sort(records, new Comparator(){
            @Override
            public int compare(Object object1, Object object2) {
                return compareDates((DayRecord)object1, (DayRecord)object2);
            }

            public int compareDates(DayRecord o1, DayRecord o2) {
                // Dates pack as yyyymmdd, e.g. 2011-01-15 becomes 20110115; date2 - date1 puts the
                // larger, later date first.
                final int date1 = o1.year*10000+o1.month*100+o1.day;
                final int date2 = o2.year*10000+o2.month*100+o2.day;
                return date2-date1;
            }
        });
    }
}
