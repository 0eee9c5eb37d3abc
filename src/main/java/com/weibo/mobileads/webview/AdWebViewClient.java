/*
 * Routes navigation and page-load events of an ad WebView to the SDK. shouldOverrideUrlLoading
 * sends action URIs to ActionDispatcher with the controller and the stored params, and otherwise
 * follows the handleIntents and parseParams flags. onPageFinished runs one-shot follow-ups: a
 * LoadListener if one is set, or else waking the controller's ad loader and injecting JavaScript
 * when those were requested beforehand.
 */
package com.weibo.mobileads.webview;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.mobileads.action.ActionDispatcher;
import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.loader.AdLoaderFactory;
import com.weibo.mobileads.model.AdActivityParams;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.view.AdActivity;

import java.util.HashMap;
import java.util.Map;

public final class AdWebViewClient extends WebViewClient {
    private AbstractAdController controller;
    private Map params;
    private boolean handleIntents;
    private boolean parseParams;
    private boolean pendingHtmlFinish;
    private boolean pendingInjection;
    private LoadListener loadListener = null;

    public AdWebViewClient(AbstractAdController controller,
                           Map params,
                           boolean parseParams,
                           boolean handleIntents) {
        this.controller = controller;
        this.params = params;
        this.parseParams = parseParams;
        this.handleIntents = handleIntents;
        pendingHtmlFinish = false;
        pendingInjection = false;
    }

    /**
     * Marks JavaScript injection for the next onPageFinished that reaches it; the flag is cleared
     * once injection runs.
     */
    public final void requestInjection() {
        pendingInjection = true;
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // The listener fires once and is cleared. Returning early leaves any pending wake and
        // injection requests for the following page finish.
        if (loadListener != null) {
            loadListener.onLoaded();
            loadListener = null;
            return;
        }
        if (pendingHtmlFinish) {
            AdLoaderFactory.AdLoader loader = controller.getAdLoader();
            if (loader != null) {
                loader.wake();
            } else {
                LogUtils.debug("adLoader was null while trying to setFinishedLoadingHtml().");
            }
            // Flags are cleared after use, so each request acts on one page finish only.
            pendingHtmlFinish = false;
        }
        if (pendingInjection) {
            ActionDispatcher.injectJavascript(webView);
            pendingInjection = false;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // true tells the WebView that the app handled the URL and that it must not load it; only
        // http URLs under handleIntents may return the default.
        boolean bool = true;
        LogUtils.debug("shouldOverrideUrlLoading(\"" + url + "\")");
        Uri uri = Uri.parse(url);
        if (ActionDispatcher.isActionUri(uri)) {
            ActionDispatcher.dispatch(controller, params, uri, webView);
        } else if (handleIntents) {
            if (AdUtil.isHttp(uri)) {
                bool = super.shouldOverrideUrlLoading(webView, url);
            } else {
                // This local map shadows the params field. A non-http URL, for example tel: or
                // market:, goes alone under "u" to AdActivity in intent mode.
                HashMap params = new HashMap();
                params.put("u", url);
                AdActivity.launch(controller, new AdActivityParams("intent", params));
            }
        } else if (parseParams) {
            // URLs are parsed here only to check them; a null result is logged, and the URL is
            // still not loaded because the method returns true.
            Map urlParams = AdUtil.getParameters(uri);
            if (urlParams == null) {
                LogUtils.warning("An error occurred while parsing the url parameters.");
            }
        } else {
            LogUtils.warning("URL is not onShow GMSG and can't handle URL: " + url);
        }
        return bool;
    }

    public static interface LoadListener {
        public abstract void onLoaded();
    }
}
