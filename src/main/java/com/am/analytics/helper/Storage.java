/*
 * Reads and writes single values in named private SharedPreferences files. Each put opens the
 * file, edits one key and applies.
 */
package com.am.analytics.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences, one file per name.
 */
public class Storage {

    private static SharedPreferences getPreferences(Context context, String file) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" where the key is absent.
     */
    public static String getString(Context context, String file, String key) {
        return getPreferences(context, file).getString(key, "");
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply updates the in-memory values at once and does not wait for the write to disk.
        getPreferences(context, file).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String file, String key, long value) {
        getPreferences(context, file).edit().putLong(key, value).apply();
    }
}
