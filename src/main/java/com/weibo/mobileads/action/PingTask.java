/*
 * Runnable that sends one HTTP request; run chooses between ping and post by pingMode. The public
 * constructor clears pingMode, so tasks built with it take the post path. That path flattens the
 * map into string form fields and posts them to url. The listener then gets onSuccess when the
 * trimmed reply ends with OK, and onFailure otherwise.
 */
package com.weibo.mobileads.action;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.exception.HttpException;
import com.sina.weibo.network.http.WeiboHttpRequest;
import com.sina.weibo.network.http.HttpResponseException;
import com.weibo.mobileads.util.AdHttpHelper;
import com.weibo.mobileads.util.LogUtils;

import java.util.Map;

public final class PingTask implements Runnable {
    private Context context;
    private String url = null;
    private Map params;
    private String host;
    private String path;
    private boolean pingMode = true;
    private ResultListener listener;

    public PingTask(String url, Map params, Context context, ResultListener listener) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.listener = listener;
        pingMode = false;
    }

    private final void ping() {
        WeiboHttpRequest request = new WeiboHttpRequest();
        Bundle params = new Bundle();
        try {
            String result = request.request(context.getApplicationContext(), "http://" + host + path, "GET", params, null, 903);

            LogUtils.debug("ping:" + host + path + ",return:" + result);
        } catch (HttpException httpException) {
        } catch (HttpResponseException responseException) {
        } catch (Exception exception) {
        }
    }

    private final void post() {
        WeiboHttpRequest request = new WeiboHttpRequest();
        Bundle bundle = new Bundle();
        for (Object key : params.keySet()) {
            // Null map values are sent as empty strings. Keys are cast to String, so a non-String
            // key throws ClassCastException before any request is made.
            String value = "";
            if (params.get(key) != null) {
                value = params.get(key).toString();
            }
            bundle.putString((String) key, value);
        }
        try {
            String str = AdHttpHelper.post(request, this.context.getApplicationContext(), this.url, bundle, null);
            // A reply such as "status OK \n" passes after trim. Any exception, including one from
            // a null reply, skips the return and falls through to onFailure.
            if (str.trim().endsWith("OK")) {
                LogUtils.debug("Receive HTTP_OK from server");
                if (listener != null) {
                    listener.onSuccess();
                }
                return;
            }
        } catch (Exception exception) {
        }
        if (listener != null) {
            listener.onFailure();
        }
        LogUtils.warning("Did not receive OK from URL: " + host + path);
    }

    @Override
    public void run() {
        if (this.pingMode) {
            ping();
        } else {
            post();
        }
    }

    /**
     * Callback for post results: exactly one of the two methods is called per post, and only when
     * a listener was given.
     */
    public interface ResultListener {

        void onSuccess();

        void onFailure();
    }

}
