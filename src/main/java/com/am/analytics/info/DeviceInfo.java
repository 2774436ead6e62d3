/*
 * Gathers a one-time snapshot of device facts into a string map that print and getJSONInfo expose:
 * plain and hashed device and advertising identifiers, build and locale data, time zone, the
 * WebView user agent, telephony figures and screen figures. The constructor does the work. It
 * looks up the identifiers, then posts a task to the main looper that creates a WebView. It blocks
 * on a semaphore until that task has read the user agent, then builds MobileInfo and ScreenInfo
 * and fills the map. The static helpers read Locale, Build, Settings or /sys and /proc files
 * directly and need no instance.
 */
package com.am.analytics.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.am.analytics.ANLogging;
import com.am.analytics.ANStorage;
import com.am.analytics.helper.Connectivity;
import com.am.analytics.helper.HashHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// ------------------------------------------------------------------------
// device info
// ------------------------------------------------------------------------
@SuppressLint("SimpleDateFormat")
public class DeviceInfo {
    /**
     * Kept for the instance getters that call their static forms again on each call, such as
     * getAndroidId(), getAdvertisingId(), getOrientation() and the connection type.
     */
    private Context        context;
    /**
     * Written by the task on the main looper and read by the constructor only after that task
     * releases the semaphore.
     */
    private String         webViewUA;
    private String         androidId;
    private String         advertisingId;
    private MobileInfo     mobileInfo;
    private ScreenInfo     screenInfo;
    /**
     * Taken after the WebView wait, so it marks when the snapshot's values were gathered rather
     * than when construction began.
     */
    private long           systemTime;
    private PackageManager packageManager;
    private Map<String,String> map;

