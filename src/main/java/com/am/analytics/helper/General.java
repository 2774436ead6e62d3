/*
 * Builds the endpoint URLs and local broadcast action the SDK uses, from manifest meta-data read
 * through GHelper. getNetId picks one of three host sets (1, 2, anything else), getTestMode
 * switches most URLs to test hosts, and getTestHost lets a TEST_HOST meta-data value replace the
 * test banner and stat hosts. Every URL getter follows the same pattern: test mode first, then a
 * switch on the net id whose default shares the case-3 branch. The app id and test flag are cached
 * in static fields after their first read, and the net id once it is non-zero, so later manifest
 * values are not seen.
 */
package com.am.analytics.helper;

import android.content.Context;

public class General {
    /**
     * Manifest meta-data keys read through GHelper.
     */
    public final static String AMMOB_APP_ID = "com.am.ammob.appId";
    public final static String AMMOB_NET_ID = "com.am.ammob.netId";
    public final static String TEST_MODE = "com.am.ammob.testMode";
    public final static String ADLIB_APP_ID = "com.am.adlib.appId";
    // Where given, stands in for the test banners and stat hosts
    public final static String TEST_HOST = "com.am.ammob.testHost";

    /**
     * One host set per net id: FAST for 1, MID for 2, GOLD for 3 and any other value.
     */
    private static final String FAST_SDK_HOST = "http://fast-sdk.example";
    private static final String FAST_BANNERS_HOST = "http://fast-banners.example";
    private static final String FAST_STAT_HOST = "http://fast-stat.example";
    private static final String FAST_FILES_HOST = "http://fast-files.example";
    private static final String MID_SDK_HOST = "http://mid-sdk.example";
    private static final String MID_BANNERS_HOST = "http://mid-banners.example";
    private static final String MID_STAT_HOST = "http://mid-stat.example";
    private static final String MID_FILES_HOST = "http://mid-files.example";
    private static final String GOLD_SDK_HOST = "http://gold-sdk.example";
    private static final String GOLD_BANNERS_HOST = "http://gold-banners.example";
    private static final String GOLD_STAT_HOST = "http://gold-stat.example";
    private static final String GOLD_FILES_HOST = "http://gold-files.example";
    /**
     * Defaults for test mode that getTestHost replaces with the TEST_HOST meta-data value;
     * TEST_FILES_HOST is used directly and cannot be replaced.
     */
    private static final String TEST_BANNERS_HOST = "http://203.0.113.10:801/ts";
    private static final String TEST_STAT_HOST = "http://203.0.113.10:801/ts";
    private static final String TEST_FILES_HOST = "http://fast-files.example";

    /**
     * Base of the per-net-id action name built by getLocalAction.
     */
    private static final String ACTION_SEND_LOCAL = "com.am.ammob.action.sendLocal";

    /**
     * Cached after the first getAppId call, even when both keys are absent and the value is empty.
     */
    private static String appId = null;
    /**
     * 0 means not read; since an absent key also yields 0, the manifest is read again on every
     * call until a non-zero id is found.
     */
    private static int netId = 0;
    // 0 - not read yet, 1 - off, 2 - on
    private static int testMode = 0;

    public static String getBannersUrl(Context context) {
        String bannersUrl;
        int netId = getNetId(context);
        boolean testMode = getTestMode(context);
        if (testMode) {
            // Example: test mode with no TEST_HOST meta-data gives TEST_BANNERS_HOST +
            // "/json/get.php?version=2.0&filename=test"; with netId 2 and test mode off the result
            // is MID_BANNERS_HOST + "/system/handler/2/get".
            bannersUrl = getTestHost(context, TEST_BANNERS_HOST) + "/json/get.php?version=2.0&filename=test";
        } else {
            switch (netId) {
                case 1:
                    bannersUrl = FAST_BANNERS_HOST + "/system/handler/1/get";
                    break;
                case 2:
                    bannersUrl = MID_BANNERS_HOST + "/system/handler/2/get";
                    break;
                case 3:
                // Case 3 and default share this branch, so net id 0 (absent key) or any unknown
                // value selects the GOLD hosts.
                default:
                    bannersUrl = GOLD_BANNERS_HOST + "/system/handler/3/get";
            }
        }
        return bannersUrl;
    }

