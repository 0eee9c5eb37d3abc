/*
 * Opens ad click targets. openLink reads the link from the u entry of the params map. http and
 * https links go to the first available handler in order: the controller's IWeibo, then the ad's
 * webview delegate, then AdActivity in browser mode. Other schemes go to startExternalIntent,
 * which parses the string as an intent, narrows it, and starts it only if some activity resolves
 * it. openPackageOrLink, for banner controllers, first tries to launch the current ad's app and
 * falls back to openLink with the ad's URL.
 */
package com.weibo.mobileads.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.controller.BannerAdController;
import com.weibo.mobileads.model.AdActivityParams;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.view.Ad;
import com.weibo.mobileads.view.AdActivity;
import com.weibo.mobileads.weibo.IAdWebviewDelegate;
import com.weibo.mobileads.weibo.IWeibo;

import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * 链接类
 * 
 */
public class UrlOpener {
	public static boolean startExternalIntent(Context context, String uri) {
		Intent i = null;
		try {
			// A parse error leaves i null, so the method returns false.
			i = Intent.parseUri(uri, 1);
		} catch (URISyntaxException e) {

		}
		if (i != null) {
			// With BROWSABLE added and the component cleared, only an activity whose intent filter
			// accepts browsable intents can receive it, not a class named in the link.
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setComponent(null);
			// setSelector exists only from API 15, so older systems skip it.
			if (android.os.Build.VERSION.SDK_INT >= 15) {
				i.setSelector(null);
			}
			// Clears the read and write URI grant flags the link may carry, so starting it passes
			// on no URI permissions.
			i.setFlags(i.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			// Resolving first returns false for links no app handles; the catch covers a start
			// that fails anyway.
			if (context.getPackageManager().resolveActivity(i, 0) != null) {
				try {
					context.startActivity(i);
					return true;
				} catch (ActivityNotFoundException ex) {

				}
			}
		}
		return false;
	}

	/**
	 * Opens the link under "u": http(s) links through the weibo client, the
	 * ad's webview delegate or the ad browser, other links as an intent.
	 */
	public static boolean openLink(AbstractAdController controller, HashMap params) {
		String url = (String) params.get("u");
		if (url == null || url.length() <= 0) {
			return false;
		}
		if (url.toLowerCase().startsWith("http://")
				|| url.toLowerCase().startsWith("https://")) {
			IWeibo weibo = controller.getWeibo(); 
            if (weibo != null) {
                weibo.openUrl(controller.getActivity(), controller.getAd(),url);
                return true;
            }else{
            	Ad ad = controller.getAd();
                // controller.getAd() must not be null here, because getmAdWebviewDelegate is
                // called on it directly.
                IAdWebviewDelegate delegate = ad.getmAdWebviewDelegate(); 
    	        if (delegate != null) {
    	            delegate.openUriByDelegate(controller.getActivity(), url);
    	            return true;
    	        }else{
					// The whole params map, not just u, is handed to the ad activity.
					AdActivityParams activityParams = new AdActivityParams(
							"browser", params);
					AdActivity.launch(controller,activityParams);
    	            return true;
    	        }
            }
		} else {
			return startExternalIntent(controller.getActivity(), url);
		}
	}
	
    public static boolean openPackageOrLink(AbstractAdController controller, HashMap params) {
        // A non-banner controller, or a banner with no current ad, returns false without opening
        // anything.
        if (controller instanceof BannerAdController) {
            AdInfo currentAd = ((BannerAdController) controller).getCurrentAd();
            if (currentAd != null) {
                // When checkPackageAndRun returns false, the ad's URL is opened through openLink
                // under the u key. When it returns true, this method falls through and returns
                // false.
                if (!AdUtil.checkPackageAndRun(controller.getActivity(), currentAd.getDownloadPackagename(), currentAd.getDownloadActivity(), currentAd.getDownloadVersion())) {
                    HashMap linkParams = new HashMap();
                    linkParams.put("u", currentAd.getAdUrl());
                    return openLink(controller, linkParams);
                }
            }
        }
        return false;
    }

}
