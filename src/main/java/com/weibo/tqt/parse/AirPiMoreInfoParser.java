/*
 * Builds an AirPiMoreInfoData from one air-quality detail object. It reads the top-level "ts"
 * string, then from the "data" object the rank fields and rank URL, a list of daily values parsed
 * one by one by DailyAirPiParser, and a list of status id strings. Fields are filled in key order
 * on one object. Any JSONException outside the two rank reads ends the parse, so the caller gets
 * the object with only the fields set before the failure. Absent keys leave their fields
 * untouched.
 */
package com.weibo.tqt.parse;

import java.util.ArrayList;
import java.util.List;

import com.weibo.tqt.model.AirPiMoreInfoData;
import com.weibo.tqt.model.ValueItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空气质量详情数据解析器
 */
public final class AirPiMoreInfoParser {

    /**
     * Returns null only for null input. Otherwise the result is non-null, though it may have no
     * fields set, because the object is created before any key is read.
     */
    public static AirPiMoreInfoData parse(final JSONObject json) {
        AirPiMoreInfoData airPiMoreInfoData = null;
        if (json == null) {
            return airPiMoreInfoData;
        }

        try {
            airPiMoreInfoData = new AirPiMoreInfoData();
            if (json.has("ts")) {
                airPiMoreInfoData.setTimeStamp(json.getString("ts"));
            }

            if (json.has("data")) {
                JSONObject jsonData = json.getJSONObject("data");
                if (jsonData != null) {
                    if (jsonData.has("rank")) {
                        try {
                            // A rank that getInt can't read as an int is stored as -1 instead of
                            // aborting, so the later keys are still read. For example, a "rank" of
                            // "n/a" gives rank -1, and parsing goes on to "rank_city_count".
                            airPiMoreInfoData.setRank(jsonData.getInt("rank"));
                        } catch (JSONException e) {
                            airPiMoreInfoData.setRank(-1);
                        }
                    }

                    if (jsonData.has("rank_city_count")) {
                        try {
                            // Uses the same -1 fallback as rank, in its own try, so a bad count
                            // and a good rank don't affect each other.
                            airPiMoreInfoData.setRankCityCount(jsonData.getInt("rank_city_count"));
                        } catch (JSONException e) {
                            airPiMoreInfoData.setRankCityCount(-1);
                        }
                    }

                    if (jsonData.has("rank_url")) {
                        // This read is not wrapped like the rank fields, so a JSONException from
                        // it ends the whole parse and leaves items and status ids unset.
                        airPiMoreInfoData.setRankUrl(jsonData.getString("rank_url"));
                    }

                    if (jsonData.has("dailyairpiinfos")) {
                        JSONArray jsonItems = jsonData.getJSONArray("dailyairpiinfos");
                        // An empty array leaves items unset rather than setting an empty list.
                        if (jsonItems != null && jsonItems.length() > 0) {
                            List<ValueItem> items = new ArrayList<>(jsonItems.length());
                            for (int index = 0; index < jsonItems.length(); index++) {
                                JSONObject jsonItem = jsonItems.getJSONObject(index);
                                if (jsonItem != null) {
                                    // Each element must be a JSON object. A non-object element
                                    // throws, and the list built so far is lost because setItems
                                    // below is not reached.
                                    items.add(DailyAirPiParser.parse(jsonItem));
                                }
                            }
                            airPiMoreInfoData.setItems(items);
                        }
                    }

                    if (jsonData.has("status_ids")) {
                        JSONArray jsonStatusIds = jsonData.getJSONArray("status_ids");
                        // An empty "status_ids" array leaves statusIds unset. A non-string entry throws
                        // and drops the rest of the data block.
                        if (jsonStatusIds != null && jsonStatusIds.length() > 0) {
                            List<String> statusIds = new ArrayList<>(jsonStatusIds.length());
                            for (int index = 0; index < jsonStatusIds.length(); index++) {
                                statusIds.add(jsonStatusIds.getString(index));
                            }
                            airPiMoreInfoData.setStatusIds(statusIds);
                        }
                    }
                }
            }
        } catch (JSONException ignored) {

        }
        return airPiMoreInfoData;
    }
}
