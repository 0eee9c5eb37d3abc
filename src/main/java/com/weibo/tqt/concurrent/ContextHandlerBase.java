/*
 * Abstract base that keeps a Context and a Handler given at construction; only the handler is
 * exposed, through getHandler.
 */
package com.weibo.tqt.concurrent;

import android.content.Context;
import android.os.Handler;

public abstract class ContextHandlerBase {

    private Context context = null;

    private Handler handler = null;

    public ContextHandlerBase(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

}
