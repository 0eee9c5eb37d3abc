package com.sina.weibo.network.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import java.io.IOException;

/**
 * Sees a request before it is sent, and turns its response into the result.
 */
public interface HttpCallback {

    /**
     * Runs before sending, while the request can still be changed.
     */
    void onRecvHttpRequest(HttpRequest request);

    Object onRecvHttpResponse(HttpResponse response) throws IOException;
}
