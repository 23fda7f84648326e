/*
 * Starts SplashShow with the same MAIN/LAUNCHER intent that Android's launcher uses, with
 * Robolectric's log sent to standard out. If the latest dialog is showing after setup, every text
 * in its window is printed by walking the view tree.
 */
package com.minelor.reignofwar;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches SplashShow as Android's launcher does, under Robolectric, and prints the
 * log and what the screen shows. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void launch() {
        // Routes android.util.Log output to the console, so the start log appears in the printout.
        ShadowLog.stream = System.out;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.minelor.reignofwar.androidcn", SplashShow.class.getName());
        Robolectric.buildActivity(SplashShow.class, launcher).setup();
        // Null when no dialog was created during setup; a dialog that was already dismissed is
        // skipped by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== SplashShow shows the privacy dialog ==");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk: TextViews, Buttons included as a subclass, are printed, groups are
     * descended in child order, and other views are ignored.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
