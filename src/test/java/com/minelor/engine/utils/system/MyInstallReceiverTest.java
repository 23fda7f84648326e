/*
 * Sends the install-referrer broadcast to the app's own package and checks that the receiver
 * declared in the manifest writes exactly one verbose log line, "received", under the myinstall
 * tag.
 */
package com.minelor.engine.utils.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyInstallReceiverTest {
    @Test
    public void manifestReceiverLogsInstallReferrer() {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the package makes the broadcast go only to this app, so the manifest receiver is
        // the one that gets it.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test"));
        // The broadcast is queued on the main looper, so the looper must run before any log entry
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("myinstall").size());
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("myinstall").get(0);
        // Priority and message are checked in one assertion, and Log.VERBOSE is 2, so the expected
        // text is "2 received".
        assertEquals(Log.VERBOSE + " received", item.type + " " + item.msg);
    }
}
