package com.sina.weibo.network.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a response body stream into the result.
 */
public interface StreamCallback {

    /**
     * The argument is the response body; IOException while reading passes out.
     */
    Object onRecvInputStream(InputStream in) throws IOException;
}
