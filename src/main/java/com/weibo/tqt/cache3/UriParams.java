/*
 * Splits a URI's raw query into a map of names to decoded values in a single left-to-right pass.
 */
package com.weibo.tqt.cache3;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;

public final class UriParams {

    /**
     * Parse uri query string.
     * 
     * @param uri
     *            - uri entity.
     * @return a hash map that holds all params info.
     */
    public static HashMap<String, String> parseQuery(URI uri) {
        HashMap<String, String> key2val = new HashMap<String, String>();
        String queryStr = uri.getRawQuery();
        StringBuilder buffer = new StringBuilder();
        String key = "";
        char c;
        // Example: a=1&b=x%20y gives a to 1 and b to "x y", with only values URL-decoded and keys
        // kept raw. A pair with no = reuses the previous key, and an = inside a value starts a new
        // key.
        for (int i = 0; i < queryStr.length(); i++) {
            c = queryStr.charAt(i);
            switch (c) {
            case '=':
                key = buffer.toString();
                buffer = new StringBuilder();
                break;
            case '&':
                String data = buffer.toString();
                try {
                    data = URLDecoder.decode(data, "utf8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                key2val.put(key, data);
                buffer = new StringBuilder();
                break;
            default:
                buffer.append(c);
                break;
            }
        }
        // The last pair has no trailing &, so it is stored after the loop. With duplicate keys the
        // last value wins.
        String data = buffer.toString();
        try {
            data = URLDecoder.decode(data, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        key2val.put(key, data);
        return key2val;
    }
}
