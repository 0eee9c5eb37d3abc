/*
 * Contract used by TtsManagerImpl: speech requests reported through a StatusListener, two city
 * voice downloads, a playback-finished notice and release.
 */
package com.weibo.tqt.cache2;

import android.os.Bundle;

import com.weibo.tqt.concurrent.Releasable;
import com.weibo.tqt.b.g.listener.StatusListener;

public interface TtsService extends Releasable {
    void notifyPlayFinished();

    void requestSpeech(Bundle bundle, StatusListener statusListener);

    void downloadCityVoice(String cityCode, boolean autoLocate);

    void downloadMaleCityVoice(String cityCode, boolean autoLocate);
}
