package com.weibo.tqt.core.log.report.task;

import android.content.Context;
import android.util.Log;

import com.weibo.tqt.util.AppConfig;
import com.weibo.tqt.util.DeviceInfo;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * Writes one event to logcat at its level, and appends it to the log file when the SD card is
 * mounted.
 */
public class LogTask implements Runnable {

	private Context context;
	private String tag;
	private String msg;
	private int level;

	public LogTask(Context context, String tag, String msg, int level) {
		this.context = context;
		this.tag = tag;
		this.msg = msg;
		this.level = level;
	}

	public void run() {
		// String.valueOf keeps a null msg from reaching Log.println as null; it is logged as
		// "null".
		Log.println(level, tag, String.valueOf(msg));
		if (DeviceInfo.isSdCardMounted()) {
			try {
				// Opened in append mode with UTF-8, so each event adds one line to the file; write
				// errors are ignored.
				OutputStreamWriter writer = new OutputStreamWriter(
						new FileOutputStream(AppConfig.getLogFilePath(context), true), "utf-8");
				writer.write(new Date() + " " + tag + ": " + msg + "\n");
				writer.close();
			} catch (Exception e) {
			}
		}
	}
}
