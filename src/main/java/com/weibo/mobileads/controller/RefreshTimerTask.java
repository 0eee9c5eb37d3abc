/*
 * Runnable posted on the controller's Handler that refreshes through a weak reference: it stops
 * once the controller is collected, marks the refresh as missed while refresh is paused, and
 * otherwise calls refreshAd without rescheduling itself.
 */
package com.weibo.mobileads.controller;

import com.weibo.mobileads.util.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 可刷新广告刷新定时任务，实现{@link Runnable}接口。
 */
public final class RefreshTimerTask implements Runnable {
	private WeakReference<AbstractAdController> controllerRef;

	/**
	 * 初始化RefreshTimerTask实例。
	 * 
	 * @param controller
	 *            广告controller，执行时调用其刷新方法。
	 */
	public RefreshTimerTask(AbstractAdController controller) {
		this.controllerRef = new WeakReference(controller);
	}

	@Override
	public final void run() {
		AbstractAdController controller = controllerRef.get();
		if (controller == null) {
			LogUtils.debug("The ad must be gone, so cancelling the refresh timer.");
			return;
		} else if (!controller.refreshEnabled) {
			// Paused: the refresh runs when the controller resumes.
			controller.refreshMissed = true;
		} else {
			controller.refreshAd();
		}
	}
}
