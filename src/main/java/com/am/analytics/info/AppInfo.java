/*
 * Reads the app's package name, its English display label and the combined network traffic of its
 * uid once, in the constructor, and stores them as strings in a map under app_name, package and
 * used_traff. print and getJSONInfo both walk that map, so they show the values as they were at
 * construction. getTraff, by contrast, queries the traffic counters again on each call. Failures
 * are logged and leave empty strings or zero rather than throwing.
 */
package com.am.analytics.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.TrafficStats;

import com.am.analytics.ANLogging;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// ------------------------------------------------------------------------
// application info
// ------------------------------------------------------------------------
public class AppInfo {
    /**
     * Kept so that getTraff() can read the app's uid after construction.
     */
    private Context          context;
    private String           appName;
    private String           appPackage;
    private Map<String,String> map;

    /**
     * Any exception while querying the package manager is logged and the constructor goes on to
     * build the map, so appName or appPackage may stay null; the getters turn null into "".
     */
    public AppInfo(Context context) {
        try {
            this.context = context;

            appPackage = context.getPackageName();

            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo ai = pm.getApplicationInfo(appPackage, 0);

                // read the app name from the app's resources with the english locale
                Configuration config = new Configuration();
                config.locale = new Locale("en");

                // A label given as plain text has no resource (labelRes 0); the fallback below
                // reads it.
                if (ai.labelRes != 0) {
                    // English Resources of their own, so app_name is the same whatever the device
                    // language and the app's Resources keep theirs.
                    Resources appResources = context.createConfigurationContext(config).getResources();
                    appName = appResources.getString(ai.labelRes);
                }

                // if app name isn't found in resources we get it from application info
                if (appName == null || appName.length() == 0) {
                    // Reached both when labelRes is 0 and when the resource string came back
                    // empty.
                    appName = (String)pm.getApplicationLabel(ai);
                }
            }
        }
        catch (Exception e) {
            ANLogging.err(e);
        }

        // Built last so that it holds whatever the lookups above managed to set.
        map = new HashMap<String, String>();
        map.put("app_name"  , getAppName());
        map.put("package"   , getAppPackage());
        map.put("used_traff", "" + getTraff());
    }

    public String getAppName() {
        return (appName != null) ? appName : "";
    }

    public String getAppPackage() {
        return (appPackage != null) ? appPackage : "";
    }

    // received + transmitted bytes of this app
    public long getTraff() {
        return getTraff(context);
    }

    /**
     * Adds the uid's received and transmitted byte counters; TrafficStats gives UNSUPPORTED (-1)
     * where a counter isn't available, and that value is added as it is.
     */
    public static long getTraff(Context context) {
        long traff = 0;

        try {
            ApplicationInfo ai = context.getApplicationInfo();
            if (ai != null) {
                long nmbOfReceivedTraff = TrafficStats.getUidRxBytes(ai.uid);
                long nmbOfTransmittedTraff = TrafficStats.getUidTxBytes(ai.uid);
                traff = nmbOfReceivedTraff + nmbOfTransmittedTraff;
            }
        }
        catch (Exception e) {
            ANLogging.err(e);
        }

        return traff;
    }

    // ------------------------------------------------------------------------
    // print
    // ------------------------------------------------------------------------
    public void print() {
        String key, value;
        // HashMap iteration has no fixed order, so the three lines can be logged in any order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();

            ANLogging.trace(key + ": " + value, false);
        }
    }

    public JSONObject getJSONInfo() {
        String key, value;
        JSONObject jsonObject = new JSONObject();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();

            try {
                // Every value, including used_traff, goes into the JSON as a string.
                jsonObject.put(key, value);
            }
            catch (JSONException e) {
                ANLogging.err("Couldn't put '" + value + "' to '" + key + "'", e);
            }
        }

        return jsonObject;
    }
}
