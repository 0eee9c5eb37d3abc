/*
 * Performs one version check in run(). It builds the upgrade request, downloads it with
 * HttpDownloader, parses a successful body with VersionInfoParser and reports through the
 * callback. Every report is guarded by a non-null callback and isRunning(), so a task stopped with
 * setRunning(false) stays silent. Each outcome other than a downloaded body ends in onError with a
 * null exception.
 */
package com.weibo.tqt.core.version.task;

import android.content.Context;
import android.os.Bundle;

import com.weibo.tqt.concurrent.StoppableThread;
import com.weibo.tqt.core.version.callback.VersionCallback;
import com.weibo.tqt.core.version.model.VersionInfo;
import com.weibo.tqt.core.version.parse.VersionInfoParser;
import com.weibo.tqt.core.version.request.UpgradeRequestBuilder;
import com.weibo.tqt.util.HttpDownloader;
import com.weibo.tqt.util.HttpResponse2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URISyntaxException;

public class GetNewVersionTask extends StoppableThread {

    private VersionCallback callback;
    private Context context;

    public GetNewVersionTask(VersionCallback callback, Context context) {
        super();
        this.callback = callback;
        this.context = context;
        this.setName("GetNewVersionTask");
    }

    public void run() {

        // With a null callback nothing is reported. With only a null context, the else branch
        // reports onError.
        if (null != context && null != callback) {
            // A task stopped before run() begins does nothing at all.
            if (isRunning()) {
                try {
                    Bundle request = UpgradeRequestBuilder.buildUpgradeRequest(context);
                    HttpResponse2 response = HttpDownloader.download(request, context);
                    // Success needs result code 0 and a body. Code 0 with null data falls through
                    // to the final else.
                    if (null != response && 0 == response.resultCode && null != response.data) {
                        byte[] res = response.data;
                        try {
                            ByteArrayInputStream byteAInputStream = new ByteArrayInputStream(res);
                            // Malformed XML gives null here, and that null is still passed to
                            // onVersionInfo. Runtime exceptions thrown while parsing are not
                            // caught in this method.
                            VersionInfo versionInfo = VersionInfoParser.parseVersionInfo(byteAInputStream);
                            byteAInputStream.close();
                            if (null != callback && isRunning()) {
                                callback.onVersionInfo(versionInfo);
                            }
                        } catch (IOException e) {
                            // Reached when reading the stream during parsing fails with an
                            // IOException.
                            if (null != callback && isRunning()) {
                                callback.onError(null, "");
                            }
                        }
                    } else if (null != response && 4 == response.resultCode) {
                        if (null != callback && isRunning()) {
                            callback.onError(
                                    null,
                                    "");
                        }
                    } else if (null != response && 2 == response.resultCode) {
                        if (null != callback && isRunning()) {
                            callback.onError(
                                    null,
                                    "");
                        }
                    } else if (null != response && 11 == response.resultCode) {
                        if (null != callback && isRunning()) {
                            callback.onError(
                                    null,
                                    "");
                        }
                    } else if (null != response
                            && (1 == response.resultCode
                                    || 6 == response.resultCode
                                    || 3 == response.resultCode
                                    || 5 == response.resultCode)) {
                        if (null != callback && isRunning()) {
                            callback.onError(
                                    null,
                                    "");
                        }
                    } else {
                        // Covers a null response and any code not listed above.
                        if (null != callback && isRunning()) {
                            callback.onError(
                                    null,
                                    "");
                        }
                    }

                } catch (URISyntaxException e) {
                    // Thrown when UpgradeRequestBuilder cannot build the upgrade URI.
                    if (null != callback && isRunning()) {
                        callback.onError(
                                null,
                                "");
                    }
                }
            }
        } else {
            if (null != callback && isRunning()) {
                callback.onError(
                        null,
                        "");
            }
        }
    }
}
