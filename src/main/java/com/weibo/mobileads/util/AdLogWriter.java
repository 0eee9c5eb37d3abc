/*
 * Appends timestamped log lines to per-day files on external storage, using one background thread.
 * writeLogAsync queues a LogWriteTask on a single-thread executor. The task calls writeLog, which
 * builds the path adlog/<tag>/<date>.log under external storage, creates folders and the file as
 * needed, and appends "[time] message". With a single worker, lines are written in the order they
 * were queued. The class is a lazily created singleton shared by every LogUtils call.
 */
package com.weibo.mobileads.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志记录类
 */
public class AdLogWriter {
    /**
     * Created on the first getInstance call; getInstance is synchronized, so concurrent first
     * calls share one writer and one executor.
     */
    private static AdLogWriter instance = null;

    // 换行符
    private final String lineSeparator = "\r\n";
    /**
     * A single worker thread: writes never overlap and keep queue order.
     */
    private ExecutorService executor;

    public synchronized static AdLogWriter getInstance() {
        if (instance == null) {
            instance = new AdLogWriter();
        }
        return instance;
    }

    private AdLogWriter() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 获取日志记录目录
     */
    private String getLogDir(String tag) {
        // An empty result means external storage is not mounted, and writeLog then skips the
        // message. Otherwise the tag becomes a subfolder, so tag WBAd gives .../adlog/WBAd/.
        String path = "";
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            path = android.os.Environment.getExternalStorageDirectory().toString() + "/example/app/adlog/";
        }
        return path.length() == 0 ? path : path + tag + "/";
    }

    /**
     * 格式化时间
     */
    private String formatDate(String format) {
        // A new SimpleDateFormat on each call, using the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        return dateFormat.format(now);
    }

    /**
     * 写日志
     */
    final void writeLog(String tag, String msg) {
        FileWriter fw = null;
        try {
            // A null or empty tag or message writes nothing.
            if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(tag)) {
                String logDir = getLogDir(tag);
                if (TextUtils.isEmpty(logDir)) {
                    return;
                }
                File fdir = new File(logDir);
                if (!fdir.exists()) {
                    fdir.mkdirs();
                }
                // One file per calendar day, named by the date pattern, so a write after midnight
                // starts a new file.
                String path = logDir + formatDate("yyyy-MM-dd") + ".log";
                File file = new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // true opens the file for appending, so earlier lines of the same day are kept.
                fw = new FileWriter(file, true);

                StringBuilder sb = new StringBuilder();
                sb.append("[").append(formatDate("yyyy-MM-dd HH:mm:ss")).append("] ").append(msg)
                        .append(lineSeparator);
                fw.write(sb.toString());
                fw.flush();
            }
        } catch (IOException e) {
            // Don't do any logging here, it will only recurse!
            e.printStackTrace();
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 异步写日志
     */
    public void writeLogAsync(final String tag, final String msg) {
        // Returns at once; the write runs later on the executor thread, and IO failures there are
        // only printed.
        executor.execute(new LogWriteTask(this, tag, msg));
    }
}
