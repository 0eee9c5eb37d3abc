/*
 * Resolves named subfolders under one fixed root folder on external storage and creates them as
 * needed. It returns null when external storage is not mounted. Each call also makes sure a
 * .nomedia marker file exists in the root.
 */
package com.weibo.tqt.util;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class StorageDirs {
    public static final File getDownloadsDir() {
        return getAppDir("Downloads");
    }

    public static final File getLogsDir() {
        return getAppDir("Logs");
    }

    public static final File getCrashDir() {
        return getAppDir("crash");
    }

    public static final File getAppDir(String pathName) {
        if (!StorageUtils.isExternalStorageMounted()) {
            return null;
        }

        File sdRoot = Environment.getExternalStorageDirectory();
        File rootDir = new File(sdRoot, "TianQiTong");
        File ret = new File(rootDir, pathName);
        // Creates the root and the subfolder together; folders that already exist are left as they
        // are.
        ret.mkdirs();

        // The marker goes in the root, not the subfolder, and holds a single zero byte; Android
        // media scanning skips folders that contain a .nomedia file.
        File nomedia = new File(rootDir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(nomedia));
                bos.write(0);
                bos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }
}
