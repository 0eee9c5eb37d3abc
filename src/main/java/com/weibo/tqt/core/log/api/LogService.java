/*
 * Contract for the app's logging service: crash handling, activity tracking, event records and
 * launch reporting, each returning whether the request was accepted.
 */
package com.weibo.tqt.core.log.api;

import android.app.Activity;

public interface LogService {

	public boolean installCrashHandler();

	public boolean trackActivity(Activity activity);

	public boolean untrackActivity(Activity activity);

	public boolean recordEvent(String tag, String msg, int level);

	public boolean reportLaunch();

	public boolean start();

}
