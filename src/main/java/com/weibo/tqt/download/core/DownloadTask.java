/*
 * Performs one HTTP download synchronously, either into memory or into a file, and reports the
 * outcome through a DownloadListener. downloadWithConfigurer replaces null arguments with no-op
 * objects and checks Wi-Fi, network and proxy state. It then asks openConnection for a connection
 * that already carries the method, headers, any configurer changes and any POST body. For file
 * targets it resumes from a sibling .download file, rejects bad statuses and low storage, and
 * handles an existing target before streaming. StreamUtils.copyStream does the copy with a
 * cancellation adapter and progress callbacks; on success the temp file is moved onto the target
 * or the bytes go to onComplete.
 */
package com.weibo.tqt.download.core;

import com.weibo.tqt.cache3.FileUtils;
import com.weibo.tqt.cache3.NetworkUtils;
import com.weibo.tqt.cache3.NetworkUtils2;
import com.weibo.tqt.cache3.StreamUtils;
import com.weibo.tqt.util.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;

class DownloadTask implements Runnable {

    private String url;// 目标下载地址
    private byte[] postData;// 非空为 post 操作
    /**
     * Only its comparison with -1 matters: any other value turns on the boolean flag passed to
     * copyStream.
     */
    private int networkType;
    private boolean overwrite;// 如果目标地址文件已存在，是否覆盖
    private File targetFile;// 非空为写文件操作
    private DownloadListener listener;
    private CancelFlag cancelCheck;
    private boolean wifiOnly;

    /**
     * Used when the caller passes a null CancelFlag; it overrides isCancelled to return false, so
     * its cancelled field has no effect.
     */
    private static CancelFlag NO_CANCEL_CHECK = new CancelFlag() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    /**
     * Used when the caller passes a null listener, so the later callbacks need no null checks.
     */
    private static DownloadListener NO_OP_LISTENER = new DownloadListener() {
        @Override
        public void onStart(String url) {
        }

        @Override
        public void onProgress(String url, String srcUrl, int percent) {
        }

        @Override
        public void onComplete(String url, String srcUrl, int statusCode,
                               byte[] data, File targetFile) {
        }
    };

    /**
     * Runs the stored request on the calling thread through download, which uses no connection
     * configurer.
     */
    @Override
    public void run() {
        download(url, postData, networkType, overwrite, targetFile, listener,
                cancelCheck, wifiOnly);
    }

