/*
 * Declares a releasable contract where each request pairs a listener with a city code. Only
 * signatures are defined here, so the meaning of the returned boolean rests with the
 * implementations.
 */
package com.weibo.tqt.cache2;

import com.weibo.tqt.concurrent.Releasable;
import com.weibo.tqt.b.g.listener.DataListener;
import com.weibo.tqt.b.g.listener.RecordListener;
import com.weibo.tqt.b.g.listener.ResponseListener;
import com.weibo.tqt.b.g.listener.TextListener;

/**
 * One request overload per listener type. Each returns a boolean.
 */
public interface TtsResultListener extends Releasable {
    boolean request(ResponseListener responseListener, String cityCode);

    boolean request(DataListener dataListener, String cityCode);

    boolean request(TextListener textListener, String cityCode);

    boolean request(RecordListener recordListener, String cityCode);
}
