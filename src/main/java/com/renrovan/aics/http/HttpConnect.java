/*
 * Performs one HTTP request described by Builder, whose method defaults to GET, and reads the
 * status, the whole body and the headers into an HttpResponse; the connection is disconnected
 * whether the read succeeds or throws.
 */
package com.renrovan.aics.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request over HttpURLConnection.
 */
public class HttpConnect {
    private final String mMethod;
    private final String mUrl;

    private HttpConnect(Builder builder) {
        mMethod = builder.method;
        mUrl = builder.url;
    }

    /**
     * The body of an error status is read too.
     */
    public HttpResponse doConnect() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setRequestMethod(mMethod);
            int code = connection.getResponseCode();
            // For a status of 400 or more getInputStream throws, so the error stream is read
            // instead; a 404 page's body thus still reaches the response.
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getErrorStream can be null when there is no body; the response then gets an empty
            // byte array.
            if (stream != null) {
                try (InputStream in = stream) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        body.write(buf, 0, len);
                    }
                }
            }
            // Headers are copied into HttpHeaders here, before the finally block disconnects.
            return new HttpResponse(code, body.toByteArray(), new HttpHeaders(connection.getHeaderFields()));
        } finally {
            connection.disconnect();
        }
    }

    public static class Builder {
        private String method = "GET";
        private String url;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public HttpConnect build() {
            return new HttpConnect(this);
        }
    }
}
