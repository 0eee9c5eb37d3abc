package com.weibo.tqt.cache3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

public final class StreamUtils {
    public interface CancelCheck {
        /**
         * isCancelled.
         * 
         * @return whether download is cancelled
         */
        boolean isCancelled();
    }

    public interface ProgressCallback {
        void onProgress(int percentage);
    }

    /**
     * Result codes from copyStream: 200 success, -1 read error, -3 socket timeout, -5 write error,
     * -6 skip failure or out of memory, -7 cancelled.
     */
    public interface ProgressListener extends ProgressCallback {
        /**
         * onResult: 200 when the copy finished, a negative value on failure or cancel.
         * 
         * @param resultCode : integer values representing resultCode.
         */
        void onResult(int resultCode);
    }

    /**
     * Lets callers override only onResult.
     */
    public static abstract class ProgressCallbackAdapter implements ProgressListener {
        @Override
        public void onProgress(int percentage) {
        }
    }

    /**
     * No-op defaults let copyStream call the canceller and listener without null checks.
     */
    private static CancelCheck defaultCanceller = new CancelCheck() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };
    private static ProgressListener defaultCallback = new ProgressListener() {
        @Override
        public void onResult(int result) {

        }

        @Override
        public void onProgress(int percentage) {

        }
    };

    /**
     * Null arrays and null elements are skipped. A failed close is logged and the remaining
     * streams are still closed.
     */
    public static void closeQuietly(InputStream... ins) {
        if (ins != null) {
            for (InputStream in : ins) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void closeQuietly(OutputStream... outs) {
        if (outs != null) {
            for (OutputStream out : outs) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * readStream.
     * 
     * @param in
     *            - InputStream.
     * @return return byte[]
     */
    public static byte[] readStream(InputStream in) {
        return readStream(in, null, null);
    }

    public static byte[] readStream(InputStream in,
            ProgressCallback progreessCallback) {
        return readStream(in, null, null, progreessCallback);
    }

    public static byte[] readStream(InputStream in, Long skip, Long lenToRead) {
        return readStream(in, skip, lenToRead, null);
    }

    /**
     * readStream.
     * 
     * @param in
     *            - InputStream.
     * @param skip
     *            - how many bytes skipped.
     * @param lenToRead
     *            - how many byte to read. "null" or <= "skip".
     * @return return byte[]
     */
    public static byte[] readStream(InputStream in, Long skip, Long lenToRead,
            final ProgressCallback callback) {
        // The one-element array lets the listener hand back the bytes. It stays empty unless the
        // copy reports 200, so a failed read returns an empty array, never null. The buffer is 10
        // KB.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[][] ret = new byte[][] {
            new byte[0]
        };

        StreamUtils.copyStream(in, out, 10 * 1024, skip, lenToRead,
                null, new ProgressCallbackAdapter() {
                    @Override
                    public void onResult(int resultCode) {
                        if (resultCode == 200) {
                            ret[0] = out.toByteArray();
                        }
                    }

                    @Override
                    public void onProgress(int percentage) {
                        if (callback != null) {
                            callback.onProgress(percentage);
                        }
                    }

                }, null, null,
                null);

        // The bytes were already taken out, so closing here releases nothing they need.
        closeQuietly(out);
        return ret[0];
    }

    /**
     * copyStream from input to output.
     * 
     * @param in
     *            input stream.
     * @param out
     *            output stream.
     * @param bufferSize
     *            - bufferSize of buffer.
     * @param skip
     *            - skip file header.
     * @param lengthToCopy
     *            - skip file footer.
     * @param singleStep
     *            - one time transportation or step by step
     * @param fileLength
     *            - file length.
     * @param startCount
     *            - progress can count from zero,
     *            but some time we need to downloaded count.
     * @param canceller
     *            - {@link CancelCheck}.
     * @param progressCallback
     *            - {@link ProgressListener} can notify caller about progress
     *            and result.
     * @return true if successful false otherwise.
     */
    public static boolean copyStream(InputStream in, OutputStream out,
            int bufferSize, Long skip, Long lengthToCopy,
            CancelCheck canceller, ProgressListener progressCallback,
            Boolean singleStep, Long startCount, Long fileLength) {
        // Defaults are skip 0, no cancel, a no-op listener and a buffered copy. singleStep forces
        // a one-byte buffer and a single read, so at most one byte is copied.
        if (skip == null) {
            skip = 0l;
        }

        if (canceller == null) {
            canceller = defaultCanceller;
        }
        if (progressCallback == null) {
            progressCallback = defaultCallback;
        }
        if (singleStep == null) {
            singleStep = false;
        }
        if (singleStep) {
            bufferSize = 1;
        }

        // startCount counts toward both the length limit and progress, e.g. with startCount 500
        // and lengthToCopy 1000, at most 500 more bytes are written.
        Long totalCount = startCount == null ? 0l : startCount;

        // skip start
        try {
            // skip may pass fewer bytes than requested, and the count it returns is not checked.
            in.skip(skip);
        } catch (IOException e) {
            progressCallback.onResult(-6);
            e.printStackTrace();
            return false;
        }
        // skip end

        byte[] buffer = new byte[bufferSize];
        int preProgress = 0;
        boolean cancelled = false;
        // Cancellation is polled once per buffer, before each read.
        while (!cancelled) {
            if (canceller.isCancelled()) {
                progressCallback.onResult(-7);
                cancelled = true;
                break;
            }
            int read;
            try {
                read = in.read(buffer);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                progressCallback.onResult(-3);
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                progressCallback.onResult(-1);
                return false;
            }
            try {
                if (read == -1) { // reach end
                    out.flush();
                    break;
                }
                // The last chunk is trimmed so the total never passes lengthToCopy, e.g. total
                // 9000, read 2048 and limit 10000 writes 1000 bytes.
                if (lengthToCopy != null
                        && totalCount + read > lengthToCopy) {
                    out.write(buffer, 0, (int) (lengthToCopy - totalCount)); // copy
                                                                             // only
                                                                             // what
                                                                             // needed.
                    break;
                }

                totalCount += read;
                out.write(buffer, 0, read);
            } catch (IOException e) {
                progressCallback.onResult(-5);
                return false;
            } catch (OutOfMemoryError e) {
                progressCallback.onResult(-6);
                return false;
            }
            if (singleStep) {
                break;
            }
            if (lengthToCopy != null && totalCount >= lengthToCopy) {
                break; // read all needed, stop it.
            }
            // progress matters here(0-100)
            if (fileLength != null) {
                // Percent of fileLength, including startCount. It is reported only when it changes
                // and lands on a multiple of 5: 43 to 45 reports 45, 43 to 47 reports nothing. A
                // fileLength of 0 throws ArithmeticException.
                int progress = (int) (totalCount * 100 / fileLength);
                if (preProgress >= 0 && preProgress != progress) {
                    // update progress every 5%
                    if ((progress % 5) == 0) {
                        progressCallback.onProgress(progress);
                    }
                    preProgress = progress;
                }
            }
        }
        if (cancelled) {
            // cancelled
            progressCallback.onResult(-7);
            return false;
        } else {
            // Reaching end of input or the length limit is success and always reports progress
            // 100, then 200.
            progressCallback.onProgress(100);
            progressCallback.onResult(200);
            return true;
        }
    }
}
