/*
 * Receives a downloaded stream, reads it fully into memory and writes it to a file, returning true
 * only when the write succeeds. The bytes go first to a sibling file with the suffix _temp and are
 * then renamed onto the target. On the write path both streams are closed in the finally block
 * whatever happens.
 */
package com.weibo.mobileads.util;

import com.sina.weibo.network.http.StreamCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class FileDownloadHandler implements StreamCallback {
    final File target;

    FileDownloadHandler(File target) {
        this.target = target;
    }

    @Override
    public Object onRecvInputStream(InputStream inputStream) throws IOException {
        // The whole body is buffered in memory. A null or empty result returns false without
        // touching the target or closing the input stream here.
        byte[] fileByte = AdUtil.inputStreamToByteArray(inputStream);
        if (fileByte != null && fileByte.length > 0) {
            // 写入临时文件，失败后文件不会损坏
            File temp = new File(target.getAbsolutePath() + "_temp");
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(temp);
                outputStream.write(fileByte);
                temp.renameTo(target);
                return true;
            } catch (Exception e) {
                // Any exception during the write or rename gives false; the finally block still
                // closes both streams.
                return false;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            return false;
        }
    }
}
