/*
 * Holds process-wide switches as mutable static flags and lazily fixes one log path and one crash
 * path under the StorageDirs folders. It also packs a payload for sending: the payload is
 * encrypted under a random key, and that key is RSA-encrypted. Each path getter caches its first
 * result for the rest of the process.
 */
package com.weibo.tqt.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class AppConfig {
	public static boolean verboseLog = false;
	
	public static boolean fileLogEnabled = true;
	
	public static boolean networkEnabled = true;
	public static boolean statsEnabled = true;
	public static boolean crashEnabled = true;
	public static boolean testMode = false;
	public static boolean debugMode = false;
	public static boolean encryptImei = true;
	
	private static String logFilePath = null;
	private static String crashFilePath = null;
	
	/**
	 * The timestamp is taken on the first call only, so every later call returns the same file
	 * name, built from the millis of that first call.
	 */
	public static String getLogFilePath(Context context) {
		if (TextUtils.isEmpty(logFilePath)) {
			logFilePath = new File(StorageDirs.getLogsDir(), "log_" + System.currentTimeMillis() + ".txt").getAbsolutePath();
		}
		return logFilePath;
	}
	
	public static String getCrashFilePath(Context context) {
		if (TextUtils.isEmpty(crashFilePath)) {
			crashFilePath = new File(StorageDirs.getCrashDir(), "crash_" + System.currentTimeMillis() + ".txt").getAbsolutePath();
		}
		return crashFilePath;
	}

	
    /**
     * The same plain key string is used for both outputs: RsaUtil encrypts the 16-length string
     * from DeviceInfo, and DeviceInfo encrypts the payload under it. A receiver must recover the
     * key before it can read the data.
     */
    public static ImeiInfo encryptPayload(final String payload) throws Exception {
        final String randomKey = DeviceInfo.randomString(16);
        final String encryptedKey = RsaUtil.encryptRsa(randomKey);
        final String encryptedData = DeviceInfo.encryptAesBase64(payload, randomKey);
        return new ImeiInfo(encryptedKey, encryptedData);
    }

    public static class ImeiInfo {
        private String encryptedKey;

        private String encryptedData;

        public ImeiInfo(final String encryptedKey, final String encryptedData) {
            this.encryptedKey = encryptedKey;
            this.encryptedData = encryptedData;
        }

        public String getEncryptedKey() {
            return encryptedKey;
        }

        public String getEncryptedData() {
            return encryptedData;
        }
    }
}
