/*
 * Persists each city's RecommendsData block through the HomepageLifeV2 content provider table, one
 * row per list item. Block fields are repeated on every item row. queryIndex rebuilds the block
 * from the first row, then walks all rows in _id order through readIndex. deleteIndex removes a
 * city's rows by city code.
 */
package com.weibo.tqt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.weibo.tqt.provider.HomepageContract;
import com.weibo.tqt.model.ListItemData;
import com.weibo.tqt.model.RecommendsData;

import java.util.ArrayList;

/**
 * 首页列表信息（含布局类型）存储、读取、删除
 */

public class CityIndexDao {

    /**
     * Returns null only for a null or closed cursor; otherwise reads the current row's item
     * columns as insertIndex writes them.
     */
    private static ListItemData readIndex(Cursor cursor) {
        ListItemData obj;

        if (cursor == null || cursor.isClosed()) {
            obj = null;
        } else {
            obj = new ListItemData();
            obj.setId(cursor.getString(
                    cursor.getColumnIndex("id")));
            obj.setType(cursor.getInt(
                    cursor.getColumnIndex("type")));
            obj.setTitle(cursor.getString(
                    cursor.getColumnIndex("title")));
            obj.setIntro(cursor.getString(
                    cursor.getColumnIndex("intro")));
            obj.setIntro2(cursor.getString(
                    cursor.getColumnIndex("intro2")));
            obj.setIconUrl(cursor.getString(
                    cursor.getColumnIndex("icon_url")));
            obj.setIconUrl2(cursor.getString(
                    cursor.getColumnIndex("icon_url2")));
            obj.setUrl(cursor.getString(
                    cursor.getColumnIndex("url")));
        }

        return obj;
    }

    /**
     * Returns null for a null context or empty code. Otherwise it always returns an object; when
     * no rows match, its block fields and items are never set.
     */
    public static RecommendsData queryIndex(Context ctx, String cityCode) {
        RecommendsData data = null;

        if (ctx == null || TextUtils.isEmpty(cityCode)) {
            return data;
        }

        StringBuffer b = new StringBuffer();
        b.append("city_code")
                .append(" = ?");

        String selection = b.toString();

        // Rows come back sorted by _id ascending, so the row that supplies the block fields is the
        // one with the lowest _id.
        Cursor cursor = ctx.getContentResolver().query(HomepageContract.HomepageLifeV2.contentUri,
                null, selection, new String[]{cityCode}, "_id ASC");

        data = new RecommendsData();

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            ListItemData info;
            ArrayList<ListItemData> infos = new ArrayList<>(cursor.getCount());

            // Read before the loop, while the cursor still sits on the first row.
            data.setTimeStamp(cursor.getString(
                    cursor.getColumnIndex("time_stamp")));
            data.setLayout(cursor.getInt(
                    cursor.getColumnIndex("layout")));

            // A do-while is used because moveToFirst already placed the cursor on a row; a loop
            // that starts with moveToNext would skip it.
            do {
                if ((info = readIndex(cursor)) != null) {
                    infos.add(info);
                }
            } while (cursor.moveToNext());

            data.setItems(infos);
        }

        // Closed on every path that got a cursor, including the one with no rows.
        if (cursor != null) {
            cursor.close();
        }

        return data;
    }

    /**
     * Returns the provider's count of deleted rows, or 0 when the context or code is missing.
     */
    public static int deleteIndex(Context ctx, String cityCode) {
        int ret = 0;

        if (ctx == null || TextUtils.isEmpty(cityCode)) {
            return ret;
        }

        String key = "city_code = ?";

        ret = ctx.getContentResolver().delete(
                HomepageContract.HomepageLifeV2.contentUri, key, new String[]{cityCode});

        return ret;
    }

    /**
     * Returns rows inserted, or 0 for missing or empty input. Items without an id are left as null
     * slots. Block time stamp and layout are copied onto every row so queryIndex can read them from the
     * first row.
     */
    public static int insertIndex(Context ctx, RecommendsData data, String cityCode) {
        int ret = 0;

        if (ctx == null || TextUtils.isEmpty(cityCode) || data == null
                || data.getItems() == null || data.getItems().size() == 0) {
            return ret;
        }

        // The array length is the full item count, so each row keeps its item's index.
        final int size = data.getItems().size();
        ContentValues[] v = new ContentValues[size];
        ListItemData obj;

        for (int i = 0; i < size; ++i) {
            if ((obj = data.getItems().get(i)) != null
                    && !TextUtils.isEmpty(obj.getId())) {
                ContentValues value = new ContentValues();

                value.put("id", obj.getId());
                value.put("type", obj.getType());
                value.put("title", obj.getTitle());
                value.put("intro", obj.getIntro());
                value.put("intro2", obj.getIntro2());
                value.put("icon_url", obj.getIconUrl());
                value.put("icon_url2", obj.getIconUrl2());
                value.put("url", obj.getUrl());
                // city_code is the key the query and delete methods select on.
                value.put("city_code", cityCode);
                value.put("time_stamp", data.getTimeStamp());
                value.put("layout", data.getLayout());

                v[i] = value;
            }
        }

        if (v.length == 0) {
            return ret;
        }

        ret = ctx.getContentResolver().bulkInsert(
                HomepageContract.HomepageLifeV2.contentUri,
                v);

        return ret;
    }

}
