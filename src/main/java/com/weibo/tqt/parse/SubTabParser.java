/*
 * Copies one sub-tab entry into a HomepageRecommendData. It reads string fields (id, title, icon,
 * pic, detail, uri, status id) and integer fields (style, style2, stars, new) in source order.
 * "style2" is stored as the style detail and "new" as the new count. A JSONException stops at the
 * failing key, so fields after it stay unset and those before it are kept. Only null input returns
 * null.
 */
package com.weibo.tqt.parse;

import com.weibo.tqt.model.HomepageRecommendData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 副Tab数据解析器
 */
public final class SubTabParser {

    public static HomepageRecommendData parse(final JSONObject json) {
        HomepageRecommendData recommendData = null;
        if (json == null) {
            return recommendData;
        }

        try {
            recommendData = new HomepageRecommendData();
            if (json.has("id")) {
                recommendData.setId(json.getString("id"));
            }

            if (json.has("style")) {
                recommendData.setStyle(json.getInt("style"));
            }

            if (json.has("style2")) {
                recommendData.setStyleDetail(json.getInt("style2"));
            }

            if (json.has("title")) {
                recommendData.setTitle(json.getString("title"));
            }

            if (json.has("icon")) {
                recommendData.setIconUrl(json.getString("icon"));
            }

            if (json.has("pic")) {
                recommendData.setPicUrl(json.getString("pic"));
            }

            if (json.has("detail")) {
                recommendData.setDetail(json.getString("detail"));
            }

            if (json.has("stars")) {
                // A "stars" or "new" that getInt can't read as an int ends parsing here. "uri" and
                // "status_id" are then lost even if they are valid.
                recommendData.setStars(json.getInt("stars"));
            }

            if (json.has("new")) {
                recommendData.setNewCount(json.getInt("new"));
            }

            if (json.has("uri")) {
                recommendData.setUri(json.getString("uri"));
            }

            if (json.has("status_id")) {
                recommendData.setStatusId(json.getString("status_id"));
            }
        } catch (JSONException ignored) {

        }
        return recommendData;
    }
}
