/*
 * Finds a string resource by name in the app's package; an unknown name gives id 0, and getString
 * then throws.
 */
package com.renrovan.aics.utils;

import android.content.Context;

public class ResourceUtil {
    /**
     * The app's string of that name.
     */
    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
