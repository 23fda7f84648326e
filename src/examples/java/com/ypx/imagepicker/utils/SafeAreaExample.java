/*
 * Shows how CommonUtil.setSafeArea pads a view from display-cutout insets. A FrameLayout becomes
 * an activity's content, setSafeArea is applied with true and 20, and pending main-looper work is
 * run. Then insets that carry only a cutout, with safe insets left 0, top 30, right 88 and bottom
 * 0, are dispatched, and the four paddings and CommonUtil.safeAreaPadding are printed.
 */
package com.ypx.imagepicker.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Applies CommonUtil.setSafeArea to an activity's view under Robolectric, dispatches insets with a
 * display cutout (safe insets left 0, top 30, right 88) and prints the padding.
 * Run with: mvn -B -q test -Dtest=SafeAreaExample
 */
@RunWith(RobolectricTestRunner.class)
public class SafeAreaExample {
    @Test
    public void safeArea() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new FrameLayout(activity);
        activity.setContentView(view);
        CommonUtil.setSafeArea(view, true, 20);
        // Runs any work that setSafeArea posted to the main looper, so it is in place before the
        // insets are dispatched.
        shadowOf(Looper.getMainLooper()).idle();

        // Insets.of takes left, top, right, bottom; the top bounding rect is the 200 by 30 strip
        // at the top edge, matching the top inset of 30.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 30, 88, 0), null, new Rect(0, 0, 200, 30), null, null);
        System.out.println("== insets with a cutout, safe insets left 0, top 30, right 88; bottom padding 20 ==");
        // Only the cutout is set on the builder, so it is the only inset source in this dispatch.
        view.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        System.out.println("  padding left " + view.getPaddingLeft() + ", top " + view.getPaddingTop() + ", right "
                + view.getPaddingRight() + ", bottom " + view.getPaddingBottom());
        System.out.println("  CommonUtil.safeAreaPadding = " + CommonUtil.safeAreaPadding);
    }
}
