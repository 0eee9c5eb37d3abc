/*
 * Maps one recommend entry to a ListItemData. The plain fields are read first, then the optional
 * "rise" and "set" objects. Their values replace or add to the plain ones because they are written
 * later onto the same object. Reading stops at the first JSONException, keeping what was set
 * before it. Only null input returns null.
 */
package com.weibo.tqt.parse;

import com.weibo.tqt.model.ListItemData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐内容解析器
 */
public final class RecommendParser {

    public static ListItemData parse(final JSONObject json) {
        ListItemData listItemData = null;
        if (json == null) {
            return listItemData;
        }

        try {
            listItemData = new ListItemData();
            if (json.has("id")) {
                listItemData.setId(json.getString("id"));
            }

            if (json.has("type")) {
                // A "type" that getInt can't read as an int throws here. That leaves title, intro,
                // icons, url and both nested objects unset.
                listItemData.setType(json.getInt("type"));
            }

            if (json.has("title")) {
                listItemData.setTitle(json.getString("title"));
            }

            if (json.has("intro")) {
                listItemData.setIntro(json.getString("intro"));
            }

            if (json.has("icon")) {
                listItemData.setIconUrl(json.getString("icon"));
            }

            if (json.has("icon2")) {
                listItemData.setIconUrl2(json.getString("icon2"));
            }

            if (json.has("url")) {
                listItemData.setUrl(json.getString("url"));
            }

            // When present, "rise" overrides the top-level "icon" and "intro" set above. For
            // example, "intro":"a" with "rise":{"intro":"b"} ends with intro "b".
            if (json.has("rise")) {
                JSONObject jsonRise = json.getJSONObject("rise");
                if (jsonRise != null) {
                    if (jsonRise.has("icon")) {
                        listItemData.setIconUrl(jsonRise.getString("icon"));
                    }

                    if (jsonRise.has("intro")) {
                        listItemData.setIntro(jsonRise.getString("intro"));
                    }
                }
            }

            // "set" is read after "icon2", so its "icon" overwrites the "icon2" value. Reordering these
            // blocks changes which value wins.
            if (json.has("set")) {
                JSONObject jsonSet = json.getJSONObject("set");
                if (jsonSet != null) {
                    if (jsonSet.has("icon")) {
                        listItemData.setIconUrl2(jsonSet.getString("icon"));
                    }

                    // The intro from "set" goes to a separate second intro field, so it leaves the
                    // intro from the top level or from "rise" unchanged.
                    if (jsonSet.has("intro")) {
                        listItemData.setIntro2(jsonSet.getString("intro"));
                    }
                }
            }
        } catch (JSONException ignored) {

        }
        return listItemData;
    }
}
