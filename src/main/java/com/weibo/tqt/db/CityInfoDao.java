/*
 * Persists each city's LifesData block through the HomepageLife content provider table, one row
 * per link item. The block time stamp is copied onto every row, so queryInfo reads it back from
 * the first row and then turns every row into a LinkData via readInfo. Rows are matched by
 * city_code for query and delete.
 */
package com.weibo.tqt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.weibo.tqt.provider.HomepageContract;
import com.weibo.tqt.model.LifesData;
import com.weibo.tqt.model.LinkData;

import java.util.ArrayList;

/**
 * 首页生活信息存储、读取、删除
 */

public class CityInfoDao {

    /**
     * Returns null for a missing or closed cursor. Each column fills the field of its name, as
     * insertInfo stores them.
     */
    private static LinkData readInfo(Cursor cursor) {
        LinkData obj;

        if (cursor == null || cursor.isClosed()) {
            obj = null;
        } else {
            obj = new LinkData();
            obj.setId(cursor.getString(
                    cursor.getColumnIndex("id")));
            obj.setTitle(cursor.getString(
                    cursor.getColumnIndex("title")));
            obj.setIntroduction(cursor.getString(
                    cursor.getColumnIndex("introduction")));
            obj.setIconUrl(cursor.getString(
                    cursor.getColumnIndex("icon_url")));
            obj.setIconUrl2(cursor.getString(
                    cursor.getColumnIndex("icon_url2")));
        }

        return obj;
    }

    /**
     * Returns null for a null context or empty code; otherwise a LifesData that has a time stamp
     * and items only when at least one row matches.
     */
    public static LifesData queryInfo(Context ctx, String cityCode) {
        LifesData data = null;

        if (ctx == null || TextUtils.isEmpty(cityCode)) {
            return data;
        }

        StringBuffer b = new StringBuffer();
        b.append("city_code")
                .append(" = ?");

        String selection = b.toString();

        // Rows are ordered by _id ascending, which fixes which row the time stamp comes from.
        Cursor cursor = ctx.getContentResolver().query(HomepageContract.HomepageLife.contentUri,
                null, selection, new String[]{cityCode}, "_id ASC");

        data = new LifesData();

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            LinkData info;
            ArrayList<LinkData> infos = new ArrayList<>(cursor.getCount());

            data.setTimeStamp(cursor.getString(
                    cursor.getColumnIndex("time_stamp")));

            // The cursor is already on the first row, so the body runs before the first
            // moveToNext.
            do {
                if ((info = readInfo(cursor)) != null) {
                    infos.add(info);
                }
            } while (cursor.moveToNext());

            data.setItems(infos);
        }

        // Closed on every path that opened one, whether or not rows matched.
        if (cursor != null) {
            cursor.close();
        }

        return data;
    }

    /**
     * Returns the number of rows the provider reports deleted, or 0 when the input is missing.
     */
    public static int deleteInfo(Context ctx, String cityCode) {
        int ret = 0;

        if (ctx == null || TextUtils.isEmpty(cityCode)) {
            return ret;
        }

        String key = "city_code = ?";

        ret = ctx.getContentResolver().delete(
                HomepageContract.HomepageLife.contentUri, key, new String[]{cityCode});

        return ret;
    }

    /**
     * Returns rows inserted, or 0 for missing or empty input. Items need a non-empty id.
     */
    public static int insertInfo(Context ctx, LifesData data, String cityCode) {
        int ret = 0;

        if (ctx == null || TextUtils.isEmpty(cityCode) || data == null
                || data.getItems() == null || data.getItems().size() == 0) {
            return ret;
        }

        final int size = data.getItems().size();
        // Indexed like the item list; a slot is filled only for an item that passes the id check.
        ContentValues[] v = new ContentValues[size];
        LinkData obj;

        for (int i = 0; i < size; ++i) {
            if ((obj = data.getItems().get(i)) != null
                    && !TextUtils.isEmpty(obj.getId())) {
                ContentValues value = new ContentValues();

                value.put("id", obj.getId());
                value.put("title", obj.getTitle());
                value.put("introduction", obj.getIntroduction());
                value.put("icon_url", obj.getIconUrl());
                value.put("icon_url2", obj.getIconUrl2());
                // Each row carries the city code for lookup and the block time stamp for
                // queryInfo.
                value.put("city_code", cityCode);
                value.put("time_stamp", data.getTimeStamp());

                v[i] = value;
            }
        }

        if (v.length == 0) {
            return ret;
        }

        // Returns the count the provider reports for the bulk insert.
        ret = ctx.getContentResolver().bulkInsert(
                HomepageContract.HomepageLife.contentUri,
                v);

        return ret;
    }

}
