/*
 * Action that closes the hosting ad WebView; AdWebView.close finishes that view's container if one
 * was set.
 */
package com.weibo.mobileads.action;

import android.webkit.WebView;

import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.webview.AdWebView;

import java.util.HashMap;

public final class CloseWebViewAction implements Action {
    @Override
    public final boolean execute(AbstractAdController controller, HashMap params, WebView webView) {
        boolean bool = true;
        // Only an AdWebView has a container to finish, so a plain WebView is logged and reported
        // as false.
        if ((webView instanceof AdWebView)) {
            ((AdWebView) webView).close();
        } else {
            LogUtils.error("Trying to close WebView that isn't an cn.dx.mobileads.AdWebView");
            bool = false;
        }
        return bool;
    }
}
