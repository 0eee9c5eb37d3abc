package com.weibo.mobileads.loader;

import android.os.Build;

import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.controller.AdActionHandler;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.view.FlashAd;

/**
 * Class responsible for determining which AdLoader object to use. Below API
 * level 14, unless the ad is a FlashAd, the loader runs an AsyncTask;
 * otherwise it runs the request on its own thread.
 * 
 */
public class AdLoaderFactory {

	/**
	 * Common contract for both loader strategies; wake() notifies a thread waiting on the loader.
	 */
	public interface AdLoader{
	  void load(AdRequest request);	  
	  void cancel(boolean mayInterruptIfRunning);	  
	  void wake();
	}
	/**
	 * Creates the loader for the given controller.
	 * 
	 * @param controller
	 *           controller that initiated the loader.
	 */
	public static AdLoader create(
			AbstractAdController controller) {
		// Below API level 14 a non-FlashAd uses the AsyncTask loader; a FlashAd, or any ad on API
		// 14 and later, gets its own thread.
		if (Build.VERSION.SDK_INT < 14 && !(controller.getAd() instanceof FlashAd)) {
			return new LegacyAdLoader((AdActionHandler) controller);
		} else {
			return new ThreadAdLoader((AdActionHandler) controller);
		}
	}

}
