/*
 * Parses the life-index JSON into LifesData: the optional "ts" string and the "data" array, each
 * object turned into a LinkData by LifeIndexParser.
 */
package com.weibo.tqt.parse;

import java.util.ArrayList;

import com.weibo.tqt.model.LifesData;
import com.weibo.tqt.model.LinkData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活指数列表解析器
 */
public final class LifesParser {

    public static LifesData parse(final JSONObject json) {
        LifesData lifesData = null;
        // A null json returns null; any other json yields a LifesData, even an empty one when
        // neither key is present.
        if (json == null) {
            return lifesData;
        }

        try {
            lifesData = new LifesData();
            if (json.has("ts")) {
                lifesData.setTimeStamp(json.getString("ts"));
            }

            if (json.has("data")) {
                final JSONArray jsonItems = json.getJSONArray("data");
                ArrayList<LinkData> items = new ArrayList<>(jsonItems.length());
                for (int index = 0; index < jsonItems.length(); index++) {
                    JSONObject jsonItem = jsonItems.getJSONObject(index);
                    if (jsonItem != null) {
                        items.add(LifeIndexParser.parse(jsonItem));
                    }
                }
                // Set only after the whole array is read, so a JSONException midway keeps the time
                // stamp but leaves items null.
                lifesData.setItems(items);
            }
        } catch (JSONException ignored) {

        }
        return lifesData;
    }
}
