/*
 * Runs a diagnose whose work and metadata come from outside. onExecute delegates to the public
 * OnExecuteCSharpDiagnose callback and does nothing when that callback is unset. The name, item
 * count, order, intended time and id are read from the JSON object given to updateDiagnoseJson.
 * Until that JSON is set, the name and id are null, the total and intended time are -1, and the
 * order is 0.
 */
package com.renrovan.aics.diagnose;

import android.content.Context;

import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;
import com.renrovan.aics.diagnose.listener.OnExecuteCSharpDiagnose;

import org.json.JSONObject;

public class CSharpDiagnose extends AICSDiagnose {
    private JSONObject mDiagnoseJson;
    public OnExecuteCSharpDiagnose mOnExecuteCSharpDiagnose;

    @Override
    protected void onExecute(Context context, Config config, DiagnoseManager diagnoseManager, OnDiagnoseResultUpdate onDiagnoseResultUpdate) {
        if (mOnExecuteCSharpDiagnose != null) {
            mOnExecuteCSharpDiagnose.onExecuteDiagnose(context, config, diagnoseManager, onDiagnoseResultUpdate);
        }
    }

    @Override
    public Object getName() {
        // Because base-class equality compares names, two instances with the same "title" count as
        // the same diagnose.
        return mDiagnoseJson != null ? mDiagnoseJson.optString("title", null) : null;
    }

    @Override
    public int getTotal() {
        // A missing or negative size makes the manager skip this diagnose and count it as zero in
        // the progress total.
        return mDiagnoseJson != null ? mDiagnoseJson.optInt("size", -1) : -1;
    }

    @Override
    public int getExecuteOrder() {
        return mDiagnoseJson != null ? mDiagnoseJson.optInt("sort", 0) : 0;
    }

    @Override
    public long getIntendTime() {
        return mDiagnoseJson != null ? mDiagnoseJson.optLong("duration", -1) : -1;
    }

    public String getNativeIdentifyId() {
        return mDiagnoseJson != null ? mDiagnoseJson.optString("id", null) : null;
    }

    public CSharpDiagnose updateDiagnoseJson(JSONObject diagnoseJson) {
        mDiagnoseJson = diagnoseJson;
        return this;
    }
}
