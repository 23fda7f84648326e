package com.renrovan.aics.diagnose.listener;

import com.renrovan.aics.diagnose.IDiagnose;

/**
 * Told when a diagnose changes status; null when the whole run has finished.
 */
public interface OnDiagnoseUpdate {
    void onDiagnoseUpdate(IDiagnose diagnose);
}
