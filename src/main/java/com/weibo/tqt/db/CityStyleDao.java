/*
 * Persists each city's recommends block through the HomepageRecommend content provider table, one
 * row per recommendation. insertStyle writes eleven item fields plus the city code and the block
 * time stamp. queryStyle reads the time stamp from the first row and rebuilds every row with
 * readStyle, in _id order. deleteStyle removes a city's rows by city code.
 */
package com.weibo.tqt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.weibo.tqt.provider.HomepageContract;
import com.weibo.tqt.model.HomepageRecommendData;
import com.weibo.tqt.model.RecommendsBlockData;

import java.util.ArrayList;

/**
 * 首页推荐信息存储、读取、删除
 */

public class CityStyleDao {

    /**
     * Returns null only for a null or closed cursor; otherwise maps the current row's columns onto
     * a HomepageRecommendData, reading style, style detail, stars and new count as ints.
     */
    private static HomepageRecommendData readStyle(Cursor cursor) {
        HomepageRecommendData obj;

        if (cursor == null || cursor.isClosed()) {
            obj = null;
        } else {
            obj = new HomepageRecommendData();
            obj.setId(cursor.getString(
                    cursor.getColumnIndex("id")));
            obj.setStyle(cursor.getInt(
                    cursor.getColumnIndex("style")));
            obj.setStyleDetail(cursor.getInt(
                    cursor.getColumnIndex("style_detail")));
            obj.setTitle(cursor.getString(
                    cursor.getColumnIndex("title")));
            obj.setIconUrl(cursor.getString(
                    cursor.getColumnIndex("icon_url")));
            obj.setPicUrl(cursor.getString(
                    cursor.getColumnIndex("pic_url")));
            obj.setDetail(cursor.getString(
                    cursor.getColumnIndex("detail")));
            obj.setStars(cursor.getInt(
                    cursor.getColumnIndex("stars")));
            obj.setNewCount(cursor.getInt(
                    cursor.getColumnIndex("new_count")));
            obj.setUri(cursor.getString(
                    cursor.getColumnIndex("uri")));
            obj.setStatusId(cursor.getString(
                    cursor.getColumnIndex("status_id")));
        }

        return obj;
    }

    /**
     * Returns null for a null context or empty code; otherwise always an object, whose time stamp
     * and items stay unset when no row matches.
     */
    public static RecommendsBlockData queryStyle(Context ctx, String cityCode) {
        RecommendsBlockData data = null;

        if (ctx == null || TextUtils.isEmpty(cityCode)) {
            return data;
        }

        StringBuffer b = new StringBuffer();
        b.append("city_code")
                .append(" = ?");

        String selection = b.toString();

        // Sorted by _id ascending, so the time stamp comes from the row with the lowest _id.
        Cursor cursor = ctx.getContentResolver().query(
                HomepageContract.HomepageRecommend.contentUri,
                null, selection, new String[]{cityCode}, "_id ASC");

        data = new RecommendsBlockData();

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            HomepageRecommendData info;
            ArrayList<HomepageRecommendData> infos = new ArrayList<>(cursor.getCount());

            // Read once from the first row; insertStyle gives every row the same block time stamp.
            data.setTimeStamp(cursor.getString(
                    cursor.getColumnIndex("time_stamp")));

            // Runs on the row moveToFirst selected before advancing, so the first item is
            // included.
            do {
                if ((info = readStyle(cursor)) != null) {
                    infos.add(info);
                }
            } while (cursor.moveToNext());

            data.setItems(infos);
        }

        // Closed whether or not any row matched.
        if (cursor != null) {
            cursor.close();
        }

        return data;
    }

    /**
     * Returns the provider's count of deleted rows, or 0 when the context or code is missing.
     */
    public static int deleteStyle(Context ctx, String cityCode) {
        int ret = 0;

        if (ctx == null || TextUtils.isEmpty(cityCode)) {
            return ret;
        }

        String key = "city_code = ?";

        ret = ctx.getContentResolver().delete(
                HomepageContract.HomepageRecommend.contentUri, key, new String[]{cityCode});

        return ret;
    }

    /**
     * Returns the provider's bulk insert count, or 0 when the context, code or data is missing or
     * the item list is missing or empty.
     */
    public static int insertStyle(Context ctx, RecommendsBlockData data, String cityCode) {
        int ret = 0;

        if (ctx == null || TextUtils.isEmpty(cityCode) || data == null
                || data.getItems() == null || data.getItems().size() == 0) {
            return ret;
        }

        final int size = data.getItems().size();
        // Sized to the whole item list; only non-null items with a non-empty id get a
        // ContentValues in their slot.
        ContentValues[] v = new ContentValues[size];
        HomepageRecommendData obj;

        for (int i = 0; i < size; ++i) {
            if ((obj = data.getItems().get(i)) != null
                    && !TextUtils.isEmpty(obj.getId())) {
                ContentValues value = new ContentValues();

                value.put("id", obj.getId());
                value.put("style", obj.getStyle());
                value.put("style_detail", obj.getStyleDetail());
                value.put("title", obj.getTitle());
                value.put("icon_url", obj.getIconUrl());
                value.put("pic_url", obj.getPicUrl());
                value.put("detail", obj.getDetail());
                value.put("stars", obj.getStars());
                value.put("new_count", obj.getNewCount());
                value.put("uri", obj.getUri());
                value.put("status_id", obj.getStatusId());
                // city_code is what queryStyle and deleteStyle select on; time_stamp repeats the
                // block value on each row.
                value.put("city_code", cityCode);
                value.put("time_stamp", data.getTimeStamp());

                v[i] = value;
            }
        }

        if (v.length == 0) {
            return ret;
        }

        ret = ctx.getContentResolver().bulkInsert(
                HomepageContract.HomepageRecommend.contentUri,
                v);

        return ret;
    }

}
