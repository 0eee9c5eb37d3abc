/*
 * Action that, when the controller is an AdActionHandler, reports an ad click through onAdClicked
 * and returns true; any other controller is left untouched and the action returns false.
 */
package com.weibo.mobileads.action;

import android.webkit.WebView;

import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.controller.AdActionHandler;

import java.util.HashMap;

public class CloseControllerAction implements Action {
    @Override
    public final boolean execute(AbstractAdController controller, HashMap params, WebView webview) {
        boolean bool = true;
        if ((controller instanceof AdActionHandler)) {
            ((AdActionHandler) controller).onAdClicked();
        } else {
            bool = false;
        }
        return bool;
    }
}
