/*
 * Builds URLs and sorted, URL-encoded query strings from parameter maps.
 */
package com.weibo.tqt.cache3;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * @description: 请求网络需要的相关数据
 */
public class UrlUtils {

    public static String buildQueryString(HashMap<String, String> params ) {
        StringBuilder sb = new StringBuilder();
        try {
            Set<String> keySet = params.keySet();
            ArrayList<String> keyList = new ArrayList<String>();
            keyList.addAll(keySet);
            // Sorting makes the same parameters always give the same string, e.g. {b=x y, a=1}
            // gives a=1&b=x+y.
            Collections.sort(keyList);
            int i = 0;
            for (String key : keyList) {
                String value = params.get(key);
                sb.append(key);
                sb.append("=");
                // A null or empty value gives key= with nothing after it; keys are not encoded.
                if (!TextUtils.isEmpty(value)) {
                    sb.append(URLEncoder.encode(value, "utf8"));
                }
                if (i != keySet.size() - 1) {
                    sb.append("&");
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
       }
        return sb.toString();
    }
    
    public static String buildUrl(String scheme, 
            String authority, String path, HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(scheme);
        sb.append("://");
        sb.append(authority);
        // A slash is always inserted, so path should be given without a leading one. Null params
        // leave out the ?, but an empty map leaves a trailing ?.
        sb.append("/");
        sb.append(path);
        if (params != null) {
            sb.append("?");
            sb.append(buildQueryString(params));
        }
        return sb.toString();
    }
}
