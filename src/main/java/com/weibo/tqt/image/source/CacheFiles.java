package com.weibo.tqt.image.source;

import com.weibo.tqt.cache3.CacheDirs;

import java.io.File;

/**
 * The disk cache file of an image key: a file named by the key's hash in the SD card's cache
 * directory.
 */
final class CacheFiles {

    static File fileOf(String key) {
        // A key of length 20 hashing to -1 maps to "ffffffff_20"; different keys can still share a
        // file.
        return new File(CacheDirs.getCacheDir(), Integer.toHexString(key.hashCode()) + "_" + key.length());
    }
}
