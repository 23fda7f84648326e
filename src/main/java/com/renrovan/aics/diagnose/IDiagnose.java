/*
 * Contract each diagnose keeps for DiagnoseManager: execute starts it with the context, config and
 * manager, and results go out through the given listener; the other methods expose its status,
 * order, name and UI flags.
 */
package com.renrovan.aics.diagnose;

import android.content.Context;

import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;

import java.util.List;

/**
 * One diagnose that DiagnoseManager runs: it reports getTotal results through the listener.
 */
public interface IDiagnose {
    void execute(Context context, Config config, DiagnoseManager diagnoseManager, OnDiagnoseResultUpdate onDiagnoseResultUpdate);

    List<Result> getResult();

    long getIntendTime();

    boolean cancel(boolean cancel);

    int getExecuteOrder();

    Object getName();

    int getStatus();

    int getTotal();

    boolean isDisableUi();

    boolean isExecuted();

    boolean isInterrupted();

    boolean isOpenChildren();

    boolean setOpenChildren(boolean openChildren);

    boolean setStatus(int status);
}
