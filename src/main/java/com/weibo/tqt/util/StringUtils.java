/*
 * Splits strings on a character or a substring without using regular expressions. Each splitter
 * keeps empty pieces between adjacent separators but drops a single trailing empty piece. Null or
 * empty input gives an empty result.
 */
package com.weibo.tqt.util;

import java.util.ArrayList;

/**
 * 字符串操作工具类
 * 
 */
public final class StringUtils {
    /**
     * 按指定字符分割，并忽略末尾的空串
     * 
     * @param string
     * @param c
     * @return
     */
    public static final String[] splitByChar(String string, char c) {
        if (string == null) {
            return new String[0];
        }

        if (string.length() == 0) {
            return new String[0];
        }

        int start = 0;
        int end = string.indexOf(c);

        // When the separator is absent, the whole string is returned as the only element.
        if (end == -1) {
            return new String[] { string };
        }

        ArrayList<String> storage = new ArrayList<String>();

        // Empty pieces between separators are kept: "a,,b," gives a, an empty piece and b. A
        // leading separator gives a leading empty piece.
        while (end < string.length() && end != -1) {
            storage.add(string.substring(start, end));

            start = end + 1;
            end = string.indexOf(c, start);
        }

        // Only this last piece is dropped when it is empty, which is why a trailing separator adds
        // nothing.
        String lastone = string.substring(start);
        if (lastone.length() != 0) {
            storage.add(lastone);
        }

        String result[] = new String[storage.size()];
        storage.toArray(result);

        return result;
    }

    public static final String[] splitByString(String string, String splitter) {
        if (string == null || splitter == null) {
            return new String[0];
        }
        if (string.length() == 0 || splitter.length() == 0) {
            return new String[0];
        }
        int start = 0;
        int end = string.indexOf(splitter);
        if (end == -1) {
            return new String[] { string };
        }
        ArrayList<String> storage = new ArrayList<String>();
        while (end < string.length() && end != -1) {
            storage.add(string.substring(start, end));
            // Searching resumes after the whole splitter, so matches never overlap: "aaa" split on
            // "aa" gives an empty piece and "a".
            start = end + splitter.length();
            end = string.indexOf(splitter, start);
        }
        String lastone = string.substring(start);
        if (lastone.length() != 0) {
            storage.add(lastone);
        }
        String result[] = new String[storage.size()];
        storage.toArray(result);
        return result;
    }

    /**
     * Follows the same rules as splitByChar but returns a new ArrayList the caller may change. The
     * list is empty for null or empty input.
     */
    public static final ArrayList<String> splitToList(String string, char c) {
        ArrayList<String> storage = new ArrayList<String>();

        if (string == null || string.length() == 0) {
            return storage;
        }

        int start = 0;
        int end = string.indexOf(c);

        if (end == -1) {
            storage.add(string);
            return storage;
        }

        while (end < string.length() && end != -1) {
            storage.add(string.substring(start, end));

            start = end + 1;
            end = string.indexOf(c, start);
        }

        String lastone = string.substring(start);
        if (lastone.length() != 0) {
            storage.add(lastone);
        }

        return storage;
    }
}
