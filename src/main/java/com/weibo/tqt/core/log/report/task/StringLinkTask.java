/*
 * A Runnable that builds the crash upload request, appends the report to its form body and sends
 * it; any failure is swallowed.
 */
package com.weibo.tqt.core.log.report.task;

import android.content.Context;
import android.os.Bundle;

import com.weibo.tqt.stat.CrashUploadBuilder;
import com.weibo.tqt.util.AppInfo;
import com.weibo.tqt.util.HttpDownloader;

import java.net.URLEncoder;

/**
 * Uploads a crash report: the signed crash upload form with the report added as "content".
 */
public class StringLinkTask implements Runnable {

	private Context context;
	private String report;

	public StringLinkTask(Context context, String report) {
		this.context = context;
		this.report = report;
	}

	public void run() {
		try {
			Bundle request = CrashUploadBuilder.buildCrashUpload(context, AppInfo.getDeviceId(context));
			// URL-encoding keeps an & or = in the report from splitting the form fields; a null
			// report throws here, so nothing is sent.
			String body = new String(request.getByteArray("http_post_data"), "utf-8")
					+ "&content=" + URLEncoder.encode(report, "utf-8");
			request.putByteArray("http_post_data", body.getBytes("utf-8"));
			HttpDownloader.download(request, context);
		} catch (Exception e) {
		}
	}
}
