/*
 * Holds three fixed ad endpoint addresses behind static getters, plus a public static map and list
 * that any caller can read and change.
 */
package com.weibo.mobileads.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdUrls {
    public static final Map cache = new HashMap();
    public static ArrayList items;

    public static class AdUrlEndpoints {
        public static final String getAdUrl() {
            return "http://app.ads.example/interface/sdk/sdkad.php";
        }

        public static final String getActionAdUrl() {
            return "http://app.ads.example/interface/sdk/actionad.php";
        }

        public static final String getClickUrl() {
            return "http://click.ads.example/interface/sdk/sdkclick.php";
        }
    }
}
