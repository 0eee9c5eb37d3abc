/*
 * Keeps process-wide traffic counters per request type. getInstance hands out one shared monitor;
 * trackRequest bumps a type's request count and trackResponse adds its response body size, both
 * through a two-slot array that of() creates on first use. The Context argument is not used.
 */
package com.sina.weibo.network.http;

import android.content.Context;
import android.util.SparseArray;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Counts the requests and the response bytes of each request type, and holds whether background
 * data may be used.
 */
public class TrafficMonitor {

    /**
     * A static switch that callers read and write directly rather than through the instance.
     */
    public static boolean backgroundDataEnabled = true;

    private static TrafficMonitor instance;

    /** Per request type: {requests, response bytes}. */
    private final SparseArray<long[]> traffic = new SparseArray<long[]>();

    public static synchronized TrafficMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    private synchronized long[] of(int type) {
        long[] counts = traffic.get(type);
        if (counts == null) {
            counts = new long[2];
            traffic.put(type, counts);
        }
        return counts;
    }

    public void trackRequest(int type, HttpUriRequest request) {
        of(type)[0]++;
    }

    public void trackResponse(int type, HttpResponse response) {
        HttpEntity entity = response.getEntity();
        // Only a known positive length is added: a body of 1024 bytes adds 1024, while an unknown
        // length such as a chunked body's reports a negative value and adds nothing.
        if (entity != null && entity.getContentLength() > 0) {
            of(type)[1] += entity.getContentLength();
        }
    }
}
