/*
 * Builds static lookup tables once at class load. They map wind names to three codes,
 * weather-condition names to four code groups, and single codes to other codes through codeMap;
 * they also hold day and night layouts, prefixes and music ids. The fields are package-private
 * statics filled only in the static initializer, so code in the same package reads them directly.
 */
package com.weibo.tqt.service.tts;

import android.util.SparseIntArray;

import java.util.HashMap;

public final class WeatherCodeTable {

	/**
	 * The eight direction names share 151 and 201 as their second and third codes, while 微风, 狂风,
	 * 强风 and 飓风 each have their own pair, 152/202 through 155/205.
	 */
	static HashMap<String, int[]> windLevels; // 风向/风力名称对应的代码组
	/**
	 * Groups keep a fixed order; most hold one code, but the 'X到Y' names hold three codes in their
	 * first two groups.
	 */
	static HashMap<String, int[][]> weatherConditions; // 天气现象名称对应的四组代码
	/**
	 * Each row has nine entries with 71 at indices 1, 3, 5 and 7 and negative values at indices 2,
	 * 6 and 8, distinct from the -1 and -2 used elsewhere here.
	 */
	static int[][] dayLayouts;
	static int[][] nightLayouts; 
	static int[] dayPrefixCodes;
	static int[] nightPrefixCodes; 
	static int[] dayMusicIds;
	static int[] nightMusicIds;
	/**
	 * SparseIntArray.get(int) returns 0 for a key never put, so a miss is distinguishable from the
	 * -2 sentinel.
	 */
	static SparseIntArray codeMap; // 代码映射, -2 表示无对应代码
	
