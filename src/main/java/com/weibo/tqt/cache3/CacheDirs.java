/*
 * Resolves named directories under a fixed folder on external storage, creating them and a
 * .nomedia marker on the way.
 */
package com.weibo.tqt.cache3;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CacheDirs {
    /** @see #getDirectory(String) */
    public static final File getCacheDir() {
        return getDirectory("cache");
    }

    /**
     * Get a directory in SD card, or null if external storage is not mounted.
     */
    public static final File getDirectory(String name) {
        // Callers must handle null, which is returned whenever external storage is not mounted.
        if (!NetworkUtils2.isExternalStorageMounted()) {
            return null;
        }

        File root = new File(Environment.getExternalStorageDirectory(), "TianQiTong");
        File cache = new File(root, name);
        // The mkdirs result is not checked, so the returned directory may not exist.
        cache.mkdirs();

        // The marker sits in the parent folder, so it covers every named subdirectory. It is
        // created once and holds a single byte.
        File nomedia = new File(root, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
                BufferedOutputStream out = new BufferedOutputStream(
                        new FileOutputStream(nomedia));
                out.write(0);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cache;
    }
}
