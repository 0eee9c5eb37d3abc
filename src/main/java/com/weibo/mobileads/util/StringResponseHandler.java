/*
 * The HttpCallback AdHttpHelper.post uses when the caller gives no callback. It marks the outgoing
 * request as a URL-encoded form, then returns the response body as a String and logs it at debug
 * level.
 */
package com.weibo.mobileads.util;

import java.io.IOException;

import com.sina.weibo.network.http.HttpCallback;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

final class StringResponseHandler implements HttpCallback {
    @Override
    public void onRecvHttpRequest(HttpRequest httpRequest) {
        httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public Object onRecvHttpResponse(HttpResponse httpResponse) throws IOException {
        String result = AdUtil.inputStreamToString(httpResponse.getEntity().getContent()).toString();
        LogUtils.debug("repsonse content:" + result);
        return result;
    }

}
