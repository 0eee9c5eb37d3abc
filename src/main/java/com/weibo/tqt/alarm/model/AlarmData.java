/*
 * Serializable value object for one alarm with no logic of its own. AlarmDataPacker fills it from
 * a provider row, writes it back as column values, and builds the system alarm's intent from its
 * action and extras.
 */
package com.weibo.tqt.alarm.model;

import java.io.Serializable;

public class AlarmData implements Serializable {
    private String idStr = null;// alarm id string
    private String name = null;// alarm name
    private int type;// alarm type
    private String intentAction = null;// intent action
    /**
     * The four extras are key/value pairs numbered 1 to 4, and intentExtraKeyN names the extra
     * whose value is intentExtraN. A pair reaches the intent only when both sides are non-empty.
     */
    private String intentExtraKey1 = null;// action's extra
    private String intentExtra1 = null;// action's extra
    private String intentExtraKey2 = null;// action's extra
    private String intentExtra2 = null;// action's extra
    private String intentExtraKey3 = null;// action's extra
    private String intentExtra3 = null;// action's extra
    private String intentExtraKey4 = null;// action's extra
    private String intentExtra4 = null;// action's extra
    /**
     * Passed unchanged to AlarmManager.set as an RTC_WAKEUP time, and used as the sort key when
     * finding the latest alarm.
     */
    private long triggerAtTime = 0L;// The time in the
                                    // System.currentTimeMillis()
                                    // (wall clock) timebase that the alarm
                                    // should go off.
    /* repeat alarm */
    private boolean repeated = false;
    /**
     * Stored in the repeated_interval_time column. Its accessors are named getRepeatedIntervalTime
     * and setRepeatedIntervalTime rather than after this field.
     */
    private long repeatIntervalTime = 0L;
    /* alarm on time */
    private int hour = 0;
    private int minutes = 0;
    private int seconds = 0;
    /**
     * Stored and read back as a plain int in the daysofweek column; nothing in this class
     * interprets its value.
     */
    private int daysOfWeek = 0;
    /**
     * Defaults to false. activateLatestAlarm acts only when the latest alarm has this set to
     * false.
     */
    private boolean enabled = false;

    public String getIdStr() {
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public void setIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    /**
     * @return the intentExtra1
     */
    public String getIntentExtra1() {
        return intentExtra1;
    }

    /**
     * @param intentExtra1
     *            the intentExtra1 to set
     */
    public void setIntentExtra1(String intentExtra1) {
        this.intentExtra1 = intentExtra1;
    }

    public String getIntentExtra2() {
        return intentExtra2;
    }

    public void setIntentExtra2(String intentExtra2) {
        this.intentExtra2 = intentExtra2;
    }

    public String getIntentExtra3() {
        return intentExtra3;
    }

    public void setIntentExtra3(String intentExtra3) {
        this.intentExtra3 = intentExtra3;
    }

    public String getIntentExtra4() {
        return intentExtra4;
    }

    public void setIntentExtra4(String intentExtra4) {
        this.intentExtra4 = intentExtra4;
    }

    public long getTriggerAtTime() {
        return triggerAtTime;
    }

    public void setTriggerAtTime(long triggerAtTime) {
        this.triggerAtTime = triggerAtTime;
    }

    /**
     * Kept in the column as 1 or 0, and any nonzero stored value reads back as true.
     */
    public boolean isRepeated() {
        return repeated;
    }

    public void setRepeated(boolean repeated) {
        this.repeated = repeated;
    }

    public long getRepeatedIntervalTime() {
        return repeatIntervalTime;
    }

    public void setRepeatedIntervalTime(long repeatIntervalTime) {
        this.repeatIntervalTime = repeatIntervalTime;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(int daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Each key pairs with the value of the same number, for example intentExtraKey1 with
     * getIntentExtra1.
     */
    public String getIntentExtraKey1() {
        return intentExtraKey1;
    }

    public void setIntentExtraKey1(String intentExtraKey1) {
        this.intentExtraKey1 = intentExtraKey1;
    }

    public String getIntentExtraKey2() {
        return intentExtraKey2;
    }

    public void setIntentExtraKey2(String intentExtraKey2) {
        this.intentExtraKey2 = intentExtraKey2;
    }

    public String getIntentExtraKey3() {
        return intentExtraKey3;
    }

    public void setIntentExtraKey3(String intentExtraKey3) {
        this.intentExtraKey3 = intentExtraKey3;
    }

    public String getIntentExtraKey4() {
        return intentExtraKey4;
    }

    public void setIntentExtraKey4(String intentExtraKey4) {
        this.intentExtraKey4 = intentExtraKey4;
    }
}
