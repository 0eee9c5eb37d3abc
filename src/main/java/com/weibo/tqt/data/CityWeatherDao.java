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
    public static WeatherDetail cursorToCityWeather(Cursor cursor) {
    	WeatherDetail res = null;

        if (cursor != null && !cursor.isClosed()) {
            res = new WeatherDetail();
            res.setTipText(cursor.getString(cursor.getColumnIndex("city_code")));
            res.setHumidity(cursor.getInt(cursor.getColumnIndex("has_pm2_5")));
            res.setCloud(cursor.getInt(cursor.getColumnIndex("current_code")));
            res.setCode(cursor.getInt(cursor.getColumnIndex("current_humidity")));
            res.setPrecipitation((float) (cursor.getInt(cursor.getColumnIndex("current_temp"))));
            res.setRemark(cursor.getString(cursor.getColumnIndex("current_wind")));
            res.setAqiCode(cursor.getInt(cursor.getColumnIndex("current_ycode")));
            res.setUpdateTime(cursor.getString(cursor.getColumnIndex("gmt")));
            res.setRangeLow(cursor.getString(cursor.getColumnIndex("life_car2")));
            res.setRangeHigh(cursor.getString(cursor.getColumnIndex("life_car")));
            res.setTempMin(cursor.getString(cursor.getColumnIndex("life_cwash")));
            res.setUvIndex(cursor.getString(cursor.getColumnIndex("life_cloth")));
            res.setVisibility(cursor.getString(cursor.getColumnIndex("life_cold")));
            res.setAirQuality(cursor.getString(cursor.getColumnIndex("life_comfort")));
            res.setFeelsLike(cursor.getString(cursor.getColumnIndex("life_insolate")));
            res.setTempMax(cursor.getString(cursor.getColumnIndex("life_sport")));
            res.setDewPoint(cursor.getString(cursor.getColumnIndex("life_umbrella")));
            res.setPressure(cursor.getString(cursor.getColumnIndex("life_uv")));
            res.setVisible((cursor.getInt(cursor.getColumnIndex("valid")) == 0) ? false : true);
            res.setSummaryText(cursor.getString(cursor.getColumnIndex("location")));
            res.setPublishTime(cursor.getString(cursor.getColumnIndex("pub_date")));
            res.setWindDirection(cursor.getString(cursor.getColumnIndex("sun_rise")));
            res.setWindPower(cursor.getString(cursor.getColumnIndex("sun_set")));
            res.setStatus(cursor.getInt(cursor.getColumnIndex("weight")));
        }

        return res;
    }

    public static int deleteCityWeather(Context context, String tipText) {
        int res = 0;

        if (context != null && !TextUtils.isEmpty(tipText)) {
            String where = "city_code = ?";
            res = context.getContentResolver().delete(
                    WeatherContract.WeatherTable.CONTENT_URI, where, new String[] { tipText });
        }

        return res;
    }

    public static int insertCityWeather(Context context, WeatherDetail wd) {
        int res = 0;

        if (context != null && wd != null) {
            RawDayRecord[] forecasts = wd.getForecasts();
            if (forecasts != null && forecasts.length != 0) {
                ContentValues values = new ContentValues();
                values.put("city_code", wd.getTipText());
                values.put("gmt", wd.getUpdateTime());
                values.put("valid", wd.isVisible() ? 1 : 0);
                values.put("location", wd.getSummaryText());
                values.put("pub_date", wd.getPublishTime());
                values.put("current_ycode", wd.getAqiCode());
                values.put("current_code", wd.getCloud());
                values.put("current_temp", wd.getPrecipitation());
                values.put("current_wind", wd.getRemark());
                values.put("current_humidity", wd.getCode());
                values.put("has_pm2_5", wd.getHumidity());

                values.put("sun_set", wd.getWindPower());
                values.put("sun_rise", wd.getWindDirection());

                values.put("life_sport", wd.getTempMax());
                values.put("life_comfort", wd.getAirQuality());
                values.put("life_uv", wd.getPressure());
                values.put("life_umbrella", wd.getDewPoint());
                values.put("life_cold", wd.getVisibility());
                values.put("life_cwash", wd.getTempMin());

                values.put("life_cloth", wd.getUvIndex());
                values.put("life_insolate", wd.getFeelsLike());

                values.put("life_car", wd.getRangeHigh());
                values.put("life_car2", wd.getRangeLow());

                values.put("weight", wd.getStatus());
                context.getContentResolver().insert(
                        WeatherContract.WeatherTable.CONTENT_URI, values);
                res = 1;
            }
        }
        return res;

    }
}
