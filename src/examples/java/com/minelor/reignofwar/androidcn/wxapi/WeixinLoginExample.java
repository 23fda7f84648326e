package com.minelor.reignofwar.androidcn.wxapi;

import android.content.Intent;

import com.minelor.engine.stub.Engine;
import com.minelor.engine.stub.WeChatApp;
import com.minelor.reignofwar.CustomGameActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Intent intent = WeChatApp.responseIntent(resp, WXEntryActivity.class.getName());
        System.out.println("== WeChat sends: " + intent + " ==");
        System.out.println("   extras: " + new java.util.TreeSet<>(intent.getExtras().keySet()));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        Engine.Call call = Engine.await("OnThirdPartLoginCallback", 1, 5000);
        System.out.println("== the engine got: " + call + " ==");
        System.out.println("== WXEntryActivity finishing: " + entry.isFinishing() + " ==");
    }
}
