/*
 * Chrome client that forwards each JavaScript console message from the ad WebView to the debug
 * log, with its line number and source.
 */
package com.weibo.mobileads.webview;

import android.webkit.WebChromeClient;

import com.weibo.mobileads.util.LogUtils;

class ConsoleChromeClient extends WebChromeClient {
    final AdWebView webView;

    ConsoleChromeClient(AdWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        LogUtils.debug(message + " -- From line " + lineNumber + " of " + sourceID);
    }
}
