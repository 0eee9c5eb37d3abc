/*
 * Picks one cached ad for the handler's position and returns NO_FILL when none can be used. loadAd
 * calls selectAd, which keeps only the cached ads allowed on the current network and rotates
 * through them using a next-ad id stored in shared preferences under "next_tips_adid" plus the
 * position id. For image, GIF and video ads, loadAd checks the cached file; a broken file is
 * reported to the cache manager and selection runs again.
 */
package com.weibo.mobileads.loader;

import android.app.Activity;
import android.text.TextUtils;

import com.weibo.mobileads.controller.AdActionHandler;
import com.weibo.mobileads.controller.BannerAdController;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.store.AdCacheManager;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;
import com.weibo.mobileads.view.FlashAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdSelector {

	private AdInfo selectedAd = null;
	private String url;
	/**
	 * Static, so the cache manager's prepare runs on the first load in the process rather than
	 * once for each selector.
	 */
	private static long startTime = -1L;

	AdSelector() {
	}

	// 选择一条广告
	private AdInfo selectAd(AdActionHandler actionHandler,Activity activity) {
		
		AdCacheManager cacheManager = actionHandler.getCacheManager();
		
		String posId = actionHandler.getPosId();
		final String prefKey = "next_tips_adid" + posId;
		
		// 读取下一条轮播广告的id
		String nextTipsAdId = AdUtil.readStringSharePreferences(activity,prefKey, "");

		String uid = null;
		if (actionHandler instanceof BannerAdController) {
			uid = ((BannerAdController) actionHandler).getUid2();
		}
		
		List<AdInfo> allLatestAds = cacheManager.getAds(actionHandler.getPosId(),uid);
		List<AdInfo> latestAds = new ArrayList<AdInfo>();
		
		//根据adtime过滤广告
		
		AdUtil.NetworkType netStatus = AdUtil.getNetStatus(activity);
		
		// When the network is unknown, only a FlashAd handler goes on; any other gets null here,
		// which loadAd turns into NO_FILL.
		if(netStatus == AdUtil.NetworkType.UNKNOW && !(actionHandler.getAd() instanceof FlashAd)){
			return null;
		}
		
		if(allLatestAds != null && !allLatestAds.isEmpty()){
			Iterator<AdInfo> iterator = allLatestAds.iterator();
			while (iterator.hasNext()) {
				AdInfo lat = iterator.next();
				
				// An ad is kept if it allows all networks or the one now in use; any other
				// allowed-network value drops it.
				switch (lat.getAllowNetwork()) {
				case All:
					latestAds.add(lat);
					break;
				case WIFI:
					if(netStatus == AdUtil.NetworkType.WIFI){
						latestAds.add(lat);
					}
					break;
				case GSM:
					if(netStatus == AdUtil.NetworkType.GSM){
						latestAds.add(lat);
					}	
					break;
				default:
					break;
				}
			}
		}
		else{
			latestAds = allLatestAds;
		}
		
		LogUtils.debug("posid:" + actionHandler.getPosId() +",ads size:" + (latestAds == null ? 0 : latestAds.size()));
		
		AdInfo latestAd = null;
		
		if (latestAds != null && !latestAds.isEmpty()) {			
			// 轮播
			if (!TextUtils.isEmpty(nextTipsAdId)) {				
				int size = latestAds.size();
				
				if(size == 1){
					latestAd = latestAds.get(0);

					AdUtil.writeStringSharePreferences(activity, prefKey, latestAd.getAdId());
					
				}
				else{
					for (int i = 0; i < size; i++) {
						if (nextTipsAdId.equals(latestAds.get(i).getAdId())) {
							latestAd = latestAds.get(i);
	
							if (i == latestAds.size() - 1) {
								AdUtil.writeStringSharePreferences(activity, prefKey,
										(latestAds.get(0)).getAdId());
							} else {
								AdUtil.writeStringSharePreferences(activity, prefKey,
										latestAds.get(i + 1).getAdId());
							}
							break;
						}
					}
				}
			}

			// Reached when no id is stored or the stored id matches no current ad: the first ad is
			// shown, and the second becomes next, or the same ad when it is the only one.
			if (latestAd == null) {
				latestAd = latestAds.get(0);

				if (latestAds.size() > 1) {
					AdUtil.writeStringSharePreferences(activity,prefKey,
							latestAds.get(1).getAdId());
				} else {
					AdUtil.writeStringSharePreferences(activity,prefKey, latestAd.getAdId());
				}
			}
		}
		
		return latestAd;
	}

	public AdRequest.ErrorCode loadAd(AdActionHandler actionHandler,Activity activity) {

		AdCacheManager cacheManager = actionHandler.getCacheManager();
		
		final String posId = actionHandler.getPosId();

		if (startTime == -1L) {// 首次加载广告
			cacheManager.prepare();
			startTime = System.currentTimeMillis();
		}

		// 选择广告

		while (true) {// 文件异常，再选择一次
			selectedAd = selectAd(actionHandler, activity);
			if (selectedAd != null) {
				String adwordId = selectedAd.getAdWordId();
				switch(selectedAd.getAdType()){
				case TEXT:
					break;
				case GIF:					
				case IMAGE:
				case VIDEO:
					File file = new File(AdUtil.getPosCacheDir(posId),selectedAd.getFilename());
					// A file shorter than 10 bytes counts as broken, just like a missing one.
					if(!file.exists() || file.length() < 10){//异常
						// The cache manager is told which ad word's file is bad before the loop
						// selects again.
						cacheManager.handleMissingAdFile(actionHandler.getPosId(), adwordId);
						continue;
					}
					break;
				default:
					continue;
				}
			}

			return selectedAd == null ? AdRequest.ErrorCode.NO_FILL : null;
		}
	}

	public String getUrl() {
		return url;
	}

	public AdInfo getSelectedAd() {
		return selectedAd;
	}
}
