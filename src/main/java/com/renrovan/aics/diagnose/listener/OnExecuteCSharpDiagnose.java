package com.renrovan.aics.diagnose.listener;

import android.content.Context;

import com.renrovan.aics.diagnose.Config;
import com.renrovan.aics.diagnose.DiagnoseManager;

/**
 * Runs a diagnose that the game's C# side defines; it reports through the given listener.
 */
public interface OnExecuteCSharpDiagnose {
    void onExecuteDiagnose(Context context, Config config, DiagnoseManager diagnoseManager, OnDiagnoseResultUpdate onDiagnoseResultUpdate);
}
