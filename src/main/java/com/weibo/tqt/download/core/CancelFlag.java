/*
 * Mutable cancellation flag: setting the public cancelled field makes isCancelled return true.
 */
package com.weibo.tqt.download.core;

/**
 * 标志一个下载任务是否被取消的类。
 */
public class CancelFlag {

	public boolean cancelled = false;

	public boolean isCancelled() {
		return cancelled;
	}
	
}
