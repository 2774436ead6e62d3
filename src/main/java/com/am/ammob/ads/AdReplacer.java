/*
 * Fills ad text or URLs by replacing fixed PLACE_FOR_* tokens with device, network, screen,
 * location and app values. generalReplace runs the device, geo and app groups in turn over the
 * whole string. mutableReplace fills only connection type, orientation and system time, reading
 * them at call time, so a caller needs both for full substitution. The info objects are built once
 * per instance in the constructor. Every substitution goes through replace, which can URL-encode
 * the value.
 */
package com.am.ammob.ads;

import android.content.Context;

import com.am.ammob.AMLogging;
import com.am.analytics.info.AppInfo;
import com.am.analytics.info.DeviceInfo;
import com.am.analytics.info.GeoInfo;

import java.net.URLEncoder;

public class AdReplacer {
    /**
     * Each constant is the literal, case-sensitive text that String.replace swaps wherever it
     * occurs; tokens absent from the data leave it untouched.
     */
    public static final String PLACE_FOR_SYSTEM_TIME = "PLACE_FOR_SYSTEM_TIME";
    public static final String PLACE_FOR_ORIENTATION = "PLACE_FOR_ORIENTATION";
    public static final String PLACE_FOR_LATITUDE = "PLACE_FOR_LATITUDE";
    public static final String PLACE_FOR_LANGUAGE = "PLACE_FOR_LANGUAGE";
    /**
     * Both spellings of the longitude token get the same value in geoInfoReplace.
     */
    public static final String PLACE_FOR_LONGTITUDE = "PLACE_FOR_LONGTITUDE";
    public static final String PLACE_FOR_LONGITUDE = "PLACE_FOR_LONGITUDE";
    public static final String PLACE_FOR_CARRIER_NAME = "PLACE_FOR_CARRIER_NAME";
    public static final String PLACE_FOR_CONNECTION_TYPE = "PLACE_FOR_CONNECTION_TYPE";
    public static final String PLACE_FOR_MCC = "PLACE_FOR_MCC";
    public static final String PLACE_FOR_MNC = "PLACE_FOR_MNC";
    public static final String PLACE_FOR_LAC = "PLACE_FOR_LAC";
    public static final String PLACE_FOR_CELL_ID = "PLACE_FOR_CELL_ID";
    public static final String PLACE_FOR_IP = "PLACE_FOR_IP";
    public static final String PLACE_FOR_ANDROID_ID = "PLACE_FOR_ANDROID_ID";
    public static final String PLACE_FOR_MD5_ANDROID_ID = "PLACE_FOR_MD5_ANDROID_ID";
    public static final String PLACE_FOR_SHA1_ANDROID_ID = "PLACE_FOR_SHA1_ANDROID_ID";
    public static final String PLACE_FOR_ADVERTISING_ID = "PLACE_FOR_ADVERTISING_ID";
    public static final String PLACE_FOR_MD5_ADVERTISING_ID = "PLACE_FOR_MD5_ADVERTISING_ID";
    public static final String PLACE_FOR_SHA1_ADVERTISING_ID = "PLACE_FOR_SHA1_ADVERTISING_ID";
    public static final String PLACE_FOR_ISO3_LANGUAGE = "PLACE_FOR_ISO3_LANGUAGE";
    public static final String PLACE_FOR_ISO3_COUNTRY_CODE = "PLACE_FOR_ISO3_COUNTRY_CODE";
    public static final String PLACE_FOR_DEVICE_LOCALE = "PLACE_FOR_DEVICE_LOCALE";
    public static final String PLACE_FOR_DEVICE_API = "PLACE_FOR_DEVICE_API";
    public static final String PLACE_FOR_DEVICE_OS_VERSION = "PLACE_FOR_DEVICE_OS_VERSION";
    public static final String PLACE_FOR_DEVICE_MODEL = "PLACE_FOR_DEVICE_MODEL";
    public static final String PLACE_FOR_DEVICE_PRODUCT = "PLACE_FOR_DEVICE_PRODUCT";
    public static final String PLACE_FOR_DEVICE_MANUFACTURER = "PLACE_FOR_DEVICE_MANUFACTURER";
    public static final String PLACE_FOR_DEVICE_SERIAL = "PLACE_FOR_DEVICE_SERIAL";
    public static final String PLACE_FOR_TIMEZONE_OFFSET = "PLACE_FOR_TIMEZONE_OFFSET";
    public static final String PLACE_FOR_TIMEZONE_ID = "PLACE_FOR_TIMEZONE_ID";
    public static final String PLACE_FOR_TOUCH_SUPPORT = "PLACE_FOR_TOUCH_SUPPORT";
    public static final String PLACE_FOR_USER_AGENT = "PLACE_FOR_USER_AGENT";
    public static final String PLACE_FOR_SYSTEM_USER_AGENT = "PLACE_FOR_SYSTEM_USER_AGENT";
    public static final String PLACE_FOR_SCREEN_WIDTH = "PLACE_FOR_SCREEN_WIDTH";
    public static final String PLACE_FOR_SCREEN_HEIGHT = "PLACE_FOR_SCREEN_HEIGHT";
    public static final String PLACE_FOR_BANNER_WIDTH = "PLACE_FOR_BANNER_WIDTH";
    public static final String PLACE_FOR_BANNER_HEIGHT = "PLACE_FOR_BANNER_HEIGHT";
    public static final String PLACE_FOR_ACCURACY = "PLACE_FOR_ACCURACY";
    public static final String PLACE_FOR_COUNTRY_CODE = "PLACE_FOR_COUNTRY_CODE";
    public static final String PLACE_FOR_COUNTRY_NAME = "PLACE_FOR_COUNTRY_NAME";
    public static final String PLACE_FOR_ADMIN_AREA = "PLACE_FOR_ADMIN_AREA";
    public static final String PLACE_FOR_POSTAL_CODE = "PLACE_FOR_POSTAL_CODE";
    public static final String PLACE_FOR_LOCALITY = "PLACE_FOR_LOCALITY";
    public static final String PLACE_FOR_FULL_ADDRESS = "PLACE_FOR_FULL_ADDRESS";
    public static final String PLACE_FOR_APP_PACKAGE = "PLACE_FOR_APP_PACKAGE";
    public static final String PLACE_FOR_APP_NAME = "PLACE_FOR_APP_NAME";
    private Context context;
    private DeviceInfo deviceInfo;
    private GeoInfo geoInfo;
    private AppInfo appInfo;
    /**
     * Taken from deviceInfo once in the constructor and reused by every later deviceInfoReplace
     * call.
     */
    private DeviceInfo.MobileInfo mobileInfo;
    private DeviceInfo.ScreenInfo screenInfo;

