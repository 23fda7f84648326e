/*
 * Checks CommonUtil's inset padding helpers by attaching a FrameLayout with padding 5,6,7,8 to a
 * Robolectric activity. Each test dispatches built WindowInsets to the view and reads the padding
 * back as "left,top,right,bottom". setUp resets the static safeAreaPadding, which setSafeArea
 * fills from the cutout, so no value carries over from one test to the next. Other tests cover the
 * navigation bar height, the no-limits window flags, ExoPlayer detection and model name cleanup.
 */
package com.ypx.imagepicker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private Activity activity;
    private View view;

    @Before
    public void setUp() {
        // Static state outlives a single test, so it is zeroed before each one.
        CommonUtil.safeAreaPadding = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FrameLayout(activity);
        view.setPadding(5, 6, 7, 8);
        activity.setContentView(view);
    }

    private String padAfter(WindowInsets insets) {
        // Drains the main looper first so work queued on the main thread has run before the insets
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
        view.dispatchApplyWindowInsets(insets);
        return view.getPaddingLeft() + "," + view.getPaddingTop() + "," + view.getPaddingRight() + ","
                + view.getPaddingBottom();
    }

    /**
     * The cutout has the given safe insets on the left, top and right and a bounding rect across
     * the top of height top.
     */
    private static WindowInsets cutout(int left, int top, int right) {
        return new WindowInsets.Builder().setDisplayCutout(new DisplayCutout(
                Insets.of(left, top, right, 0), null, new Rect(0, 0, 100, top), null, null)).build();
    }

    /**
     * Reads a framework dimension by name, the same value the assertions compare the helpers
     * against.
     */
    private int dimen(String name) {
        Resources res = activity.getResources();
        return res.getDimensionPixelSize(res.getIdentifier(name, "dimen", "android"));
    }

    @Test
    public void cutoutGivesSymmetricSidePadding() {
        CommonUtil.setSafeArea(view, true, 20);
        // The right cutout of 88 is mirrored to the left, the top comes from the cutout's 30 and
        // the bottom is the 20 passed in.
        assertEquals("88,30,88,20", padAfter(cutout(0, 30, 88)));
        assertEquals(88, CommonUtil.safeAreaPadding);
    }

    @Test
    public void withoutCutoutTopIsStatusBarUnlessParentFullScreen() {
        int statusBar = dimen("status_bar_height");
        assertTrue(statusBar > 0);
        CommonUtil.setSafeArea(view, false, 20);
        // With no cutout the sides keep 5 and 7, the top becomes the status bar height and the
        // bottom 20.
        assertEquals("5," + statusBar + ",7,20", padAfter(new WindowInsets.Builder().build()));
        view.setPadding(5, 6, 7, 8);
        CommonUtil.setSafeArea(view, true, 20);
        // With the full-screen parent flag the original top of 6 stays.
        assertEquals("5,6,7,20", padAfter(new WindowInsets.Builder().build()));
    }

    @Test
    public void withNavigationBarKeepsBottomPadding() {
        assertEquals(dimen("navigation_bar_height"), CommonUtil.getNavigationBarHeight(activity));
        CommonUtil.setSafeAreaWithNavigationBar(view, false, false);
        // The left cutout of 88 is mirrored to the right, and the bottom keeps its 8.
        assertEquals("88,30,88,8", padAfter(cutout(88, 30, 0)));
        view.setPadding(5, 6, 7, 8);
        CommonUtil.setSafeAreaWithNavigationBar(view, true, true);
        // With no cutout and both flags set, the right padding becomes the navigation bar height.
        assertEquals("5,6," + CommonUtil.getNavigationBarHeight(activity) + ",8",
                padAfter(new WindowInsets.Builder().build()));
    }

    @Test
    public void noLimitScreenSetsFlagAndCutoutMode() {
        CommonUtil.setNoLimitScreen(activity, true);
        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        assertTrue((attr.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, attr.layoutInDisplayCutoutMode);
    }

    @Test
    public void exoPlayerAbsentAndModelUnderscored() {
        assertFalse(CommonUtil.hasContainExoPlayerClass());
        ShadowBuild.setModel("Pixel 7 \"Pro\"");
        // Spaces become underscores and the quotes are dropped.
        assertEquals("Pixel_7_Pro", CommonUtil.getSystemModel());
    }
}
