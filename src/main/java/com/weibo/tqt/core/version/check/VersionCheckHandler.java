/*
 * Starts version checks through the shared VersionCheckService and turns each parsed result into a
 * Message for the handler returned by getHandler(). The callback is invoked from
 * GetNewVersionTask.run(). Sending a message hands the result to that handler's own thread instead
 * of acting on it there.
 */
package com.weibo.tqt.core.version.check;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weibo.tqt.concurrent.ContextHandlerBase;
import com.weibo.tqt.core.version.callback.VersionCallback;
import com.weibo.tqt.core.version.model.VersionInfo;
import com.weibo.tqt.core.version.service.VersionCheckService;
import com.weibo.tqt.core.version.service.VersionCheckServiceHolder;

public class VersionCheckHandler extends ContextHandlerBase {

    private VersionCheckService service;
    private VersionCallback callback;

    public VersionCheckHandler(Context context, Handler handler) {
        super(context, handler);
        // One callback is created per handler and reused for every check.
        callback = new VersionCallback() {

            // Errors are dropped, and no message is sent for them.
            public void onError(Exception e, String msg) {
            }

            public void onVersionInfo(VersionInfo versionInfo) {
                // The message has what -4400 and obj set to the VersionInfo, which is null when
                // the XML could not be parsed.
                Message message = getHandler().obtainMessage(
                        -4400, versionInfo);
                getHandler().sendMessage(message);
            }
        };
        service = (VersionCheckService) VersionCheckServiceHolder
                .getInstance(context);
    }

    /**
     * 检测是否有新版本，检测结果抛到UI线程进行提醒
     */
    public boolean checkVersion() {
        // Returns false when no service was obtained, as happens with a null context.
        return null != service && service.checkVersion(callback);
    }
}
