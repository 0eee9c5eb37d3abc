/*
 * Parses the config JSON into a StringListData holding the items-order array as strings.
 */
package com.weibo.tqt.parse;

import java.util.ArrayList;

import com.weibo.tqt.model.StringListData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页配置解析器: the order of the homepage items.
 */
public final class ConfigParser {

    private static final String KEY_ITEMS_ORDER = "1sttab_items_order";

    public static StringListData parse(final JSONObject json) {
        StringListData listData = null;
        if (json == null) {
            return listData;
        }

        try {
            // Any non-null json yields a named object whose values stay null without the key or on
            // a JSONException, as setValues runs only after the whole array is read.
            listData = new StringListData();
            listData.setName(KEY_ITEMS_ORDER);
            if (json.has(KEY_ITEMS_ORDER)) {
                // A non-array value, as in {"1sttab_items_order": "a"}, throws here and leaves
                // values null.
                final JSONArray jsonItems = json.getJSONArray(KEY_ITEMS_ORDER);
                ArrayList<String> values = new ArrayList<>(jsonItems.length());
                for (int index = 0; index < jsonItems.length(); index++) {
                    values.add(jsonItems.getString(index));
                }
                listData.setValues(values);
            }
        } catch (JSONException ignored) {

        }
        return listData;
    }
}