    /**
     * geoInfo comes from the caller, while app and device info are built here from the context.
     */
    public AdReplacer(Context context, GeoInfo geoInfo) {
        this.context = context;
        this.geoInfo = geoInfo;

        appInfo = new AppInfo(context);
        deviceInfo = new DeviceInfo(context);
        mobileInfo = deviceInfo.getMobileInfo();
        screenInfo = deviceInfo.getScreenInfo();
    }

    /**
     * Each group works on the previous group's output. Connection type, orientation and system
     * time tokens stay in the text for mutableReplace.
     */
    public String generalReplace(String data, boolean encode) {
        data = deviceInfoReplace(data, encode);
        data = geoInfoReplace(data, encode);
        data = appInfoReplace(data, encode);

        return data;
    }

    public String mutableReplace(String data, boolean encode) {
        return mutableReplace(context, data, encode);
    }

    /**
     * Each token is checked with contains before its value is read, so a value is fetched only
     * when the data uses it: "o=PLACE_FOR_ORIENTATION" becomes "o=" followed by the string form of
     * DeviceInfo.getOrientation's result.
     */
    public static String mutableReplace(Context context, String data, boolean encode) {
        if (data.contains(PLACE_FOR_CONNECTION_TYPE)) {
            data = replace(data, PLACE_FOR_CONNECTION_TYPE, "" + DeviceInfo.MobileInfo.getConnectionType(context), encode);
        }
        if (data.contains(PLACE_FOR_ORIENTATION)) {
            data = replace(data, PLACE_FOR_ORIENTATION, "" + DeviceInfo.getOrientation(context), encode);
        }
        if (data.contains(PLACE_FOR_SYSTEM_TIME)) {
            // Read at the moment of the call, in milliseconds since the epoch.
            data = replace(data, PLACE_FOR_SYSTEM_TIME, "" + System.currentTimeMillis(), encode);
        }
        return data;
    }

    /**
     * Overload for callers that need no URL encoding.
     */
    public static String mutableReplace(Context context, String data) {
        return mutableReplace(context, data, false);
    }

