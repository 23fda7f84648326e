/*
 * Runs a diagnose over a list of KeyValue items. The item count is its total, so the manager
 * expects one result per item, and subclasses read the list through getKeyValues.
 */
package com.renrovan.aics.diagnose;

import java.util.List;

public abstract class KeyValuesDiagnose extends AICSDiagnose {
    private final List<KeyValue> mKeyValues;

    public KeyValuesDiagnose(List<KeyValue> keyValues) {
        mKeyValues = keyValues;
    }

    @Override
    public int getTotal() {
        return mKeyValues != null ? mKeyValues.size() : 0;
    }

    /**
     * Adds to the base name check: the lists must both be null, or this list must hold every item
     * of the other.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            if (obj != null && obj instanceof KeyValuesDiagnose) {
                List<KeyValue> keyValues = mKeyValues;
                List<KeyValue> keyValuesObj = ((KeyValuesDiagnose) obj).mKeyValues;
                if (keyValues == null && keyValuesObj == null) {
                    return true;
                } else if (keyValues != null && keyValuesObj != null && keyValues.containsAll(keyValuesObj)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected final List<KeyValue> getKeyValues() {
        return mKeyValues;
    }
}
