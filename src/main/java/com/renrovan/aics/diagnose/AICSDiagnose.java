/*
 * Base for a single diagnose: subclasses supply onExecute and getTotal. execute clears the stored
 * results, resets the open-children flag and hands onExecute a wrapping listener that stores each
 * non-null Result before passing it to the caller's listener. Status, cancel flag, name, execute
 * order, intended time and UI flag are plain fields that a driver such as DiagnoseManager sets and
 * reads. isExecuted is true only in the two finished statuses. Identity is by name, so instances
 * with equal names, or both without a name, count as equal.
 */
package com.renrovan.aics.diagnose;

import android.content.Context;

import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class AICSDiagnose implements IDiagnose {
    /**
     * Values for getExecuteOrder. The manager sorts ascending, so lower runs earlier:
     * maintenance-first (100000) comes before game-first (200000), which comes before the default
     * 300000.
     */
    public static final int DIAGNOSE_ORDER_MAINTENANCE_FIRST = 100*1000;
    public static final int DIAGNOSE_ORDER_GAME_FIRST = 200*1000;
    public static final int DIAGNOSE_ORDER_TGS_START = 300*1000;

    /**
     * Lifecycle values held in mStatus; a new instance starts idle.
     */
    public static final int STATUS_IDLE = 10000;
    public static final int STATUS_EXECUTING = 10001;
    public static final int STATUS_EXECUTE_SUCCEED = 10002;
    public static final int STATUS_EXECUTE_FAILED = 10003;

    private int mStatus = STATUS_IDLE;
    private Object mName;
    /**
     * Results gathered during the current execute; every access locks on the list itself.
     */
    private final List<Result> mResults = new ArrayList<>();
    private boolean mOpenChildren = false;
    private boolean mCanceled = false;
    private boolean mDisableUi = false;
    /**
     * A value of zero or below means unset, and getIntendTime then derives a time from the item
     * count.
     */
    private long mIntendTime = -1;
    private int mExecuteOrder = DIAGNOSE_ORDER_TGS_START;

    protected abstract void onExecute(Context context, Config config, DiagnoseManager diagnoseManager, OnDiagnoseResultUpdate onDiagnoseResultUpdate);

    @Override
    public final void execute(Context context, Config config, DiagnoseManager diagnoseManager, OnDiagnoseResultUpdate onDiagnoseResultUpdate) {
        // Results from an earlier run are dropped first, so getResult reflects only this run.
        cleanResults();
        mOpenChildren = false;
        onExecute(context, config, diagnoseManager, new OnDiagnoseResultUpdate() {
            @Override
            public void onDiagnoseResultUpdate(Result result) {
                // Null results are still forwarded to the outer listener but are not stored.
                if (result != null) {
                    synchronized (mResults) {
                        mResults.add(result);
                    }
                }
                if (onDiagnoseResultUpdate != null) {
                    onDiagnoseResultUpdate.onDiagnoseResultUpdate(result);
                }
            }
        });
    }

    @Override
    public List<Result> getResult() {
        synchronized (mResults) {
            // Returns a copy, so callers can iterate while results are still being added.
            return new ArrayList<>(mResults);
        }
    }

    public final boolean cleanResults() {
        synchronized (mResults) {
            mResults.clear();
            return true;
        }
    }

    /**
     * Example: with no explicit time and a getTotal of 5, this returns 5000; a total of 0 or below
     * gives 0.
     */
    @Override
    public long getIntendTime() {
        if (mIntendTime > 0) {
            return mIntendTime;
        }
        int total = getTotal();
        return total > 0 ? total * 1000 : 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Checks for the same instance first. Otherwise any AICSDiagnose, whatever its subclass,
        // is equal when its name is equal or when both names are null.
        if (super.equals(obj)) {
            return true;
        } else if (obj != null && obj instanceof AICSDiagnose) {
            Object name = ((AICSDiagnose) obj).getName();
            Object thisName = getName();
            return ((name == null && thisName == null) ||
                    (name != null && thisName != null && name.equals(thisName)));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // From the name alone, as equals needs: diagnoses with equal names hash alike.
        return Objects.hashCode(getName());
    }

    @Override
    public boolean cancel(boolean cancel) {
        // Only records the flag; any stopping of work is up to the subclass, which can read
        // isCanceled.
        mCanceled = cancel;
        return true;
    }

    @Override
    public int getExecuteOrder() {
        return mExecuteOrder;
    }

    @Override
    public Object getName() {
        return mName;
    }

    @Override
    public final int getStatus() {
        return mStatus;
    }

    @Override
    public abstract int getTotal();

    public final boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public final boolean isDisableUi() {
        return mDisableUi;
    }

    @Override
    public final boolean isExecuted() {
        return mStatus == STATUS_EXECUTE_FAILED || mStatus == STATUS_EXECUTE_SUCCEED;
    }

    @Override
    public boolean isInterrupted() {
        return false;
    }

    @Override
    public boolean isOpenChildren() {
        return mOpenChildren;
    }

    /**
     * Setters return this so calls can be chained, as the manager does with setExecuteOrder and
     * setName.
     */
    public AICSDiagnose setDisableUi(boolean disable) {
        mDisableUi = disable;
        return this;
    }

    public AICSDiagnose setExecuteOrder(int order) {
        mExecuteOrder = order;
        return this;
    }

    public final AICSDiagnose setIntendTime(long intendTime) {
        mIntendTime = intendTime;
        return this;
    }

    public final AICSDiagnose setName(Object name) {
        mName = name;
        return this;
    }


    @Override
    public boolean setOpenChildren(boolean openChildren) {
        mOpenChildren = openChildren;
        return true;
    }

    @Override
    public boolean setStatus(int status) {
        mStatus = status;
        return true;
    }
}
