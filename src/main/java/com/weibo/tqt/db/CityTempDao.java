/*
 * Keeps a city's felt temperature and its time stamp in the HomepageWeatherInfo content provider
 * table, one row per insert, matched by city code for query and delete.
 */
package com.weibo.tqt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.weibo.tqt.provider.HomepageContract;
import com.weibo.tqt.model.WarningData;

/**
 * 体感温度信息存储、读取、删除
 */

public class CityTempDao {

    /**
     * Returns 1 for any valid input without checking what the provider's insert returned, and 0
     * when the context, code or data is missing.
     */
    public static int insertTemp(Context ctx, WarningData warnData, String cityCode) {
        int ret = 0;

        if (ctx == null || TextUtils.isEmpty(cityCode) || warnData == null) {
            return ret;
        }

        ContentValues values = new ContentValues();
        // Stored under the sendible_temp column, which queryTemp reads back as an int.
        values.put("sendible_temp", warnData.getFeltTemperature());
        values.put("city_code", cityCode);
        values.put("time_stamp", warnData.getTimeStamp());
        ctx.getContentResolver().insert(HomepageContract.HomepageWeatherInfo.contentUri, values);

        ret = 1;
        return ret;
    }

    /**
     * Returns null for a null context or empty code; otherwise reads only the first matching row
     * by _id ascending, so with several rows the lowest _id wins.
     */
    public static WarningData queryTemp(Context ctx, String cityCode) {
        WarningData data = null;

        if (ctx == null || TextUtils.isEmpty(cityCode)) {
            return data;
        }

        StringBuffer b = new StringBuffer();
        b.append("city_code").append(" = ?");
        String selection = b.toString();
        Cursor cursor = ctx.getContentResolver().query(HomepageContract.HomepageWeatherInfo.contentUri, null, selection, new String[]{cityCode}, "_id ASC");
        data = new WarningData();

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            data.setFeltTemperature(cursor.getInt(cursor.getColumnIndex("sendible_temp")));
            data.setTimeStamp(cursor.getString(cursor.getColumnIndex("time_stamp")));
        }

        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    /**
     * Returns the provider's delete count, or 0 for missing input.
     */
    public static int deleteTemp(Context ctx, String cityCode) {
        int ret = 0;
        if (ctx == null || TextUtils.isEmpty(cityCode)) {
            return ret;
        }
        String where = "city_code = ?";
        ret = ctx.getContentResolver().delete(HomepageContract.HomepageWeatherInfo.contentUri, where, new String[]{cityCode});
        return ret;
    }
}
