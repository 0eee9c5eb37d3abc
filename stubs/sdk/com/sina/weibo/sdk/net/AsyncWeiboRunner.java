/*
 * Stand-in for the Weibo sign-in SDK (outside code that cannot be had here): only the members this
 * project calls, so that its own sign-in code runs its paths. See README, "Stand-ins".
 */
package com.sina.weibo.sdk.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Runs one API request synchronously and returns the response body. */
public class AsyncWeiboRunner {
    public AsyncWeiboRunner(Context context) {
    }

    public String request(String appKey, boolean isGuest, String token, String url,
            WeiboParameters params, String httpMethod) throws Exception {
        if (isGuest) {
            params.put("access_token", token);
        }
        String query = params.encode();
        boolean get = "GET".equals(httpMethod);
        HttpURLConnection conn = (HttpURLConnection) new URL(get ? url + "?" + query : url).openConnection();
        conn.setRequestMethod(httpMethod);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (!get) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        conn.disconnect();
        if (code != 200) {
            throw new com.sina.weibo.sdk.exception.WeiboException("HTTP " + code + ": " + body.toString("UTF-8"));
        }
        return body.toString("UTF-8");
    }
}
