/*
 * Builds a diagnose result as a JSONObject through chained setters keyed by DiagnoseManager's
 * labels; UrlPingDiagnose, for one, fills title, start time, outcome and duration.
 */
package com.renrovan.aics.diagnose;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A diagnose result, kept as JSON under DiagnoseManager's labels so that it goes into a run's data
 * as it is.
 */
public class Result extends JSONObject {
    public Result setSucceed(boolean succeed) {
        return set(DiagnoseManager.LABEL_SUCCEED, succeed);
    }

    public boolean isSucceed() {
        // optBoolean gives false when the flag was never set, so a result only counts as succeeded
        // after setSucceed(true).
        return optBoolean(DiagnoseManager.LABEL_SUCCEED);
    }

    public Result setTitle(Object title) {
        return set(DiagnoseManager.LABEL_TITLE, title);
    }

    public Result setHttpCode(int httpCode) {
        return set(DiagnoseManager.LABEL_HTTP_CODE, httpCode);
    }

    public Result setStartTime(long startTime) {
        return set(DiagnoseManager.LABEL_START_TIME, startTime);
    }

    public Result setDuration(long duration) {
        return set(DiagnoseManager.LABEL_DURATION, duration);
    }

    public Result setData(JSONArray data) {
        return set(DiagnoseManager.LABEL_DATA, data);
    }

    public Result setMessage(String message) {
        return set(DiagnoseManager.LABEL_MESSAGE, message);
    }

    /**
     * A null title, message or data removes that label, and a put that throws is printed while the
     * chain goes on.
     */
    private Result set(String label, Object value) {
        try {
            put(label, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
