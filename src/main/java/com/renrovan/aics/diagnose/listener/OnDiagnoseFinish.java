/*
 * Callback receiving whether the run was interrupted, plus a Result.
 */
package com.renrovan.aics.diagnose.listener;

import com.renrovan.aics.diagnose.Result;

public interface OnDiagnoseFinish {
    void onDiagnoseFinish(boolean interrupted, Result result);
}
