/*
 * Called by Config.loadConfigDiagnose once per added diagnose.
 */
package com.renrovan.aics.diagnose;

public interface Matcher {
    int onMatch(IDiagnose diagnose);
}
