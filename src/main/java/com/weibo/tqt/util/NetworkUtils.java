/*
 * Answers connectivity questions using ConnectivityManager, WifiManager and system settings.
 * isNetworkAvailable rules out airplane mode first, and isWifi builds on it. isWapProxy builds on
 * the name from getApnName. getProxyInfo returns a blank pair on Wi-Fi and the platform default
 * proxy otherwise.
 */
package com.weibo.tqt.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * 网络链接状态工具。
 *
 */
public final class NetworkUtils {

    /**
     * 网络是否可用
     *
     * @param context 上下文。
     * @return 网络是否可用。
     */
    public static boolean isNetworkAvailable(Context context) {
        // While Wi-Fi is on or turning on, isAirplaneMode reports false, so Wi-Fi in airplane mode
        // still reaches the active-network check.
        if (isAirplaneMode(context)) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 网络类型名称(cmwap、cmnet、3gnet、uniwap、WI-FI)
     *
     * @param context 上下文。
     * @return 当前网络名称。
     */
    public static String getApnName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String apn = "";
        // When there is no active network, the result is an empty string rather than null.
        if (networkInfo == null) {
            apn = "";
        } else {

            int nType = networkInfo.getType();

            if (nType == ConnectivityManager.TYPE_WIFI) {
                apn = "Wi-Fi";
            } else {

                // Non-Wi-Fi networks use the network's extra info as the name; a null value is
                // mapped to an empty string below.
                apn = networkInfo.getExtraInfo();

                if (apn == null || apn.equals("")) {
                    apn = "";
                }
            }
        }
        return apn;
    }

    /**
     * 当前网络是否是wifi。
     *
     * @param c 上下文。
     * @return 返回等于true说明是wifi。
     */
    public static boolean isWifi(Context c){
        if(!isNetworkAvailable(c)){
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The availability check above has already confirmed an active network at this point.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni.getType() == ConnectivityManager.TYPE_WIFI){
            return true;
        }
        return false;
    }

    /**
     * 是否是wap代理。
     *
     * @param context 上下文。
     * @return wap代理为true。
     */
    public static boolean isWapProxy(Context context){
        String apnName = getApnName(context);
        if(apnName!=null && !apnName.equals("")){
            // Matching is exact and case-sensitive, so only these three lower-case names count.
            // Both "Wi-Fi" and an empty name give false.
            if(apnName.equals("cmwap") || apnName.equals("uniwap") || apnName.equals("3gwap")){
                return true;
            }
            else{
                return false;
            }
        }
        else{
            return false;
        }
    }

    /**
     * 是否开启了飞行模式。
     *
     * @param context 上下文。
     * @return 飞行模式为true。
     */
    public static boolean isAirplaneMode(Context context){

        WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi being enabled or enabling is treated as not airplane mode, whatever the setting
        // says.
        if(manager.getWifiState()==WifiManager.WIFI_STATE_ENABLED || manager.getWifiState()==WifiManager.WIFI_STATE_ENABLING){//wifi模式
            return false;
        }

        // The airplane setting is read with a default of 0, so a missing value means airplane mode
        // is off.
        boolean isAirplaneMode = Settings.System.getInt(

                context.getContentResolver(),

                Settings.System.AIRPLANE_MODE_ON, 0) != 0;

        return isAirplaneMode;
    }

    /**
     * 获取代理主机和端口号。
     *
     * @param c 上下文。
     * @return 代理主机和端口号字符串数组长度为2。
     */
    public static String[] getProxyInfo(Context c){
        // On Wi-Fi no proxy is reported: the host is empty and the port is "-1".
        if(isWifi(c)){
            return new String[]{"", "-1"};
        }
        String[] ress = new String[2];
        String proxyHost = Proxy.getDefaultHost();
        // The port is turned into text, so the platform's -1 for no proxy becomes "-1", the same
        // as in the Wi-Fi case.
        String proxyPort = "" + Proxy.getDefaultPort();
        ress[0] = proxyHost;
        ress[1] = proxyPort;
        return ress;
    }
}
