package com.weibo.tqt.cache3;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public final class NetworkUtils2 {
    /**
     * externalStorage
     */
    public final static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount is reported as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public static boolean hasEnoughInternalSpace(Context context, long size) {
        String rootDir = context.getFilesDir().getAbsolutePath();
        StatFs stat = new StatFs(rootDir);
        // Available bytes are blocks times block size, e.g. 1000 blocks of 4096 bytes is 4096000
        // bytes. A size of -1 (unknown) always gives true.
        long blockSize = stat.getBlockSize();
        long availableSize = stat.getAvailableBlocks();
        return size == -1 || size < availableSize * blockSize;
    }

    public static boolean hasEnoughExternalSpace(long size) {
        if (isExternalStorageMounted()) {
            String rootDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            StatFs stat = new StatFs(rootDir);
            long blockSize = stat.getBlockSize();
            long availableSize = stat.getAvailableBlocks();
            return size == -1 || size < availableSize * blockSize;
        }
        // Returns false when external storage is not mounted.
        return false;
    }
}
