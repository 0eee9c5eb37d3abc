/*
 * Reports a day almanac with its record set, or an error and city code.
 */
package com.weibo.tqt.b.g.listener;

import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.almanac.DayRecordSet;

public interface DataListener {
    public void onData(DayAlmanac day, DayRecordSet set);
    public void onError(Exception ex, String cityCode);
}
