/*
 * Converts between the air-quality table of the content provider and WeatherResult objects, each
 * pairing a CityInfo summary with an IndexInfo of pollutant readings. Reading copies one cursor
 * row column by column into a new result; writing flattens both parts into one ContentValues row
 * under a given city code; deleting removes all rows for a code. Each method returns null or 0
 * when its inputs fail the null or empty checks.
 */
package com.weibo.tqt.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.weibo.tqt.provider.WeatherContract;
import com.weibo.tqt.almanac.CityInfo;
import com.weibo.tqt.almanac.IndexInfo;
import com.weibo.tqt.almanac.WeatherResult;

/***
 * 空气质量操作类
 */
public class AirQualityDao {
    /**
     * Reads only the row the cursor currently points at, making no move call, so the caller must
     * position it first; a null or closed cursor yields null.
     */
    public static WeatherResult cursorToAirQuality(Cursor cursor) {
        WeatherResult res = null;
        if (cursor != null && !cursor.isClosed()) {
        	CityInfo city = new CityInfo();
        	IndexInfo index = new IndexInfo();
        	res = new WeatherResult();
        	city.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
        	city.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        	city.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
        	city.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        	city.setCriticalPollutants(cursor.getString(cursor.getColumnIndex("critical_pollutants")));
        	city.setSource(cursor.getString(cursor.getColumnIndex("source")));
        	city.setTime(cursor.getString(cursor.getColumnIndex("time")));
        	city.setValue(cursor.getInt(cursor.getColumnIndex("value")));
        	index.setNo2(cursor.getInt(cursor.getColumnIndex("no2")));
        	index.setPm10(cursor.getInt(cursor.getColumnIndex("pm10")));
        	index.setPm25(cursor.getInt(cursor.getColumnIndex("pm25")));
        	index.setSo2(cursor.getInt(cursor.getColumnIndex("so2")));
        	// The single time column feeds both the city time and the index time.
        	index.setTime(cursor.getString(cursor.getColumnIndex("time")));
        	
        	res.setCity(city);
        	res.setIndex(index);
        // The result's city code comes from the row, not from any argument.
        res.setCityCode(cursor.getString(cursor.getColumnIndex("city_code")));
        }
        return res;
    }
    
    /**
     * Returns the row count reported by the resolver, or 0 without a query when the context is
     * null or the code is empty.
     */
    public static int deleteAirQuality(Context context, String code) {
        int res = 0;

        if (context != null && !TextUtils.isEmpty(code)) {
            String where = "city_code = ?";
            res = context.getContentResolver().delete(
                    WeatherContract.AirPiTable.CONTENT_URI, where, new String[] { code });
        }

        return res;
    }
    
    /**
     * Returns 1 once the insert call is made, and 0 when the context, result, code, city part or
     * index part is missing.
     */
    public static int insertAirQuality(Context context, WeatherResult wd,
            String code) {
        int res = 0;

        if (context != null && wd != null && !TextUtils.isEmpty(code)) {
            if (wd.getCity() != null && wd.getIndex() != null) {
                ContentValues values = new ContentValues();
                // The row is keyed by the code argument, not by the result's own city code.
                values.put("city_code", code); 
                values.put("value", wd.getCity().getValue());
                values.put("critical_pollutants", wd.getCity().getCriticalPollutants());
                values.put("level", wd.getCity().getLevel());
                values.put("description", wd.getCity().getDescription());
                values.put("brief", wd.getCity().getBrief());
                values.put("detail", wd.getCity().getDetail());
                values.put("source", wd.getCity().getSource());
                values.put("time", wd.getCity().getTime());
                values.put("pm25", wd.getIndex().getPm25());
                values.put("pm10", wd.getIndex().getPm10());
                values.put("so2", wd.getIndex().getSo2());
                values.put("no2", wd.getIndex().getNo2());
                context.getContentResolver().insert(
                        WeatherContract.AirPiTable.CONTENT_URI, values);
                res = 1;
            }
        }

        return res;
    }
}
