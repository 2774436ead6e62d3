package com.am.analytics;

import android.content.Context;

import com.am.analytics.helper.Storage;

/**
 * Device data kept between runs: the country found by GeoInfo and the device ip.
 */
public class ANStorage {

    public static final String FILE = "ammob_dt";
    public static final String COUNTRY = "cnt";
    public static final String IP = "ip";

    public static String getCountry(Context context) {
        return Storage.getString(context, FILE, COUNTRY);
    }

    public static void putCountry(Context context, String country) {
        Storage.putString(context, FILE, COUNTRY, country);
    }

    public static String getIp(Context context) {
        return Storage.getString(context, FILE, IP);
    }
}
