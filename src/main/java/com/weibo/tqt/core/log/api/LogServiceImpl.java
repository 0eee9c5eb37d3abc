/*
 * Implements the logging service and also acts as the process-wide uncaught-exception handler.
 * Event records and launch reports run as tasks on a lazily built fixed thread pool. The crash
 * path runs on the failing thread, building a text report from the throwable, device info and
 * tracked activities, then writing and/or uploading it before delegating to the handler that was
 * in place when this class was loaded. Activities are held only weakly, so this list alone does
 * not keep them alive. Crashes are intercepted only after start() or installCrashHandler() has
 * been called.
 */
package com.weibo.tqt.core.log.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.weibo.tqt.core.log.report.task.DeepLinkTask;
import com.weibo.tqt.core.log.report.task.LogTask;
import com.weibo.tqt.core.log.report.task.StringLinkTask;
import com.weibo.tqt.util.AppConfig;
import com.weibo.tqt.util.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class LogServiceImpl implements LogService,
		Thread.UncaughtExceptionHandler {

	/**
	 * Captured when the class initializes, before installCrashHandler replaces it, so crashes can
	 * still be passed on to the earlier handler.
	 */
	private static Thread.UncaughtExceptionHandler defaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	private Context context;
	private ExecutorService executor = null;
	private int threadCount = 1;
	private ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	LogServiceImpl(Context context) {
		this.context = context;
		threadCount = Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Creates the pool on first use and again after any shutdown, with threads one step below
	 * normal priority; a negative count falls back to one thread.
	 */
	private void ensureExecutor() {
		if (executor == null || executor.isShutdown()) {
			if (threadCount < 0) {
				threadCount = 1;
			}
			ThreadFactory threadFactory = new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setPriority(Thread.NORM_PRIORITY - 1);
					t.setName("LogManagerImpl");
					return t;
				}
			};
			executor = Executors.newFixedThreadPool(threadCount, threadFactory);
		}
	}

	/**
	 * Every background task goes through here, so the pool exists before submit is called.
	 */
	private Future<?> submitTask(Runnable r) {
		ensureExecutor();
		return executor.submit(r);
	}

	public boolean installCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(this);
		return true;
	}

	// WeakReference has no value equality, so entries are matched by their referent
	private int indexOfActivity(Activity activity) {
		for (int i = 0; i < activities.size(); i++) {
			WeakReference<Activity> existing = activities.get(i);
			if (existing != null && existing.get() == activity) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Repeated calls for the same activity add nothing but still return true; only a null activity
	 * gives false.
	 */
	public boolean trackActivity(Activity activity) {
		if (activity == null) {
			return false;
		}

		WeakReference<Activity> ref = new WeakReference<Activity>(activity);
		if (indexOfActivity(activity) < 0) {
			activities.add(ref);
		}

		return true;
	}

	/**
	 * Removes the first entry whose referent is this activity; returns false for null or for an
	 * activity that is not tracked.
	 */
	public boolean untrackActivity(Activity activity) {
		if (activity == null) {
			return false;
		}
		int index = indexOfActivity(activity);
		if (index < 0) {
			return false;
		}
		activities.remove(index);
		return true;
	}

	/**
	 * Builds a report from the message, stack trace and cause chain, saves or uploads it as
	 * configured, then always hands the crash to the previous handler once the upload is done.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {

		// The catch covers failures in building, writing or uploading the report, including an
		// ExecutionException surfaced by get().
		try {

			StringWriter stackTrace = new StringWriter();

			PrintWriter err = new PrintWriter(stackTrace);
			// A null message is written as the text "null" by Writer.append.
			err.append(ex.getMessage());
			ex.printStackTrace(err);

			Log.getStackTraceString(ex);

			// Walks the cause chain, adding each cause's own trace after the top-level one.
			for (Throwable cause = ex.getCause(); cause != null; cause = cause
					.getCause()) {
				cause.printStackTrace(err);
			}

			String report = buildReport(stackTrace.toString());

			err.close();
			// The two flags are independent, so a crash can be written, uploaded, both, or
			// neither.
			if (AppConfig.crashEnabled) {
				writeLogFile(report);
			}
			if (AppConfig.networkEnabled) {
				// Waits for the upload, since the previous handler usually ends the process.
				submitTask(new StringLinkTask(context, report)).get();
			}
		} catch (Exception e) {
		}

		LogServiceImpl.defaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * Appends the report in UTF-8 to the crash file path when external storage is mounted; returns
	 * that path on success, or null when storage is absent or any write step throws.
	 */
	private String writeLogFile(String errorReport) {
		if (DeviceInfo.isSdCardMounted()) {
			try {
				String logFile = AppConfig.getCrashFilePath(context);
				File f = new File(logFile);
				FileOutputStream fos = new FileOutputStream(f, true);
				String lineSplit = System.getProperty("line.separator");
				if (lineSplit == null) {
					lineSplit = "\n===END===\n";
				}
				OutputStreamWriter writer = new OutputStreamWriter(fos, "utf-8");
				writer.write(DeviceInfo.passthrough(errorReport));
				writer.flush();
				fos.flush();
				fos.close();
				return logFile;
			} catch (Exception e1) {
			}
		}
		return null;
	}

	/**
	 * Layout: "#" plus the date, the system info, the AndroidRuntime header followed directly by
	 * the trace, the activity_stack header, one line per tracked activity, then "#end".
	 */
	private String buildReport(String errorStackTrace) {
		StringBuilder report = new StringBuilder();

		Date date = new Date();
		report.append("#").append(date.toString());
		report.append("\n");
		String systemInfo = DeviceInfo.buildSystemInfo(context);
		report.append(systemInfo);
		report.append("\n#-------AndroidRuntime-------");

		report.append(errorStackTrace);
		report.append("\n#-------activity_stack-------\n");

		report.append(describeActivityStack());
		report.append("#end");
		return report.toString();

	}

	/**
	 * One "index:" line per list entry. With two entries whose second activity was collected, the
	 * output is "0:" plus the first activity's toString, then "1:" alone.
	 */
	private String describeActivityStack() {
		StringBuilder report = new StringBuilder();
		int n = activities.size();
		for (int i = 0; i < n; i++) {
			report.append(i + ":");
			WeakReference<Activity> activityRef = activities.get(i);
			if (activityRef != null && activityRef.get() != null) {
				report.append(activityRef.get().toString());
			}
			report.append("\n");
		}

		return report.toString();
	}

	/**
	 * Queues a LogTask only when file logging is enabled; the result says whether it was queued,
	 * not whether it ran.
	 */
	public boolean recordEvent(String tag, String msg, int level) {
		if (AppConfig.fileLogEnabled) {
			submitTask(new LogTask(context, tag, msg, level));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Queues a DeepLinkTask with argument 1 and returns at once without waiting for it.
	 */
	public boolean reportLaunch() {
		submitTask(new DeepLinkTask(context, 1));
		return true;
	}

	/**
	 * installCrashHandler always returns true, so the && always goes on to reportLaunch.
	 */
	public boolean start() {
		return installCrashHandler() && reportLaunch();
	}

}
