/*
 * Checks a list of named URLs for a diagnose run: onExecute hands one job to
 * DiagnoseManager.execute, and that job walks the list in order, timing a GET per URL and passing
 * each Result to the listener.
 */
package com.renrovan.aics.diagnose.impl;

import android.content.Context;

import com.renrovan.aics.diagnose.Config;
import com.renrovan.aics.diagnose.DiagnoseManager;
import com.renrovan.aics.diagnose.KeyValue;
import com.renrovan.aics.diagnose.KeyValuesDiagnose;
import com.renrovan.aics.diagnose.RequestResponse;
import com.renrovan.aics.diagnose.Result;
import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;

import java.util.List;

/**
 * Requests each URL over HTTP, off the calling thread, and reports one result a URL. Once
 * cancelled, the remaining URLs are reported failed without a request, so that the run still ends.
 */
public class UrlPingDiagnose extends KeyValuesDiagnose {
    public UrlPingDiagnose(List<KeyValue> keyValues) {
        super(keyValues);
    }

    @Override
    protected void onExecute(Context context, Config config, DiagnoseManager diagnoseManager, OnDiagnoseResultUpdate onDiagnoseResultUpdate) {
        diagnoseManager.execute(() -> {
            for (KeyValue keyValue : getKeyValues()) {
                long startTime = System.currentTimeMillis();
                // Timing starts before the cancel check, so a cancelled entry still has a start
                // time and a duration near zero.
                Result result = new Result().setTitle(keyValue.getKey()).setStartTime(startTime);
                // The check runs before each request, so cancelling does not stop one already in
                // flight.
                if (isCanceled()) {
                    result.setSucceed(false).setMessage("Canceled");
                } else {
                    RequestResponse response = diagnoseManager.requestHttp("GET", keyValue.getValue());
                    // A response without an HTTP code records -1, and a missing message gives
                    // null, which leaves the message label out.
                    result.setSucceed(response.optBoolean(DiagnoseManager.LABEL_SUCCEED))
                            .setHttpCode(response.optInt(DiagnoseManager.LABEL_HTTP_CODE, -1))
                            .setMessage(response.optString(DiagnoseManager.LABEL_MESSAGE, null));
                }
                result.setDuration(System.currentTimeMillis() - startTime);
                onDiagnoseResultUpdate.onDiagnoseResultUpdate(result);
            }
        });
    }
}