    /**
     * Returns null when a WAP http URL has no slash after the host, or when any IOException
     * occurs, disconnecting any connection already opened; the caller reports null as -1.
     */
    private static HttpURLConnection openConnection(String url, byte[] postData,
                                                     ConnectionConfigurer connCfg) {
        HttpURLConnection conn = null;
        try {
            String method;
            // An empty array counts as no body: it is set to null so that the body-writing step
            // below is skipped and GET is used.
            if (postData == null || postData.length == 0) {
                method = "GET";
                postData = null;
            } else {
                method = "POST";
            }
            DownloadEnvironment.prepare();
            // On a WAP network, https URLs open directly, while http URLs are sent to a fixed
            // gateway host with the real host in a header.
            if (NetworkUtils.isWapNetwork(AppContext.getContext())) {
                int slashPos;
                int pos;
                if (url.startsWith("https")) {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                } else {
                    if (url.startsWith("https")) {
                        pos = 8;
                    } else {
                        pos = 7;
                    }
                    // 经网关代理访问，原主机名放入 X-Online-Host
                    slashPos = url.indexOf('/', pos);
                    if (slashPos != -1) {
                        StringBuffer sb = new StringBuffer("http://10.0.0.172");
                        sb.append(url.substring(slashPos));
                        conn = (HttpURLConnection) new URL(sb.toString())
                                .openConnection();
                        conn.setRequestProperty("X-Online-Host",
                                url.substring(pos, slashPos));
                    } else {
                        return null;
                    }
                }
            } else {
                // The system proxy is used only when getProxy reports a non-empty host and a port
                // other than -1; ipInfo[1] must parse as an integer.
                String[] ipInfo = NetworkUtils.getProxy(AppContext.getContext());
                String ip = ipInfo[0];
                int port = Integer.parseInt(ipInfo[1]);
                if (ip != null && ip.length() != 0 && port != -1) {
                    SocketAddress addr = new InetSocketAddress(ip, port);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                    conn = (HttpURLConnection) new URL(url)
                            .openConnection(proxy);

                } else {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                }
            }
            conn.setRequestMethod(method);
            // The resume step in downloadWithConfigurer reads doOutput back to tell a POST from a
            // GET.
            if (method.equals("POST")) {
                conn.setDoOutput(true);
            } else {
                conn.setDoOutput(false);
            }
            conn.setDoInput(true);
            // Both timeouts are 15 seconds; a timeout during connect or getResponseCode is
            // reported as -2.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestProperty("Accept", "*, */*");
            conn.setRequestProperty("accept-charset", "utf-8");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // The configurer runs after the defaults above, so it can override any header or
            // timeout, and it runs before the body is written.
            if (connCfg != null) {
                connCfg.configure(conn);
            }
            // getOutputStream connects implicitly, and writeAll sends the body in chunks.
            if (postData != null) {
                OutputStream os = conn.getOutputStream();
                writeAll(os, postData);
                os.flush();
                os.close();
            }
            return conn;
        } catch (final ProtocolException e) {
            e.printStackTrace();
            // Unexpected
            throw new IllegalArgumentException();
        } catch (final IOException e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
            conn = null;
        }
        return null;
    }


    /**
     * 下载文件
     *
     * @param url 目标链接
     * @param postData 给出的任何POST数据，如果不给就用GET
     * @param overwrite 覆盖重名新文件
     * @param targetFile 目标文件
     * @param listener 下载完成的回调
     * @param cancelCheck 带着看是否可以提前结束的
     * @param wifiOnly 是否仅在 Wi-Fi 下下载
     */
    public static void download(String url, byte[] postData, int networkType,
                                boolean overwrite, File targetFile, DownloadListener listener,
                                CancelFlag cancelCheck, boolean wifiOnly) {
        downloadWithConfigurer(url, postData, networkType, overwrite,
                targetFile, listener, cancelCheck, wifiOnly, null);
    }

