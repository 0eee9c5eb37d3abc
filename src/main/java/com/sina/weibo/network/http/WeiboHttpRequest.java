/*
 * Forwards each request to a static HttpUtils call, adding only the trailing false argument. The
 * result comes back as a string, through an HttpCallback for a raw body, or through a
 * StreamCallback reading the response stream.
 */
package com.sina.weibo.network.http;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.exception.HttpException;

/**
 * Makes requests through HttpUtils; none of them forces use of background data.
 */
public class WeiboHttpRequest {

    public String request(Context context, String url, String method, Bundle params, Bundle headers,
            int type) throws HttpException, HttpRequestException {
        return HttpUtils.requestString(context, url, method, params, headers, type, false);
    }

    public Object execute(Context context, String url, String body, Bundle headers, int type,
            HttpCallback callback) throws HttpException, NetworkException {
        // The body string goes to postRawBody in place of a params bundle, and the callback shapes
        // the returned object.
        return HttpUtils.postRawBody(context, url, body, headers, type, callback, false);
    }

    public Object executeStream(Context context, String url, String method, Bundle params,
            Bundle headers, int type, StreamCallback callback) throws HttpException, NetworkException {
        return HttpUtils.requestWithStreamCallback(context, url, method, params, headers, type, callback, false);
    }
}