    /**
     * Waits until the main looper runs the posted task, so it has to be called from another
     * thread; on the main thread, acquire would block the very looper that must run the task.
     */
    public DeviceInfo(Context context) {
        this.context = context;
        packageManager = this.context.getPackageManager();

        // Both ids are kept in fields because the MD5 and SHA1 map entries below hash these stored
        // values, not fresh lookups.
        advertisingId = getAdvertisingId();
        androidId = getAndroidId(context);
        map = new HashMap<String, String>();

        // Starts with zero permits, so acquire below waits for the runnable's release.
        final Semaphore semaphore = new Semaphore(0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // the WebView is created on the main looper
                webViewUA = new WebView(context).getSettings().getUserAgentString();

                semaphore.release();
            }
        });

        try {
            // wait until the webview user agent has been read on the main looper
            semaphore.acquire();
        } catch (InterruptedException e) {
            ANLogging.err(e);
        }

        systemTime = System.currentTimeMillis();
        mobileInfo = new MobileInfo(context);
        screenInfo = new ScreenInfo(context);

        // Every value is stored as a string; numbers are turned into text with "" + value.
        map.put("uniq_id"             , androidId);
        map.put("uniq_id_md5"         , getMD5AndroidId());
        map.put("uniq_id_sha1"        , getSHA1AndroidId());
        map.put("advertising_id"      , advertisingId);
        map.put("advertising_id_md5"  , getMD5AdvertisingId());
        map.put("advertising_id_sha1" , getSHA1AdvertisingId());
        map.put("system_ua"           , getSystemUserAgent());
        map.put("webview_ua"          , getWebViewUserAgent());
        map.put("model"               , getDeviceModel());
        map.put("manufacture"         , getDeviceManufacture());
        map.put("product"             , getDeviceProduct());
        map.put("api_version"         , "" + getDeviceApiVersion());
        map.put("os_version"          , getDeviceOsVersion());
        map.put("serial"              , getDeviceSerial());
        map.put("locale"              , getDefaultLocale());
        map.put("country_code"        , getDefaultCountryCode());
        map.put("country_name"        , getDefaultCountryName());
        map.put("language"            , getDefaultLanguage());
        map.put("iso_3_country_code"  , getDefaultISO3CountryCode());
        map.put("iso_3_language"      , getDefaultISO3Language());
        map.put("timezone_offset"     , getDeviceTimeZoneOffset());
        map.put("timezone_id"         , getDeviceTimeZoneId());
        map.put("orientation"         , "" + getOrientation());
        map.put("system_time"         , "" + systemTime);
        map.put("touch_support"       , "" + isTouchSupport());
        map.put("ip"                  , mobileInfo.getIp());
        map.put("lac"                 , "" + mobileInfo.getLac());
        map.put("cell_id"             , "" + mobileInfo.getCellId());
        map.put("carrier_name"        , mobileInfo.getCarrierName());
        map.put("mcc"                 , mobileInfo.getMcc());
        map.put("mnc"                 , mobileInfo.getMnc());
        map.put("connection_type"     , "" + mobileInfo.getConnectionType());
        map.put("screen_width"        , "" + screenInfo.getScreenWidth());
        map.put("screen_height"       , "" + screenInfo.getScreenHeight());
        // Both banner values come from ScreenInfo's shorter-side rule.
        map.put("banner_width"        , "" + screenInfo.getDefaultAMBannerWidth());
        map.put("banner_height"       , "" + screenInfo.getDefaultAMBannerHeight());
    }

    // ------------------------------------------------------------------------
    // static functions
    // ------------------------------------------------------------------------
    public static String getDefaultLocale() {
        // For example, en_US becomes en-US.
        return Locale.getDefault().toString().replace("_", "-");
    }

    public static String getDefaultCountryName() {
        // The country name is always given in English, e.g. "Germany" for a German locale,
        // whatever the UI language is.
        return Locale.getDefault().getDisplayCountry(Locale.US);
    }

    public static String getDefaultCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDefaultISO3CountryCode() {
        return Locale.getDefault().getISO3Country();
    }

    public static String getDefaultISO3Language() {
        return Locale.getDefault().getISO3Language();
    }

    public static String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceProduct() {
        return Build.PRODUCT;
    }

    public static int getDeviceApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceSerial() {
        String serial = "";

        try {
            // Returns "" if reflection fails.
            serial = (String)Build.class.getDeclaredField("SERIAL").get(null);
        } catch (Exception e) {
            ANLogging.err(e);
        }

        return serial;
    }

    public static String getDeviceTimeZoneId() {
        String timeZoneId = "";

        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            timeZoneId = tz.getID();
        }

        return timeZoneId;
    }

    // timezone offset (GMT)
    public static String getDeviceTimeZoneOffset() {
        String timeZoneOffset = "";

        // Pattern "Z" gives the offset in the form sign, hours, minutes, e.g. "+0530" or "-0800".
        SimpleDateFormat format = new SimpleDateFormat("Z");
        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            format.setTimeZone(tz);
            // Formatted for the current date, so a daylight saving shift in effect now is
            // included.
            timeZoneOffset = format.format(new Date());
        }

        return timeZoneOffset;
    }

    public static String getSystemUserAgent() {
        // The JVM property may be unset, in which case this returns null.
        return System.getProperty("http.agent");
    }

    public String getWebViewUserAgent() {
        // Null until the constructor's main-looper task has run.
        return webViewUA;
    }

    public static String getAndroidId(Context context) {
        String androidId = "";

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            ANLogging.err(e);
        }

        return androidId;
    }

    /**
     * Gives "" when Play services can't be reached, isn't installed or needs repair, or when the
     * lookup returns null and getId throws. The Play services call blocks, so this belongs off the
     * main thread.
     */
    public static String getAdvertisingId(Context context) {
        String id = "";

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            id = adInfo.getId();
        }
        catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
            ANLogging.err("Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId\n", e);
        }
        catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            ANLogging.err("Google Play services is not available entirely.\n", e);
        }
        catch (GooglePlayServicesRepairableException | NullPointerException e) {
            ANLogging.err(e);
        }

        return id;
    }

    public static int getAvailableNumCores() {
        // Counts the processors available to the runtime right now, which can be fewer than
        // getNumCores reports.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Counts the entries named cpu followed by digits under /sys/devices/system/cpu, so cpu0 and
     * cpu7 are counted but cpufreq and cpuidle are not. Any failure, including listFiles returning
     * null, gives 0.
     */
    public static int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by one or more digits
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        int coreNums = 0;
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());

            coreNums = files.length;
        }
        catch (Exception e) {}

        return coreNums;
    }

    /**
     * Scans cpu0's time_in_state and keeps the highest frequency that has a nonzero time, divided
     * by 1000. For example, lines "1800000 523" and "2400000 0" give 1800, because 2400000 was
     * never used. An unreadable file gives 0.
     */
    public static int getMaxCPUFreq() {
        int result = 0;

        try {
            RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
            boolean done = false;
            while(!done) {
                String line = reader.readLine();
                if (null == line) {
                    done = true;
                    break;
                }
                // format: [frequency] [time]
                String [] splits = line.split("\\s+");
                assert(splits.length == 2);
                int time = Integer.parseInt(splits[1]);
                if (time > 0) {
                    int freq = Integer.parseInt(splits[0])/1000;
                    if (freq > result) {
                        result = freq;
                    }
                }
            }
            reader.close();
        } catch (IOException ex) {
            ANLogging.err(ex);
        }

        return result;
    }

    /**
     * Reads only the first line of /proc/meminfo and keeps its last run of digits, divided by 1024
     * and truncated; e.g. "MemTotal: 3913764 kB" gives 3822. Any failure gives 0.
     */
    public static int getTotalRAM(){
        RandomAccessFile reader = null;
        double output = 0;

        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();

            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";

            while (m.find()) {
                value = m.group(1);
            }

            reader.close();

            output = Double.parseDouble(value)/1024;
        }
        catch (Exception e) {
            ANLogging.err(e);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Exception e) {
                    ANLogging.err(e);
                }
            }
        }

        return (int)output;
    }

    public String getAndroidId() {
        // A fresh Settings lookup on each call, unlike the androidId field that the hash getters
        // use.
        return getAndroidId(context);
    }

    public String getMD5AndroidId() {
        // Hashes the id stored at construction.
        return HashHelper.MD5(androidId);
    }

    public String getSHA1AndroidId() {
        return HashHelper.SHA1(androidId);
    }

    public String getAdvertisingId() {
        // A fresh, blocking Play services lookup on each call; the map keeps the value read at
        // construction.
        return getAdvertisingId(context);
    }

    public String getMD5AdvertisingId() {
        return HashHelper.MD5(advertisingId);
    }

    public String getSHA1AdvertisingId() {
        return HashHelper.SHA1(advertisingId);
    }

    public static int getOrientation(Context context) {
        // Returns a Configuration orientation constant, e.g. ORIENTATION_PORTRAIT (1) or
        // ORIENTATION_LANDSCAPE (2).
        return context.getResources().getConfiguration().orientation;
    }

    public int getOrientation() {
        return getOrientation(context);
    }

    public long getSystemTime() {
        return systemTime;
    }

    public boolean isTouchSupport() {
        // False when no package manager was available.
        return (packageManager != null)
                && (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
    }

    public MobileInfo getMobileInfo() {
        return mobileInfo;
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    // ------------------------------------------------------------------------
    // mobile info
    // ------------------------------------------------------------------------
    public static class MobileInfo {
        private Context          context;
        /**
         * Null when the telephony service isn't available, in which case the getters give -1 or
         * "".
         */
        private TelephonyManager telephonyManager;

        public MobileInfo(Context context) {
            this.context = context;
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        public int getLac() {
            // -1 unless the phone type is GSM and a cell location is available; getCellId below
            // follows the same rule.
            int lac = -1;

            if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                if (cellLocation != null) {
                    lac = cellLocation.getLac();
                }
            }

            return lac;
        }

        public int getCellId() {
            int cellId = -1;

            if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                if (cellLocation != null) {
                    cellId = cellLocation.getCid();
                }
            }

            return cellId;
        }

        public String getCarrierName() {
            return (telephonyManager != null) ? telephonyManager.getNetworkOperatorName() : "";
        }

        public String getNetworkOperator() {
            return (telephonyManager != null) ? telephonyManager.getNetworkOperator() : "";
        }

        /**
         * The network operator string is the MCC followed by the MNC, e.g. "310260" gives "310".
         * Strings of four characters or fewer fall back to the configuration mcc, which is 0 when
         * undefined and so gives "0".
         */
        public String getMcc() {
            String mcc = "";

            String networkOperator = getNetworkOperator();
            if (networkOperator.length() > 4) {
                mcc = networkOperator.substring(0, 3);
            }

            if (mcc.length() == 0) {
                mcc = "" + context.getResources().getConfiguration().mcc;
            }

            return mcc;
        }

        public String getMnc() {
            String mnc = "";

            String networkOperator = getNetworkOperator();
            if (networkOperator.length() > 4) {
                // Takes everything from index 3, so both two- and three-digit MNCs are kept:
                // "310260" gives "260" and "26201" gives "01".
                mnc = networkOperator.substring(3);
            }

            if (mnc.length() == 0) {
                mnc = "" + context.getResources().getConfiguration().mnc;
            }

            return mnc;
        }

        public int getConnectionType() {
            return getConnectionType(context);
        }

        /**
         * Returns the network type constant, e.g. ConnectivityManager.TYPE_WIFI (1). It gives -1
         * when the lookup throws or yields null, since getType on null lands in the catch.
         */
        public static int getConnectionType(Context context) {
            int type = -1;

            try {
                NetworkInfo info = Connectivity.getNetworkInfo(context);
                type = info.getType();
            } catch (Exception e) {
                ANLogging.err(e);
            }

            return type;
        }

        public String getIp() {
            // Returns whatever ANStorage holds for this context; no network lookup happens here.
            return ANStorage.getIp(context);
        }
    }

    // ------------------------------------------------------------------------
    // print
    // ------------------------------------------------------------------------
    public void print() {
        String key, value;
        // HashMap iteration has no fixed order, so the logged lines come in any order.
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

            // Android's JSONObject.put drops the key when the value is null, so a null id or user
            // agent is left out of the JSON.
            try {
                jsonObject.put(key, value);
            }
            catch (JSONException e) {
                ANLogging.err("Couldn't put '" + value + "' to '" + key + "'", e);
            }
        }

        return jsonObject;
    }

    // ------------------------------------------------------------------------
    // screen info
    // ------------------------------------------------------------------------
    public static class ScreenInfo {
        /**
         * All figures are read once, from the default display's metrics, when the object is built.
         */
        private int   screenWidth;
        private int   screenHeight;
        private int   defaultAMBannerWidth;
        private int   defaultAMBannerHeight;
        private float density;
        private int   densityDpi;

        public ScreenInfo(Context context) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager  windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);

            screenWidth  = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            density = metrics.density;
            densityDpi = metrics.densityDpi;

            // The banner width is the screen's shorter side, so it is the same in either
            // orientation.
            defaultAMBannerWidth  = screenWidth <= screenHeight ? screenWidth : screenHeight;
            // Keeps a 320:50 ratio; multiplying before dividing keeps integer precision. For
            // example, 1080x1920 gives width 1080 and height 1080*50/320 = 168.
            defaultAMBannerHeight = defaultAMBannerWidth * 50 / 320;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public int getDefaultAMBannerWidth() {
            return defaultAMBannerWidth;
        }

        public int getDefaultAMBannerHeight() {
            return defaultAMBannerHeight;
        }

        public int getDensityDpi() {
            return densityDpi;
        }

        public float getDensity() {
            return density;
        }
    }
}
