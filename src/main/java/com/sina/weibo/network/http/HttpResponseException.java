package com.sina.weibo.network.http;

/**
 * A response that could not be used.
 */
public class HttpResponseException extends HttpRequestException {

    /**
     * Callers catching HttpRequestException also catch this.
     */
    public HttpResponseException(String message) {
        super(message);
    }
}
