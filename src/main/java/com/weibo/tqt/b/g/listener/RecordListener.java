/*
 * Same shape as DataListener; DispatchTask uses it for list and record requests.
 */
package com.weibo.tqt.b.g.listener;

import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.almanac.DayRecordSet;

public interface RecordListener {
    public void onData(DayAlmanac day, DayRecordSet set);
    public void onError(Exception ex, String cityCode);
}
