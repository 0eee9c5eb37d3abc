package com.weibo.tqt.cache2;

import com.weibo.tqt.concurrent.Releasable;
import com.weibo.tqt.b.g.listener.DataListener;
import com.weibo.tqt.b.g.listener.RecordListener;
import com.weibo.tqt.b.g.listener.ResponseListener;
import com.weibo.tqt.b.g.listener.TextListener;

/**
 * One onSuccess overload per listener type. Each returns a boolean.
 */
public interface TtsResultListener extends Releasable {
    boolean onSuccess(ResponseListener responseListener, String str);

    boolean onSuccess(DataListener dataListener, String str);

    boolean onSuccess(TextListener textListener, String str);

    boolean onSuccess(RecordListener recordListener, String str);
}
