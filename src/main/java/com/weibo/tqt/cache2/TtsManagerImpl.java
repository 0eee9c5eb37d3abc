/*
 * Handles spoken weather reports on a background HandlerThread. requestSpeech stores the caller's
 * listener by city code and posts message 2. The handler then makes sure the bundled TTS data file
 * exists in the app files directory, copying it from a raw resource on first use. It may switch to
 * a user-chosen package file, reuses or rebuilds the TtsPlayer when the file changes, and plays
 * the app's current almanac and forecast. When a chosen package is missing, resetTtsState rewrites
 * the provider rows and preferences to the built-in package. release stops the thread and drops
 * pending listeners. The two download methods only queue a CityFileDownloadTask.
 */
package com.weibo.tqt.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weibo.tqt.util.NetworkUtils;
import com.weibo.tqt.concurrent.TaskDaemonManager;
import com.weibo.tqt.almanac.DayAlmanac;
import com.weibo.tqt.almanac.DayRecordSet;
import com.weibo.tqt.b.g.listener.MessageListener;
import com.weibo.tqt.b.g.listener.StatusListener;
import com.weibo.tqt.task.CityFileDownloadTask;
import com.weibo.tqt.provider.ResourceContract;
import com.weibo.tqt.service.tts.TtsPlayer;
import com.weibo.tqt.util.DataUtils;
import com.weibo.tqt.util.PrefsUtils;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import sina.mobile.tianqitongtv.R;
import sina.mobile.tianqitongtv.TQTApp;

public class TtsManagerImpl implements TtsService {
    /**
     * Used for the files directory, raw resources, content provider updates, preferences and
     * broadcasts.
     */
    private Context context;
    /**
     * Both handlerLooper and handler stay null until the first requestSpeech, and release resets
     * them to null.
     */
    private Looper handlerLooper = null;
    /**
     * This is the package file the current ttsEngine was built with. The handler compares it to
     * decide whether to rebuild the player.
     */
    private File ttsFile;
    private TtsPlayer ttsEngine;
    /**
     * Holds listeners for message 1, keyed by city code. Each is removed once it has been notified
     * of success or error.
     */
    private ConcurrentHashMap<String, MessageListener> pendingCallbacks = new ConcurrentHashMap<>();
    private TtsManagerImpl selfRef = this;
    /**
     * Holds listeners for message 2, keyed by city code. A second request for the same city before
     * handling replaces the earlier listener.
     */
    private ConcurrentHashMap<String, StatusListener> pendingSpeech = new ConcurrentHashMap<>();
    private TtsHandler handler = null;

    TtsManagerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void release() {
        // Quitting the looper ends the handler thread. A later requestSpeech builds a fresh thread
        // through ensureHandlerThread.
        if (this.handlerLooper != null) {
            this.handlerLooper.quit();
            this.handlerLooper = null;
            this.handler = null;
        }
        // Dropped listeners are not notified, even if their messages were still queued.
        this.pendingSpeech.clear();
        this.selfRef = null;
    }

    @Override
    public void downloadCityVoice(String cityCode, boolean autoLocate) {
        if (!TextUtils.isEmpty(cityCode)) {
            // An empty or null city code is ignored. The only difference from
            // downloadMaleCityVoice is the third argument, false here and true there.
            TaskDaemonManager.getInstance().execute(new CityFileDownloadTask(this.context, cityCode, false, autoLocate));
        }
    }

    @Override
    public void downloadMaleCityVoice(String cityCode, boolean autoLocate) {
        if (!TextUtils.isEmpty(cityCode)) {
            TaskDaemonManager.getInstance().execute(new CityFileDownloadTask(this.context, cityCode, true, autoLocate));
        }
    }

    @Override
    public void requestSpeech(Bundle params, StatusListener listener) {
        // A null bundle returns without calling the listener.
        if (params != null) {
            String cityCode = params.getString("citycode");
            if (TextUtils.isEmpty(cityCode)) {
                // A missing city code reports onError with a null exception, provided a listener
                // was given.
                if (listener != null) {
                    listener.onError(null, cityCode);
                    return;
                }
                return;
            }
            // The thread must exist before the listener is stored and the message is sent, because
            // this.handler is dereferenced just below.
            ensureHandlerThread();
            if (listener != null) {
                this.pendingSpeech.put(cityCode, listener);
            }
            // The bundle travels as msg.obj and is read back by case 2 of TtsHandler.
            Message msg = this.handler.obtainMessage(2, params);
            this.handler.sendMessage(msg);
        }
    }

    private void ensureHandlerThread() {
        // A new thread is started only when either reference is null, which is the case before
        // first use or after release.
        if (this.handler == null || this.handlerLooper == null) {
            HandlerThread handlerThread = new HandlerThread("TQTTtsManagerImpl", Process.THREAD_PRIORITY_DEFAULT);
            handlerThread.start();
            this.handlerLooper = handlerThread.getLooper();
            this.handler = new TtsHandler(this.handlerLooper);
        }
    }

