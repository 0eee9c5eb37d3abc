package com.weibo.mobileads.action;

import android.net.Uri;
import android.webkit.WebView;

import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the action an action URI (dxmsg://mobileads.example/PATH?a=...) names: /open opens a
 * link or an app, /clickad reports the click, /close closes the ad's page.
 */
public final class ActionDispatcher {

    private static final String SCHEME = "dxmsg";
    private static final String AUTHORITY = "mobileads.example";

    /** The actions by path. */
    public static final Map<String, Action> actionType = new HashMap<String, Action>();

    static {
        actionType.put("/open", new OpenAction());
        // The path must match exactly, leading slash included.
        actionType.put("/clickad", new CloseControllerAction());
        actionType.put("/close", new CloseWebViewAction());
    }

    /** Returns false when there is no URI or no action for its path, or the action fails. */
    public static boolean dispatch(AbstractAdController controller, Map actions, Uri uri, WebView webView) {
        if (uri == null) {
            return false;
        }
        // Looks up the map passed in, not actionType, so a caller can supply its own actions.
        Action action = (Action) actions.get(uri.getPath());
        if (action == null) {
            LogUtils.warning("No action for " + uri);
            return false;
        }
        HashMap<String, String> params = AdUtil.getParameters(uri);
        // A URI without parameters gets an empty map, so actions never receive null.
        return action.execute(controller, params == null ? new HashMap<String, String>() : params, webView);
    }

    public static boolean isActionUri(Uri uri) {
        // Scheme and authority are compared exactly and case-sensitively.
        return uri != null && SCHEME.equals(uri.getScheme()) && AUTHORITY.equals(uri.getAuthority());
    }

    /** Tells the page that the ad shows. */
    public static void injectJavascript(WebView webView) {
        // onshow is called only if the page defines it, so a page without it raises no script
        // error.
        webView.loadUrl("javascript:if(window.onshow){window.onshow();}");
    }
}
