package com.weibo.mobileads.loader;

import android.app.Activity;
import android.view.View;

import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.controller.AdActionHandler;
import com.weibo.mobileads.loader.AdLoaderFactory.AdLoader;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdRequest.ErrorCode;
import com.weibo.mobileads.util.LogUtils;

/**
 * AdLoader used from API level 14 on, or for a FlashAd. It selects the ad on
 * its own thread and posts the result to the controller. Created by
 * AdLoaderFactory.
 * 
 */
public class ThreadAdLoader implements AdLoader, Runnable {

	/**
	 * Controller that owns this loader.
	 */
	private AbstractAdController controller;
	private ErrorCode errorCode = null; 
	private boolean hideAdView;
	/**
	 * Basic constructor that sets the owner of the loader.
	 * 
	 */
	public ThreadAdLoader(AdActionHandler owner) {
		super();
		this.controller = (AbstractAdController)owner;
		this.errorCode = null;
		this.hideAdView = false;
		
		LogUtils.debug("创建AdLoaderAndroid4");
		
	}
	/**
	 * Records the error for SwitchFailedTask, clears the current ad, and posts the failure to the
	 * controller rather than reporting it on the worker thread.
	 */
	private synchronized final void onLoadError(ErrorCode errorCode, String reason) {
		
		LogUtils.debug("load Error.errorcode:" + errorCode +",msg:" + reason);
		
		this.errorCode = errorCode;
		
		((AdActionHandler) controller).setCurrentAd(null);
		
		controller.post(new SwitchFailedTask());
	}
	/**
	 * Selects an ad from the cache and hands it to the controller, or reports
	 * the error.
	 */
	private synchronized void requestAd(Activity activity) {
		AdSelector adSelector = new AdSelector();
		// A null result means an ad was selected; any other code is reported through onLoadError.
		this.errorCode = adSelector.loadAd((AdActionHandler)controller,activity);
		if (errorCode != null) {
			onLoadError(this.errorCode, null);
		} else	{
			LogUtils.debug("url:" + adSelector.getUrl());
			
			((AdActionHandler) controller).setCurrentAd(adSelector.getSelectedAd());
			
			controller.post(new SwitchSuccessTask());
		}
	}
	/**
	 * Wakes a thread waiting on this loader.
	 */
	@Override
	public final synchronized void wake() {
		// Wakes at most one thread blocked in wait() on this loader; with no waiter the signal is
		// lost.
		notify();
	}
	@Override
	public void load(AdRequest request) {
		// Every call starts a fresh thread; runs are serialized only by the lock on this loader.
		new Thread(this).start();		
	}
	/**
	 * Loads the ad on the worker thread.
	 */
	@Override
	public void run() {
		synchronized (this) {
			Activity activity = controller.getActivity();
			if (activity == null) {
				onLoadError(ErrorCode.INTERNAL_ERROR,"activity was null while forming an ad request.");
			} else {
				try {
					requestAd(activity);
				} catch (Exception e) {
					LogUtils.error(e.getMessage(),e);
					
					onLoadError(ErrorCode.INTERNAL_ERROR, "executeAdRequest:" + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Left empty, so a started thread always runs to completion.
	 */
	@Override
	public void cancel(boolean mayInterruptIfRunning) {
	}
	private class SwitchSuccessTask implements Runnable{
		@Override
		public void run() {
			LogUtils.debug("切换新广告成功");
			
			controller.onAdReceived();
		}
	}
	private class SwitchFailedTask implements Runnable{
		@Override
		public void run() {
			LogUtils.debug("切换广告失败");
			
			// Exceptions from the web view are swallowed so that onLoadFailed is still reached.
			try {
				  if(hideAdView){
				    controller.getWebView().setVisibility(View.GONE);
				    controller.getWebView().stopLoading();
			      }
			} catch (Exception e) {
			}
			
			// Reads errorCode as last written by the worker thread.
			controller.onLoadFailed(errorCode);
		}
	}
}