    public static String getSystemUrl(Context context) {
        String systemUrl;
        int netId = getNetId(context);
        boolean testMode = getTestMode(context);
        if (testMode) {
            // System data shares the banners hosts and the TEST_HOST override; only the path
            // differs.
            systemUrl = getTestHost(context, TEST_BANNERS_HOST) + "/system.php";
        } else {
            switch (netId) {
                case 1:
                    systemUrl = FAST_BANNERS_HOST + "/system/data/get";
                    break;
                case 2:
                    systemUrl = MID_BANNERS_HOST + "/system/data/get";
                    break;
                case 3:
                default:
                    systemUrl = GOLD_BANNERS_HOST + "/system/data/get";

            }
        }
        return systemUrl;
    }

    public static String getRequestUrl(Context context) {
        String requestUrl;
        int netId = getNetId(context);
        boolean testMode = getTestMode(context);
        if (testMode) {
            // The stat getters (request, impression, click, usage, install) use the stat hosts and
            // differ only in path, e.g. netId 1 gives FAST_STAT_HOST + "/req".
            requestUrl = getTestHost(context, TEST_STAT_HOST) + "/req.php?sdk_type=fast";
        } else {
            switch (netId) {
                case 1:
                    requestUrl = FAST_STAT_HOST + "/req";
                    break;
                case 2:
                    requestUrl = MID_STAT_HOST + "/req";
                    break;
                case 3:
                default:
                    requestUrl = GOLD_STAT_HOST + "/req";
            }
        }
        return requestUrl;
    }

    public static String getImpressionUrl(Context context) {
        String impUrl;
        int netId = getNetId(context);
        boolean testMode = getTestMode(context);
        if (testMode) {
            impUrl = getTestHost(context, TEST_STAT_HOST) + "/imp.php?sdk_type=fast";
        } else {
            switch (netId) {
                case 1:
                    impUrl = FAST_STAT_HOST + "/imp";
                    break;
                case 2:
                    impUrl = MID_STAT_HOST + "/imp";
                    break;
                case 3:
                default:
                    impUrl = GOLD_STAT_HOST + "/imp";
            }
        }
        return impUrl;
    }

    public static String getClickUrl(Context context) {
        String clickUrl;
        int netId = getNetId(context);
        boolean testMode = getTestMode(context);
        if (testMode) {
            // As with the other stat URLs, only the test path carries the sdk_type=fast query.
            clickUrl = getTestHost(context, TEST_STAT_HOST) + "/click.php?sdk_type=fast";
        } else {
            switch (netId) {
                case 1:
                    clickUrl = FAST_STAT_HOST + "/click";
                    break;
                case 2:
                    clickUrl = MID_STAT_HOST + "/click";
                    break;
                case 3:
                default:
                    clickUrl = GOLD_STAT_HOST + "/click";
            }
        }
        return clickUrl;
    }

    public static String getUsageUrl(Context context) {
        String usageUrl;
        int netId = getNetId(context);
        boolean testMode = getTestMode(context);
        if (testMode) {
            usageUrl = getTestHost(context, TEST_STAT_HOST) + "/usage.php?sdk_type=fast";
        } else {
            switch (netId) {
                case 1:
                    usageUrl = FAST_STAT_HOST + "/usage";
                    break;
                case 2:
                    usageUrl = MID_STAT_HOST + "/usage";
                    break;
                case 3:
                default:
                    usageUrl = GOLD_STAT_HOST + "/usage";

            }
        }
        return usageUrl;
    }

