/*
 * Builds a request signature: copies the parameters, sorts them by name, joins them as name=value
 * pairs with '&', appends a fixed key and returns the lowercase MD5 hex digest of the UTF-8 bytes.
 * If hashing or encoding fails it returns an empty string.
 */
package com.weibo.tqt.util;

import org.apache.http.NameValuePair;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Signs request parameters: the MD5 hex digest of "name=value" pairs sorted by name, joined by
 * '&', followed by the app secret (a placeholder, the real one is the server's).
 */
public final class RequestSigner {

    private static final String APP_SECRET = "YOUR_APP_SECRET";

    public static String sign(List<NameValuePair> params) {
        // Sorts a copy so the caller's list keeps its order. Collections.sort is stable, so
        // parameters with the same name stay in input order.
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            public int compare(NameValuePair a, NameValuePair b) {
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : sorted) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value signs as an empty one, so b=2 and a=null join as "a=&b=2" before the
            // key is appended.
            sb.append(pair.getName()).append('=').append(pair.getValue() == null ? "" : pair.getValue());
        }
        sb.append(APP_SECRET);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF stops negative bytes from sign-extending, and %02x pads each
                // byte to two digits, giving 32 characters for the 16-byte digest.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
