/*
 * Performs the work for alarm intents sent to this service, dispatching on the intent action. The
 * minutely tick removes the fired alarm by its id extra, then cleans up and refreshes alarms. The
 * hourly tick removes the alarm, reruns triggerAlarm(1) and refreshAlarms, then requests data for
 * the saved located city. The daily action submits a timeline refresh through the shared
 * scheduler. Each command ends by stopping the service.
 */
package com.weibo.tqt.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.weibo.tqt.alarm.manager.AlarmManager2;
import com.weibo.tqt.alarm.manager.AlarmManagerProvider;
import com.weibo.tqt.core.log.api.LogService;
import com.weibo.tqt.core.log.api.LogServiceProvider;
import com.weibo.tqt.cache2.TtsEngineFactory;
import com.weibo.tqt.b.g.listener.DataListener;
import com.weibo.tqt.cache2.TtsResultListener;
import com.weibo.tqt.service.scheduler.RefreshScheduler;
import com.weibo.tqt.service.scheduler.SchedulerProvider;

import sina.mobile.tianqitongtv.TQTApp;

public class AlarmService extends Service {
	private Context appContext = null;
	/**
	 * Set in onCreate before any onStartCommand call, so the handlers can use it without a null
	 * check.
	 */
	private LogService logger = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = this.getApplicationContext();
		logger = LogServiceProvider.getInstance(TQTApp.getAppContext());
		logger.recordEvent("AlarmService", "onCreate", Log.DEBUG);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or action does nothing apart from the stop below.
		if (intent == null || intent.getAction() == null) {
		} else {
			String action = intent.getAction();
			if (action.equals("sina.mobile.tianqitongtv.ACTION_MINUTELY_TICK")) {
				String alarmIdStr = intent.getStringExtra("extra_alarm_id");
				AlarmManager2 alarmManager = (AlarmManager2) AlarmManagerProvider.getAlarmManager(getApplicationContext());
				// remove alarm
				if (!TextUtils.isEmpty(alarmIdStr)) {
					alarmManager.removeAlarm(alarmIdStr);
				}

				alarmManager.cleanupAlarms();
				alarmManager.refreshAlarms();
				logger.recordEvent("AlarmService",
						"onStartCommand.ACTION_MINUTELY_TICK.", Log.DEBUG);
			} else if (action.equals("sina.mobile.tianqitongtv.ACTION_HOURLY_TICK")) {
				String alarmIdStr = intent.getStringExtra("extra_alarm_id");
				AlarmManager2 alarmManager = (AlarmManager2) AlarmManagerProvider.getAlarmManager(getApplicationContext());
				// remove alarm
				if (!TextUtils.isEmpty(alarmIdStr)) {
					alarmManager.removeAlarm(alarmIdStr);
				}

				// add/update alarm and then register alarm
				alarmManager.triggerAlarm(1);
				alarmManager.refreshAlarms();

				TtsResultListener service = (TtsResultListener) TtsEngineFactory.getInstance(this.getApplicationContext());
				String cityCodeKey = PreferenceManager.getDefaultSharedPreferences(AlarmService.this)
						.getString("locate_citycode", "");
				// Unlike the boot receiver, this request is made even when no city code was saved,
				// passing an empty string.
				service.request((DataListener) null, cityCodeKey);
			} // 每天刷新时间线
			else if (action.equals("sina.mobile.tianqitongtv.ACTION_DAILY_SCHEDULE_REFRESH_TIMELINE")) {
				// The scheduler is looked up through the application instance, so the refresh is
				// skipped when that instance or the scheduler is null.
				if (TQTApp.getInstance() != null) {
					RefreshScheduler refreshScheduler = (RefreshScheduler) SchedulerProvider.getInstance(TQTApp
							.getInstance().getApplicationContext());
					if (refreshScheduler != null) {
						refreshScheduler.submitRefresh();
					}
				}
			}
		}
		// All calls for the command are made before this point, so the service is stopped after
		// every command it handles.
		stopSelf();
		return START_STICKY;
	}
}
