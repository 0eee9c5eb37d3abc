/*
 * Stores and reads per-day forecast rows in the provider's forecast table. Each row carries a city
 * code and an is_history flag, so a city's history days and forecast days can be deleted or
 * inserted separately with the same flag. Reading turns the cursor's rows, from its current
 * position onward, into a RawDayRecord array.
 */
package com.weibo.tqt.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.weibo.tqt.provider.WeatherContract;
import com.weibo.tqt.almanac.RawDayRecord;

/***
 * 日预报数据操作类
 */
public class DailyForecastDao {
    /**
     * Returns the deleted count, or 0 with no query when the context is null or the code empty.
     */
    public static int deleteDailyForecasts(Context context, String code,
            boolean is_history) {
        int count = 0;

        if (context != null && !TextUtils.isEmpty(code)) {
            Uri uri = WeatherContract.ForecastTable.CONTENT_URI;
            StringBuffer buf = new StringBuffer();
            // For is_history true this builds (city_code = ?) AND (is_history = 1), and = 0 for
            // false; only the code is bound as an argument.
            buf.append("(")
                    .append("city_code")
                    .append(" = ?")
                    .append(") AND (")
                    .append("is_history")
                    .append(is_history ? " = 1)" : " = 0)");
            String where = buf.toString();
            count = context.getContentResolver().delete(uri, where, new String[] { code });
        }
        return count;
    }

    /**
     * The array is sized by getCount() but filled from the current row onward, so the cursor
     * should sit on its first row; each row is read before moveToNext is tried. A null or closed
     * cursor returns null.
     */
    public static RawDayRecord[] cursorToDailyForecasts(Cursor cursor) {
        RawDayRecord[] entries = null;

        if (cursor != null && !cursor.isClosed()) {
            entries = new RawDayRecord[cursor.getCount()];
            int index = 0;
            do {
                RawDayRecord entry = new RawDayRecord();
                entry.setCode(cursor.getInt(cursor
                        .getColumnIndex("code")));
                entry.setCode2(cursor.getInt(cursor
                        .getColumnIndex("code2")));
                entry.setDate(cursor.getString(cursor.getColumnIndex("date")));
                entry.setHigh(cursor.getInt(cursor
                        .getColumnIndex("high")));
                entry.setLow(cursor.getInt(cursor
                        .getColumnIndex("low")));
                entry.setText(cursor.getString(cursor
                        .getColumnIndex("text")));
                entry.setWind(cursor.getString(cursor
                        .getColumnIndex("wind")));
                // The type column holds the record's period.
                entry.setPeriod(cursor.getInt(cursor.getColumnIndex("type")));

                entries[index++] = entry;
            } while (cursor.moveToNext());
        }
        return entries;
    }

    /**
     * Every record gets the same city code and flag. Returns bulkInsert's count, or 0 when the
     * context is null, the array null or empty, or the code empty.
     */
    public static int insertDailyForecasts(Context context,
                                           RawDayRecord[] forecasts, String code, boolean is_history) {
        int res = 0;

        if (context != null && forecasts != null && forecasts.length != 0
                && !TextUtils.isEmpty(code)) {
            ContentValues[] values = new ContentValues[forecasts.length];

            for (int i=0; i < forecasts.length; i++) {
                ContentValues value = new ContentValues();

                value.put("code2", forecasts[i].getCode2());
                value.put("wind", forecasts[i].getWind());
                value.put("code", forecasts[i].getCode());
                value.put("high", forecasts[i].getHigh());
                value.put("date", forecasts[i].getDate());
                value.put("text", forecasts[i].getText());
                value.put("low", forecasts[i].getLow());
                value.put("city_code", code);
                value.put("type", forecasts[i].getPeriod());
                // Written as 1 or 0 to match the is_history test in deleteDailyForecasts.
                value.put("is_history", is_history ? 1 : 0);

                values[i] = value;
            }

            res = context.getContentResolver().bulkInsert(
                    WeatherContract.ForecastTable.CONTENT_URI, values);
        }
        return res;
    }
}
