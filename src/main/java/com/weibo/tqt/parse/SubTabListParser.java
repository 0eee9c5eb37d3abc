/*
 * Parses a city's recommends block. The "ts" string goes onto a RecommendsBlockData, then each
 * object in the "data" array goes through SubTabParser into a list kept in array order. Only null
 * input yields null.
 */
package com.weibo.tqt.parse;

import java.util.ArrayList;
import java.util.List;

import com.weibo.tqt.model.HomepageRecommendData;
import com.weibo.tqt.model.RecommendsBlockData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 副Tab数据解析器
 */
public final class SubTabListParser {

    public static RecommendsBlockData parse(final JSONObject json) {
        RecommendsBlockData recommendsBlock = null;
        if (json == null) {
            return recommendsBlock;
        }

        try {
            recommendsBlock = new RecommendsBlockData();
            if (json.has("ts")) {
                recommendsBlock.setTimeStamp(json.getString("ts"));
            }

            if (json.has("data")) {
                final JSONArray jsonItems = json.getJSONArray("data");
                // An empty array returns early with items unset, but the time stamp read above is
                // kept.
                if (jsonItems == null || jsonItems.length() < 1) {
                    return recommendsBlock;
                }

                List<HomepageRecommendData> items = new ArrayList<>(jsonItems.length());
                for (int index = 0; index < jsonItems.length(); index++) {
                    // A non-object element throws, and the list is dropped because setItems is not
                    // reached.
                    JSONObject jsonItem = jsonItems.getJSONObject(index);
                    if (jsonItem != null) {
                        items.add(SubTabParser.parse(jsonItem));
                    }
                }
                recommendsBlock.setItems(items);
            }
        } catch (JSONException ignored) {

        }
        return recommendsBlock;
    }
}
