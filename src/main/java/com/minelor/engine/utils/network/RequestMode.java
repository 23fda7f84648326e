package com.minelor.engine.utils.network;

/**
 * How a response is handled; the scripts pass the declaration index.
 */
public enum RequestMode {
    EXT_HTTP_MODE_NORMAL, EXT_HTTP_MODE_DOWNLOAD, EXT_HTTP_MODE_NOT_ENCRYPT;

    public static RequestMode valueOf(int mode) {
        return values()[mode];
    }
}
