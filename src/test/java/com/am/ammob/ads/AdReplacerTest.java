/*
 * Checks AdReplacer's substitution of PLACE_FOR_ tokens. generalReplace fills device, carrier, geo
 * and app values and URL-encodes them when its second argument is true. The static mutableReplace
 * fills the connection type, orientation and current time, which can change between calls.
 */
package com.am.ammob.ads;

import static com.am.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.am.analytics.info.GeoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdReplacerTest {

    @Test
    public void generalReplaceFillsDeviceGeoAndAppValues() throws Exception {
        host(null);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier X");
        // The "+land" qualifier puts the screen in landscape, which is why the expected screen
        // width is 470 and the height is 320.
        RuntimeEnvironment.setQualifiers("+land");
        AdReplacer adReplacer = offMain(() -> new AdReplacer(app(), GeoInfo.getGeoInfo(app())));
        String text = "PLACE_FOR_CARRIER_NAME|PLACE_FOR_SCREEN_WIDTH|PLACE_FOR_SCREEN_HEIGHT|PLACE_FOR_BANNER_WIDTH"
                + "|PLACE_FOR_BANNER_HEIGHT|PLACE_FOR_DEVICE_MODEL|PLACE_FOR_DEVICE_API|PLACE_FOR_LATITUDE|PLACE_FOR_APP_NAME";
        // Banner width and height stay at 320 and 50 even though the screen is turned.
        assertEquals("Carrier X|470|320|320|50|" + Build.MODEL + "|35|0.0|Host App", adReplacer.generalReplace(text, false));
        // With encoding on, spaces become '+', so "Carrier X" becomes "Carrier+X".
        assertEquals("Carrier+X|Host+App", adReplacer.generalReplace("PLACE_FOR_CARRIER_NAME|PLACE_FOR_APP_NAME", true));
    }

    @Test
    public void mutableReplaceFillsConnectionOrientationAndTime() {
        long before = System.currentTimeMillis();
        String[] values = AdReplacer.mutableReplace(app(), "PLACE_FOR_CONNECTION_TYPE|PLACE_FOR_ORIENTATION|PLACE_FOR_SYSTEM_TIME").split("\\|");
        assertEquals("0", values[0]);
        assertEquals("1", values[1]);
        // The time token becomes a millisecond timestamp, so it can be no earlier than the clock
        // read just before the call.
        assertTrue(Long.parseLong(values[2]) >= before);
    }
}
