/*
 * Holds the static clip-code tables for the spoken forecast: prefix codes for each mode,
 * two-section layouts, music clip ids, and maps from wind and weather text to clip codes, all
 * filled once in a static initializer. Their shapes match what VoiceBuilder's add methods read:
 * each weather entry has four rows and each wind entry has three elements. Every wind entry here
 * uses -2 for both extra slots, and every weather entry leaves rows 2 and 3 empty, so these tables
 * add no extra clip.
 */
package com.weibo.tqt.service.tts;

import android.util.SparseIntArray;

import java.util.HashMap;

public class VoiceCodeTables {
    static HashMap<String, int[]> windTable;
    static int[] dayMusicIds;
    static int[] nightMusicIds;

    // Negative layout entries are filled from the forecast:
    // -3/-5 and -4 weather, -6/-8 and -7 temperature, -9/-11 and -10 wind
    static int[][] dayLayouts;
    static int[][] nightLayouts;

    static int[] dayPrefixCodes;
    static int[] nightPrefixCodes;

    /**
     * Holds one mapping, from 79, which is also the music clip id, to -2.
     */
    static SparseIntArray specialCodes = new SparseIntArray();
    static HashMap<String, int[][]> weatherTable;

    static {
        specialCodes.put(79, -2);

        // When used as a prefix list, the -1 at the end places the synthesized text right after
        // clips 75 and 72, before the sections.
        dayPrefixCodes = new int[]{75, 72, -1};
        // Section 0 uses the true placeholders -3, -6 and -9, and section 1 the false ones -4, -7
        // and -10; each section begins with clip 0 or 1, separates its parts with 71, and puts 50
        // or 49 before the temperature.
        dayLayouts = new int[][]{{0, 71, -3, 71, 50, 71, -6, 71, -9}, {1, 71, -4, 71, 49, 71, -7, 71, -10}};

        nightPrefixCodes = new int[]{78, 77, -1};
        // Night section 0 repeats day section 1; night section 1 begins with clip 2 and uses -5,
        // -8 and -11, which addCodes expands the same way as -3, -6 and -9.
        nightLayouts = new int[][]{{1, 71, -4, 71, 49, 71, -7, 71, -10}, {2, 71, -5, 71, 50, 71, -8, 71, -11}};

        // Both modes use the single music clip 79.
        dayMusicIds = new int[]{79};
        nightMusicIds = new int[]{79};

        // Keys end in 风 because addWindCodes appends 风 to the text before the first 风 in the wind
        // string; direction clips run from 54 to 65.
        windTable = new HashMap<String, int[]>();
        windTable.put("北风", new int[] { 54, -2, -2 });
        windTable.put("南风", new int[] { 55, -2, -2 });
        windTable.put("东风", new int[] { 56, -2, -2 });
        windTable.put("西风", new int[] { 57, -2, -2 });
        windTable.put("西南风", new int[] { 58, -2, -2 });
        windTable.put("西北风", new int[] { 59, -2, -2 });
        windTable.put("东南风", new int[] { 60, -2, -2 });
        windTable.put("东北风", new int[] { 61, -2, -2 });
        windTable.put("微风", new int[] { 62, -2, -2 });
        windTable.put("狂风", new int[] { 63, -2, -2 });
        windTable.put("强风", new int[] { 64, -2, -2 });
        windTable.put("飓风", new int[] { 65, -2, -2 });

        weatherTable = new HashMap<String, int[][]>();
        weatherTable.put("晴", new int[][]{{4}, {4}, {}, {}});  // clips and extra clip: entries 0 and 2 for one variant, 1 and 3 for the other
        weatherTable.put("多云", new int[][]{{5}, {5}, {}, {}});
        weatherTable.put("少云", new int[][]{{6}, {6}, {}, {}});
        weatherTable.put("阴", new int[][]{{7}, {7}, {}, {}});
        // 阴 and 阴天 share clip 7, as 雨加冰雹 and 雨夹冰雹 share 18; lookups use the exact remaining text,
        // so each spelling needs its own key.
        weatherTable.put("阴天", new int[][]{{7}, {7}, {}, {}});
        weatherTable.put("小雨", new int[][]{{8}, {8}, {}, {}});
        weatherTable.put("中雨", new int[][]{{9}, {9}, {}, {}});
        weatherTable.put("大雨", new int[][]{{10}, {10}, {}, {}});
        weatherTable.put("暴雨", new int[][]{{11}, {11}, {}, {}});
        // Range kinds start with 68, 69 or 70, shared by the rain and snow ranges of the same
        // span, then 52, the clip addWindCodes puts between two numbers of a range, then the
        // heavier kind's own clip: 小到中雨 ends with 9, as 中雨 does.
        weatherTable.put("小到中雨", new int[][]{{68, 52, 9}, {68, 52, 9}, {}, {}});
        weatherTable.put("中到大雨", new int[][]{{69, 52, 10}, {69, 52, 10}, {}, {}});
        weatherTable.put("大到暴雨", new int[][]{{70, 52, 11}, {70, 52, 11}, {}, {}});
        weatherTable.put("大暴雨", new int[][]{{12}, {12}, {}, {}});
        weatherTable.put("特大暴雨", new int[][]{{13}, {13}, {}, {}});
        weatherTable.put("阵雨", new int[][]{{14}, {14}, {}, {}});
        weatherTable.put("雷阵雨", new int[][]{{15}, {15}, {}, {}});
        weatherTable.put("冻雨", new int[][]{{16}, {16}, {}, {}});
        weatherTable.put("雨夹雪", new int[][]{{17}, {17}, {}, {}});
        weatherTable.put("雨加冰雹", new int[][]{{18}, {18}, {}, {}});
        weatherTable.put("雨夹冰雹", new int[][]{{18}, {18}, {}, {}});
        weatherTable.put("小雪", new int[][]{{19}, {19}, {}, {}});
        weatherTable.put("中雪", new int[][]{{20}, {20}, {}, {}});
        weatherTable.put("大雪", new int[][]{{21}, {21}, {}, {}});
        weatherTable.put("暴雪", new int[][]{{22}, {22}, {}, {}});
        weatherTable.put("小到中雪", new int[][]{{68, 52, 20}, {68, 52, 20}, {}, {}});
        weatherTable.put("中到大雪", new int[][]{{69, 52, 21}, {69, 52, 21}, {}, {}});
        weatherTable.put("大到暴雪", new int[][]{{70, 52, 22}, {70, 52, 22}, {}, {}});
        weatherTable.put("阵雪", new int[][]{{23}, {23}, {}, {}});
        weatherTable.put("沙尘暴", new int[][]{{24}, {24}, {}, {}});
        weatherTable.put("强沙尘暴", new int[][]{{25}, {25}, {}, {}});
        weatherTable.put("浮尘", new int[][]{{26}, {26}, {}, {}});
        weatherTable.put("雾", new int[][]{{27}, {27}, {}, {}});
        weatherTable.put("冰雹", new int[][]{{28}, {28}, {}, {}});
        weatherTable.put("霾", new int[][]{{29}, {29}, {}, {}});
        weatherTable.put("烟", new int[][]{{30}, {30}, {}, {}});
        weatherTable.put("雷雨", new int[][]{{31}, {31}, {}, {}});
        // This key matches only the whole string, since HashMap.get does no prefix matching, so
        // this text never falls back to the 雷阵雨 entry.
        weatherTable.put("雷阵雨并伴有冰雹", new int[][]{{33}, {33}, {}, {}});
    }
}
