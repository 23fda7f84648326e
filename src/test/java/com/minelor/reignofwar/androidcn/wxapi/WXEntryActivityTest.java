/*
 * Checks that WeChat responses delivered to WXEntryActivity reach the engine as callbacks on the
 * UnityGLThread and that the activity finishes after each one. A CustomGameActivity runs for every
 * test, and Engine is cleared first so that earlier calls are not counted. Login responses tagged
 * weixinlogin become OnThirdPartLoginCallback JSON. Share responses tagged shareimg or webpage
 * become OnWeixinShareScreenshot calls with a success flag and a message.
 */
package com.minelor.reignofwar.androidcn.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.minelor.engine.stub.Engine;
import com.minelor.engine.stub.WeChatApp;
import com.minelor.reignofwar.CustomGameActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private ActivityController<CustomGameActivity> game;

    @Before
    public void startGame() {
        // Engine keeps recorded calls between tests, so it is cleared before the game starts.
        Engine.clear();
        game = Robolectric.buildActivity(CustomGameActivity.class).setup();
    }

    @After
    public void stopGame() {
        // mRotationFlg is static, so it is reset here to stop one test's value from leaking into
        // the next.
        CustomGameActivity.mRotationFlg = 0;
        game.pause().stop().destroy();
    }

    /** Opens WXEntryActivity with the response as the WeChat app sends it; true if it finished. */
    static boolean deliver(BaseResp resp, String transaction, int errCode) {
        resp.transaction = transaction;
        resp.errCode = errCode;
        // The transaction string tags the kind of request, and the handler chooses its callback by
        // that tag.
        Intent intent = WeChatApp.responseIntent(resp, WXEntryActivity.class.getName());
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing();
    }

    static SendAuth.Resp auth(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        return resp;
    }

    @Test
    public void loginCodeReachesEngineOnGlThread() throws Exception {
        assertTrue(deliver(auth("C1"), "weixinlogin", 0));
        // A successful login sends the code inside a JSON string, and the call must run on the GL
        // thread, not the main thread.
        Engine.Call call = Engine.await("OnThirdPartLoginCallback", 1, 5000);
        assertEquals("{ \"userType\" : \"openweixin\", \"success\" : \"true\", \"code\" : \"C1\" }",
                call.args.get(0));
        assertEquals("UnityGLThread", call.thread);
    }

    @Test
    public void cancelledLoginReportsFailure() throws Exception {
        // A cancelled login has no code, and its JSON reports success false with no code field.
        assertTrue(deliver(auth(null), "weixinlogin", BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("{ \"userType\" : \"openweixin\", \"success\" : \"false\" }",
                Engine.await("OnThirdPartLoginCallback", 1, 5000).args.get(0));
    }

    @Test
    public void shareResultsReachEngineAndResetRotation() throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // With auto-rotation off and mRotationFlg at 1, the test can see the share handler set
        // accelerometer_rotation back to 1.
        Settings.System.putInt(resolver, "accelerometer_rotation", 0);
        CustomGameActivity.mRotationFlg = 1;
        assertTrue(deliver(new SendMessageToWX.Resp(), "shareimg", 0));
        Engine.Call ok = Engine.await("OnWeixinShareScreenshot", 1, 5000);
        assertEquals("[true, ] on UnityGLThread", ok.args + " on " + ok.thread);
        assertEquals(1, Settings.System.getInt(resolver, "accelerometer_rotation", 0));

        Settings.System.putInt(resolver, "accelerometer_rotation", 0);
        assertTrue(deliver(new SendMessageToWX.Resp(), "shareimg", BaseResp.ErrCode.ERR_SENT_FAILED));
        // The count is 2 because the earlier success already produced one call; a failed send
        // passes false and the text failed, and rotation is still restored.
        Engine.Call failed = Engine.await("OnWeixinShareScreenshot", 2, 5000);
        assertEquals("[false, failed] on UnityGLThread", failed.args + " on " + failed.thread);
        assertEquals(1, Settings.System.getInt(resolver, "accelerometer_rotation", 0));

        assertTrue(deliver(new SendMessageToWX.Resp(), "webpage", 0));
        assertEquals("[true, ]", Engine.await("OnWeixinShareScreenshot", 3, 5000).args.toString());
        // A failed webpage share reports nothing; the activity still closes.
        assertTrue(deliver(new SendMessageToWX.Resp(), "webpage", BaseResp.ErrCode.ERR_SENT_FAILED));
        // A short timeout is enough because no fourth callback is expected.
        assertNull(Engine.await("OnWeixinShareScreenshot", 4, 1000));
    }
}
