package com.weibo.tqt.util;

import java.io.File;

public class HttpResponse2 {

    /**
     * Fields start as an empty url, result code -1, and no data or file until filled.
     */
    public String url = "";

    public int resultCode = -1;

    public byte[] data = null;

    public File file = null;
}
