/*
 * Builds a checked snapshot of one city's weather from a WeatherDetail. The constructor validates
 * the source, copies its times, indices and warnings, sorts the forecast days by date, and picks
 * the current weather code, temperature and wind, falling back to the first day's day or night
 * values. Any failed check sets valid to false and returns early, leaving every later field at its
 * default. Later getters judge freshness with isRecent against the device clock. Within 20 hours
 * they return the stored current values; otherwise they read today's day or night half from a
 * ForecastTimeline built over a DayRecordSet.
 */
package com.weibo.tqt.almanac;

import android.content.Context;
import android.content.res.Resources;

import com.weibo.tqt.concurrent.SessionTimer;
import com.weibo.tqt.util.AddressFormatter;
import com.weibo.tqt.util.StringUtils;
import com.weibo.tqt.util.TimeUtils;
import com.weibo.tqt.util.WeatherIcons;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

public class DayAlmanac extends SessionTimer {
    /**
     * Holds the records in ascending date order once construction succeeds. It stays null when
     * construction stops before the copy. It keeps trailing nulls when construction stops inside
     * the copy loop.
     */
    public DayRecord[] forecasts;
    private WeatherDetail sourceInfo;
    private boolean valid = false;
    private String cityName = "乌有";
    private String region = "乌有";
    private String cityCode = "子虚";
    private String publishTime = "2011-01-15 17:30:00";
    private String gmtTime = "2011-01-15 09:30:00";
    private String localPublishTime = "2011-01-15 17:30:00";
    private String publishTimeSource = null;
    private String sunrise = "N/A";
    private String sunriseText = "N/A";
    private String sunset = "N/A";
    private String sunsetText = "N/A";
    private String warningType = "";
    private String warningLevel = "";
    private String warningPublishTime = "2011-01-15 17:30";
    private String uvIndex = "N/A";
    private String clothIndex = "N/A";
    private String comfortIndex = "N/A";
    private String coldIndex = "N/A";
    private String umbrellaIndex = "N/A";
    private String insolateIndex = "N/A";
    private String sportIndex = "N/A";
    private String carWashIndex = "N/A";
    private String carIndex = "N/A";
    private String car2Index = "N/A";
    /**
     * The defaults 48, -274, 上下风 and 101 are the same values that getWeatherCode, getTemperature,
     * getWindText and getHumidity return when they have nothing better.
     */
    private int currentWeatherCode = 48;
    private int currentTemperature = -274;
    private String windDescription = "上下风";
    private int humidity = 101;
    private boolean hasPm25 = false;
    /**
     * Chooses whether getDateParts reads localPublishTime or the source publishTime.
     */
    private boolean useLocalTime = false;
    /**
     * Source zone ahead of GMT in whole hours. It is set in the constructor and read by
     * refreshTimeOffset and getLocalMillis.
     */
    private int timeZoneOffset = 8;
    private long timestamp = 0;
    private String epochDate = "1970-01-01 00:00:00";
    private WeatherResult listener = null;

