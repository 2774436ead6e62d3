/*
 * Checks General's URL building from the host app's meta-data: the net id picks the hosts, test
 * mode picks a fixed request URL, and a base URL given to host() redirects to a local server. Also
 * covers the app id fallback, boolean meta-data defaults and GHelper.validatePermissions.
 */
package com.am.analytics.helper;

import static com.am.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralTest {

    @Test
    public void urlsFollowTheNetIdAndTheTestMode() {
        String[] hosts = {"fast", "mid", "gold"};
        // Net ids 1 to 3 map to hosts[netId - 1]. For example, net id 2 gives
        // "mid-banners.example", with 2 also in the path.
        for (int netId = 1; netId <= 3; netId++) {
            host(null).metaData.putInt(General.AMMOB_NET_ID, netId);
            assertEquals("http://" + hosts[netId - 1] + "-banners.example/system/handler/" + netId + "/get", General.getBannersUrl(app()));
            assertEquals("http://" + hosts[netId - 1] + "-stat.example/click", General.getClickUrl(app()));
        }
        // host(null) is called again in each step, so every step starts from the host's base
        // meta-data before setting one value.
        host(null).metaData.putBoolean(General.TEST_MODE, true);
        assertEquals("http://203.0.113.10:801/ts/req.php?sdk_type=fast", General.getRequestUrl(app()));
        // With a base URL, both the banners URL and the impression URL point at that server.
        host("http://127.0.0.1:9");
        assertEquals("http://127.0.0.1:9/json/get.php?version=2.0&filename=test", General.getBannersUrl(app()));
        assertEquals("http://127.0.0.1:9/imp.php?sdk_type=fast", General.getImpressionUrl(app()));
    }

    @Test
    public void metaDataAndItsDefaults() {
        host(null);
        assertEquals("app-1", General.getAppId(app()));
        // With AMMOB_APP_ID removed, the id is read from ADLIB_APP_ID.
        ApplicationInfo ai = host(null);
        ai.metaData.remove(General.AMMOB_APP_ID);
        ai.metaData.putString(General.ADLIB_APP_ID, "adlib-1");
        assertEquals("adlib-1", General.getAppId(app()));
        // A key that is absent returns the default passed in.
        assertTrue(GHelper.getBooleanMetaData(app(), "absent", true));
    }

    @Test
    public void validatePermissionsNamesThoseNotGranted() {
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
        GHelper.validatePermissions(app(), new String[] {Manifest.permission.INTERNET});
        try {
            // Only the permission not granted, ACCESS_COARSE_LOCATION, is named in the thrown
            // message, inside brackets.
            GHelper.validatePermissions(app(), new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION});
            fail();
        } catch (RuntimeException e) {
            assertEquals("Add following permissions to the AndroidManifest.xml: [" + Manifest.permission.ACCESS_COARSE_LOCATION + "]", e.getMessage());
        }
    }
}