    public static String getInstallUrl(Context context) {
        String installUrl;
        int netId = getNetId(context);
        boolean testMode = getTestMode(context);
        if (testMode) {
            // Install reports follow the same host choice; net id 1 gives FAST_STAT_HOST +
            // "/inst".
            installUrl = getTestHost(context, TEST_STAT_HOST) + "/inst.php?sdk_type=fast";
        } else {
            switch (netId) {
                case 1:
                    installUrl = FAST_STAT_HOST + "/inst";
                    break;
                case 2:
                    installUrl = MID_STAT_HOST + "/inst";
                    break;
                case 3:
                default:
                    installUrl = GOLD_STAT_HOST + "/inst";

            }
        }
        return installUrl;
    }

    public static String getJSUrl(Context context) {
        String jsUrl;
        int netId = getNetId(context);
        boolean testMode = getTestMode(context);
        if (testMode) {
            // Test mode uses TEST_FILES_HOST directly, so the TEST_HOST meta-data has no effect on
            // the script URL.
            jsUrl = TEST_FILES_HOST + "/static/js/cb.js";
        } else {
            switch (netId) {
                case 1:
                    jsUrl = FAST_FILES_HOST + "/static/js/cb.js";
                    break;
                case 2:
                    jsUrl = MID_FILES_HOST + "/static/js/cb.js";
                    break;
                case 3:
                default:
                    jsUrl = GOLD_FILES_HOST + "/static/js/cb.js";
            }
        }
        return jsUrl;
    }

    public static String getSdkUrl(Context context) {
        String sdkUrl;
        int netId = getNetId(context);
        boolean testMode = getTestMode(context);
        if (testMode) {
            // In test mode this returns a fixed literal that neither the host constants nor
            // TEST_HOST affect.
            sdkUrl = "http://192.168.1.29/pumper/get.php";
        } else {
            switch (netId) {
                case 1:
                    sdkUrl = FAST_SDK_HOST + "/system/handler/1/get";
                    break;
                case 2:
                    sdkUrl = MID_SDK_HOST + "/system/handler/2/get";
                    break;
                case 3:
                default:
                    sdkUrl = GOLD_SDK_HOST + "/system/handler/3/get";

            }
        }
        return sdkUrl;
    }

    /**
     * Ignores test mode; net id 1 gives ACTION_SEND_LOCAL + "_1", 2 gives "_2", any other value
     * "_3".
     */
    public static String getLocalAction(Context context) {
        String action;
        int netId = getNetId(context);
        switch (netId) {
            case 1:
                action = ACTION_SEND_LOCAL + "_1";
                break;
            case 2:
                action = ACTION_SEND_LOCAL + "_2";
                break;
            case 3:
            default:
                action = ACTION_SEND_LOCAL + "_3";

        }
        return action;
    }


    public static String getAppId(Context context) {
        // Prefers AMMOB_APP_ID and falls back to ADLIB_APP_ID only when the first is empty;
        // getStringMetaData cannot return null here because its default is the empty string, so
        // the result is cached either way.
        if (appId == null) {
            appId = GHelper.getStringMetaData(context, AMMOB_APP_ID);
            if (appId.equals("")) {
                appId = GHelper.getStringMetaData(context, ADLIB_APP_ID);
            }
        }
        return appId;
    }

    private static String getTestHost(Context context, String host) {
        // TEST_HOST meta-data wins when present; otherwise the given default host is returned.
        return GHelper.getStringMetaData(context, TEST_HOST, host);
    }

    public static int getNetId(Context context) {
        if (netId == 0) {
            netId = GHelper.getIntMetaData(context, AMMOB_NET_ID);
        }
        return netId;
    }

    public static boolean getTestMode(Context context) {
        boolean test;
        if (testMode == 2) {
            test = true;
        } else {
            test = false;
        }
        // The first call reads TEST_MODE with default false and stores 2 or 1, so test mode stays
        // fixed for the rest of the process.
        if (testMode == 0) {
            test = GHelper.getBooleanMetaData(context, TEST_MODE);
            testMode = test ? 2 : 1;
        }
        return test;
    }
}
