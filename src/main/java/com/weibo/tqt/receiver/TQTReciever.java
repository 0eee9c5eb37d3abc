/*
 * Handles the boot-completed broadcast: if a located city code was saved in default preferences,
 * it asks the object from TtsEngineFactory for that city with no listener, then runs the alarm
 * manager's triggerAlarm(1) and refreshAlarms. Broadcasts with any other action are ignored.
 */
package com.weibo.tqt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weibo.tqt.alarm.manager.AlarmManager2;
import com.weibo.tqt.alarm.manager.AlarmManagerProvider;
import com.weibo.tqt.cache2.TtsEngineFactory;
import com.weibo.tqt.b.g.listener.DataListener;
import com.weibo.tqt.cache2.TtsResultListener;

public class TQTReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			TtsResultListener service = (TtsResultListener) TtsEngineFactory.getInstance(context);

			String cityCodeKey = PreferenceManager.getDefaultSharedPreferences(context)
					.getString("locate_citycode", "");
			// The service is only asked for a city when a located city code was saved earlier. An empty
			// preference skips it.
			if (!TextUtils.isEmpty(cityCodeKey)) {
				// A null listener means no result comes back to this receiver.
				service.request((DataListener) null, cityCodeKey);
			}

			// 重新设置定时器
			AlarmManager2 alarmManager = (AlarmManager2) AlarmManagerProvider
					.getAlarmManager(context);
			// The same two calls, in the same order, as the hourly tick in AlarmService.
			alarmManager.triggerAlarm(1);
			alarmManager.refreshAlarms();

		}
	}
}
