/*
 * Contract for one command from an action URI: it runs with the controller, the URI parameters and
 * the WebView, and returns whether it succeeded.
 */
package com.weibo.mobileads.action;

import android.webkit.WebView;

import com.weibo.mobileads.controller.AbstractAdController;

import java.util.HashMap;

public abstract interface Action {
    public abstract boolean execute(AbstractAdController controller, HashMap params, WebView webView);
}