    /**
     * Runs the whole download on the calling thread. The checks run in this order, each ending the
     * task with onComplete: Wi-Fi only (-8), no network (-1), invalid proxy (-4), failure to open
     * a connection (-1) and cancellation (-7).
     */
    public static void downloadWithConfigurer(String url, byte[] postData,
                                              int networkType, boolean overwrite, File targetFile,
                                              DownloadListener listener, CancelFlag cancelCheck, boolean wifiOnly,
                                              ConnectionConfigurer connCfg) {
        if (cancelCheck == null) {
            cancelCheck = NO_CANCEL_CHECK;
        }
        if (listener == null) {
            listener = NO_OP_LISTENER;
        }
        // onStart fires before any check, even when the task then fails at once.
        listener.onStart(url);
        // 检查 Wifi 状态
        if (wifiOnly && !NetworkUtils.isWifi(AppContext.getContext())) {
            listener.onComplete(url, url, -8, null, null);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            listener.onComplete(url, url, -1,
                    null, null);
            return;
        }
        if (NetworkUtils.hasInvalidProxy(AppContext.getContext())) {
            listener.onComplete(url, url,
                    -4, null, null);
            return;
        }
        HttpURLConnection conn = openConnection(url, postData, connCfg);
        if (conn == null) {
            listener.onComplete(url, url, -1,
                    null, null);
            return;
        }
        // Holds the resume offset first; after the headers are read it holds the expected full
        // size passed to copyStream.
        long totalLength = 0;

        if (targetFile != null) {
            // If an earlier attempt left a partial temp file, the request asks only for the
            // missing bytes. For example, a 4000-byte temp file sends "bytes=4000-". A POST has
            // already sent its body, so it can take no header and gets the whole file.
            File tmpFile = new File(targetFile.getAbsolutePath() + ".download");
            if (tmpFile.exists() && !conn.getDoOutput()) {
                totalLength = tmpFile.length();
                conn.setRequestProperty("RANGE", "bytes=" + totalLength + "-");
            }
        }

        if (cancelCheck.isCancelled()) {
            listener.onComplete(url, url, -7, null, null);
            conn.disconnect();
            return;
        }
        final int statusCode;
        try {// IOException in Connect
            conn.connect();// 此时无文件流
            statusCode = conn.getResponseCode();
        } catch (final SocketTimeoutException e) {
            listener.onComplete(url, conn.getURL().toString(),
                    -2, null, targetFile);
            return;
        } catch (final IOException e) {
            e.printStackTrace();
            listener.onComplete(url, conn.getURL().toString(),
                    -1, null, null);
            conn.disconnect();
            return;
        }
        // Only file downloads reject statuses other than 200 and 206. An in-memory download reads
        // the stream whatever the status, and HttpURLConnection throws IOException there for
        // statuses of 400 and above, which is reported as -1.
        if (statusCode != 200 && statusCode != 206 && targetFile != null) {

            listener.onComplete(url, conn.getURL().toString(), statusCode,
                    null, null);
            conn.disconnect();
            return;
        }
        String length = conn.getHeaderField("Content-Length");
        if (length != null) {
            // With resume (206), Content-Length covers only the remaining part, so the total is the
            // existing bytes plus that length. For example, 4000 + 6000 = 10000. A 200 sends the
            // whole file. A missing header makes the total -1, meaning unknown.
            totalLength = (statusCode == 206 ? totalLength : 0) + Long.parseLong(length);
        } else {
            totalLength = -1;
        }
        if (targetFile != null) {
            // 检查长度
            if (length != null) {
                final long len = Long.parseLong(length);
                // && binds tighter than ||, so Wi-Fi-only downloads check external space and all
                // others check internal space. The check uses the remaining Content-Length, not
                // the resumed total.
                if (wifiOnly && !NetworkUtils2.hasEnoughExternalSpace(len) || !wifiOnly
                        && !NetworkUtils2.hasEnoughInternalSpace(AppContext.getContext(), len)) {
                    listener.onComplete(url, url,
                            -5, null, null);
                    conn.disconnect();
                    return;
                }
            }

                // 判断target 是否已经存在，若存在，判断是否要覆盖

                if (targetFile.exists()) {
                    if (overwrite) {
                        FileUtils.deleteRecursively(targetFile);
                    } else {
                        if (targetFile.isFile()) {
                            listener.onProgress(url, url, 100);
                            listener.onComplete(url, url, 200, null,
                                    targetFile);
                            return;
                        } else if (targetFile.isDirectory()) {
                            FileUtils.deleteRecursively(targetFile);
                        }
                    }
                }

        }

        InputStream is = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        try {
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);

            File bfile = null;
            if (targetFile != null) {
                // File bodies always go first to the .download file beside the target, which the
                // resume step above picks up on a later attempt.
                bfile = new File(targetFile.getAbsolutePath() + ".download");
                // A resumed answer (206) is appended to the bytes already on disk; a whole file
                // (200) replaces them.
                bos = new BufferedOutputStream(new FileOutputStream(bfile,
                        statusCode == 206));
            } else {
                baos = new ByteArrayOutputStream();
                bos = new BufferedOutputStream(baos);
            }
            // Cancellation is checked again once the response stream is open, before any byte is
            // copied.
            if (cancelCheck.isCancelled()) {
                listener.onComplete(url, url, -7,
                        null, targetFile);
                return;
            }
            // 10240-byte buffer by default and 102400 bytes on Wi-Fi.
            int bufferSize = 10240;
            if (NetworkUtils.isWifi(AppContext.getContext())) {
                bufferSize = 102400;
            }
            // Opening with append set to false truncates the temp file, so after a 200 this is 0;
            // after a 206 it is the bytes already saved, for example 4000.
            long tempCompleteLength = 0L;
            if (targetFile != null && bfile.exists()) {
                tempCompleteLength = bfile.length();
            }

            // A one-element array lets the anonymous onResult callback record failure where the
            // code after copyStream can read it.
            final boolean[] success = new boolean[]{true};
            final CancelFlag cancel = cancelCheck;
            // Adapts the CancelFlag to the interface copyStream expects, so cancellation is polled
            // during the copy.
            StreamUtils.CancelCheck cc = new StreamUtils.CancelCheck() {
                @Override
                public boolean isCancelled() {
                    return cancel.isCancelled();
                }
            };
            final DownloadListener l = listener;
            StreamUtils.copyStream(bis, bos, bufferSize, null, null, cc,
                    new StreamUtils.ProgressListener() {
                        @Override
                        public void onProgress(int percent) {
                            l.onProgress(url, conn.getURL().toString(),
                                    percent);
                        }

                        @Override
                        public void onResult(int status) {
                            // 仅透传 -8/-7/-5/-3，其余错误统一为 -1
                            int code = -1;
                            if (status != 200) {
                                switch (status) {
                                    case -8:
                                        code = -8;
                                        break;
                                    case -7:
                                        code = -7;
                                        break;
                                    case -5:
                                        code = -5;
                                        break;
                                    case -3:
                                        code = -3;
                                        break;
                                    default:
                                        break;
                                }
                                l.onComplete(url,
                                        conn.getURL().toString(), code,
                                        null, null);
                                conn.disconnect();
                                success[0] = false;
                            }
                        }
                    },
                    (networkType != -1),
                    tempCompleteLength,//tempCompleteLength为临时文件大小
                    totalLength);//totalLength为记载Range值及文件大小的信息
            // File downloads keep result as an empty array, so data is empty rather than null. If
            // toByteArray throws, the in-memory result also stays empty.
            if (success[0]) {
                byte[] result = new byte[0];

                if (targetFile != null) {
                    FileUtils.moveFile(bfile, targetFile);
                } else {
                    try {
                        result = baos.toByteArray();
                    } catch (final Throwable e) {
                    }
                }
                l.onProgress(url, conn.getURL().toString(), 100);
                l.onComplete(url, conn.getURL().toString(), 200, result,
                        targetFile);
                conn.disconnect();

            }
        } catch (final IOException e) {
            // An IOException while opening or copying the stream is reported as -1.
            e.printStackTrace();
            listener.onComplete(url, conn.getURL().toString(),
                    -1, null, null);
            conn.disconnect();
        } finally {
            // Runs on every exit from the try, including the cancel return and paths whose
            // callbacks have already disconnected.
            if (conn != null) {
                conn.disconnect();
            }
            StreamUtils.closeQuietly(is, bis);
            StreamUtils.closeQuietly(bos, baos);
        }
    }

    /**
     * Writes the array in slices of at most 8192 bytes: 20000 bytes go as 8192, 8192 and 3616, and
     * an empty array writes nothing.
     */
    private static void writeAll(OutputStream outStream, final byte[] bytes)
            throws IOException {

        int bytesRemaining = bytes.length;
        int offset = 0;

        // 以 8192 字节为块分段写出
        while (bytesRemaining > 0) {

            final int maxBytesToWrite = 8192;
            final int bytesToWrite = bytesRemaining >= maxBytesToWrite ? maxBytesToWrite
                    : bytesRemaining;

            outStream.write(bytes, offset, bytesToWrite);
            offset += bytesToWrite;
            bytesRemaining -= bytesToWrite;
        }
    }


}