	static {
		// Filled once during class initialization, so every reader sees the finished tables.
		codeMap = new SparseIntArray();
		codeMap.put(79, -2);
		// 80 is the only key below 84 with a real value; from 84 up, each non-sentinel value is
		// the key minus 80, e.g. 95 maps to 15.
		codeMap.put(80, 79);
		codeMap.put(81, -2);
		codeMap.put(82, -2);
		
		// Every second-group code of weatherConditions that differs from its first group maps back
		// to that first group, e.g. 雾's 107 maps to 27.
		codeMap.put(84, 4);
		codeMap.put(85, 5);
		codeMap.put(86, 6);
		codeMap.put(87, 7);
		
		codeMap.put(92, 12);
		codeMap.put(93, 13);
		codeMap.put(94, 14);
		codeMap.put(95, 15);
		
		codeMap.put(96, 16);
		codeMap.put(97, 17);
		codeMap.put(98, 18);
		
		codeMap.put(103, 23);
		codeMap.put(104, 24);
		codeMap.put(105, 25);
		codeMap.put(106, 26);
		codeMap.put(107, 27);
		codeMap.put(108, 28);
		codeMap.put(109, 29);
		codeMap.put(110, 30);
		codeMap.put(111, 31);
		
		codeMap.put(113, 33);
		
		// The -2 keys cover every third- and fourth-group code of weatherConditions and the second
		// and third wind codes, e.g. 晴's 114 and 164.
		codeMap.put(114, -2);
		codeMap.put(115, -2);
		codeMap.put(116, -2);
		codeMap.put(117, -2);
		codeMap.put(118, -2);
		codeMap.put(119, -2);
		codeMap.put(120, -2);
		codeMap.put(121, -2);
		codeMap.put(122, -2);
		codeMap.put(123, -2);
		codeMap.put(124, -2);
		codeMap.put(125, -2);
		codeMap.put(126, -2);
		codeMap.put(127, -2);
		codeMap.put(128, -2);
		codeMap.put(129, -2);
		codeMap.put(130, -2);
		codeMap.put(131, -2);
		codeMap.put(132, -2);
		codeMap.put(133, -2);
		codeMap.put(134, -2);
		codeMap.put(135, -2);
		codeMap.put(136, -2);
		codeMap.put(137, -2);
		codeMap.put(138, -2);
		codeMap.put(139, -2);
		codeMap.put(140, -2);
		codeMap.put(141, -2);
		codeMap.put(143, -2);
		
		codeMap.put(151, -2);
		codeMap.put(152, -2);
		codeMap.put(153, -2);
		codeMap.put(154, -2);
		codeMap.put(155, -2);
		
		codeMap.put(164, -2);
		codeMap.put(165, -2);
		codeMap.put(166, -2);
		codeMap.put(167, -2);
		codeMap.put(168, -2);
		codeMap.put(169, -2);
		codeMap.put(170, -2);
		codeMap.put(171, -2);
		codeMap.put(172, -2);
		codeMap.put(173, -2);
		codeMap.put(174, -2);
		codeMap.put(175, -2);
		codeMap.put(176, -2);
		codeMap.put(177, -2);
		codeMap.put(178, -2);
		codeMap.put(179, -2);
		codeMap.put(180, -2);
		codeMap.put(181, -2);
		codeMap.put(182, -2);
		codeMap.put(183, -2);
		codeMap.put(184, -2);
		codeMap.put(185, -2);
		codeMap.put(186, -2);
		codeMap.put(187, -2);
		codeMap.put(188, -2);
		codeMap.put(189, -2);
		codeMap.put(190, -2);
		codeMap.put(191, -2);
		codeMap.put(193, -2);
		
		codeMap.put(201, -2);
		codeMap.put(202, -2);
		codeMap.put(203, -2);
		codeMap.put(204, -2);
		codeMap.put(205, -2);
		
		// Its first entry 81, like night's 82, maps to -2 in codeMap.
		dayPrefixCodes = new int[]{
				81,
				72,
				-1
		};
		
		dayLayouts = new int[][] {{
				0,
				71,
				-3,
				71,
				50,
				71,
				-6,
				71,
				-9
		},
		{
				1,
				71,
				-4,
				71,
				49,
				71,
				-7,
				71,
				-10
		}
		};
		
		// Same three-entry layout as dayPrefixCodes, ending in -1.
		nightPrefixCodes = new int[]{ 
				82,
				77,
				-1
			};
			
			// The first row of nightLayouts repeats the second row of dayLayouts exactly; edit both
			// if that row changes.
			nightLayouts = new int[][] {{ 
					1,
					71,
					-4,
					71,
					49,
					71,
					-7,
					71,
					-10
			},{ 
					2,
					71,
					-5,
					71,
					50,
					71,
					-8,
					71,
					-11
			}};
		// 79 maps to -2 in codeMap, while the night id 80 maps to 79, the day id.
		dayMusicIds = new int[]{79};
		nightMusicIds = new int[]{80};
		windLevels = new HashMap<String, int[]>();

		windLevels.put("北风", new int[] { 54, 151, 201 });
		windLevels.put("南风", new int[] { 55, 151, 201 });
		windLevels.put("东风", new int[] { 56, 151, 201 });
		windLevels.put("西风", new int[] { 57, 151, 201 });
		windLevels.put("西南风", new int[] { 58, 151, 201 });
		windLevels.put("西北风", new int[] { 59, 151, 201 });
		windLevels.put("东南风", new int[] { 60, 151, 201 });
		windLevels.put("东北风", new int[] { 61, 151, 201 });
		windLevels.put("微风", new int[] { 62, 152, 202 });
		windLevels.put("狂风", new int[] { 63, 153, 203 });
		windLevels.put("强风", new int[] { 64, 154, 204 });
		windLevels.put("飓风", new int[] { 65, 155, 205 });
		
		weatherConditions = new HashMap<String, int[][]>();
		// For each name the fourth code is the third plus 50, and for single-code names the third
		// is the first plus 110, e.g. 晴 has 4, 114 and 164.
		weatherConditions.put("晴", new int[][]{ { 4 }, { 84 }, { 114 }, { 164 } });
		weatherConditions.put("多云", new int[][]{ { 5 }, { 85 }, { 115 }, { 165 } });
		weatherConditions.put("少云", new int[][]{ { 6 }, { 86 }, { 116 }, { 166 } });
		weatherConditions.put("阴", new int[][]{ { 7 }, { 87 }, { 117 }, { 167 } });
		// 阴 and 阴天 are aliases with identical codes, as are 雨加冰雹 and 雨夹冰雹.
		weatherConditions.put("阴天", new int[][]{ { 7 }, { 87 }, { 117 }, { 167 } });
		// For single-intensity rain and snow the second group repeats the first instead of using
		// an 80-offset code, so that code has no codeMap key.
		weatherConditions.put("小雨", new int[][]{ { 8 }, { 8 }, { 118 }, { 168 } });
		weatherConditions.put("中雨", new int[][]{ { 9 }, { 9 }, { 119 }, { 169 } });
		weatherConditions.put("大雨", new int[][]{ { 10 }, { 10 }, { 120 }, { 170 } });
		weatherConditions.put("暴雨", new int[][]{ { 11 }, { 11 }, { 121 }, { 171 } });
		// Range names end their three-code groups with the higher intensity's own code (9 for 中雨)
		// and reuse that intensity's third and fourth codes (119 and 169).
		weatherConditions.put("小到中雨", new int[][]{ { 68, 52, 9 }, { 68, 52, 9 }, { 119 }, { 169 } });
		weatherConditions.put("中到大雨", new int[][]{ { 69, 52, 10 }, { 69, 52, 10 }, { 120 }, { 170 } });
		weatherConditions.put("大到暴雨", new int[][]{ { 70, 52, 11 }, { 70, 52, 11 }, { 121 }, { 171 } });
		weatherConditions.put("大暴雨", new int[][]{ { 12 }, { 92 }, { 122 }, { 172 } });
		weatherConditions.put("特大暴雨", new int[][]{ { 13 }, { 93 }, { 123 }, { 173 } });
		weatherConditions.put("阵雨", new int[][]{ { 14 }, { 94 }, { 124 }, { 174 } });
		weatherConditions.put("雷阵雨", new int[][]{ { 15 }, { 95 }, { 125 }, { 175 } });
		weatherConditions.put("冻雨", new int[][]{ { 16 }, { 96 }, { 126 }, { 176 } });
		weatherConditions.put("雨夹雪", new int[][]{ { 17 }, { 97 }, { 127 }, { 177 } });
		weatherConditions.put("雨加冰雹", new int[][]{ { 18 }, { 98 }, { 128 }, { 178 } });
		weatherConditions.put("雨夹冰雹", new int[][]{ { 18 }, { 98 }, { 128 }, { 178 } });
		weatherConditions.put("小雪", new int[][]{ { 19 }, { 19 }, { 129 }, { 179 } });
		weatherConditions.put("中雪", new int[][]{ { 20 }, { 20 }, { 130 }, { 180 } });
		weatherConditions.put("大雪", new int[][]{ { 21 }, { 21 }, { 131 }, { 181 } });
		weatherConditions.put("暴雪", new int[][]{ { 22 }, { 22 }, { 132 }, { 182 } });
		// The snow ranges share their leading codes 68, 69 and 70 and the middle 52 with the
		// matching rain ranges.
		weatherConditions.put("小到中雪", new int[][]{ { 68, 52, 20 }, { 68, 52, 20 }, { 130 }, { 180 } });
		weatherConditions.put("中到大雪", new int[][]{ { 69, 52, 21 }, { 69, 52, 21 }, { 131 }, { 181 } });
		weatherConditions.put("大到暴雪", new int[][]{ { 70, 52, 22 }, { 70, 52, 22 }, { 132 }, { 182 } });
		weatherConditions.put("阵雪", new int[][]{ { 23 }, { 103 }, { 133 }, { 183 } });
		weatherConditions.put("沙尘暴", new int[][]{ { 24 }, { 104 }, { 134 }, { 184 } });
		weatherConditions.put("强沙尘暴", new int[][]{ { 25 }, { 105 }, { 135 }, { 185 } });
		weatherConditions.put("浮尘", new int[][]{ { 26 }, { 106 }, { 136 }, { 186 } });
		weatherConditions.put("雾", new int[][]{ { 27 }, { 107 }, { 137 }, { 187 } });
		weatherConditions.put("冰雹", new int[][]{ { 28 }, { 108 }, { 138 }, { 188 } });
		weatherConditions.put("霾", new int[][]{ { 29 }, { 109 }, { 139 }, { 189 } });
		weatherConditions.put("烟", new int[][]{ { 30 }, { 110 }, { 140 }, { 190 } });
		weatherConditions.put("雷雨", new int[][]{ { 31 }, { 111 }, { 141 }, { 191 } });
		// The numbering skips 32, 112, 142 and 192, matching the gaps in codeMap's keys.
		weatherConditions.put("雷阵雨并伴有冰雹", new int[][]{ { 33 }, { 113 }, { 143 }, { 193 } });
	}
}
