package com.weibo.mobileads.loader;

import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.controller.AdActionHandler;
import com.weibo.mobileads.loader.AdLoaderFactory.AdLoader;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.util.LogUtils;

/**
 * AdLoader used below API level 14 when the ad is not a FlashAd. Each request
 * runs in an AdLoadTask. Created by AdLoaderFactory.
 * 
 * @see AdLoaderFactory
 */
public final class LegacyAdLoader implements AdLoader {

	/**
	 * Controller that owns this loader.
	 */
	private AbstractAdController controller = null;

	/**
	 * Task running the current request.
	 */
	private AdLoadTask task = null;

	/**
	 * Basic constructor that sets the owner of the loader.
	 * 
	 * @param owner
	 *           controller that initiated the loader.
	 */
	public LegacyAdLoader(AdActionHandler owner) {
		super();

		this.controller = (AbstractAdController) owner;

		LogUtils.debug("创建AdLoaderAndroid2");
	}
	@Override
	public void load(AdRequest request) {
		// Each call replaces the task, so cancel() and wake() reach only the most recent request;
		// an earlier task keeps running.
		task = new AdLoadTask((AdActionHandler) controller);
		task.execute(request);
	}
	@Override
	public void cancel(boolean mayInterruptIfRunning) {
		// Before the first load() there is no task, so cancel and wake do nothing.
		if (task != null) {
			task.cancel(mayInterruptIfRunning);
		}
	}
	@Override
	public void wake() {
		if (task != null) {
			task.wake();
		}
	}
}
