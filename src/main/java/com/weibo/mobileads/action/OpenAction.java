/*
 * Handles the "open" action by branching on the "a" parameter. URL opening and download-or-run go
 * through UrlOpener and return its result, while every other subaction launches AdActivity in
 * webapp, browser or intent mode and returns true.
 */
package com.weibo.mobileads.action;

import android.webkit.WebView;

import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.model.AdActivityParams;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.util.UrlOpener;
import com.weibo.mobileads.view.AdActivity;

import java.util.HashMap;

public final class OpenAction implements Action {
    @Override
    public final boolean execute(AbstractAdController controller, HashMap params, WebView webView) {
        boolean br = false;
        // params must be non-null here; a missing "a" only logs and returns false.
        String subaction = (String) params.get("a");

        if (subaction == null) {
            LogUtils.debug("Could not get the action parameter for open Action.");
        } else if (subaction.equals("openUrl")) {
            br = UrlOpener.openLink(controller, params);
        } else if (subaction.equals("downloadAndRun")) {
            br = UrlOpener.openPackageOrLink(controller, params);
        } else {
            if (subaction.equals("webapp")) {
                AdActivity.launch(controller, new AdActivityParams("webapp", params));
            } else if (subaction.equals("browser")) {
                AdActivity.launch(controller, new AdActivityParams("browser", params));
            } else {
                // Any other value, such as app, map or call from ActionUriBuilder, falls back to
                // intent mode with the same params.
                AdActivity.launch(controller, new AdActivityParams("intent", params));
            }
            br = true;
        }
        return br;
    }
}
