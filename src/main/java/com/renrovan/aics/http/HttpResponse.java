/*
 * Holds the status, raw body and headers HttpConnect read; success is judged from the status alone
 * and the body decoded on request.
 */
package com.renrovan.aics.http;

import java.nio.charset.StandardCharsets;

public class HttpResponse {
    private final int mResponseCode;
    private final byte[] mBody;
    private final HttpHeaders mHeaders;

    HttpResponse(int responseCode, byte[] body, HttpHeaders headers) {
        mResponseCode = responseCode;
        mBody = body;
        mHeaders = headers;
    }

    /**
     * A 2xx status.
     */
    public boolean isSuccess() {
        return mResponseCode >= 200 && mResponseCode < 300;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String asString() {
        // Decodes as UTF-8 whatever charset the headers name.
        return new String(mBody, StandardCharsets.UTF_8);
    }

    public HttpHeaders getHeaders() {
        return mHeaders;
    }
}
