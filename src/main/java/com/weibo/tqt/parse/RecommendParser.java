package com.weibo.tqt.parse;

import com.weibo.tqt.model.ListItemData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐内容解析器
 */
public final class RecommendParser {

    /**
     * Returns null only for null input. A malformed field stops parsing, and the fields set before
     * it are kept.
     */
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
                listItemData.setType(json.getInt("type"));
            }

            if (json.has("title")) {
                listItemData.setName(json.getString("title"));
            }

            if (json.has("intro")) {
                listItemData.setIconUrl(json.getString("intro"));
            }

            if (json.has("icon")) {
                listItemData.setLinkUrl(json.getString("icon"));
            }

            if (json.has("icon2")) {
                listItemData.setLabel(json.getString("icon2"));
            }

            if (json.has("url")) {
                listItemData.setExtra(json.getString("url"));
            }

            // "rise" is read after "icon" and "intro", so its values overwrite the link and icon
            // URLs set from the top level.
            if (json.has("rise")) {
                JSONObject jsonRise = json.getJSONObject("rise");
                if (jsonRise != null) {
                    if (jsonRise.has("icon")) {
                        listItemData.setLinkUrl(jsonRise.getString("icon"));
                    }

                    if (jsonRise.has("intro")) {
                        listItemData.setIconUrl(jsonRise.getString("intro"));
                    }
                }
            }

            // "set" is read after "icon2", so its "icon" overwrites the label. Reordering these
            // blocks changes which value wins.
            if (json.has("set")) {
                JSONObject jsonRise = json.getJSONObject("set");
                if (jsonRise != null) {
                    if (jsonRise.has("icon")) {
                        listItemData.setLabel(jsonRise.getString("icon"));
                    }

                    if (jsonRise.has("intro")) {
                        listItemData.setSubtitle(jsonRise.getString("intro"));
                    }
                }
            }
        } catch (JSONException ignored) {

        }
        return listItemData;
    }
}
