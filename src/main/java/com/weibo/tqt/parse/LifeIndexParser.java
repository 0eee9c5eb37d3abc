/*
 * Copies the id, title, intro and two icon strings of a life-index entry into a LinkData, reading
 * the keys in that order. A JSONException stops reading at the failing key and returns the object
 * with the earlier fields set. Only null input gives null.
 */
package com.weibo.tqt.parse;

import com.weibo.tqt.model.LinkData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活指数解析器
 */
public final class LifeIndexParser {

    public static LinkData parse(final JSONObject json) {
        LinkData linkData = null;
        if (json == null) {
            return linkData;
        }

        try {
            linkData = new LinkData();
            if (json.has("id")) {
                linkData.setId(json.getString("id"));
            }

            if (json.has("title")) {
                linkData.setTitle(json.getString("title"));
            }

            if (json.has("intro")) {
                linkData.setIntroduction(json.getString("intro"));
            }

            if (json.has("icon")) {
                linkData.setIconUrl(json.getString("icon"));
            }

            if (json.has("icon2")) {
                linkData.setIconUrl2(json.getString("icon2"));
            }
        } catch (JSONException ignored) {

        }
        return linkData;
    }
}
