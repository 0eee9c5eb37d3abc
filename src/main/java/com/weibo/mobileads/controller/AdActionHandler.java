package com.weibo.mobileads.controller;

import android.app.Activity;

import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.store.AdCacheManager;
import com.weibo.mobileads.view.Ad;

/**
 * AdActionHandler接口定义了广告使用者行为的接口，比如，点击，展示等。
 */
public interface AdActionHandler {
	/**
	 * 广告被点击。
	 */
	void onAdClicked();

	/**
	 * 广告被展示。
	 */
	void onAdShown();

	/**
	 * 通知广告已经刷新。
	 */
	void notifyRefreshSuccess();

	/**
	 * 获取当前正在显示的广告。
	 * 
	 * @return 当前正在显示的广告。
	 */
	AdInfo getCurrentAd();

	/**
	 * 广告是否被点击。
	 * 
	 * @return 如果广告被点击返回true，否则返回false。
	 */
	boolean isClicked();

	/**
	 * 设置当前正在展示的广告。
	 * 
	 * @param ad
	 *            当前正在展示的广告。
	 */
	void setCurrentAd(AdInfo ad);

	/**
	 * 广告刷新失败。
	 * 
	 * @param errorCode
	 *            出错原因。
	 */
	void notifyRefreshFailed(AdRequest.ErrorCode errorCode);

	/**
	 * 获取Activity。
	 * 
	 * @return 与AbstractAdController逻辑关联的Activity实例。
	 */
	Activity getActivity();

	/**
	 * 获取posId。
	 * 
	 * @return posId。
	 */
	String getPosId();

	/**
	 * 获取Ad实例。
	 */
	Ad getAd();

	/**
	 * 获取AdSize实例。
	 */
	AdSize getAdSize();

	/**
	 * 获取广告缓存管理器。
	 */
	AdCacheManager getCacheManager();
}
