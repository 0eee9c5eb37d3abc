/*
 * Extracts the time stamp and the felt temperature into a WarningData. The felt temperature is
 * "sendible_temperature", found inside "data" and then "condition". No other key of the weather
 * info is read.
 */
package com.weibo.tqt.parse;

import com.weibo.tqt.model.WarningData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气详情数据解析器
 */
public final class WeatherInfoParser {

    /**
     * Returns null only for null input. If "data" is malformed, the time stamp from "ts" is still
     * kept.
     */
    public static WarningData parse(final JSONObject json) {
        WarningData warningData = null;
        if (json == null) {
            return warningData;
        }

        try {
            warningData = new WarningData();
            if (json.has("ts")) {
                warningData.setTimeStamp(json.getString("ts"));
            }

            if (json.has("data")) {
                JSONObject jsonData = json.getJSONObject("data");
                if (jsonData != null) {
                    // 解析体感温度信息
                    if (jsonData.has("condition")) {
                        JSONObject jsonCondition = jsonData.getJSONObject("condition");
                        // A missing "condition" or "sendible_temperature" leaves the felt
                        // temperature unset without error. A value getInt can't read as an int
                        // throws, is swallowed below, and also leaves it unset.
                        if (jsonCondition != null && jsonCondition.has("sendible_temperature")) {
                            warningData.setFeltTemperature(jsonCondition.getInt("sendible_temperature"));
                        }
                    }
                }
            }
        } catch (JSONException ignored) {

        }
        return warningData;
    }
}
