package com.renrovan.aics.diagnose;

import java.util.ArrayList;
import java.util.List;

/**
 * What a diagnose run checks: the service's server URLs and the diagnoses the caller adds.
 */
public class Config {
    private List<KeyValue> mTGSServerUrls;
    private final List<IDiagnose> mDiagnoses = new ArrayList<>();

    public List<KeyValue> getTGSServerUrls() {
        return mTGSServerUrls;
    }

    public Config setTGSServerUrls(List<KeyValue> urls) {
        mTGSServerUrls = urls;
        return this;
    }

    public Config addDiagnose(IDiagnose diagnose) {
        mDiagnoses.add(diagnose);
        return this;
    }

    /**
     * Hands each diagnose of the config to the callback.
     */
    public void loadConfigDiagnose(Matcher callback) {
        for (IDiagnose diagnose : mDiagnoses) {
            callback.onMatch(diagnose);
        }
    }
}
