package com.sina.weibo.network.http;

/**
 * A request that could not be made as asked.
 */
public class HttpRequestException extends Exception {

    /**
     * Base type of the response and background-data failures.
     */
    public HttpRequestException(String message) {
        super(message);
    }
}
