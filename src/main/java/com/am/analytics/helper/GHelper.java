/*
 * Static helpers that read typed values from the application's manifest meta-data and check that
 * the app holds given permissions. Each meta-data getter asks PackageManager for this package's
 * ApplicationInfo with GET_META_DATA. It falls back to the caller's default when the manager, the
 * bundle or the key is missing, and it logs rather than throws when the lookup fails.
 * validatePermissions uses isPermissionEnabled for each name and fails with one RuntimeException
 * that lists every missing permission.
 */
package com.am.analytics.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.am.analytics.ANLogging;

import java.util.ArrayList;

public class GHelper {

    public static String getStringMetaData(Context context, String name, String def) {
        String data = def;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    // Bundle.getString yields null for a missing key or a non-String value, so
                    // both fall back to def; a number in the manifest therefore returns def here.
                    data = bundle.getString(name);
                    if (data == null) {
                        data = def;
                    }
                }
            } catch (Exception e) {
                ANLogging.err("Couldn't get String '" + name + "' metaData from Manifest.", e);
            }
        }
        return data;
    }

    public static String getStringMetaData(Context context, String name) {
        // The empty-string default is what General.getAppId tests to detect a missing id.
        return getStringMetaData(context, name, "");
    }

    public static int getIntMetaData(Context context, String name, int def) {
        int data = def;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    // getInt returns def when the key is absent or holds another type.
                    data = bundle.getInt(name, def);
                }
            } catch (Exception e) {
                ANLogging.err("Couldn't get Int '" + name + "' metaData from Manifest.", e);
            }
        }
        return data;
    }

    public static int getIntMetaData(Context context, String name) {
        // Returns 0 when absent, which General.getNetId treats as not yet read.
        return getIntMetaData(context, name, 0);
    }

    public static boolean getBooleanMetaData(Context context, String name, boolean def) {
        boolean data = def;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    data = bundle.getBoolean(name, def);
                }
            } catch (Exception e) {
                ANLogging.err("Couldn't get Boolean '" + name + "' metaData from Manifest.", e);
            }
        }
        return data;
    }

    public static boolean getBooleanMetaData(Context context, String name) {
        return getBooleanMetaData(context, name, false);
    }

    public static void validatePermissions(Context context, String[] requiredPermissions) {
        // requiredPermissions must not be null; the loop collects every missing name so a single
        // exception lists them all, e.g. [android.permission.INTERNET].
        final ArrayList<String> undeclaredPermissionsList = new ArrayList<String>(requiredPermissions.length);
        for (String requiredPermission : requiredPermissions) {
            if (!isPermissionEnabled(context, requiredPermission)) {
                undeclaredPermissionsList.add(requiredPermission);
            }
        }

        if (undeclaredPermissionsList.size() != 0) {
            throw new RuntimeException(
                    "Add following permissions to the AndroidManifest.xml: " + undeclaredPermissionsList.toString()
            );
        }
    }

    public static boolean isPermissionEnabled(Context context, String requiredPermission) {
        // checkCallingOrSelfPermission counts a grant to this app or, during an IPC call, to the
        // calling process.
        final int res = context.checkCallingOrSelfPermission(requiredPermission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
}