    @Override
    public void notifyPlayFinished() {
        // Any current player is stopped, and the finished broadcast is sent whether or not a
        // player exists.
        if (this.ttsEngine == null) {
            Intent intent = new Intent("sina.mobile.tianqitongtv.INTENT_BC_TTS_PLAYING_FINISHED");
            this.context.sendBroadcast(intent);
            return;
        }
        this.ttsEngine.stop();
        Intent intent = new Intent("sina.mobile.tianqitongtv.INTENT_BC_TTS_PLAYING_FINISHED");
        this.context.sendBroadcast(intent);
    }

    // Falls back to the built-in voice package.
    private void resetTtsState() {
        // Every type-1 row in state 3 is first demoted to state 2 in both tables. Then only the
        // row whose id_str is -7 is set to state 3 in ResourceItem, so that row ends as the single
        // type-1 row in state 3 there.
        ContentValues values = new ContentValues();
        values.put("action_state", 2);
        this.context.getContentResolver().update(ResourceContract.ResourceItem.contentUri, values, "type = 1 AND action_state = 3", null);
        this.context.getContentResolver().update(ResourceContract.DownloadedResource.contentUri, values, "type = 1 AND action_state = 3", null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Writing default_ttspkg to used_ttspkg makes later message-2 handling skip the
        // custom-package branch.
        PrefsUtils.putStringIfChanged(prefs, "used_ttspkg", "default_ttspkg");
        PrefsUtils.putStringIfChanged(prefs, "used_tts_name", "天气通官方");
        PrefsUtils.putStringIfChanged(prefs, "used_tts_id", "default_tts_id");
        String selection = "id_str = '" + String.valueOf(-7) + "' AND type = 1";
        ContentValues values2 = new ContentValues();
        values2.put("action_state", 3);
        this.context.getContentResolver().update(ResourceContract.ResourceItem.contentUri, values2, selection, null);
    }

    /**
     * It runs on the HandlerThread's looper, so requests are processed one at a time in posting
     * order, off the caller's thread.
     */
    private final class TtsHandler extends Handler {
        public TtsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    Bundle params = (Bundle) msg.obj;
                    String cityCode = params.getString("citycode");
                    if (!TextUtils.isEmpty(cityCode)) {
                        // The listener is looked up before any work so that the error path and the
                        // success path report to the same one.
                        MessageListener listener = TtsManagerImpl.this.pendingCallbacks.get(cityCode);
                        File dir = TtsManagerImpl.this.context.getFilesDir();
                        File ttsFile = new File(dir, "integrateddata_dat");
                        // When the data file is absent, the whole raw resource is read into memory
                        // and written to the files directory.
                        boolean defaultPkg = !ttsFile.exists();
                        if (defaultPkg) {
                            Resources res = TtsManagerImpl.this.context.getResources();
                            InputStream input = res.openRawResource(R.raw.integrateddata_dat);
                            byte[] bytes = null;
                            bytes = DataUtils.readAll(input);
                            try {
                                ttsFile.createNewFile();
                                DataUtils.writeBytesToFile(bytes, ttsFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A partly written copy would pass for the pack next time.
                                ttsFile.delete();
                                if (listener != null) {
                                    listener.onError(e, cityCode);
                                    TtsManagerImpl.this.pendingCallbacks.remove(cityCode);
                                }
                                return;
                            }
                        }
                        // In this case, having no network resets to the built-in package. With
                        // network, a path stored under used_diyttspkg is used if that file exists,
                        // and resetTtsState runs if it does not.
                        if (!NetworkUtils.isNetworkAvailable(TtsManagerImpl.this.context)) {
                            TtsManagerImpl.this.resetTtsState();
                        } else {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TtsManagerImpl.this.context);
                            String diyTtsFileName = prefs.getString("used_diyttspkg", "");
                            if (!diyTtsFileName.equals("default_ttspkg") && !diyTtsFileName.equals("")) {
                                try {
                                    File file = new File(diyTtsFileName);
                                    boolean fileNo = !file.exists();
                                    if (fileNo) {
                                        TtsManagerImpl.this.resetTtsState();
                                    } else {
                                        ttsFile = file;
                                    }
                                } catch (Exception e2) {
                                    TtsManagerImpl.this.resetTtsState();
                                }
                            }
                        }
                        String code = params.getString("citycode");
                        if (code == null) {
                            throw new IllegalArgumentException();
                        }
                        String ttsType = "";
                        if (params.containsKey("tts_type")) {
                            ttsType = params.getString("tts_type");
                        }
                        DayAlmanac almanac = TQTApp.getInstance().getAlmanac();
                        DayRecordSet forecast = TQTApp.getInstance().getDayRecords();
                        // File.equals compares paths, so the player is rebuilt only when the
                        // chosen package path changes or no player exists yet. Otherwise the
                        // existing player is reused.
                        boolean needRecreate = !ttsFile.equals(TtsManagerImpl.this.ttsFile);
                        if (needRecreate || TtsManagerImpl.this.ttsEngine == null) {
                            TtsManagerImpl.this.ttsFile = ttsFile;
                            TtsManagerImpl.this.ttsEngine = new TtsPlayer(TtsManagerImpl.this.context, TtsManagerImpl.this.ttsFile);
                        }
                        // An empty type is passed when the bundle has no tts_type key.
                        TtsManagerImpl.this.ttsEngine.setTtsType(ttsType);
                        TtsManagerImpl.this.ttsEngine.play(almanac, forecast, code);
                        // Success is reported right after play is called, and the listener entry
                        // is then removed.
                        if (listener != null) {
                            listener.onMessage(cityCode);
                            TtsManagerImpl.this.pendingCallbacks.remove(cityCode);
                            return;
                        }
                        return;
                    }
                    break;
                case 2:
                    // This mirrors case 1, with listeners taken from pendingSpeech.
                    Bundle params2 = (Bundle) msg.obj;
                    String cityCode2 = params2.getString("citycode");
                    if (!TextUtils.isEmpty(cityCode2)) {
                        StatusListener listener2 = TtsManagerImpl.this.pendingSpeech.get(cityCode2);
                        File dir2 = TtsManagerImpl.this.context.getFilesDir();
                        File ttsFile2 = new File(dir2, "integrateddata_dat");
                        boolean defaultPkg2 = !ttsFile2.exists();
                        if (defaultPkg2) {
                            Resources res2 = TtsManagerImpl.this.context.getResources();
                            InputStream input2 = res2.openRawResource(R.raw.integrateddata_dat);
                            byte[] bytes2 = null;
                            bytes2 = DataUtils.readAll(input2);
                            try {
                                ttsFile2.createNewFile();
                                DataUtils.writeBytesToFile(bytes2, ttsFile2);
                            } catch (Exception e3) {
                                ttsFile2.delete();
                                if (listener2 != null) {
                                    listener2.onError(e3, cityCode2);
                                    TtsManagerImpl.this.pendingSpeech.remove(cityCode2);
                                }
                                return;
                            }
                        }
                        // Unlike case 1, having no network does not reset anything here. The
                        // custom path is read from used_ttspkg, the key that resetTtsState sets to
                        // default_ttspkg.
                        if (NetworkUtils.isNetworkAvailable(TtsManagerImpl.this.context)) {
                            SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(TtsManagerImpl.this.context);
                            String diyTtsFileName2 = prefs2.getString("used_ttspkg", "");
                            if (!diyTtsFileName2.equals("default_ttspkg") && !diyTtsFileName2.equals("")) {
                                try {
                                    File oldFile = new File(diyTtsFileName2);
                                    if (!oldFile.exists()) {
                                        TtsManagerImpl.this.resetTtsState();
                                    } else {
                                        ttsFile2 = oldFile;
                                    }
                                } catch (Exception e4) {
                                    TtsManagerImpl.this.resetTtsState();
                                }
                            }
                        }
                        String ttsType2 = "";
                        if (params2.containsKey("tts_type")) {
                            ttsType2 = params2.getString("tts_type");
                        }
                        DayAlmanac almanac2 = TQTApp.getInstance().getAlmanac();
                        DayRecordSet forecast2 = TQTApp.getInstance().getDayRecords();
                        // The rebuild rule is the same as in case 1, so the player is reused
                        // whenever the chosen path is unchanged.
                        boolean needRecreate2 = !ttsFile2.equals(TtsManagerImpl.this.ttsFile);
                        if (needRecreate2 || TtsManagerImpl.this.ttsEngine == null) {
                            TtsManagerImpl.this.ttsFile = ttsFile2;
                            TtsManagerImpl.this.ttsEngine = new TtsPlayer(TtsManagerImpl.this.context, TtsManagerImpl.this.ttsFile);
                        }
                        TtsManagerImpl.this.ttsEngine.setTtsType(ttsType2);
                        // The city code was checked non-empty above, and the listener is notified
                        // only after play is called.
                        TtsManagerImpl.this.ttsEngine.play(almanac2, forecast2, cityCode2);
                        if (listener2 != null) {
                            listener2.onMessage(cityCode2);
                            TtsManagerImpl.this.pendingSpeech.remove(cityCode2);
                            return;
                        }
                        return;
                    }
                    break;
            }
        }
    }
}
