/*
 * Maps a key, such as a path with an optional query, to a file directly inside a directory, making
 * sure that directory exists first.
 */
package com.weibo.tqt.util;

import java.io.File;

public final class FileUtils {
    public static final File getChildFile(File parentDir, String key) {
        if (key == null) {
            throw new IllegalArgumentException();
        }

        if (!parentDir.exists()) {
            parentDir.mkdirs();
        } else if (!parentDir.isDirectory()) {
            parentDir.delete();
            parentDir.mkdirs();
        }

        String[] items = StringUtils.splitByChar(key, '/');
        // Keeps the last element of the split on '/', then the first element of the split on '?'.
        String item = items.length == 1 ? key : items[items.length - 1];
        item = StringUtils.splitByChar(item, '?')[0];

        return new File(parentDir, item);
    }
}
