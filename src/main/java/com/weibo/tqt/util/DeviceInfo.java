/*
 * Static helpers that read device and app facts from Android system services, Build and
 * PackageManager. Alongside them are a random alphanumeric string maker, an AES-then-Base64
 * wrapper over AesEncryptor, and a copy of the block bit permutation in DataUtils. buildSystemInfo
 * calls most of the getters in turn and joins their results into a newline-separated key:value
 * report.
 */
package com.weibo.tqt.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Random;

public final class DeviceInfo {
    private static String tag = "tqt";

    public static String randomString(int length) {
        // Each character is drawn uniformly from 62 letters and digits, with a new Random per
        // call; a length of zero or less gives an empty string.
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int len = str.length();
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < length; ++i) {
            int number = random.nextInt(len);
            stringBuffer.append(str.charAt(number));
        }

        return stringBuffer.toString();
    }

    public static String encryptAesBase64(String str, String aesKey) {
        // A null or empty text or key is returned as given, unencrypted.
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(aesKey)) {
            try {
                byte[] bytes = AesEncryptor.encryptAes(str, aesKey);
                // A null ciphertext from encryptAes makes encoding throw, and the catch then falls
                // back to returning str. Base64.DEFAULT output wraps long lines and ends with a
                // newline.
                return Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
            }
        }

        return str;
    }

    public static final void permuteBits(byte[] in, byte[] map, BufferedOutputStream bos) throws IOException {
        int i, j;
        byte curByte = 0;
        // Same algorithm as DataUtils.permuteBits: 64-bit blocks, trailing bits past the input
        // read as 0, and output bit j drawn from input bit 63 - map[63 - j].
        for (i = 0; i < in.length; i += 8) {
            for (j = 0; j < 64; j++) {
                int ri = 63 - map[63 - j];

                byte bit =
                        (((i + ri / 8) <= (in.length - 1)) && (in[i + ri / 8] >> (7 - ri % 8) & 1) != 0) ? (byte) 1 : (byte) 0;
                curByte |= bit << (7 - j % 8);
                if (j % 8 == 7) {
                    bos.write(curByte);
                    curByte = 0;
                }
            }
        }
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String passthrough(String s) {
        return s;
    }

    public static String buildSystemInfo(Context context) {

        StringBuffer buf = new StringBuffer();
        // The getters run in this order, and an exception from any one of them propagates, so no
        // partial report is returned. A null value, such as a missing IMSI, is written as the text
        // null.
        buf.append("\n");
        buf.append("#-------system info-------\n");
        buf.append("version-name:").append(getVersionName(context)).append("\n");
        buf.append("version-code:").append(getVersionCode(context)).append("\n");
        buf.append("system-version:").append(getSystemVersion(context)).append("\n");
        buf.append("model:").append(getModel(context)).append("\n");
        buf.append("density:").append(getDensity(context)).append("\n");
        buf.append("imei:").append(getImei(context)).append("\n");
        buf.append("screen-height:").append(getScreenHeight(context)).append("\n");
        buf.append("screen-width:").append(getScreenWidth(context)).append("\n");
        buf.append("unique-code:").append(getUniqueCode(context)).append("\n");
        buf.append("mobile:").append(getMobileNumber(context)).append("\n");
        buf.append("imsi:").append(getImsi(context)).append("\n");
        buf.append("isWifi:").append(isWifi(context)).append("\n");

        return buf.toString();
    }

    public static String getUniqueCode(Context context) {
        if (null == context) {
            return null;
        }

        String uniqueCode = "";
        // Joins the device id and the Wi-Fi MAC address with an underscore, e.g. id 123 and MAC
        // aa:bb give 123_aa:bb; a null part appears as the text null.
        uniqueCode += getImei(context) + "_";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        uniqueCode += info.getMacAddress();

        return uniqueCode;
    }

    public static boolean isWifi(Context context) {
        boolean isWifi = false;

        // A null context yields false rather than throwing.
        if (null == context) {
            return isWifi;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // True only for an active Wi-Fi network; no active network, or any other network type,
        // gives false.
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        }
        return isWifi;
    }

    public static String getMobileNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    public static final String getImei(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getSystemVersion(Context ctx) {
        return Build.VERSION.RELEASE;
    }

    public static String getModel(Context ctx) {
        // Removes every space, so a model name such as A B 12 becomes AB12; a null model gives
        // unknown.
        return Build.MODEL != null ? Build.MODEL.replace(" ", "") : "unknown";
    }

    public static float getDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    public static String getVersionName(Context ctx) {
        String version = "";
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // Reads the app's own package. If it is not found, the empty string default is kept.
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static int getVersionCode(Context ctx) {
        // Defaults to 1 when the lookup of the app's own package fails.
        int versionCode = 1;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }
}
