package com.am.ammob;

import android.content.Context;

import com.am.analytics.helper.Storage;

/**
 * Click data of the ads: the last click URL of a banner and the last click time of a
 * "layerId_bannerId" pair.
 */
public class AMStorage {

    public static final String FILE = "ammob_cl";

    public static void putCU(Context context, int bannerId, String url) {
        Storage.putString(context, FILE, "cu_" + bannerId, url);
    }

    public static void putLC(Context context, String key, long time) {
        Storage.putLong(context, FILE, "lc_" + key, time);
    }
}
