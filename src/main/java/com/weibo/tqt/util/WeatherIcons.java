/*
 * Maps weather ids to icon codes through a fixed 32-entry table and converts some codes between
 * day and night variants. It also looks up descriptions, background names and icon resource ids
 * from the app's resource arrays. getIconCode calls toNightCode itself when isDay is false;
 * toDayCode maps back the other way.
 */
package com.weibo.tqt.util;

import android.content.res.Resources;
import android.content.res.TypedArray;

import sina.mobile.tianqitongtv.R;

public final class WeatherIcons {

    // 索引是天气ID，值是对应天气图片代码
    private static final int[] codeTable = new int[32];

    static {
        // Several ids share a code, e.g. ids 8 to 12 and 22 to 25 all map to 12. Only ids 0 to 31
        // are covered.
        codeTable[0] = 32;
        codeTable[1] = 28;
        codeTable[2] = 26;
        codeTable[3] = 39;
        codeTable[4] = 45;
        codeTable[5] = 45;
        codeTable[6] = 5;
        codeTable[7] = 9;
        codeTable[8] = 12;
        codeTable[9] = 12;
        codeTable[10] = 12;
        codeTable[11] = 12;
        codeTable[12] = 12;
        codeTable[13] = 13;
        codeTable[14] = 14;
        codeTable[15] = 16;
        codeTable[16] = 16;
        codeTable[17] = 16;
        codeTable[18] = 20;
        codeTable[19] = 10;
        codeTable[20] = 19;
        codeTable[21] = 9;
        codeTable[22] = 12;
        codeTable[23] = 12;
        codeTable[24] = 12;
        codeTable[25] = 12;
        codeTable[26] = 14;
        codeTable[27] = 16;
        codeTable[28] = 16;
        codeTable[29] = 19;
        codeTable[30] = 19;
        codeTable[31] = 19;
    }

    /**
     * 根据天气ID返回天气图片代码
     *
     * @param code : 天气ID
     * @return 对应天气图片代码
     */
    public static int getIconCode(int code, boolean isDay) {
        // 48 is the result for id -1 and for any id outside 0..31, and toNightCode leaves 48
        // unchanged.
        int icon = 48;
        if (code != -1) {
            try {
                icon = codeTable[code];
            } catch (ArrayIndexOutOfBoundsException e) {
                icon = 48;
            }

            // E.g. id 0 maps to 32, which becomes 31 at night; id 1 maps to 28, which becomes 27.
            if (!isDay) {
                icon = toNightCode(icon);
            }
        }
        return icon;
    }

    public static int toDayCode(int iCode) {
        int code = iCode;
        // Codes other than 27, 29, 31 and 33 pass through unchanged. 31 and 33 both become 32, so
        // toDayCode(toNightCode(34)) gives 32, not 34.
        switch (iCode) {
            case 27:
                code = 28;
                break;
            case 29:
                code = 30;
                break;
            case 31:
            case 33:
                code = 32;
                break;
            default:
                break;
        }
        return code;
    }

    public static int toNightCode(int iCode) {
        int code = iCode;
        switch (iCode) {
            case 28:
                code = 27;
                break;
            case 30:
                code = 29;
                break;
            case 32:
            case 34:
                code = 31;
                break;
            default:
                break;
        }
        return code;
    }

    public static final String getWeatherDesc(int id, Resources resources) {
        String[] descs = resources.getStringArray(R.array.wi_strs);
        // id must be a valid index into wi_strs; otherwise ArrayIndexOutOfBoundsException reaches
        // the caller.
        return descs[id];
    }

    /**
     * 根据天气名称索引参数返回相应图片ID
     *
     * @param index : 天气名称索引
     * @param iconSet : 图标资源类型
     * @return 天气图片ID
     */
    public static final int getIconResId(int index, int iconSet, Resources resources) {

        TypedArray ta = null;

        try {

            // Sets 0 and 1 both use the graph array. Set 10 and any unlisted set give no array,
            // and the method then returns 0.
            switch (iconSet) {

                case 0:

                    ta = resources.obtainTypedArray(R.array.weathericons_graph);
                    break;

                case 1:

                    ta = resources.obtainTypedArray(R.array.weathericons_graph);
                    break;

                case 10:

                    ta = null;

                    break;

                case 9:

                    ta = resources.obtainTypedArray(R.array.ic_stat_weathericons_graph);
                    break;

                case 8:

                    ta = resources.obtainTypedArray(R.array.weathericons_city_gray);
                    break;

                default:

                    ta = null;
                    break;
            }

            if (ta != null) {
                // An index with no defined resource falls back to the entry at index 48, or to -1
                // if that entry is also undefined. Any exception instead gives -1 from the end of
                // the method.
                int resId = ta.getResourceId(index, ta.getResourceId(48, -1));
                // Recycles the TypedArray before returning, as the platform requires once its
                // values have been read.
                ta.recycle();
                return resId;
            }
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static final String getBackgroundName(int id, Resources resources) {
        String[] names = resources.getStringArray(R.array.all_background);
        // id indexes all_background directly, with no bounds check.
        return names[id];
    }
}
