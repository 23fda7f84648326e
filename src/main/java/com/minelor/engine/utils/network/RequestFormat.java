package com.minelor.engine.utils.network;

/**
 * How a response body is handed to the scripts; the scripts pass the declaration index. UNKNOWN
 * takes the format from the Content-Type.
 */
public enum RequestFormat {
    EXT_HTTP_UNKNOWN, EXT_HTTP_JSON, EXT_HTTP_TEXT, EXT_HTTP_BINARY;

    public static RequestFormat valueOf(int format) {
        return values()[format];
    }
}
