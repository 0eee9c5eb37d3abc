/*
 * Receives the outcome of a version check: parsed info or an error.
 */
package com.weibo.tqt.core.version.callback;

import com.weibo.tqt.core.version.model.VersionInfo;

public interface VersionCallback {

    void onVersionInfo(VersionInfo versionInfo);

    void onError(Exception e, String msg);
}
