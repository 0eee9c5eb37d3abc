package com.weibo.mobileads.loader;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.weibo.mobileads.controller.AbstractAdController;
import com.weibo.mobileads.controller.AdActionHandler;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdRequest.ErrorCode;
import com.weibo.mobileads.util.LogUtils;

/**
 * This task selects an ad on a background thread and reports the result to
 * the controller on the UI thread. It is used by LegacyAdLoader, and the
 * request is made via a call to execute().
 * 
 */
class AdLoadTask extends AsyncTask {

	private AbstractAdController controller;
	/**
	 * Holds the code from the last selection attempt, null after success.
	 */
	public ErrorCode errorCode;
	private boolean hideAdView;

	/**
	 * Basic constructor that sets the owner of the task.
	 * 
	 * @param owner
	 *            controller that initiated the loader.
	 */
	public AdLoadTask(AdActionHandler owner) {
		this.controller = (AbstractAdController) owner;
		this.errorCode = null;
		this.hideAdView = false;
		
		// Only warns; a missing activity is turned into INTERNAL_ERROR when the request runs.
		if (owner.getActivity() == null) {
			LogUtils.warning("activity was null while trying to create an cn.dx.mobileads.AdLoader.");
		}
	}

	/**
	 * Selects an ad from the cache and hands it to the controller.
	 * 
	 * @param activity
	 * @return the error, or null on success
	 */
	private ErrorCode requestAd(Activity activity) {
		AdSelector adSelector = new AdSelector();
		this.errorCode = adSelector.loadAd((AdActionHandler)controller,activity);
		if(errorCode != null){
			return this.errorCode;
		}
		else{
			LogUtils.debug("url:" + adSelector.getUrl());
			
			((AdActionHandler) controller).setCurrentAd(adSelector.getSelectedAd());
			
			return null;
		}
		
	}
	private ErrorCode executeRequest(AdRequest request) {
		// Locks on the task, the same monitor that wake() notifies.
		synchronized (this) {
			Activity activity = controller.getActivity();
			if (activity == null) {
				LogUtils.warning("activity was null while forming an ad request.");
				return ErrorCode.INTERNAL_ERROR;
			}

			// Any exception from selection becomes INTERNAL_ERROR so onPostExecute always gets a
			// code.
			try {
				return requestAd(activity);
			} catch (Exception e) {
				LogUtils.error("executeAdRequest:" + e.getMessage(),e);
				
				return ErrorCode.INTERNAL_ERROR;
			}
		}
	}

	/*
	 * Runs in the background and executes the ad request
	 */
	protected ErrorCode runRequest(AdRequest... params) {
		// Only the first request is read, and an empty array throws
		// ArrayIndexOutOfBoundsException.
		AdRequest request = params[0];

		LogUtils.debug("load ad posid:" + controller.getPosId());

		return executeRequest(request);
	}

	/**
	 * Wakes a thread waiting on this task.
	 */
	final synchronized void wake() {
		notify();
	}

	/*
	 * Gets called by the AsyncTask base class when the main routine is
	 * complete.
	 */
	protected void onResult(ErrorCode result) {
		
		// Without a current ad, success and NO_CHANGE count as an internal error
		if((result == null || result == ErrorCode.NO_CHANGE)&& ((AdActionHandler) controller).getCurrentAd() == null){
			// Falls through to the failure branch below, which calls onLoadFailed.
			result = ErrorCode.INTERNAL_ERROR;
		}
		
		LogUtils.debug("cc-->>" + result);
		
		if (result == null) {
			LogUtils.debug("切换新广告成功");

			controller.onAdReceived();
			
		} else {
			// NO_CHANGE reaching here means a current ad exists, so it is treated as success.
			if(result.equals(ErrorCode.NO_CHANGE)){
				controller.onAdReceived();
			}
			else{
				LogUtils.debug("切换广告失败");
				
				if(hideAdView){
					controller.getWebView().setVisibility(View.GONE);
				}
				
				controller.onLoadFailed(result);
				
			}
		}
	}

	/*
	 * Progress updates are ignored.
	 */
	protected void onProgress(String... progress) {
	}

	/*
	 * Executes on a background thread.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// The cast assumes execute() was given AdRequest values, as LegacyAdLoader does.
		return runRequest((AdRequest[]) params);
	}

	/**
	 * Logs the cancellation.
	 */
	@Override
	protected final void onCancelled() {
		 // After cancel() AsyncTask calls this instead of onPostExecute, so the controller gets
		 // neither onAdReceived nor onLoadFailed.
		 LogUtils.debug("cn.dx.mobileads.AdLoader cancelled.");
	}

	/**
	 * This method is called on the UI thread.
	 */
	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread, so the controller callbacks in onResult are safe to touch views.
		onResult((ErrorCode) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		onProgress((String[]) values);
	}

}
