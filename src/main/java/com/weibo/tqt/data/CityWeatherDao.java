/*
 * Maps the current-weather table of the content provider to and from WeatherDetail. Reading copies
 * one cursor row, including life-index strings, sunrise and sunset and the valid flag, into a new
 * object. Writing flattens the same fields into one row, and deleting removes rows by city code.
 * Forecast days are not stored here, though insertion writes nothing unless the object carries at
 * least one.
 */
package com.weibo.tqt.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.weibo.tqt.provider.WeatherContract;
import com.weibo.tqt.almanac.RawDayRecord;
import com.weibo.tqt.almanac.WeatherDetail;

/***
 * 城市天气信息数据库操作类
 */
public class CityWeatherDao {
    /**
     * Reads only the cursor's current row with no move call; a null or closed cursor gives null.
     */
    public static WeatherDetail cursorToCityWeather(Cursor cursor) {
    	WeatherDetail res = null;

        if (cursor != null && !cursor.isClosed()) {
            res = new WeatherDetail();
            res.setCityCode(cursor.getString(cursor.getColumnIndex("city_code")));
            res.setPm(cursor.getInt(cursor.getColumnIndex("has_pm2_5")));
            res.setCode(cursor.getInt(cursor.getColumnIndex("current_code")));
            res.setHumidity(cursor.getInt(cursor.getColumnIndex("current_humidity")));
            // The column is read as an int and widened to float, so any fraction is not restored
            // on read.
            res.setTemperature((float) (cursor.getInt(cursor.getColumnIndex("current_temp"))));
            res.setWind(cursor.getString(cursor.getColumnIndex("current_wind")));
            res.setYCode(cursor.getInt(cursor.getColumnIndex("current_ycode")));
            res.setGmt(cursor.getString(cursor.getColumnIndex("gmt")));
            res.setCar2(cursor.getString(cursor.getColumnIndex("life_car2")));
            res.setCar(cursor.getString(cursor.getColumnIndex("life_car")));
            res.setCarWash(cursor.getString(cursor.getColumnIndex("life_cwash")));
            res.setCloth(cursor.getString(cursor.getColumnIndex("life_cloth")));
            res.setCold(cursor.getString(cursor.getColumnIndex("life_cold")));
            res.setComfort(cursor.getString(cursor.getColumnIndex("life_comfort")));
            res.setInsolate(cursor.getString(cursor.getColumnIndex("life_insolate")));
            res.setSport(cursor.getString(cursor.getColumnIndex("life_sport")));
            res.setUmbrella(cursor.getString(cursor.getColumnIndex("life_umbrella")));
            res.setUv(cursor.getString(cursor.getColumnIndex("life_uv")));
            // Any nonzero value reads as true, e.g. 1 gives true and 0 gives false, matching the
            // 1/0 written on insert.
            res.setValid((cursor.getInt(cursor.getColumnIndex("valid")) == 0) ? false : true);
            res.setLocation(cursor.getString(cursor.getColumnIndex("location")));
            res.setPublishTime(cursor.getString(cursor.getColumnIndex("pub_date")));
            res.setSunrise(cursor.getString(cursor.getColumnIndex("sun_rise")));
            res.setSunset(cursor.getString(cursor.getColumnIndex("sun_set")));
            res.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
        }

        return res;
    }

    /**
     * tipText is matched against city_code; returns the resolver's deleted count, or 0 when the
     * context is null or the text empty.
     */
    public static int deleteCityWeather(Context context, String tipText) {
        int res = 0;

        if (context != null && !TextUtils.isEmpty(tipText)) {
            String where = "city_code = ?";
            res = context.getContentResolver().delete(
                    WeatherContract.WeatherTable.CONTENT_URI, where, new String[] { tipText });
        }

        return res;
    }

    /**
     * Returns 1 once the insert call is made, and 0 when the context or detail is null.
     */
    public static int insertCityWeather(Context context, WeatherDetail wd) {
        int res = 0;

        if (context != null && wd != null) {
            RawDayRecord[] forecasts = wd.getForecasts();
            // A detail with a null or empty forecast array writes no row at all.
            if (forecasts != null && forecasts.length != 0) {
                ContentValues values = new ContentValues();
                values.put("city_code", wd.getCityCode());
                values.put("gmt", wd.getGmt());
                // Stored as 1 or 0 so cursorToCityWeather can turn it back into a boolean.
                values.put("valid", wd.isValid() ? 1 : 0);
                values.put("location", wd.getLocation());
                values.put("pub_date", wd.getPublishTime());
                values.put("current_ycode", wd.getYCode());
                values.put("current_code", wd.getCode());
                values.put("current_temp", wd.getTemperature());
                values.put("current_wind", wd.getWind());
                values.put("current_humidity", wd.getHumidity());
                values.put("has_pm2_5", wd.getPm());

                values.put("sun_set", wd.getSunset());
                values.put("sun_rise", wd.getSunrise());

                values.put("life_sport", wd.getSport());
                values.put("life_comfort", wd.getComfort());
                values.put("life_uv", wd.getUv());
                values.put("life_umbrella", wd.getUmbrella());
                values.put("life_cold", wd.getCold());
                values.put("life_cwash", wd.getCarWash());

                values.put("life_cloth", wd.getCloth());
                values.put("life_insolate", wd.getInsolate());

                values.put("life_car", wd.getCar());
                values.put("life_car2", wd.getCar2());

                // Weight is copied as is and read back by cursorToCityWeather.
                values.put("weight", wd.getWeight());
                context.getContentResolver().insert(
                        WeatherContract.WeatherTable.CONTENT_URI, values);
                res = 1;
            }
        }
        return res;

    }
}
