/*
 * Static helpers for edge-to-edge picker screens: padding views clear of display cutouts and
 * status or navigation bars, reading the navigation bar height, opening an activity window into
 * cutout areas, checking whether ExoPlayer is present and selected, and cleaning the device model
 * name. The inset helpers register listeners only on API 28 and later, and setSafeArea stores the
 * last horizontal cutout inset in a shared static field. Every method except getSystemModel
 * swallows exceptions and then does nothing or returns a default.
 */
package com.ypx.imagepicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.ypx.imagepicker.ImagePicker;

public class CommonUtil {

    /**
     * Last horizontal cutout inset found by setSafeArea; stays 0 until a cutout is seen and is
     * overwritten on each inset pass.
     */
    public static int safeAreaPadding = 0;

    public static void setSafeArea(View view, boolean isParentLayoutFullScreen, int paddingBottom) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                view.setOnApplyWindowInsetsListener((v, insets) -> {
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout != null) {
                        // The larger side inset is used on both sides so content stays symmetric,
                        // e.g. left 0 and right 90 gives 90 on each side.
                        safeAreaPadding = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                        view.setPadding(safeAreaPadding, displayCutout.getSafeInsetTop(), safeAreaPadding, paddingBottom);
                    } else {
                        // With no cutout, horizontal padding is kept, and the status bar height is
                        // added on top only when the parent layout is not full-screen.
                        view.setPadding(view.getPaddingLeft(),
                                isParentLayoutFullScreen ? view.getPaddingTop() : PStatusBarUtil.getStatusBarHeight(view.getContext()),
                                view.getPaddingRight(), paddingBottom);
                    }
                    return insets;
                });
                // Requests a fresh inset pass so the listener runs now rather than only on the
                // next layout change.
                view.requestApplyInsets();
            }
        } catch (Exception e) {
        }
    }

    public static int getNavigationBarHeight(Context context) {
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }
        // Reached when the system dimen is not found (id 0) or the lookup throws.
        return 0;
    }

    public static void setSafeAreaWithNavigationBar(View view, boolean isParentLayoutFullScreen, boolean isParentAllWayFullScreen) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                view.setOnApplyWindowInsetsListener((v, insets) -> {
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout != null) {
                        int safeAreaPadding = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                        view.setPadding(
                                safeAreaPadding,
                                displayCutout.getSafeInsetTop(),
                                safeAreaPadding,
                                view.getPaddingBottom());
                    } else {
                        // Right padding becomes the navigation bar height only when the parent is
                        // fully full-screen, 0 when only the layout is full-screen, and is
                        // otherwise unchanged.
                        view.setPadding(view.getPaddingLeft(),
                                isParentLayoutFullScreen ? view.getPaddingTop() : PStatusBarUtil.getStatusBarHeight(view.getContext()),
                                isParentLayoutFullScreen ? (isParentAllWayFullScreen ? CommonUtil.getNavigationBarHeight(view.getContext()) : 0) : view.getPaddingRight(),
                                view.getPaddingBottom());
                    }
                    return insets;
                });
                view.requestApplyInsets();
            }
        } catch (Exception e) {
        }
    }

    public static void setNoLimitScreen(Activity activity, boolean isUseNoLimit) {
        try {
            if (isUseNoLimit && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
                attr.flags = attr.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // API 30 and later let content lay out into cutouts on every edge; API 28 and
                    // 29 use short edges only.
                    attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                } else {
                    attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                activity.getWindow().setAttributes(attr);
                // Hides the navigation bar in sticky immersive mode, so a swipe shows it only
                // briefly.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Exception e) {
        }
    }

    public static boolean hasContainExoPlayerClass() {
        try {
            Class.forName("com.google.android.exoplayer2.BuildConfig");
            // Even when ExoPlayer is present, this reports false if the picker is set to use the
            // Ijk player.
            return !ImagePicker.isUseIjkPlayer;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getSystemModel() {
        String model = Build.MODEL;
        if (model != null) {
            // Spaces become underscores and double quotes are removed, e.g. X 1 Pro becomes
            // X_1_Pro.
            model = model.replace(" ", "_");
            model = model.replace("\"", "");
        } else {
            model = "Unknown";
        }
        return model;
    }
}
