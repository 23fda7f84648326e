/*
 * Copies folder trees and moves the UDID folder from external storage into the app's files folder
 * once. A boolean in the private copy_user_info preferences marks that move as done:
 * needCopyUserInfo reads it and copyUserInfo sets it after copying. Callers are meant to check
 * first, so the copy runs at most once. Copy errors are logged per file and do not stop the
 * remaining files.
 */
package com.minelor.engine.utils.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class DataUtils {
    private static final String TAG = "DataUtils";
    private static final String PREFS_NAME = "copy_user_info";
    private static final String KEY_COPY_END = "copy_end";

    /**
     * Copies every file under from into to, keeping the folder tree; existing files are
     * overwritten. A missing source copies nothing.
     */
    public static void copyDirectiory(String from, String to) {
        // listFiles gives null when from is missing or is not a folder, which ends the copy.
        File[] files = new File(from).listFiles();
        if (files == null) {
            return;
        }
        // Creates to and any missing parents before files are written into it.
        new File(to).mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                // Recursion follows subfolders, and each level creates its own target folder.
                copyDirectiory(file.getAbsolutePath(), target.getAbsolutePath());
            } else {
                copyFile(file, target);
            }
        }
    }

    private static void copyFile(File from, File to) {
        // try-with-resources closes both streams, even on error; an error loses only this file.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    /**
     * Older installs kept the user info (the UDID file) on external storage; it is copied into
     * the files folder once, until markCopyUserInfoEnd.
     */
    public static boolean needCopyUserInfo(Activity activity) {
        return !prefs(activity).getBoolean(KEY_COPY_END, false);
    }

    public static void copyUserInfo(Activity activity) {
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        String internal = activity.getFilesDir().getAbsolutePath();
        // The format is filled with a root and an empty second value, so the same relative folder
        // is used under external storage and under the files folder.
        copyDirectiory(String.format(DeviceInfo.UDID_PATH_FORMAT, external, ""),
                String.format(DeviceInfo.UDID_PATH_FORMAT, internal, ""));
        // Marked even if some files failed, since copyFile only logs errors.
        markCopyUserInfoEnd(activity);
    }

    public static void markCopyUserInfoEnd(Activity activity) {
        // commit writes synchronously, so the flag is stored before this returns.
        prefs(activity).edit().putBoolean(KEY_COPY_END, true).commit();
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getDeviceLanguage() {
        // Language code of the default locale, such as en.
        return Locale.getDefault().getLanguage();
    }
}
