/*
 * Turns a day's forecast into an ordered list of integer clip codes and writes the matching audio
 * by joining byte clips end to end. writeAudio calls collectCodes, which lays down prefix codes,
 * then has addCodes expand two layout sections into weather, temperature and wind codes, then may
 * append a date clip. writeAudio turns each code into loadClip bytes, except -1, which becomes
 * synthesize output. Subclasses supply loadClip, synthesize, isReady and prepare, and the tables
 * in the protected fields, which this class reads but never assigns. One HashSet of IntPair keys
 * is shared across a collectCodes call, so each extra clip is added at most once per call.
 */
package com.weibo.tqt.service.tts;

import android.content.Context;
import android.util.SparseIntArray;

import com.weibo.tqt.almanac.DayRecord;
import com.weibo.tqt.util.CalendarHelper;
import com.weibo.tqt.util.DataUtils;
import com.weibo.tqt.util.ProtocolHeader;
import com.weibo.tqt.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

public abstract class VoiceBuilder {
    /**
     * Remaps an extra-clip index that is past the end of entries; SparseIntArray.get returns 0 for
     * an absent key, so an unmapped index becomes 0.
     */
    protected SparseIntArray indexMap;
    /**
     * Indexed by clip code to get the IntPair used as the duplicate key for extra clips; its size
     * is the bound that decides whether an index is remapped.
     */
    protected ArrayList<IntPair> entries;
    /**
     * Keyed by weather text: rows 0 and 1 are the clip codes for the true and false variants, and
     * rows 2 and 3 hold an optional extra clip as their first element.
     */
    protected HashMap<String, int[][]> weatherPatterns;
    /**
     * Keyed by direction text ending in 风: element 0 is the direction clip, and elements 1 and 2
     * are the extra clip for the true and false variants, with -2 meaning none.
     */
    protected HashMap<String, int[]> windPatterns;
    /**
     * Codes copied as they are to the front of the list; a -1 among them marks where the
     * synthesized text goes.
     */
    protected int[] dayCodes;
    protected int[][] dayLayouts;
    protected int[] nightCodes;
    protected int[][] nightLayouts;
    protected int[] dayMusicIds;
    protected int[] nightMusicIds;
    protected String sourceText;
    /**
     * Month is 1-based, since collectCodes compares month - 1 with the 0-based Calendar.MONTH.
     */
    protected int month;
    protected int day;
    /**
     * 0 compares month and day with today's Gregorian date, 1 with the lunar date from
     * CalendarHelper, and any other value never adds the date clip.
     */
    protected int mode;
    protected float speed;
    protected Context context;
    protected File cacheDir;

    public VoiceBuilder(File cacheDir, Context context) {
        this.cacheDir = cacheDir;
        this.context = context;
    }

    public abstract boolean isReady();

    public abstract void prepare();

    protected abstract byte[] loadClip(int index);

    protected abstract byte[] synthesize(String text);

