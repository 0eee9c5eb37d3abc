/*
 * Parses a recommend list. The "ts" string and integer "layout" go onto a RecommendsData, then
 * each object in the "data" array is passed to RecommendParser and the results are stored in array
 * order. Only null input returns null, and on a JSONException the fields set before it are kept.
 */
package com.weibo.tqt.parse;

import java.util.ArrayList;
import java.util.List;

import com.weibo.tqt.model.ListItemData;
import com.weibo.tqt.model.RecommendsData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐内容数据解析器
 */
public final class RecommendListParser {

    public static RecommendsData parse(final JSONObject json) {
        RecommendsData recommendsData = null;
        if (json == null) {
            return recommendsData;
        }

        try {
            recommendsData = new RecommendsData();
            if (json.has("ts")) {
                recommendsData.setTimeStamp(json.getString("ts"));
            }

            if (json.has("layout")) {
                recommendsData.setLayout(json.getInt("layout"));
            }

            if (json.has("data")) {
                final JSONArray jsonItems = json.getJSONArray("data");
                // An empty "data" array returns early and leaves items unset rather than empty.
                // "ts" and "layout" are already set by then.
                if (jsonItems == null || jsonItems.length() < 1) {
                    return recommendsData;
                }

                List<ListItemData> items = new ArrayList<>(jsonItems.length());
                for (int index = 0; index < jsonItems.length(); index++) {
                    // A non-object element throws and the items list is dropped, since setItems is
                    // not reached.
                    JSONObject jsonItem = jsonItems.getJSONObject(index);
                    if (jsonItem != null) {
                        items.add(RecommendParser.parse(jsonItem));
                    }
                }
                recommendsData.setItems(items);
            }
        } catch (JSONException ignored) {

        }
        return recommendsData;
    }
}
