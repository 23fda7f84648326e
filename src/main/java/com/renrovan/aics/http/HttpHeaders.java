/*
 * Copies a header field map into a name-to-value HashMap that getHeaderMaps returns as it is.
 */
package com.renrovan.aics.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A response's headers, one value a name (repeated headers joined by ", ").
 */
public class HttpHeaders {
    private final HashMap<String, String> mHeaders = new HashMap<>();

    HttpHeaders(Map<String, List<String>> fields) {
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            // HttpURLConnection lists the status line under a null key; it is skipped.
            if (field.getKey() != null) {
                mHeaders.put(field.getKey(), String.join(", ", field.getValue()));
            }
        }
    }

    public HashMap<String, String> getHeaderMaps() {
        return mHeaders;
    }
}
