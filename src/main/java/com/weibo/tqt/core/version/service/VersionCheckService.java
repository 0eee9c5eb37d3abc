/*
 * Releasable service that starts a version check and reports its result through a VersionCallback.
 */
package com.weibo.tqt.core.version.service;

import com.weibo.tqt.concurrent.Releasable;
import com.weibo.tqt.core.version.callback.VersionCallback;

public interface VersionCheckService extends Releasable{

    public boolean checkVersion(VersionCallback callback);
}
