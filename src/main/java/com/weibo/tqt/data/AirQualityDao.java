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
    public static WeatherResult cursorToAirQuality(Cursor cursor) {
        WeatherResult res = null;
        if (cursor != null && !cursor.isClosed()) {
        	CityInfo city = new CityInfo();
        	IndexInfo index = new IndexInfo();
        	res = new WeatherResult();
        	city.setTimezone(cursor.getString(cursor.getColumnIndex("brief")));
        	city.setName(cursor.getString(cursor.getColumnIndex("description")));
        	city.setPinyin(cursor.getString(cursor.getColumnIndex("detail")));
        	city.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        	city.setProvince(cursor.getString(cursor.getColumnIndex("critical_pollutants")));
        	city.setCountry(cursor.getString(cursor.getColumnIndex("source")));
        	city.setRegion(cursor.getString(cursor.getColumnIndex("time")));
        	city.setCode(cursor.getInt(cursor.getColumnIndex("value")));
        	index.setHigh(cursor.getInt(cursor.getColumnIndex("no2")));
        	index.setLow(cursor.getInt(cursor.getColumnIndex("pm10")));
        	index.setMid(cursor.getInt(cursor.getColumnIndex("pm25")));
        	index.setMax(cursor.getInt(cursor.getColumnIndex("so2")));
        	index.setName(cursor.getString(cursor.getColumnIndex("time")));
        	
        	res.setCity(city);
        	res.setIndex(index);
        res.setCityName(cursor.getString(cursor.getColumnIndex("city_code")));
        }
        return res;
    }
    
    public static int deleteAirQuality(Context context, String code) {
        int res = 0;

        if (context != null && !TextUtils.isEmpty(code)) {
            String where = "city_code = ?";
            res = context.getContentResolver().delete(
                    WeatherContract.AirPiTable.CONTENT_URI, where, new String[] { code });
        }

        return res;
    }
    
    public static int insertAirQuality(Context context, WeatherResult wd,
            String code) {
        int res = 0;

        if (context != null && wd != null && !TextUtils.isEmpty(code)) {
            if (wd.getCity() != null && wd.getIndex() != null) {
                ContentValues values = new ContentValues();
                values.put("city_code", code); 
                values.put("value", wd.getCity().getCode());
                values.put("critical_pollutants", wd.getCity().getProvince());
                values.put("level", wd.getCity().getLevel());
                values.put("description", wd.getCity().getName());
                values.put("brief", wd.getCity().getTimezone());
                values.put("detail", wd.getCity().getPinyin());
                values.put("source", wd.getCity().getCountry());
                values.put("time", wd.getCity().getRegion());
                values.put("pm25", wd.getIndex().getMid());
                values.put("pm10", wd.getIndex().getLow());
                values.put("so2", wd.getIndex().getMax());
                values.put("no2", wd.getIndex().getHigh());
                context.getContentResolver().insert(
                        WeatherContract.AirPiTable.CONTENT_URI, values);
                res = 1;
            }
        }

        return res;
    }
}
