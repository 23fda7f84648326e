package com.minelor.reignofwar.androidcn.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.minelor.engine.stub.Engine;
import com.minelor.reignofwar.CustomGameActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the game screen running, hands WXEntryActivity a WeChat login response (transaction
 * "weixinlogin", errCode 0, code "C1") as the WeChat app sends it, and prints what reached the
 * engine. Run with: mvn -B -q test -Dtest=WeixinLoginExample
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinLoginExample {
    @Test
    public void login() throws InterruptedException {
        Robolectric.buildActivity(CustomGameActivity.class).setup();
        Engine.clear();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = "weixinlogin";
        resp.errCode = 0;
        resp.code = "C1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);

        // The SDK's own channel builds the intent and its checksum; the sender is the WeChat app's
        // package, and the WeChat token extra is added as the app adds it.
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        }, args);
        Intent intent = shadowOf(app).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        System.out.println("== WeChat sends: " + intent + " ==");
        System.out.println("   extras: " + new java.util.TreeSet<>(intent.getExtras().keySet()));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        Engine.Call call = Engine.await("OnThirdPartLoginCallback", 1, 5000);
        System.out.println("== the engine got: " + call + " ==");
        System.out.println("== WXEntryActivity finishing: " + entry.isFinishing() + " ==");
    }
}
