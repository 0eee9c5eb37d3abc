/*
 * Answers connectivity questions from ConnectivityManager, WifiManager and system settings, and
 * reports the system default proxy. isWifi builds on the availability check, and isWapNetwork
 * builds on the extra-info lookup. hasInvalidProxy builds on getProxy, which uses isWifi, so on
 * Wi-Fi no proxy host is reported.
 */
package com.weibo.tqt.cache3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public final class NetworkUtils {
    public final static boolean isNetworkAvailable(Context context) {
        // Airplane mode returns false even if an active network info is still reported.
        if (isAirplaneModeOn(context)) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public final static String getNetworkExtraInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns empty for no network and the fixed label for Wi-Fi. Otherwise it returns the
        // network's extra info, usually the mobile APN name, or empty when that is null or empty.
        if (null == info) {
            return "";
        } else if (ConnectivityManager.TYPE_WIFI == info.getType()) {
            return "Wi-Fi";
        } else {
            String extra = info.getExtraInfo();
            if (extra == null || extra.equals("")) {
                return "";
            }
            return extra;
        }
    }

    public final static boolean isWifi(Context context) {
        if (!isNetworkAvailable(context)) {
            return false;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reached only after isNetworkAvailable found an available active network.
            return cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    public final static boolean isWapNetwork(Context context) {
        String extra = getNetworkExtraInfo(context);
        // Matches exact lowercase APN names; Wi-Fi returns its label and so never matches.
        return extra != null && !extra.equals("")
                && (extra.equals("cmwap") || extra.equals("uniwap") || extra.equals("3gwap"));
    }

    public final static boolean isAirplaneModeOn(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // An enabled or enabling Wi-Fi radio is taken to mean airplane mode is off, without
        // reading the setting.
        if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                || wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLING) // Wifi
                                                                           // is
                                                                           // open,
                                                                           // so
                                                                           // airplane
                                                                           // is
                                                                           // close
        {
            return false;
        } else {
            // Otherwise reads the system setting, where a missing value defaults to 0, meaning
            // off.
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
    }
    
    /**
     * 获取网络代理
     *
     * @param context context
     * @return 代理地址和端口
     */
    public static String[] getProxy(Context context) {
        // On Wi-Fi an empty host and port -1 are returned, which hasInvalidProxy treats as no
        // proxy.
        if (NetworkUtils.isWifi(context)) {
            return new String[] { "", "-1" };
        } else {
            String ip = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            // When no proxy is configured, the host may be null and the port -1.
            return new String[] { ip, port + "" };
        }
    }

    /**
     * A proxy host is set but its port is not a usable number.
     */
    public static boolean hasInvalidProxy(Context context) {
        String[] proxy = getProxy(context);
        // No host means no proxy, which does not count as invalid.
        if (proxy[0] == null || proxy[0].length() == 0) {
            return false;
        }
        try {
            // Example: a host with port 0 or -1 gives true, while port 8080 gives false. A port
            // that fails to parse also counts as invalid.
            return Integer.parseInt(proxy[1]) <= 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
