/*
 * Posts one click to the current ad's third-party monitor URL on its own thread. The body is the
 * controller's buildParams string followed by uri[] (the monitor code, URL-encoded as UTF-8) and
 * ts[] (seconds since the epoch). The request goes through WeiboHttpRequest with a
 * MonitorResponseHandler, and any exception is logged and dropped.
 */
package com.weibo.mobileads.controller;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.network.http.WeiboHttpRequest;
import com.weibo.mobileads.util.LogUtils;

import java.net.URLEncoder;

class ClickMonitorThread extends Thread {
    final BannerAdController controller;
    final Activity activity;

    ClickMonitorThread(BannerAdController controller, Activity activity) {
        super();
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public void run() {
        // 监测
        try {
            WeiboHttpRequest requester = new WeiboHttpRequest();
            String params = controller.buildParams(activity);
            StringBuilder content = new StringBuilder(params);
            // buildParams already ends with "&", so these pairs follow it directly.
            content.append("uri[]=").append(URLEncoder.encode(controller.currentAd.getMonitorClickCode(), "utf-8")).append("&");
            content.append("ts[]=").append((int) (System.currentTimeMillis() / 1000));
            String data = content.toString();
            LogUtils.debug("monitor click url:" + controller.currentAd.getMonitorClickUrl() + ",post content:" + data);
            requester.execute(activity.getApplicationContext(), controller.currentAd.getMonitorClickUrl(), data, new Bundle(), 903, new MonitorResponseHandler(this));
        } catch (Exception e) {
            LogUtils.error("monitor click error.", e);
        }
    }
}
