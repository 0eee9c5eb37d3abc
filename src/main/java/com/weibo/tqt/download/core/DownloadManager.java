package com.weibo.tqt.download.core;

import java.io.File;
import java.util.HashMap;

/**
 * 下载管理器,单例方式
 */
public class DownloadManager {

    /**
     * These static fields are not read by any code in this package.
     */
    public static HashMap<String, String> headers = null;
    public static byte[] postData = null;
    public static int priority = -1;
    public static boolean debugEnabled = false;
    public static File cacheDir = null;

    /**
     * The holder class delays creating the instance until the first call to getInstance, and JVM
     * class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        public static DownloadManager INSTANCE = new DownloadManager();
    }

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 下载文件
     *
     * @param url         任务url
     * @param postData    下载表单数据
     * @param networkType 网络类型
     * @param overwrite   是否重写文件
     * @param targetFile  目标文件
     * @param listener    下载监听
     * @param cancelCheck 取消
     * @param wifiOnly    wifi下载
     */
    public void download(String url, byte[] postData, int networkType,
                         boolean overwrite, File targetFile, DownloadListener listener,
                         CancelFlag cancelCheck, boolean wifiOnly) {
        downloadWithConfigurer(url, postData, networkType, overwrite,
                targetFile, listener, cancelCheck, wifiOnly, null);
    }

    /**
     * 下载文件的时候对HTTP连接处理
     *
     * @param url         任务url
     * @param postData    下载表单数据
     * @param networkType 网络类型
     * @param overwrite   是否重写文件
     * @param targetFile  下载目标文件
     * @param listener    下载监听
     * @param cancelCheck 取消
     * @param wifiOnly    只允许WiFi下载
     * @param connCfg     HTTP 连接处理
     */
    public void downloadWithConfigurer(String url, byte[] postData,
                                       int networkType, boolean overwrite, File targetFile,
                                       DownloadListener listener, CancelFlag cancelCheck, boolean wifiOnly,
                                       ConnectionConfigurer connCfg) {
        // Runs the download synchronously on the calling thread. The manager holds no state of its
        // own for the task.
        DownloadTask.downloadWithConfigurer(url, postData, networkType,
                overwrite, targetFile, listener, cancelCheck, wifiOnly, connCfg);
    }

}
