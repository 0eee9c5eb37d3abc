/*
 * Turns a RawDayRecord into display fields: icon codes from WeatherIcons, day and night text and
 * wind split on '转', and a year, month and day parsed from a dash-separated date. getTimeMillis
 * turns that date into local noon, the key ForecastTimeline merges days by.
 */
package com.weibo.tqt.almanac;

import com.weibo.tqt.util.StringUtils;
import com.weibo.tqt.util.WeatherIcons;

import java.util.Calendar;

public class DayRecord {

    /**
     * One shared placeholder built from RawDayRecord.EMPTY, whose '0000-00-00' date parses to
     * year, month and day 0.
     */
    public static final DayRecord EMPTY = new DayRecord(RawDayRecord.EMPTY);
    private static final int[] ICON_CODES = new int[]
    {18,18,18,18,17,   // 0-4

            14,14,14,13,13, // 5-9

            13,13,16,13,13, //10-14

            13,16,15,14,8,  //15-19

            8,9,9,7,7,      //20-24

            6,6,5,5,4,      //25-29

            4,2,2,2,2,      //30-34

            15,3,12,12,11,  //35-39

            10,17,10,17,4,    //40-44

            16,11,12,1,1      //45-49
    };

    /**
     * Package-private so DayRecordSet can sort by year, month and day; the constructor overwrites
     * these defaults except for a date part that fails to parse or a blank wind.
     */
    int period = 0;
    int dayIcon = 48;
    int nightIcon = 48;
    String dayText = "N/A";
    String nightText = "N/A";
    int low = -274;
    int high = -274;
    String dayWind = "上下风";
    String nightWind = "上下风";
    int year = 2011;
    int month = 1;
    int day = 15;
    int code = -1;
    int code2 = -1;
    DayRecord(RawDayRecord raw) {
        period = raw.getPeriod();
        dayIcon = WeatherIcons.getIconCode(raw.getCode(),true);
        nightIcon = WeatherIcons.getIconCode(raw.getCode2(),false);
        code = raw.getCode();
        code2 = raw.getCode2();
        String [] texts = StringUtils.splitByChar(raw.getText(), '转');
        dayText = texts[0];
        // Exactly two parts give separate day and night text; any other count uses the first part
        // for both.
        this.nightText = (texts.length == 2)?texts[1]:texts[0];
        this.low = raw.getLow();
        this.high = raw.getHigh();
        // Blank wind text keeps the default day and night winds.
        if(raw.getWind().trim().length()!=0){
            String[] winds = StringUtils.splitByChar(raw.getWind(), '转');
            dayWind = winds[0];
            nightWind = (winds.length == 2)?winds[1]:winds[0];
        }
        // Each part parses in its own try, so '2011-xx-15' keeps month 1 yet still takes year 2011
        // and day 15.
        String[] dates = StringUtils.splitByChar(raw.getDate(), '-');
        try{
            this.year = Integer.parseInt(dates[0]);
        }catch (NumberFormatException e){e.printStackTrace();}

        try{
            this.month = Integer.parseInt(dates[1]);
        }catch (NumberFormatException e){e.printStackTrace();}

        try{
            this.day  = Integer.parseInt(dates[2]);
        }catch (NumberFormatException e){e.printStackTrace();}
    }


    public int getDayIcon() {
        return dayIcon;
    }

    public int getNightIcon() {
        return nightIcon;
    }

    public String getDayText() {
        return dayText;
    }

    public String getNightText() {
        return nightText;
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }

    public String getDayWind() {
        return dayWind;
    }

    public String getNightWind() {
        return nightWind;
    }

    public long getTimeMillis() {
        // Noon with zeroed minutes, seconds and milliseconds makes equal dates give equal values;
        // the stored month is 1-based, so January (1) becomes Calendar month 0.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR,this.year);
        cal.set(Calendar.MONTH, this.month-1);
        cal.set(Calendar.DAY_OF_MONTH, this.day);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
   }
}
