/*
 * Reads one daily air-quality point, a "date" string and an integer "value", into a ValueItem. A
 * "value" that getInt rejects leaves the date set and the value unset, and null input returns
 * null.
 */
package com.weibo.tqt.parse;

import com.weibo.tqt.model.ValueItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日空气质量指数解析器
 */
public final class DailyAirPiParser {

    public static ValueItem parse(final JSONObject json) {
        ValueItem valueItem = null;
        if (json == null) {
            return valueItem;
        }

        try {
            valueItem = new ValueItem();
            if (json.has("date")) {
                valueItem.setDate(json.getString("date"));
            }

            if (json.has("value")) {
                valueItem.setValue(json.getInt("value"));
            }
        } catch (JSONException ignored) {

        }
        return valueItem;
    }
}
