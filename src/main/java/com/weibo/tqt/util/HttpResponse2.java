package com.weibo.tqt.util;

import java.io.File;

public class HttpResponse2 {

    /**
     * Fields start as an empty name, status -1, and no data or file until filled.
     */
    public String name = "";

    public int status = -1;

    public byte[] data = null;

    public File file = null;
}
