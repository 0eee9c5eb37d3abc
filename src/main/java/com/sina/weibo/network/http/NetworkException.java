package com.sina.weibo.network.http;

/**
 * A request refused because background data is not allowed.
 */
public class NetworkException extends HttpRequestException {

    /**
     * Callers catching HttpRequestException also catch this.
     */
    public NetworkException(String message) {
        super(message);
    }
}
