/*
 * Static helpers that move alarms between AlarmData objects and the alarm content provider, and
 * hand them to the system AlarmManager. Reads go through queryAlarms or queryLatestAlarm, and both
 * turn rows into objects with cursorToAlarm. Inserts use toContentValues, while enable, disable
 * and delete are single statements keyed by id_str. activateLatestAlarm ties these together: it
 * reads the alarm with the greatest trigger time, makes it the enabled one and schedules it with
 * scheduleSystemAlarm, which builds an AlarmService intent from the stored action and extras.
 */
package com.weibo.tqt.alarm.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.weibo.tqt.alarm.model.AlarmData;
import com.weibo.tqt.core.log.api.LogServiceProvider;
import com.weibo.tqt.provider.AlarmContract;
import com.weibo.tqt.service.AlarmService;

import java.util.ArrayList;

import sina.mobile.tianqitongtv.TQTApp;

public class AlarmDataPacker {

    /**
     * Returns null only for a null context; otherwise it returns a list, which is empty when the
     * provider gives no cursor or no rows. The selection goes to the provider unchanged with no
     * arguments, so callers must quote values themselves, as the id_str helpers below do.
     */
    public static ArrayList<AlarmData> queryAlarms(Context context, String selection) {
        if (context == null) {
            return null;
        }
        LogServiceProvider.getInstance(TQTApp.getAppContext()).recordEvent("AlarmDataPacker",
                "selection:" + selection, Log.DEBUG);
        // Rows are ordered by _id, lowest first, so the list follows that order.
        Cursor cursor = context.getContentResolver().query(AlarmContract.Alarm.contentUri, null, selection, null,
                "_id ASC");
        ArrayList<AlarmData> list = new ArrayList<AlarmData>();
        if (null != cursor) {
            // The do-while reads the current row before advancing, so moveToFirst must succeed
            // first; an empty cursor therefore produces no cursorToAlarm call.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToAlarm(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Reads the row at the cursor's current position and looks each column up by name, so these
     * names must match those written by toContentValues. The _id column is not read. is_repeated
     * and enabled are stored as integers, and any nonzero value becomes true.
     */
    private static AlarmData cursorToAlarm(Cursor cursor) {
        AlarmData alarmData = new AlarmData();
        alarmData.setIdStr(cursor.getString(cursor.getColumnIndex("id_str")));
        alarmData.setName(cursor.getString(cursor.getColumnIndex("name")));
        alarmData.setType(cursor.getInt(cursor.getColumnIndex("type")));
        alarmData.setIntentAction(cursor.getString(cursor.getColumnIndex("intent_action")));
        alarmData.setIntentExtraKey1(cursor.getString(cursor
                .getColumnIndex("intent_extra_key1")));
        alarmData.setIntentExtra1(cursor.getString(cursor.getColumnIndex("intent_extra1")));
        alarmData.setIntentExtraKey2(cursor.getString(cursor
                .getColumnIndex("intent_extra_key2")));
        alarmData.setIntentExtra2(cursor.getString(cursor.getColumnIndex("intent_extra2")));
        alarmData.setIntentExtraKey3(cursor.getString(cursor
                .getColumnIndex("intent_extra_key3")));
        alarmData.setIntentExtra3(cursor.getString(cursor.getColumnIndex("intent_extra3")));
        alarmData.setIntentExtraKey4(cursor.getString(cursor
                .getColumnIndex("intent_extra_key4")));
        alarmData.setIntentExtra4(cursor.getString(cursor.getColumnIndex("intent_extra4")));
        alarmData.setTriggerAtTime(cursor.getLong(cursor.getColumnIndex("trigger_at_time")));
        int repeated = cursor.getInt(cursor.getColumnIndex("is_repeated"));
        alarmData.setRepeated(repeated != 0);
        alarmData.setRepeatedIntervalTime(cursor.getInt(cursor.getColumnIndex("repeated_interval_time")));
        alarmData.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
        alarmData.setMinutes(cursor.getInt(cursor.getColumnIndex("minutes")));
        alarmData.setSeconds(cursor.getInt(cursor.getColumnIndex("seconds")));
        alarmData.setDaysOfWeek(cursor.getInt(cursor.getColumnIndex("daysofweek")));
        int enabled = cursor.getInt(cursor.getColumnIndex("enabled"));
        alarmData.setEnabled(enabled != 0);
        return alarmData;
    }

    /**
     * Returns 1 when the provider hands back a row URI and 0 otherwise, including for a null
     * context or alarm. The alarm is stored but not scheduled here.
     */
    public static int insertAlarm(Context context, AlarmData alarmData) {
        int result = 0;
        if (context != null && alarmData != null) {
            Uri uri = context.getContentResolver().insert(AlarmContract.Alarm.contentUri, toContentValues(alarmData));
            if (uri != null) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Mirror of cursorToAlarm, with the same column names and one entry per AlarmData field;
     * repeated is written as 1 or 0.
     */
    private static ContentValues toContentValues(AlarmData alarmData) {
        ContentValues values = new ContentValues();
        values.put("id_str", alarmData.getIdStr());
        values.put("name", alarmData.getName());
        values.put("type", alarmData.getType());
        values.put("intent_action", alarmData.getIntentAction());
        values.put("intent_extra_key1", alarmData.getIntentExtraKey1());
        values.put("intent_extra1", alarmData.getIntentExtra1());
        values.put("intent_extra_key2", alarmData.getIntentExtraKey2());
        values.put("intent_extra2", alarmData.getIntentExtra2());
        values.put("intent_extra_key3", alarmData.getIntentExtraKey3());
        values.put("intent_extra3", alarmData.getIntentExtra3());
        values.put("intent_extra_key4", alarmData.getIntentExtraKey4());
        values.put("intent_extra4", alarmData.getIntentExtra4());
        values.put("trigger_at_time", alarmData.getTriggerAtTime());
        values.put("is_repeated", alarmData.isRepeated() ? 1 : 0);
        values.put("repeated_interval_time", alarmData.getRepeatedIntervalTime());
        values.put("hour", alarmData.getHour());
        values.put("minutes", alarmData.getMinutes());
        values.put("seconds", alarmData.getSeconds());
        values.put("daysofweek", alarmData.getDaysOfWeek());
        values.put("enabled", alarmData.isEnabled());
        return values;
    }

    // Doubles single quotes so the id can be embedded in a quoted SQL literal.
    private static String escapeQuotes(String value) {
        // A null id stays null, and once appended to the selection it becomes the text null,
        // giving id_str = 'null'. Example: a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Deletes every row whose id_str equals the given id. The context must not be null.
     */
    public static void deleteAlarmById(Context context, String strIdentify) {
        StringBuffer selection = new StringBuffer();
        selection.append("id_str").append(" = '").append(escapeQuotes(strIdentify)).append("'");
        context.getContentResolver().delete(AlarmContract.Alarm.contentUri, selection.toString(), null);
    }

    /**
     * Returns null for a null context, a missing cursor or an empty table.
     */
    public static AlarmData queryLatestAlarm(Context context) {
        AlarmData alarmData = null;
        if (context != null) {
            LogServiceProvider.getInstance(TQTApp.getAppContext()).recordEvent("AlarmDataPacker",
                    "getNewsAlarmData selection:", Log.DEBUG);
            // Sorting by trigger_at_time descending puts the alarm set for the latest time in the
            // first row, which is the only row read.
            Cursor cursor = context.getContentResolver().query(AlarmContract.Alarm.contentUri, null, null, null,
                    "trigger_at_time DESC");
            if (null != cursor) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    alarmData = cursorToAlarm(cursor);
                }
                cursor.close();
            }
        }

        return alarmData;
    }

    /**
     * Sets enabled to 1 on every row with this id_str; an unknown id updates nothing.
     */
    public static void enableAlarm(Context mContext, String strIdentify) {
        ContentValues values = new ContentValues();
        values.put("enabled", 1);
        String where = "id_str = '" + escapeQuotes(strIdentify) + "'";
        mContext.getContentResolver().update(AlarmContract.Alarm.contentUri, values, where, null);
    }

    /**
     * Counterpart of enableAlarm that writes 0 to the same rows.
     */
    public static void disableAlarm(Context mContext, String strIdentify) {
        ContentValues values = new ContentValues();
        values.put("enabled", 0);
        String where = "id_str = '" + escapeQuotes(strIdentify) + "'";
        mContext.getContentResolver().update(AlarmContract.Alarm.contentUri, values, where, null);
    }

    /**
     * Example: A triggers at 100 and is enabled, and B triggers at 200 and is disabled. B is the
     * latest and is disabled, so A is disabled, B is enabled and B is scheduled for 200. If the
     * latest alarm is already enabled, or no alarm exists, nothing is changed or scheduled.
     */
    public static void activateLatestAlarm(Context mContext) {
        AlarmData alarmData = AlarmDataPacker.queryLatestAlarm(mContext);
        if (alarmData != null && !alarmData.isEnabled()) {
            // Every alarm enabled at this point is disabled before the latest one is enabled,
            // which leaves the latest as the enabled alarm.
            ArrayList<AlarmData> alarmDates = AlarmDataPacker.queryAlarms(mContext,
                    "enabled = 1");
            if (alarmDates == null) {
                enableAlarm(mContext, alarmData.getIdStr());
            } else if (alarmDates.size() == 1) {
                disableAlarm(mContext, alarmDates.get(0).getIdStr());
                enableAlarm(mContext, alarmData.getIdStr());
            } else {
                // This loop also runs for an empty list, where it disables nothing.
                for (AlarmData preAlarm : alarmDates) {
                    disableAlarm(mContext, preAlarm.getIdStr());
                }
                enableAlarm(mContext, alarmData.getIdStr());
            }
            // alarmData was read before enableAlarm, so it still reports enabled as false;
            // scheduleSystemAlarm does not check that flag.
            scheduleSystemAlarm(mContext, alarmData);
        }
    }

    /**
     * Does nothing for a null context or alarm. The trigger time is used as an absolute wall-clock
     * time in milliseconds.
     */
    public static void scheduleSystemAlarm(Context mContext, AlarmData alarmData) {

        if (mContext == null || alarmData == null) {
            return;
        }

        AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        Intent intentAlarm = new Intent(mContext, AlarmService.class);
        intentAlarm.setAction(alarmData.getIntentAction());
        // Each of the four key/value slots is added only when both its key and its value are
        // non-empty. A slot with only one side set is dropped.
        if (!TextUtils.isEmpty(alarmData.getIntentExtraKey1())
                && !TextUtils.isEmpty(alarmData.getIntentExtra1())) {
            intentAlarm.putExtra(alarmData.getIntentExtraKey1(), alarmData.getIntentExtra1());
        }

        if (!TextUtils.isEmpty(alarmData.getIntentExtraKey2())
                && !TextUtils.isEmpty(alarmData.getIntentExtra2())) {
            intentAlarm.putExtra(alarmData.getIntentExtraKey2(), alarmData.getIntentExtra2());
        }

        if (!TextUtils.isEmpty(alarmData.getIntentExtraKey3())
                && !TextUtils.isEmpty(alarmData.getIntentExtra3())) {
            intentAlarm.putExtra(alarmData.getIntentExtraKey3(), alarmData.getIntentExtra3());
        }

        if (!TextUtils.isEmpty(alarmData.getIntentExtraKey4())
                && !TextUtils.isEmpty(alarmData.getIntentExtra4())) {
            intentAlarm.putExtra(alarmData.getIntentExtraKey4(), alarmData.getIntentExtra4());
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only in extras (same
        // action, same AlarmService target) share one PendingIntent, and this call replaces its
        // extras.
        PendingIntent pendingIntentAlarm = PendingIntent.getService(mContext, 0, intentAlarm,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device at the trigger time. Setting an alarm with a PendingIntent
        // equal to an existing one cancels the earlier alarm, so alarms with the same action
        // replace each other.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarmData.getTriggerAtTime(), pendingIntentAlarm);
    }

}
