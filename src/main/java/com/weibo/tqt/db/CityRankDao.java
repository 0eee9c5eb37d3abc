/*
 * Stores a city's air info block through the AirPiMore content provider table as one row per daily
 * value item. Rank, rank city count, rank URL, joined status ids and time stamp are repeated on
 * each row. queryRank takes those from the first row, splits the status ids on commas and builds
 * one ValueItem per row. deleteRank removes a city's rows by city code.
 */
package com.weibo.tqt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.weibo.tqt.provider.HomepageContract;
import com.weibo.tqt.model.AirPiMoreInfoData;
import com.weibo.tqt.model.ValueItem;
import com.weibo.tqt.util.StringUtils;

import java.util.ArrayList;

public class CityRankDao {

    /**
     * Returns the provider's bulk insert count, or 0 when the context, code, data or item list is
     * missing. An empty item list gives a zero-length array, so nothing is written and 0 is
     * returned.
     */
    public static int insertRank(Context ctx, AirPiMoreInfoData airData, String cityCode) {
        int ret = 0;

        if (ctx == null || TextUtils.isEmpty(cityCode) || airData == null || airData.getItems() == null) {
            return ret;
        }

        final int size = airData.getItems().size();
        ContentValues[] values = new ContentValues[size];
        ValueItem item;

        for (int i = 0; i < size; ++i) {
            if ((item = airData.getItems().get(i)) != null) {
                ContentValues value = new ContentValues();

                value.put("rank", airData.getRank());
                value.put("rank_city_count", airData.getRankCityCount());
                value.put("rank_url", airData.getRankUrl());
                // Status ids are joined with a trailing comma, e.g. [a, b] becomes "a,b,".
                if (airData.getStatusIds() != null && airData.getStatusIds().size() > 0) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int k = 0; k < airData.getStatusIds().size(); k++) {
                        stringBuffer.append(airData.getStatusIds().get(k)).append(",");
                    }
                    value.put("status_id", stringBuffer.toString());
                }
                // Per-row values: each row keeps one item's date and value.
                value.put("daily_date", item.getDate());
                value.put("daily_value", item.getValue());
                value.put("city_code", cityCode);
                value.put("time_stamp", airData.getTimeStamp());
                values[i] = value;
            }
        }

        if (values.length != 0) {
            ret = ctx.getContentResolver().bulkInsert(HomepageContract.AirPiMore.contentUri, values);
        }
        return ret;
    }

    /**
     * Returns null for a null context or empty code; otherwise an AirPiMoreInfoData whose fields
     * are set only when rows match.
     */
    public static AirPiMoreInfoData queryRank(Context ctx, String cityCode) {
        AirPiMoreInfoData airData = null;

        if (ctx == null || TextUtils.isEmpty(cityCode)) {
            return airData;
        }

        StringBuffer b = new StringBuffer();
        b.append("city_code").append(" = ?");
        String selection = b.toString();
        Cursor cursor = ctx.getContentResolver().query(HomepageContract.AirPiMore.contentUri, null, selection, new String[]{cityCode}, "_id ASC");
        airData = new AirPiMoreInfoData();

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            ValueItem valueItem;
            ArrayList<ValueItem> items = new ArrayList<ValueItem>(cursor.getCount());

            // Block fields come from the first row while the cursor is still there.
            airData.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
            airData.setRankCityCount(cursor.getInt(cursor.getColumnIndex("rank_city_count")));
            airData.setRankUrl(cursor.getString(cursor.getColumnIndex("rank_url")));
            String ids = cursor.getString(cursor.getColumnIndex("status_id"));

            // An empty or null column leaves the status ids unset rather than setting an empty
            // list.
            if (!TextUtils.isEmpty(ids)) {
                String[] idsList = StringUtils.splitByChar(ids, ',');
                ArrayList<String> idsDataList = new ArrayList<>();
                for (String id : idsList) {
                    idsDataList.add(id);
                }
                airData.setStatusIds(idsDataList);
            }

            airData.setTimeStamp(cursor.getString(cursor.getColumnIndex("time_stamp")));

            // Every row becomes a ValueItem; unlike the other DAOs, there is no per-row reader
            // that can return null.
            do {
                valueItem = new ValueItem();
                valueItem.setDate(cursor.getString(cursor.getColumnIndex("daily_date")));
                valueItem.setValue(cursor.getInt(cursor.getColumnIndex("daily_value")));
                items.add(valueItem);
            } while (cursor.moveToNext());

            airData.setItems(items);
        }

        if (cursor != null) {
            cursor.close();
        }
        return airData;
    }

    /**
     * Returns the provider's delete count, or 0 for missing input.
     */
    public static int deleteRank(Context ctx, String cityCode) {
        int ret = 0;

        if (ctx == null || TextUtils.isEmpty(cityCode)) {
            return ret;
        }

        String where = "city_code = ?";
        ret = ctx.getContentResolver().delete(HomepageContract.AirPiMore.contentUri, where, new String[]{cityCode});

        return ret;
    }
}
