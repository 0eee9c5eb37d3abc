/*
 * Builds action URIs on the dxmsg scheme, whose path names an action and whose query carries
 * parameters. Each helper fills a map with a subaction under "a", and usually a target under "u",
 * then hands the map to buildUri. Every helper except clickAdUri uses the "open" action.
 */
package com.weibo.mobileads.action;

import android.net.Uri;

import java.util.HashMap;

public class ActionUriBuilder {
    public static Uri appUri(String url) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "app");
        params.put("u", url);

        return buildUri("open", params);
    }

    public static Uri buildUri(String action, HashMap<String, Object> params) {
        String uri = "dxmsg://mobileads.example/" + action + "?";
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                uri += (key + "=" + Uri.encode(params.get(key).toString()) + "&");
            }
        }
        return Uri.parse(uri);
    }

    public static Uri clickAdUri() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "clickad");
        return buildUri("clickad", params);
    }

    public static Uri downloadAndRunUri() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "downloadAndRun");
        return buildUri("open", params);
    }

    public static Uri mapUri(String query) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "map");
        params.put("u", query);
        return buildUri("open", params);
    }

    public static Uri searchUri(String query) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "browser");
        // The query is encoded here, and the whole u value is encoded again in buildUri, so one
        // decode of u gives the search URL with the query still percent-encoded.
        params.put("u", "http://www.baidu.com/s?wd=" + Uri.encode(query));
        return buildUri("open", params);
    }

    public static Uri callUri(String phone) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "call");
        params.put("u", "tel:" + phone);
        return buildUri("open", params);
    }

    public static Uri openUrlUri(String url) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("a", "openUrl");
        params.put("u", url);
        return buildUri("open", params);
    }
}
