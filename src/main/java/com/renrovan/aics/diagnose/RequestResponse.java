/*
 * Builds a diagnose request's answer as a JSONObject through chained setters that write under
 * DiagnoseManager's labels; a put that throws is printed and the chain goes on without that label.
 */
package com.renrovan.aics.diagnose;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The answer to a diagnose request, as JSON under DiagnoseManager's labels; toString gives it.
 */
public class RequestResponse extends JSONObject {
    public RequestResponse setSucceed(boolean succeed) {
        return set(DiagnoseManager.LABEL_SUCCEED, succeed);
    }

    public RequestResponse setMessage(String message) {
        return set(DiagnoseManager.LABEL_MESSAGE, message);
    }

    public RequestResponse putHeaders(HashMap headers) {
        // A null map is passed to put as null, which removes the header label instead of storing a
        // value.
        return set(DiagnoseManager.LABEL_HEADER, headers != null ? new JSONObject(headers) : null);
    }

    public RequestResponse setHttpCode(int httpCode) {
        return set(DiagnoseManager.LABEL_HTTP_CODE, httpCode);
    }

    public RequestResponse setData(String data) {
        return set(DiagnoseManager.LABEL_DATA, data);
    }

    private RequestResponse set(String label, Object value) {
        try {
            put(label, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
