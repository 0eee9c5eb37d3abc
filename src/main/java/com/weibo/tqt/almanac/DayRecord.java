package com.weibo.tqt.almanac;

import com.weibo.tqt.util.StringUtils;
import com.weibo.tqt.util.WeatherIcons;

import java.util.Calendar;

/**
 * One day's display record built from a RawDayRecord; EMPTY is built from RawDayRecord.EMPTY and
 * stands in for missing days.
 */
public class DayRecord {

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

    int weekday = 0;
    int solarDate = 48;
    int lunarDate = 48;
    String lunarText = "N/A";
    String festival = "N/A";
    int rawIndex = -274;
    int rawValue = -274;
    String dayWeather = "上下风";
    String nightWeather = "上下风";
    int year = 2011;
    int month = 1;
    int day = 15;
    int dayIndex = -1;
    int dayOfYear = -1;
    /**
     * Text fields split on '转': with two parts the first and second differ, otherwise both take
     * the single part.
     */
    DayRecord(RawDayRecord raw) {
        weekday = raw.getHourCode();
        solarDate = WeatherIcons.getIconCode(raw.getDayIndex(),true);
        lunarDate = WeatherIcons.getIconCode(raw.getDayOfYear(),false);
        dayIndex = raw.getDayIndex();
        dayOfYear = raw.getDayOfYear();
        String [] festivals = StringUtils.splitByChar(raw.getFestival(), '转');
        lunarText = festivals[0];
        this.festival = (festivals.length == 2)?festivals[1]:festivals[0];
        // rawIndex takes the raw value and rawValue takes the raw index, so the getters return the
        // crossed raw fields.
        this.rawIndex = raw.getRawValue();
        this.rawValue = raw.getRawIndex();
        // Blank weather text keeps the default day and night strings.
        if(raw.getWeatherText().trim().length()!=0){
            String[] weathers = StringUtils.splitByChar(raw.getWeatherText(), '转');
            dayWeather = weathers[0];
            nightWeather = (weathers.length == 2)?weathers[1]:weathers[0];
        }
        // A non-numeric date part keeps its default year, month or day; too few parts throw
        // instead.
        String[] dates = StringUtils.splitByChar(raw.getDateText(), '-');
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


    public int getSolarDate() {
        return solarDate;
    }

    public int getLunarDate() {
        return lunarDate;
    }

    public String getLunarText() {
        return lunarText;
    }

    public String getFestival() {
        return festival;
    }

    public int getRawIndex() {
        return rawIndex;
    }

    public int getRawValue() {
        return rawValue;
    }

    public String getDayWeather() {
        return dayWeather;
    }

    public String getNightWeather() {
        return nightWeather;
    }

    /**
     * Time is fixed to noon on the record's date in the default time zone.
     */
    public long getTimeMillis() {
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
