package com.sina.weibo.exception;

/**
 * An HTTP request that failed: no network, an I/O error or a response other than 200.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        // Use when there is no underlying exception, such as a response status other than 200.
        super(message);
    }

    /**
     * Keeps the underlying network or I/O failure as the cause.
     */
    public HttpException(Throwable cause) {
        super(cause);
    }
}
