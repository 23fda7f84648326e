/*
 * Listener that a diagnose such as UrlPingDiagnose calls with each Result.
 */
package com.renrovan.aics.diagnose.listener;

import com.renrovan.aics.diagnose.Result;

public interface OnDiagnoseResultUpdate {
    void onDiagnoseResultUpdate(Result result);
}
