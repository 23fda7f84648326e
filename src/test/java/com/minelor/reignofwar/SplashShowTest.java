/*
 * Drives the splash activity under Robolectric through its launch paths. These are the privacy
 * consent dialog, the exit relaunch after a refusal, custom startup extras that write marker and
 * config files into the private doc folder, copying of external save and user-info files that
 * depends on storage permissions, and the hand-off to CustomGameActivity. Consent is kept in the
 * privacy_state preferences under the key state, and tests that skip the dialog set it first.
 * Permission answers are passed in by calling onRequestPermissionsResult directly with request
 * code 3003.
 */
package com.minelor.reignofwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.minelor.engine.utils.alert.MyDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashShowTest {
    /**
     * Permission names are written as plain strings; WRITE is the permission the splash requests,
     * and READ decides whether copies run during launch.
     */
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    private Application app;
    /**
     * Private doc folder where markers, the config file and copied saves are written.
     */
    private File docs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        docs = new File(app.getFilesDir(), "doc");
    }

    /**
     * The component is set explicitly so that an Intent the splash itself started, such as the
     * exit relaunch, can also be launched here; setup runs the activity up to resumed.
     */
    private SplashShow launch(Intent intent) {
        intent.setClassName(app, SplashShow.class.getName());
        return Robolectric.buildActivity(SplashShow.class, intent).setup().get();
    }

    /**
     * Advances fake time on the main looper by 100 ms so delayed starts fire, then drains the
     * started-activity queue and returns the first Intent aimed at CustomGameActivity, or null.
     * Other started activities are skipped, and because the queue is consumed, a later call sees
     * only newer starts.
     */
    private Intent startedGame(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getClassName().equals(CustomGameActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    private static void write(File file, String text) throws IOException {
        // Missing parent folders are created first so that nested paths such as doc/save/slot1.dat
        // can be written.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void firstLaunchAgreeStoresConsentAndOpensGameOnce() {
        SplashShow splash = launch(new Intent(Intent.ACTION_MAIN).putExtra("push_type", "daily"));
        // The consent dialog is the most recent dialog shown, and the game must not start before
        // it is answered.
        MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(startedGame(splash));

        // Agreeing stores consent as true, puts an image with a drawable into the content view and
        // then starts the game with the launch extras, here push_type, passed along.
        dialog.mBtnAgree.performClick();
        assertTrue(app.getSharedPreferences("privacy_state", 0).getBoolean("state", false));
        assertTrue(splash.findViewById(android.R.id.content) != null);
        ImageView image = (ImageView) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(image.getDrawable());
        Intent game = startedGame(splash);
        assertEquals("daily", game.getStringExtra("push_type"));

        // The dialog record from the first launch is cleared; with consent stored, the second
        // launch shows no dialog and goes straight to the game.
        ShadowDialog.reset();
        SplashShow again = launch(new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(startedGame(again));
    }

    @Test
    public void disagreeRelaunchesWithExitAndEndsTask() {
        SplashShow splash = launch(new Intent(Intent.ACTION_MAIN));
        ((MyDialog) ShadowDialog.getLatestDialog()).mBtnDisAgree.performClick();
        // Refusing restarts the splash with EXIT set to true and FLAG_ACTIVITY_CLEAR_TASK set, and
        // leaves consent unset.
        Intent exit = shadowOf(splash).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(app.getSharedPreferences("privacy_state", 0).getBoolean("state", false));

        // Launching that exit Intent makes the splash finish at once.
        assertTrue(launch(exit).isFinishing());
    }

    @Test
    public void customStartWritesMarkersAndWaitsForPermissionAnswer() throws IOException {
        // Storing consent beforehand skips the dialog; commit writes synchronously before the
        // launch.
        app.getSharedPreferences("privacy_state", 0).edit().putBoolean("state", true).commit();
        // Each is_mark_ flag asks for one marker: qa gives QA.txt, tx gives TXPAY.txt, and
        // is_mark_config writes the text of the config.txt extra to config.txt. No FB flag is set,
        // so FB.txt must not appear.
        Intent custom = new Intent(Intent.ACTION_MAIN).putExtra("is_custom_startup", true)
                .putExtra("is_mark_qa", true).putExtra("is_mark_tx", true).putExtra("curipaddr", "10.1.2.3")
                .putExtra("is_mark_config", true).putExtra("config.txt", "server=qa");
        SplashShow splash = launch(custom);
        assertTrue(new File(docs, "QA.txt").exists());
        assertTrue(new File(docs, "TXPAY.txt").exists());
        assertFalse(new File(docs, "FB.txt").exists());
        assertEquals("server=qa", new String(Files.readAllBytes(new File(docs, "config.txt").toPath())));
        // The splash asks for write permission and holds the game until an answer arrives; a
        // denial still lets it go on.
        assertEquals(WRITE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(startedGame(splash));

        splash.onRequestPermissionsResult(3003, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(startedGame(splash));

        // getipAddr passes the curipaddr extra to Unity as a SendJavaMsgToLua call on swf2D,
        // checked against the recorded messages.
        splash.getipAddr();
        assertTrue(UnityPlayer.sentMessages.contains("swf2D.SendJavaMsgToLua(10.1.2.3)"));

        // A plain launch without custom startup removes the markers and the config written
        // earlier.
        launch(new Intent(Intent.ACTION_MAIN));
        assertFalse(new File(docs, "QA.txt").exists());
        assertFalse(new File(docs, "config.txt").exists());
    }

    @Test
    public void markCopyCopiesExternalDocsAtOnceOrAfterWriteIsGranted() throws IOException {
        app.getSharedPreferences("privacy_state", 0).edit().putBoolean("state", true).commit();
        // A save file under doc/save on external storage is copied to the same relative path in
        // the private doc folder.
        File external = new File(Environment.getExternalStorageDirectory(), "doc/save/slot1.dat");
        write(external, "slot");
        Intent copy = new Intent(Intent.ACTION_MAIN).putExtra("is_custom_startup", true).putExtra("is_mark_copy", true);

        // Without read permission the copy waits for the write permission answer; a denial copies nothing.
        SplashShow denied = launch(new Intent(copy));
        denied.onRequestPermissionsResult(3003, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(new File(docs, "save/slot1.dat").exists());
        assertNotNull(startedGame(denied));

        SplashShow granted = launch(new Intent(copy));
        // A granted write answer makes the copy happen.
        granted.onRequestPermissionsResult(3003, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(docs, "save/slot1.dat").exists());

        new File(docs, "save/slot1.dat").delete();
        // With both permissions already held, the copy happens during launch without waiting for
        // an answer.
        shadowOf(app).grantPermissions(READ, WRITE);
        SplashShow held = launch(new Intent(copy));
        assertTrue(new File(docs, "save/slot1.dat").exists());
        assertNotNull(startedGame(held));
    }

    @Test
    public void userInfoIsCopiedOnFirstStartOnly() throws IOException {
        app.getSharedPreferences("privacy_state", 0).edit().putBoolean("state", true).commit();
        // The user-info file keeps its relative path, minelor/be/.bauidcfg, when it is copied from
        // external storage to internal storage.
        File external = new File(Environment.getExternalStorageDirectory(), "minelor/be/.bauidcfg");
        File internal = new File(app.getFilesDir(), "minelor/be/.bauidcfg");
        write(external, "old-udid");

        // startedGame only lets the launch finish here; without read permission nothing is copied.
        startedGame(launch(new Intent(Intent.ACTION_MAIN)));
        assertFalse("no copy without read permission", internal.exists());

        shadowOf(app).grantPermissions(READ);
        startedGame(launch(new Intent(Intent.ACTION_MAIN)));
        assertEquals("old-udid", new String(Files.readAllBytes(internal.toPath())));

        // Once an internal copy exists, a newer external file is not copied over it.
        write(external, "newer-udid");
        startedGame(launch(new Intent(Intent.ACTION_MAIN)));
        assertEquals("old-udid", new String(Files.readAllBytes(internal.toPath())));
    }

    @Test
    public void deniedReadAnswerMarksUserInfoCopyDone() throws IOException {
        app.getSharedPreferences("privacy_state", 0).edit().putBoolean("state", true).commit();
        write(new File(Environment.getExternalStorageDirectory(), "minelor/be/.bauidcfg"), "old-udid");
        SplashShow splash = launch(new Intent(Intent.ACTION_MAIN));
        // A denied read answer marks the user-info copy as done, so later launches skip it even
        // after read is granted.
        splash.onRequestPermissionsResult(3003, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(startedGame(splash));

        shadowOf(app).grantPermissions(READ);
        startedGame(launch(new Intent(Intent.ACTION_MAIN)));
        assertFalse(new File(app.getFilesDir(), "minelor/be/.bauidcfg").exists());
    }
}