    /**
     * src must be non-null because its valid flag is read first. context may be null, which only
     * changes how the city name and region are filled.
     */
    public DayAlmanac(WeatherDetail src, Context context, boolean useLocal) {
        this.sourceInfo = src;
        this.valid = src.valid;
        // If the source is already invalid, nothing else is copied and forecasts stays null.
        if (this.valid) {
            // Each early return below leaves valid false and leaves forecasts and all later fields
            // at their defaults, so callers must check isValid before reading them.
            if (src.publishTime == "0000-00-00 00:00") {
                this.valid = false;
                return;
            }
            if (src.gmt == "0000-00-00 00:00") {
                this.valid = false;
                return;
            }
            if (src.forecasts.length == 0) {
                this.valid = false;
                return;
            }
            // At least four forecast records are required, so a zero-length array is also rejected
            // here.
            if (src.forecasts.length < 4) {
                this.valid = false;
                return;
            }
            if (src.cityCode == "子虚") {
                this.valid = false;
                return;
            }
            this.publishTime = src.publishTime;
            this.publishTimeSource = this.publishTime;
            this.gmtTime = src.gmt;
            this.useLocalTime = useLocal;
            // The millisecond publish time is both the base for the zone offset below and the base
            // that refreshTimeOffset shifts into the device zone.
            this.timestamp = TimeUtils.parseMillis(this.publishTime);
            // Source zone offset in whole hours is publish time minus GMT time. For example,
            // 17:30 against 09:30 gives 8. Integer division drops any partial hour.
            this.timeZoneOffset = (int) ((this.timestamp - TimeUtils.parseMillis(this.gmtTime)) / 3600000);
            this.sunrise = src.getSunrise();
            this.sunset = src.getSunset();
            // This must come after timestamp, timeZoneOffset, sunrise and sunset are set, since
            // refreshTimeOffset reads all four to build localPublishTime and the sunrise and
            // sunset texts.
            refreshTimeOffset();
            this.cityCode = src.cityCode;
            // Without a context the raw location string is used and region is empty. With a
            // context, both come from resource lookups by city code.
            if (context == null) {
                this.cityName = src.location;
                this.region = "";
            } else {
                Resources res = context.getResources();
                this.cityName = AddressFormatter.getFullName(res, this.cityCode, null);
                // Only the second dot-separated part is kept when there is more than one. For
                // example, A.B.C becomes B, while a name without dots stays whole.
                String[] names = StringUtils.splitByChar(this.cityName, '.');
                if (names.length > 1) {
                    this.cityName = names[1];
                }
                this.region = AddressFormatter.getRegion(res, this.cityCode);
            }
            this.carIndex = src.car;
            this.car2Index = src.car2;
            this.carWashIndex = src.carWash;
            this.clothIndex = src.cloth;
            this.coldIndex = src.cold;
            this.comfortIndex = src.comfort;
            this.insolateIndex = src.insolate;
            this.sportIndex = src.sport;
            this.umbrellaIndex = src.umbrella;
            this.uvIndex = src.uv;
            this.warningPublishTime = src.warningPublishTime;
            this.warningLevel = src.warningLevel;
            this.warningType = src.warningType;
            // Records are wrapped one by one. A failing date check stops the loop, so later slots
            // of the array stay null.
            this.forecasts = new DayRecord[src.forecasts.length];
            for (int i = 0; i < src.forecasts.length; i++) {
                RawDayRecord record = src.forecasts[i];
                boolean invalid = record.getDate() == "0000-00-00";
                if (invalid) {
                    this.valid = false;
                    return;
                }
                this.forecasts[i] = new DayRecord(record);
            }
            // Cleared by the comparator when two records share the same date.
            final boolean[] validNext = {true};
            // Sorts ascending by date. The comparator also detects duplicate dates as a side
            // effect, through validNext.
            Arrays.sort(this.forecasts, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return compareDays((DayRecord) a, (DayRecord) b);
                }

                public int compareDays(DayRecord a, DayRecord b) {
                    // The date is packed as year*10000 + month*100 + day. Month 12, day 31 adds
                    // 1231, which stays below 10000, so any later year still compares greater.
                    int ta = a.year * 10000;
                    int tb = b.year * 10000;
                    int ta2 = ta + (a.month * 100);
                    int tb2 = tb + (b.month * 100);
                    int ta3 = ta2 + a.day;
                    int tb3 = tb2 + b.day;
                    // Equal packed dates mean two records for one day, which later invalidates the
                    // whole snapshot.
                    if (ta3 == tb3) {
                        validNext[0] = false;
                    }
                    return ta3 - tb3;
                }
            });
            // A duplicate date found at any point during sorting makes the data invalid.
            if (!validNext[0]) {
                this.valid = false;
                return;
            }
            // If the first day is the publish day and publish time is at or after the sunset
            // hour:minute, first.period becomes 1 and the day-side values below are skipped.
            int[] startParts = TimeUtils.parseFields(this.publishTime);
            int[] endParts = parseHourMinute(this.sunset);
            DayRecord first = this.forecasts[0];
            boolean isDay = true;
            // Indices 0 to 4 of parseFields are year, month, day, hour and minute, matching how
            // parseHourMinute reads 3 and 4.
            if (first.year == startParts[0] && first.month == startParts[1] && first.day == startParts[2]) {
                if (startParts[3] > endParts[0]) {
                    first.period = 1;
                } else if (startParts[3] == endParts[0] && startParts[4] >= endParts[1]) {
                    first.period = 1;
                }
            }
            if (first.period == 1) {
                isDay = false;
            }
            // The current code is taken in priority order. First comes yCode unless it is 48,
            // converted to its day or night form. Next comes code unless it is -1, mapped by
            // getIconCode. Last comes the first day's icon for the current half.
            if (src.yCode != 48) {
                if (isDay) {
                    this.currentWeatherCode = WeatherIcons.toDayCode(src.yCode);
                } else {
                    this.currentWeatherCode = WeatherIcons.toNightCode(src.yCode);
                }
            } else if (src.code != -1) {
                this.currentWeatherCode = WeatherIcons.getIconCode(src.code, isDay);
            } else if (isDay) {
                this.currentWeatherCode = first.dayIcon;
            } else {
                this.currentWeatherCode = first.nightIcon;
            }
            // The int cast truncates toward zero, so -3.7 becomes -3 and 21.9 becomes 21. The
            // value -274 means no reading, and the first day's high or low is used instead.
            if (src.temperature != -274.0f) {
                this.currentTemperature = (int) src.temperature;
            } else if (isDay) {
                this.currentTemperature = first.high;
            } else {
                this.currentTemperature = first.low;
            }
            // A source wind equal to the 上下风 default falls back to the first day's day or night
            // wind.
            if (src.wind != "上下风") {
                this.windDescription = src.wind;
            } else if (isDay) {
                this.windDescription = first.dayWind;
            } else {
                this.windDescription = first.nightWind;
            }
            this.humidity = src.humidity;
            // Only a getPm() result of exactly 1 sets hasPm25.
            if (src.getPm() == 1) {
                this.hasPm25 = true;
            } else {
                this.hasPm25 = false;
            }
        }
    }

    public boolean isValid() {
        return this.valid;
    }

    public String getCityName() {
        return this.cityName;
    }

    public String getCityCode() {
        return this.cityCode;
    }

    public String getPublishTime() {
        return this.publishTime;
    }

    public String getGmtTime() {
        return this.gmtTime;
    }

    /**
     * localPublishTime is only as current as the last refreshTimeOffset call, which the
     * constructor makes once.
     */
    public int[] getDateParts() {
        return this.useLocalTime ? TimeUtils.parseFields(this.localPublishTime) : TimeUtils.parseFields(this.publishTime);
    }

    public String getSunrise() {
        return this.sunrise;
    }

    public String getSunset() {
        return this.sunset;
    }

    /**
     * Hour and minute on the source zone's clock.
     */
    public boolean isDaytimeNow() {
        // The shifted millis are read in the device's default zone, so the hour and minute come
        // out on the source zone's wall clock.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getLocalMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return isDaytimeAt(hour, minute);
    }

    /**
     * Returns {hour, minute} from a date-time string. A time part of 06:05 gives {6, 5}.
     */
    public static final int[] parseHourMinute(String dateTime) {
        int[] parsed = TimeUtils.parseFields(dateTime);
        return new int[]{parsed[3], parsed[4]};
    }

    private boolean isDaytimeAt(int hour, int minute) {
        // When either time still matches the N/A check, the answer is daytime without any parsing.
        boolean invalid = this.sunrise == "N/A" || this.sunset == "N/A";
        if (invalid) {
            return true;
        }
        int[] sunriseParts = parseHourMinute(this.sunrise);
        int[] sunsetParts = parseHourMinute(this.sunset);
        int sunriseH = sunriseParts[0];
        int sunriseM = sunriseParts[1];
        int sunsetH = sunsetParts[0];
        int sunsetM = sunsetParts[1];
        // Times are packed as HHMM, so 6:05 is 605 and 18:40 is 1840. Both comparisons are strict,
        // so the exact sunrise or sunset minute counts as night.
        int currentTime = (hour * 100) + minute;
        return currentTime > (sunriseH * 100) + sunriseM && currentTime < (sunsetH * 100) + sunsetM;
    }

    /**
     * MONTH is zero-based, hence the minus 1.
     */
    public long getPublishTimeMillis() {
        // The fields are interpreted in the device's default zone, whichever publish time
        // getDateParts picked.
        int[] dateParts = getDateParts();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, dateParts[0]);
        cal.set(Calendar.MONTH, dateParts[1] - 1);
        cal.set(Calendar.DAY_OF_MONTH, dateParts[2]);
        cal.set(Calendar.HOUR_OF_DAY, dateParts[3]);
        cal.set(Calendar.MINUTE, dateParts[4]);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // True while the data is at most 20 hours old.
    public boolean isRecent() {
        // 72000000 ms is 20 hours. Seconds keep the current clock's value because SECOND is not
        // set. Data stamped in the future also counts as recent.
        long now = System.currentTimeMillis();
        // This goes through getDateParts, so with useLocalTime set the age is measured from the
        // device-zone publish time.
        int[] dateParts = getDateParts();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, dateParts[0]);
        cal.set(Calendar.MONTH, dateParts[1] - 1);
        cal.set(Calendar.DAY_OF_MONTH, dateParts[2]);
        cal.set(Calendar.HOUR_OF_DAY, dateParts[3]);
        cal.set(Calendar.MINUTE, dateParts[4]);
        cal.set(Calendar.MILLISECOND, 0);
        long dataTime = cal.getTimeInMillis();
        return now - dataTime <= 72000000;
    }

    /**
     * Each of these getters calls isRecent separately. Two getters called near the 20-hour mark
     * can therefore disagree about freshness.
     */
    public final int getWeatherCode(DayRecordSet forecast) {
        int code = 48;
        // For fresh data the stored code is re-cast to day or night form for the current
        // source-zone time. This is not necessarily the half chosen in the constructor.
        if (isRecent()) {
            boolean isDaytime = isDaytimeNow();
            if (isDaytime) {
                code = WeatherIcons.toDayCode(this.currentWeatherCode);
            } else {
                code = WeatherIcons.toNightCode(this.currentWeatherCode);
            }
        } else {
            boolean isDaytime = isDaytimeNow();
            // Stale data is read from today's record in the timeline. An EMPTY record leaves the
            // code at 48.
            ForecastTimeline forecasts = new ForecastTimeline(this, forecast);
            DayRecord today = forecasts.getDays(1)[0];
            if (today != DayRecord.EMPTY) {
                if (isDaytime) {
                    // In daytime a dayIcon of 48 leaves the result at 48. At night nightIcon is
                    // used as it is.
                    if (today.dayIcon != 48) {
                        code = today.dayIcon;
                    }
                } else {
                    code = today.nightIcon;
                }
            }
        }
        return code;
    }

    /**
     * Fresh data returns the stored current temperature. Otherwise today's high or low is used,
     * and -274 is returned when there is no usable record.
     */
    public float getTemperature(DayRecordSet forecast) {
        float temp = -274.0f;
        if (isRecent()) {
            temp = this.currentTemperature;
        } else {
            boolean isDaytime = isDaytimeNow();
            ForecastTimeline forecasts = new ForecastTimeline(this, forecast);
            DayRecord today = forecasts.getDays(1)[0];
            if (today != DayRecord.EMPTY) {
                if (isDaytime) {
                    // The daytime high is used only when the day icon is not 48. Otherwise the
                    // result stays -274.
                    if (today.dayIcon != 48) {
                        temp = today.high;
                    }
                } else {
                    temp = today.low;
                }
            }
        }
        return temp;
    }

    public String getWindText(DayRecordSet forecast) {
        String windText;
        if (isRecent()) {
            windText = this.windDescription;
        } else {
            boolean isDaytime = isDaytimeNow();
            ForecastTimeline forecasts = new ForecastTimeline(this, forecast);
            DayRecord today = forecasts.getDays(1)[0];
            // The 上下风 text is returned for an EMPTY record and for a daytime record whose day icon
            // is 48.
            boolean empty = today == DayRecord.EMPTY;
            if (empty) {
                windText = "上下风";
            } else if (isDaytime) {
                if (today.dayIcon != 48) {
                    windText = today.dayWind;
                } else {
                    windText = "上下风";
                }
            } else {
                windText = today.nightWind;
            }
        }
        return windText;
    }

    public int getHumidity() {
        // Stale data reports the out-of-range 101 rather than the stored humidity.
        return isRecent() ? this.humidity : 101;
    }

    /**
     * This converts now to UTC by removing the device offset, then adds the source offset. With a
     * device zone of +0 and a source zone of +8, the result is now plus 8 hours.
     */
    private long getLocalMillis() {
        Calendar cal = Calendar.getInstance();
        TimeZone localTimeZone = cal.getTimeZone();
        long now = System.currentTimeMillis();
        long remoteTime = (now - localTimeZone.getOffset(now)) + (this.timeZoneOffset * 3600000L);
        return remoteTime;
    }

    /**
     * Recomputes the local publish time and the sunrise and sunset texts from the current local
     * offset. Returns true when it differs from the source in whole hours.
     */
    public boolean refreshTimeOffset() {
        Calendar cal = Calendar.getInstance();
        TimeZone localTimeZone = cal.getTimeZone();
        long now = System.currentTimeMillis();
        // Integer division keeps whole hours only, so a +5:30 device zone counts as 5.
        int offsetHour = localTimeZone.getOffset(now) / 3600000;
        int diff = this.timeZoneOffset - offsetHour;
        long offsetSeconds = 3600L * diff;
        // diff is source hours minus device hours. With a source of 8 and a device of 0, diff is
        // 8, so a 17:30 publish time becomes 09:30 locally.
        long newTimestamp = this.timestamp - (1000 * offsetSeconds);
        this.localPublishTime = TimeUtils.formatDateTime(newTimestamp);
        int[] startParts = TimeUtils.parseFields(this.publishTime);
        // Only the hour and minute flags are set, so the texts come out as hour:minute with the
        // ":" separator.
        boolean[] format = {false, false, false, true, true, false, false};
        if (this.sunrise != "N/A") {
            int[] parts = parseHourMinute(this.sunrise);
            // The same Calendar is reused for sunrise and then sunset. Every date, hour and minute
            // field is set again each time; seconds keep the current clock value.
            cal.set(Calendar.YEAR, startParts[0]);
            cal.set(Calendar.MONTH, startParts[1]);
            cal.set(Calendar.DAY_OF_MONTH, startParts[2]);
            cal.set(Calendar.HOUR_OF_DAY, parts[0]);
            cal.set(Calendar.MINUTE, parts[1]);
            // The event time is shifted by the same diff hours as the publish time, so the sunrise
            // and sunset texts are on the device clock.
            cal.setTimeInMillis(cal.getTimeInMillis() - (1000 * offsetSeconds));
            this.sunriseText = TimeUtils.formatCalendar(cal, format, null, null, null, ":", null, null, true);
        } else {
            this.sunriseText = "N/A";
        }
        if (this.sunset != "N/A") {
            int[] parts2 = parseHourMinute(this.sunset);
            cal.set(Calendar.YEAR, startParts[0]);
            cal.set(Calendar.MONTH, startParts[1]);
            cal.set(Calendar.DAY_OF_MONTH, startParts[2]);
            cal.set(Calendar.HOUR_OF_DAY, parts2[0]);
            cal.set(Calendar.MINUTE, parts2[1]);
            cal.setTimeInMillis(cal.getTimeInMillis() - (1000 * offsetSeconds));
            this.sunsetText = TimeUtils.formatCalendar(cal, format, null, null, null, ":", null, null, true);
        } else {
            this.sunsetText = "N/A";
        }
        return diff != 0;
    }
}