    /**
     * Numbers and booleans are joined to "" to become strings; string values reach replace as
     * returned, so a null one leaves its placeholder in the text.
     */
    private String deviceInfoReplace(String data, boolean encode) {
        data = replace(data, PLACE_FOR_DEVICE_MODEL, DeviceInfo.getDeviceModel(), encode);
        data = replace(data, PLACE_FOR_DEVICE_MANUFACTURER, DeviceInfo.getDeviceManufacture(), encode);
        data = replace(data, PLACE_FOR_DEVICE_PRODUCT, DeviceInfo.getDeviceProduct(), encode);
        data = replace(data, PLACE_FOR_DEVICE_API, "" + DeviceInfo.getDeviceApiVersion(), encode);
        data = replace(data, PLACE_FOR_DEVICE_LOCALE, DeviceInfo.getDefaultLocale(), encode);
        data = replace(data, PLACE_FOR_DEVICE_OS_VERSION, DeviceInfo.getDeviceOsVersion(), encode);
        data = replace(data, PLACE_FOR_LANGUAGE, DeviceInfo.getDefaultLanguage(), encode);
        data = replace(data, PLACE_FOR_ISO3_COUNTRY_CODE, DeviceInfo.getDefaultISO3CountryCode(), encode);
        data = replace(data, PLACE_FOR_ISO3_LANGUAGE, DeviceInfo.getDefaultISO3Language(), encode);
        data = replace(data, PLACE_FOR_CARRIER_NAME, mobileInfo.getCarrierName(), encode);
        data = replace(data, PLACE_FOR_DEVICE_SERIAL, DeviceInfo.getDeviceSerial(), encode);
        data = replace(data, PLACE_FOR_TIMEZONE_OFFSET, DeviceInfo.getDeviceTimeZoneOffset(), encode);
        data = replace(data, PLACE_FOR_TIMEZONE_ID, DeviceInfo.getDeviceTimeZoneId(), encode);
        data = replace(data, PLACE_FOR_TOUCH_SUPPORT, "" + deviceInfo.isTouchSupport(), encode);

        // The raw, MD5 and SHA-1 forms of each identifier have their own tokens, so the data
        // chooses the form it receives.
        data = replace(data, PLACE_FOR_ANDROID_ID, deviceInfo.getAndroidId(), encode);
        data = replace(data, PLACE_FOR_MD5_ANDROID_ID, deviceInfo.getMD5AndroidId(), encode);
        data = replace(data, PLACE_FOR_SHA1_ANDROID_ID, deviceInfo.getSHA1AndroidId(), encode);
        data = replace(data, PLACE_FOR_USER_AGENT, deviceInfo.getWebViewUserAgent(), encode);
        data = replace(data, PLACE_FOR_SYSTEM_USER_AGENT, DeviceInfo.getSystemUserAgent(), encode);
        data = replace(data, PLACE_FOR_ADVERTISING_ID, deviceInfo.getAdvertisingId(), encode);
        data = replace(data, PLACE_FOR_MD5_ADVERTISING_ID, deviceInfo.getMD5AdvertisingId(), encode);
        data = replace(data, PLACE_FOR_SHA1_ADVERTISING_ID, deviceInfo.getSHA1AdvertisingId(), encode);

        data = replace(data, PLACE_FOR_MCC, mobileInfo.getMcc(), encode);
        data = replace(data, PLACE_FOR_MNC, mobileInfo.getMnc(), encode);
        data = replace(data, PLACE_FOR_LAC, "" + mobileInfo.getLac(), encode);
        data = replace(data, PLACE_FOR_CELL_ID, "" + mobileInfo.getCellId(), encode);
        data = replace(data, PLACE_FOR_IP, mobileInfo.getIp(), encode);

        data = replace(data, PLACE_FOR_SCREEN_WIDTH, "" + screenInfo.getScreenWidth(), encode);
        data = replace(data, PLACE_FOR_SCREEN_HEIGHT, "" + screenInfo.getScreenHeight(), encode);
        data = replace(data, PLACE_FOR_BANNER_WIDTH, "" + screenInfo.getDefaultAMBannerWidth(), encode);
        data = replace(data, PLACE_FOR_BANNER_HEIGHT, "" + screenInfo.getDefaultAMBannerHeight(), encode);

        return data;
    }

    /**
     * Numeric fields become their string form through "" +; string fields such as the country code
     * pass through as returned.
     */
    private String geoInfoReplace(String data, boolean encode) {
        data = replace(data, PLACE_FOR_LATITUDE, "" + geoInfo.getLatitude(), encode);
        data = replace(data, PLACE_FOR_LONGTITUDE, "" + geoInfo.getLongitude(), encode);
        data = replace(data, PLACE_FOR_LONGITUDE, "" + geoInfo.getLongitude(), encode);
        data = replace(data, PLACE_FOR_ACCURACY, "" + geoInfo.getAccuracy(), encode);
        data = replace(data, PLACE_FOR_COUNTRY_CODE, geoInfo.getCountryCode(), encode);
        data = replace(data, PLACE_FOR_COUNTRY_NAME, geoInfo.getCountryName(), encode);
        data = replace(data, PLACE_FOR_ADMIN_AREA, geoInfo.getAdminArea(), encode);
        data = replace(data, PLACE_FOR_POSTAL_CODE, geoInfo.getPostalCode(), encode);
        data = replace(data, PLACE_FOR_LOCALITY, geoInfo.getLocality(), encode);
        data = replace(data, PLACE_FOR_FULL_ADDRESS, geoInfo.getFullAddress(), encode);

        return data;
    }

    private String appInfoReplace(String data, boolean encode) {
        data = replace(data, PLACE_FOR_APP_NAME, appInfo.getAppName(), encode);
        data = replace(data, PLACE_FOR_APP_PACKAGE, appInfo.getAppPackage(), encode);

        return data;
    }

    /**
     * When encode is set and the value is not empty, it is URL-encoded as UTF-8 first: "Galaxy S"
     * becomes "Galaxy+S" and "a/b" becomes "a%2Fb". An empty value is inserted as it is. Any
     * exception, including the NullPointerException that a null value raises in either branch, is
     * logged, and the data is returned with that placeholder still in place.
     */
    public static String replace(String data, String target, String replacement, boolean encode) {
        try {
            replacement = (encode && replacement.length() > 0) ? URLEncoder.encode(replacement, "UTF-8") : replacement;
            data = data.replace(target, replacement);

        } catch (Exception e) {
            AMLogging.err(e);
        }
        return data;
    }
}
