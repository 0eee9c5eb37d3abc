/*
 * Sends ad-server requests and downloads. post turns a Bundle of parameters into a URL-encoded
 * form body. Without a callback it hands the body to HttpUtils.postRawBody with a
 * StringResponseHandler, which sets the form content type and reads the reply as a string; with
 * one it goes through the caller's WeiboHttpRequest. addHeaders and addDeviceHeaders stamp an
 * HttpURLConnection with the user agent and a set of android.os.Build values, built once into the
 * shared deviceHeaders map and reused on later calls. download streams a URL into a file through
 * FileDownloadHandler and turns every failure into false.
 */
package com.weibo.mobileads.util;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.exception.HttpException;
import com.sina.weibo.network.http.HttpCallback;
import com.sina.weibo.network.http.HttpUtils;
import com.sina.weibo.network.http.NetworkException;
import com.sina.weibo.network.http.WeiboHttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AdHttpHelper {

    /**
     * Passes a null callback, so the request goes through HttpUtils.postRawBody and the reply
     * comes back as a string.
     */
    public static String post(WeiboHttpRequest weibo, Context context, String url, Bundle params, Bundle headers) throws HttpException, NetworkException {
        return post(weibo, context, url, params, headers, null);
    }

    public static String post(WeiboHttpRequest weibo, Context context, String url, Bundle params, Bundle headers, HttpCallback httpCallback) throws HttpException, NetworkException {
        // Stays empty when params is null, so the POST is sent with an empty body.
        String content = "";
        if (params != null) {
            StringBuilder sb = new StringBuilder();
            try {
                // Builds key=value pairs joined by &. Only values are URL-encoded as UTF-8; keys
                // go in as they are. Entries whose getString gives null are dropped, so a missing
                // value or one that is not a String is left out. Example: {a:"x y", b:null} gives
                // "a=x+y&".
                for (String key : params.keySet()) {
                    String value = params.getString(key);
                    if (value != null) {
                        sb.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
                    }
                }
                content = sb.toString();
                // Strips the trailing & the loop leaves after the last pair, so "a=x+y&" becomes
                // "a=x+y". A Bundle whose values are all null leaves an empty string.
                if (content.endsWith("&")) {
                    content = content.substring(0, content.length() - 1);
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        LogUtils.debug("post content:" + content);
        String jsonString = null;
        // With a callback, whatever weibo.execute returns is cast to String, so the callback must
        // produce a String or null or the cast throws ClassCastException.
        if (httpCallback == null) {
            jsonString = (String) HttpUtils.postRawBody(context, url, content, headers, 902, new StringResponseHandler(), true);
        } else {
            jsonString = (String) weibo.execute(context, url, content, headers, 903, httpCallback);
        }
        return jsonString;
    }

    /**
     * Filled on the first addDeviceHeaders call and reused after that; the Build fields it copies
     * are constants for the life of the process.
     */
    private static Map deviceHeaders = null;

    /**
     * Keeps every header value a non-null String by turning a missing Build field into an empty
     * value.
     */
    private static String nullToEmpty(String v) {
        return v == null ? "" : v;
    }

    public static void addDeviceHeaders(HttpURLConnection urlConnection) {
        if (deviceHeaders == null) {
            deviceHeaders = new HashMap();

            deviceHeaders.put("ANDROID_BOARD", nullToEmpty(android.os.Build.BOARD));
            deviceHeaders.put("ANDROID_BRAND", nullToEmpty(android.os.Build.BRAND));
            deviceHeaders.put("ANDROID_CPU_ABI", nullToEmpty(android.os.Build.CPU_ABI));
            deviceHeaders.put("ANDROID_DEVICE", nullToEmpty(android.os.Build.DEVICE));
            deviceHeaders.put("ANDROID_DISPLAY", nullToEmpty(android.os.Build.DISPLAY));
            deviceHeaders.put("ANDROID_FINGERPRINT", nullToEmpty(android.os.Build.FINGERPRINT));
            deviceHeaders.put("ANDROID_HOST", nullToEmpty(android.os.Build.HOST));
            deviceHeaders.put("ANDROID_ID", nullToEmpty(android.os.Build.ID));
            deviceHeaders.put("ANDROID_MANUFACTURER", nullToEmpty(android.os.Build.MANUFACTURER));
            deviceHeaders.put("ANDROID_MODEL", nullToEmpty(android.os.Build.MODEL));
            deviceHeaders.put("ANDROID_PRODUCT", nullToEmpty(android.os.Build.PRODUCT));
            deviceHeaders.put("ANDROID_TAGS", nullToEmpty(android.os.Build.TAGS));
            deviceHeaders.put("ANDROID_TYPE", nullToEmpty(android.os.Build.TYPE));
            deviceHeaders.put("ANDROID_USER", nullToEmpty(android.os.Build.USER));

            deviceHeaders.put("ANDROID_CODENAME", nullToEmpty(android.os.Build.VERSION.CODENAME));
            deviceHeaders.put("ANDROID_INCREMENTAL", nullToEmpty(android.os.Build.VERSION.INCREMENTAL));
            deviceHeaders.put("ANDROID_VERSION_SDK", nullToEmpty(android.os.Build.VERSION.SDK));
            // SDK_INT is an int, so it is made a string by concatenation instead of going through
            // nullToEmpty.
            deviceHeaders.put("ANDROID_VERSION_SDK_INT", "" + android.os.Build.VERSION.SDK_INT);

        }

        // setRequestProperty replaces any header of the same name already set. It must run before
        // the connection is connected, or HttpURLConnection throws IllegalStateException.
        Iterator iter = deviceHeaders.entrySet().iterator();
        while (iter.hasNext()) {
            Entry entry = (Entry) iter.next();
            urlConnection.setRequestProperty(((String) entry.getKey()), ((String) entry.getValue()));
        }

    }

    public static void addHeaders(HttpURLConnection urlConnection, Context context) {
        // The user agent is set first and the device headers after it; no device header is named
        // User-Agent, so neither step overwrites the other.
        urlConnection.setRequestProperty("User-Agent", AdUtil.getUserAgent(context));
        addDeviceHeaders(urlConnection);
    }

    public static boolean download(Context context, String url, File target) {
        WeiboHttpRequest weiboHttpRequest = new WeiboHttpRequest();
        try {
            FileDownloadHandler fileDownloadHandler = new FileDownloadHandler(target);
            // The Boolean from FileDownloadHandler is unboxed here; it is true only after a
            // non-empty body has been written.
            return (Boolean) weiboHttpRequest.executeStream(context.getApplicationContext(), url, "GET", null, null, 903, fileDownloadHandler);
        } catch (HttpException e) {
            LogUtils.error("NetResource Error." + e.getMessage(), e);
        } catch (NetworkException e) {
            LogUtils.error("NetResource Error." + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.error("NetResource Error." + e.getMessage(), e);
        }
        // Reached only after an exception; HTTP, network and any other error all end in false,
        // already logged.
        return false;
    }

}
