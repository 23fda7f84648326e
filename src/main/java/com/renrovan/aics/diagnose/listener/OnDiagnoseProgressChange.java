/*
 * Callback receiving a count, a total and a Result.
 */
package com.renrovan.aics.diagnose.listener;

import com.renrovan.aics.diagnose.Result;

public interface OnDiagnoseProgressChange {
    void onDiagnoseProgressChanged(int count, int total, Result result);
}
