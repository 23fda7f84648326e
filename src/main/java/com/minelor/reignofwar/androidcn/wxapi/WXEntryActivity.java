/*
 * Receives the results of WeChat login and share requests made elsewhere in the game, passes each
 * outcome to SoCailUtils, and then closes itself. onCreate and onNewIntent hand the launching
 * intent to the SDK, which calls back onReq or onResp. onResp chooses a branch from the error code
 * and the transaction tag. Share results are queued on the game's GL threads through the static
 * GameActivity.gameActivity, after which ResetSysRotation may turn auto-rotation back on. Both
 * callbacks end with finish().
 */
package com.minelor.reignofwar.androidcn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.socail.SoCailUtils;
import com.minelor.reignofwar.CustomGameActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The SDK client uses the app id held statically by CustomGameActivity; handleIntent
        // parses the intent and calls onReq or onResp on this activity.
        this.api = WXAPIFactory.createWXAPI(this, CustomGameActivity.mWxAppId, false);
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return this delivery instead
        // of the one that first started the activity.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("ayj", "onReq wx");
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("ayj", "onResp wx");
        // A null transaction also comes here; it matches neither tag, so nothing is reported and
        // the activity just finishes. For example, errCode -2 with tag "shareimg" reports
        // OnWeixinShareScreenshot(false, "failed").
        if (baseResp.errCode != 0 || baseResp.transaction == null) {
            if ("weixinlogin".equals(baseResp.transaction)) {
                SoCailUtils.OnThirdPartLoginCallback("{ \"userType\" : \"openweixin\", \"success\" : \"false\" }");
            } else if ("shareimg".equals(baseResp.transaction)) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        SoCailUtils.OnWeixinShareScreenshot(false, "failed");
                    }
                };
                try {
                    // The runnable is queued once on each GL target that is non-null, so the game
                    // callback runs on a GL thread rather than the UI thread.
                    if (GameActivity.gameActivity.uGLThread != null) {
                        GameActivity.gameActivity.uGLThread.queueEvent(runnable);
                    }
                    if (GameActivity.gameActivity.mGLView != null) {
                        GameActivity.gameActivity.mGLView.queueEvent(runnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ResetSysRotation();
            }
        } else if (baseResp.transaction.equals("weixinlogin")) {
            // The cast to SendAuth.Resp assumes that only login responses carry the "weixinlogin"
            // tag; the auth code is spliced directly into the JSON text.
            SoCailUtils.OnThirdPartLoginCallback("{ \"userType\" : \"openweixin\", \"success\" : \"true\", \"code\" : \"" + ((SendAuth.Resp) baseResp).code + "\" }");
        } else if (baseResp.transaction.equals("shareimg")) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    SoCailUtils.OnWeixinShareScreenshot(true, "");
                }
            };
            try {
                if (GameActivity.gameActivity.uGLThread != null) {
                    GameActivity.gameActivity.uGLThread.queueEvent(runnable);
                }
                if (GameActivity.gameActivity.mGLView != null) {
                    GameActivity.gameActivity.mGLView.queueEvent(runnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ResetSysRotation();
        } else if (baseResp.transaction.equals("webpage")) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    SoCailUtils.OnWeixinShareScreenshot(true, "");
                }
            };
            try {
                if (GameActivity.gameActivity.uGLThread != null) {
                    GameActivity.gameActivity.uGLThread.queueEvent(runnable);
                }
                if (GameActivity.gameActivity.mGLView != null) {
                    GameActivity.gameActivity.mGLView.queueEvent(runnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ResetSysRotation();
        }
        finish();
    }

    /**
     * Turns system auto-rotation back on only if it currently reads 0 (the default when unset) and
     * CustomGameActivity.mRotationFlg is 1. If writing the setting throws, for example without
     * write-settings permission, the exception is caught and printed.
     */
    public void ResetSysRotation() {
        try {
            if (Settings.System.getInt(GameActivity.gameActivity.getContentResolver(), "accelerometer_rotation", 0) == 0 && 1 == CustomGameActivity.mRotationFlg) {
                Settings.System.putInt(GameActivity.gameActivity.getContentResolver(), "accelerometer_rotation", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