    /**
     * Both output files are overwritten on each call; any exception is printed and not rethrown,
     * so the caller gets no sign of failure.
     */
    public void writeAudio(String text, DayRecord daily, DayRecord nightly, boolean isDay) {
        int[] musicTrack;
        byte[] pcm;
        try {
            File audioFile = new File(context.getFilesDir(), "tts_forecast.mp3");
            BufferedOutputStream writer = new BufferedOutputStream(
                    new FileOutputStream(audioFile, false));

            // With no daily record and nightly being DayRecord.EMPTY, only clip 74 is written and
            // the music file is cut to zero bytes.
            if (daily == null && nightly == DayRecord.EMPTY) {
                writer.write(loadClip(74));
                writer.close();

                File cacheMusic = new File(context.getFilesDir(), "tts_music.mp3");
                BufferedOutputStream musicWriter = new BufferedOutputStream(
                        new FileOutputStream(cacheMusic, false));
                musicWriter.write(new byte[0]);
                musicWriter.close();
                return;
            }

            // The clips are written in list order with no framing between them, so the output is
            // their bytes joined end to end.
            ArrayList<Integer> codes = collectCodes(daily, nightly, isDay);
            for (Integer code : codes) {
                switch (code) {
                    // -1 marks the place of the synthesized text
                    case -1:
                        pcm = synthesize(text);
                        writer.write(pcm);
                        break;
                    default:
                        pcm = loadClip(code);
                        writer.write(pcm);
                }
            }
            writer.close();

            File cacheMusic = new File(context.getFilesDir(), "tts_music.mp3");
            BufferedOutputStream musicWriter = new BufferedOutputStream(
                    new FileOutputStream(cacheMusic, false));
            // The music file is built on its own from the music ids of the same day or night mode.
            if (isDay) {
                musicTrack = dayMusicIds;
            } else {
                musicTrack = nightMusicIds;
            }
            for (int id : musicTrack) {
                pcm = loadClip(id);
                musicWriter.write(pcm);
            }
            musicWriter.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The list is built in this order: prefix codes, section 0, section 1, then the optional date
     * clip 76.
     */
    protected ArrayList<Integer> collectCodes(DayRecord daily, DayRecord nightly, boolean isDay) {
        ArrayList<Integer> codes = new ArrayList<>();
        HashSet<IntPair> usedClips = new HashSet<>();

        // Both records null gives the single clip 74, with no prefix.
        if (daily == null && nightly == null) {
            codes.add(74);
            return codes;
        }

        int[] cityNameCodes;
        int[][] sections;
        if (isDay) {
            cityNameCodes = dayCodes;
        } else {
            cityNameCodes = nightCodes;
        }
        for (int c : cityNameCodes) {
            codes.add(c);
        }

        if (isDay) {
            sections = dayLayouts;
        } else {
            sections = nightLayouts;
        }

        // In day mode both sections read daily; in night mode section 0 reads daily and section 1
        // reads nightly; a section whose record is null is skipped.
        if (daily != null) {
            if (isDay) {
                addCodes(codes, daily, usedClips, true, sections[0]);
            } else {
                addCodes(codes, daily, usedClips, false, sections[0]);
            }
        }
        if (isDay) {
            if (daily != null) {
                addCodes(codes, daily, usedClips, false, sections[1]);
            }
        } else {
            if (nightly != null) {
                addCodes(codes, nightly, usedClips, true, sections[1]);
            }
        }

        // Calendar.getInstance uses the default time zone, so today is the device's local date.
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);

        switch (mode) {
            // For example, month 5 and day 1 match on 1 May, when Calendar.MONTH is 4.
            case 0:
                // compare with today's calendar date
                if (month - 1 == cal.get(Calendar.MONTH) && day == cal.get(Calendar.DATE)) {
                    codes.add(76);
                }
                break;
            case 1:
                // compare with the date CalendarHelper derives from today
            	ProtocolHeader ph = CalendarHelper.getLunarDate(context, cal);
            	// A null result from getLunarDate means the date clip is not added.
            	if (ph != null) {
            		byte lunarMonth = ph.getLunarMonth();
            		byte lunarDay = ph.getLunarDay();
            		// The lunar month from getLunarMonth is compared the same way, with month - 1, as
            		// the Gregorian case.
            		if (month - 1 == lunarMonth && day == lunarDay) {
            			codes.add(76);
            		}
            	}
                break;
        }

        return codes;
    }

    /**
     * isDayPart is unused here; the variant each placeholder gets comes from the placeholder code,
     * with -3, -6 and -9 and also -5, -8 and -11 taking the true variant.
     */
    private void addCodes(ArrayList<Integer> codes, DayRecord daily, HashSet<IntPair> usedClips, boolean isDayPart, int[] layout) {
        // Entries not listed below, including -1 and all non-negative codes, are copied through
        // unchanged.
        for (int item : layout) {
            switch (item) {
                case -3:
                case -5:
                    addWeatherCodes(codes, daily, usedClips, true);
                    break;
                case -4:
                	addWeatherCodes(codes, daily, usedClips, false);
                	break;
                case -6:
                case -8:
                	addTemperatureCodes(codes, daily, true);
                	break;
                case -7:
                	addTemperatureCodes(codes, daily, false);
                	break;
                case -9:
                case -11:
                	addWindCodes(codes, daily, usedClips, true);
                	break;
                case -10:
                	addWindCodes(codes, daily, usedClips, false);
                	break;
                default:
                    codes.add(item);
                    break;
            }
        }
    }

    /**
     * The false variant reads getNightText and the true variant reads getDayText.
     */
    private void addWeatherCodes(ArrayList<Integer> codes, DayRecord daily, HashSet<IntPair> history, boolean isDayPart) {
        String raw = daily.getNightText();
        if (isDayPart) {
            raw = daily.getDayText();
        }
        // Prefixes are stripped in this order: 局部零星小雨 gives 35, then 32, and looks up 小雨, while
        // 零星局部小雨 strips only 零星 and looks up 局部小雨.
        if (raw.startsWith("局部")) {
            codes.add(35);
            raw = raw.substring("局部".length());
        }
        if (raw.startsWith("零星")) {
            codes.add(32);
            raw = raw.substring("零星".length());
        }
        int dayIdx, nightIdx;
        if (!isDayPart) {
            dayIdx = 1;
            nightIdx = 3;
        } else {
            dayIdx = 0;
            nightIdx = 2;
        }
        // Text that is not in the table adds nothing after the prefix codes; for example, 局部小雨 for
        // the true variant gives 35, then 8.
        int[][] tabs = weatherPatterns.get(raw);
        if (tabs != null) {
            for (int c : tabs[dayIdx]) {
                codes.add(c);
            }
            // Only the first element of row 2 or row 3 is used, as the index of an extra clip.
            if (tabs[nightIdx].length != 0) {
                IntPair p = null;
                int index = tabs[nightIdx][0];
                // indexes past the clip list are remapped through indexMap
                if (index >= entries.size()) {
                    index = indexMap.get(index);
                    // An index that is still out of range after remapping ends the method without
                    // the extra clip.
                    if (index >= entries.size() || index <  0) {
                        return;
                    }
                }
                try {
                    // The lookup uses the remapped index.
                    p = entries.get(index);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // The extra clip is added once per collectCodes call for each IntPair, as the
                // HashSet compares them.
                if (!history.contains(p)) {
                    codes.add(index);
                    history.add(p);
                }
            }
        }
    }

    /**
     * Reads getHigh for the true variant and getLow otherwise; the output is 71, then 51 if
     * negative, then the number, then 47, so -5 gives 71, 51, 41, 47.
     */
    private void addTemperatureCodes(ArrayList<Integer> codes, DayRecord daily, boolean isDayPart) {
        int value = daily.getLow();
        if (isDayPart) {
            value = daily.getHigh();
        }
        codes.add(71);
        if (value < 0) {
            codes.add(51);
            // Negating Integer.MIN_VALUE overflows and stays negative, so addNumberCodes then sees
            // a value below -100 and adds 67.
            value = -value;
        }
        addNumberCodes(codes, value);
        codes.add(47);
    }

    /**
     * The true variant reads getNightWind and the false variant reads getDayWind.
     */
    private void addWindCodes(ArrayList<Integer> codes, DayRecord daily, HashSet<IntPair> history, boolean isDayPart) {
        String raw = daily.getDayWind();
        if (isDayPart) {
            raw = daily.getNightWind();
        }
        // This value adds no codes at all, not even the closing 71.
        if (raw.equals("上下风")) {
            return;
        }
        // For segments 西南 and 3-4级, the key is 西南风, and the strength 3-4 becomes 39, 52, 40, then
        // 66.
        String[] segments = StringUtils.splitByString(raw, "风");
        int[] windCodes;
        String windKey = segments[0] + "风";
        windCodes = windPatterns.get(windKey);
        // A key missing from windPatterns leaves windCodes null, and the NullPointerException goes
        // out through collectCodes to the catch in writeAudio.
        codes.add(windCodes[0]);
        if (segments.length > 1) {
            // Drops the last character, the unit, before parsing; a strength that is not a number
            // throws NumberFormatException, which also reaches that catch.
            String strength = segments[1].substring(0, segments[1].length() - 1);
            if (strength.indexOf('-') == -1) {
                addNumberCodes(codes, Integer.parseInt(strength));
            } else {
                String[] range = StringUtils.splitByString(strength, "-");
                addNumberCodes(codes, Integer.parseInt(range[0]));
                codes.add(52);
                addNumberCodes(codes, Integer.parseInt(range[1]));
            }
            codes.add(66);
        }
        codes.add(71);
        // Element 1 is used for the true variant and element 2 for the false one.
        int joiner = 1;
        if (!isDayPart) {
            joiner = 2;
        }
        // -2 means there is no extra clip
        if (windPatterns.get(windKey)[joiner] != -2) {
            int index = windPatterns.get(windKey)[joiner];
            // Remapping and the once-per-call rule work as in addWeatherCodes.
            if(index >= entries.size()) {
                index = indexMap.get(index);
                if (index >= entries.size() || index < 0) {
                    return;
                }
            }
            IntPair p = entries.get(index);
            if (!history.contains(p)) {
                codes.add(index);
                history.add(p);
            }
        }
    }

    // spells the number out of single clips for zero, minus, ten and the digits
    private void addNumberCodes(ArrayList<Integer> codes, int value) {
        // Digit d maps to clip 36 + d, so 36 also stands for zero, and 46 is ten; 23 gives 38, 46,
        // 39; 15 gives 46, 41; 40 gives 40, 46; values from 110 up, and below -100, give the
        // single clip 67.
        if (value == 0) {
            codes.add(36);
            return;
        }
        if (value < 0) {
            if (value < -100) {
                codes.add(67);
                return;
            }
            codes.add(51);
            value = -value;
        }
        if (value == 10) {
            codes.add(46);
            return;
        }

        int tens = value / 10;
        int ones = value % 10;
        if (tens > 10) {
            codes.add(67);
            return;
        }
        if (tens > 0) {
            if (tens > 1) {
                codes.add((tens + 37) - 1);
            }
            codes.add(46);
        }
        if (ones != 0) {
            codes.add((ones + 37) - 1);
        }
    }

    /**
     * close flushes the buffer into rawOutput, so it has to come before toByteArray, or bytes
     * still in the buffer would be left out of the result passed to trimZeros.
     */
    public static final byte[] encodeBytes(byte[] plainBytes) throws Exception {
        ByteArrayOutputStream rawOutput = new ByteArrayOutputStream();
        BufferedOutputStream buffOutput = new BufferedOutputStream(rawOutput);
        byte[] table = ScrambleTable.scrambleTable;
        DataUtils.permuteBits(plainBytes, table, buffOutput);
        buffOutput.close();
        return DataUtils.trimZeros(rawOutput.toByteArray());
    }
}
