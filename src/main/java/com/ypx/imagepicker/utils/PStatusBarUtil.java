package com.ypx.imagepicker.utils;

import android.content.Context;
import android.content.res.Resources;

public class PStatusBarUtil {
    /**
     * The system's status bar height in pixels, 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
