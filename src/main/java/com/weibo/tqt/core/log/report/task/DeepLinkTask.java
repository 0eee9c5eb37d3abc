package com.weibo.tqt.core.log.report.task;

import android.content.Context;

import com.weibo.tqt.stat.StatUrlBuilder;
import com.weibo.tqt.util.HttpDownloader;

/**
 * Sends one statistics event of the given type (1 is the launch).
 */
public class DeepLinkTask implements Runnable {

	private Context context;
	private int type;

	public DeepLinkTask(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * A failed send is swallowed: the event is neither retried nor reported.
	 */
	public void run() {
		try {
			HttpDownloader.download(StatUrlBuilder.buildStatUrl(context, type), context);
		} catch (Exception e) {
		}
	}
}
