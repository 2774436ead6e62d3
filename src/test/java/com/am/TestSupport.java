package com.am;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.am.ammob.ads.AdReplacer;
import com.am.ammob.ads.BannersParser;
import com.am.ammobsdk.AMMobSDK;
import com.am.analytics.helper.General;
import com.am.analytics.info.GeoInfo;
import com.am.events.Event;
import com.am.unity.Events;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What a host app and the WebView engine would give the SDK in a test run. */
public class TestSupport {

    public static final Path SAMPLE_RULES = Paths.get("stubs/sample-rules.json");

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host app's manifest (test mode with the given host, if any) and the SDK's static state as at a start. */
    public static ApplicationInfo host(String testHost) {
        ApplicationInfo ai = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        ai.metaData = new Bundle();
        ai.metaData.putString(General.AMMOB_APP_ID, "app-1");
        if (testHost != null) {
            ai.metaData.putBoolean(General.TEST_MODE, true);
            ai.metaData.putString(General.TEST_HOST, testHost);
        }
        ai.nonLocalizedLabel = "Host App";
        for (String field : new String[] {"appId", "netId", "testMode"}) {
            ReflectionHelpers.setStaticField(General.class, field, field.equals("appId") ? null : 0);
        }
        ReflectionHelpers.setStaticField(GeoInfo.class, "geoInfo", null);
        for (String field : new String[] {"activity", "banner", "interstitial", "bannersParser"}) {
            ReflectionHelpers.setStaticField(AMMobSDK.class, field, null);
        }
        Event.set(null, null, false);
        Events.setEListener(null);
        return ai;
    }

    /** Runs the call off the main thread while the main looper runs, as DeviceInfo needs. */
    public static <T> T offMain(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        new Thread(task).start();
        idleUntil(task::isDone);
        return task.get();
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Rules written with ' for ", parsed as AMMobSDK parses them. */
    public static BannersParser parse(String rules) throws Exception {
        BannersParser parser = offMain(() -> new BannersParser(new AdReplacer(app(), GeoInfo.getGeoInfo(app()))));
        parser.parse(rules.replace('\'', '"'));
        return parser;
    }
}
