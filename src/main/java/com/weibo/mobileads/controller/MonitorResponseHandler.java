package com.weibo.mobileads.controller;

import com.sina.weibo.network.http.HttpCallback;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Callback for the click monitor request. It sets the form-urlencoded content type before sending,
 * so the server reads the posted body as form fields, and it reads, logs and returns the whole
 * response body as a string.
 */
class MonitorResponseHandler implements HttpCallback {
    final ClickMonitorThread monitorThread;

    MonitorResponseHandler(ClickMonitorThread monitorThread) {
        this.monitorThread = monitorThread;
    }

    @Override
    public void onRecvHttpRequest(HttpRequest request) {
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");

    }

    @Override
    public Object onRecvHttpResponse(HttpResponse response) throws IOException {
        // The entity's whole content stream is read into one string.
        String httpResult = AdUtil.inputStreamToString(response.getEntity().getContent()).toString();
        LogUtils.debug("repsonse content:" + httpResult);
        return httpResult;
    }
}
