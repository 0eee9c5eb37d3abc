/*
 * Selects position-cache entries for deletion: an entry is accepted only when its id is not among
 * the ids still alive and its last-modified time is more than seven days before the given time.
 */
package com.weibo.mobileads.cache;

import com.weibo.mobileads.util.LogUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

class StaleCacheFilter implements FilenameFilter {

    final Set validIds;
    final long cutoffTime;
    final CacheRefreshTask owner;

    StaleCacheFilter(CacheRefreshTask task, Set validCacheIds, long cutoffTimeMillis) {
        owner = task;
        validIds = validCacheIds;
        cutoffTime = cutoffTimeMillis;
    }

    @Override
    public boolean accept(File dir, String name) {
        //filter invalid cache files

        boolean shouldDelete = true;
        // The id is the whole name when there is no dot, otherwise the part before the first dot,
        // so "abc.png" is checked as "abc".
        int firstPointIndex = name.indexOf(".");
        if (firstPointIndex == -1) {
            if (validIds.contains(name)) {
                shouldDelete = false;
            }
        } else {
            String id = name.substring(0, firstPointIndex);
            if (validIds.contains(id)) {
                shouldDelete = false;
            }
        }

        if (shouldDelete) {
            // The age is measured from the time passed in by the caller; 7 * 24 * 60 * 60 * 1000L
            // is seven days in milliseconds.
            if (cutoffTime - new File(dir, name).lastModified() > 7 * 24 * 60 * 60 * 1000L) {
                LogUtils.debug("文件此次无效，但失效日期尚未到达7天");
                return shouldDelete;
            }
        }
        return false;
    }
}
