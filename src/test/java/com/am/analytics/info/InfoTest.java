/*
 * Checks the JSON that DeviceInfo, AppInfo and GeoInfo produce under Robolectric. Two shadows
 * stand in for heavy traffic counters and for a geocoder answer. The geo test also shows that the
 * country found by GeoInfo reaches the data StatListener builds for a stat.
 */
package com.am.analytics.info;

import static com.am.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.os.Build;

import com.am.ammob.ads.Enums;
import com.am.ammob.ads.StatListener;
import com.am.analytics.helper.HashHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Before
    public void setUp() {
        host(null);
    }

    @Test
    public void deviceInfoCarriesTheDevicesValues() throws Exception {
        JSONObject json = offMain(() -> new DeviceInfo(app())).getJSONInfo();
        assertEquals(Build.MODEL, json.getString("model"));
        assertEquals("35", json.getString("api_version"));
        assertEquals("470", json.getString("screen_height"));
        assertEquals("50", json.getString("banner_height"));
        assertEquals("0", json.getString("connection_type"));
        assertNotNull(json.getString("webview_ua"));
        // advertising_id_md5 is the MD5 of the advertising_id value itself, and uniq_id_md5 is
        // empty.
        assertEquals(HashHelper.MD5(json.getString("advertising_id")), json.getString("advertising_id_md5"));
        assertEquals("", json.getString("uniq_id_md5"));
    }

    @Test
    public void appInfoCarriesAPlainTextLabel() throws Exception {
        JSONObject json = new AppInfo(app()).getJSONInfo();
        assertEquals("Host App", json.getString("app_name"));
        assertEquals(app().getPackageName(), json.getString("package"));
    }

    /** More than 2 GB each way. */
    @Implements(TrafficStats.class)
    public static class ShadowBusyTrafficStats {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return 3000000000L;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 3000000000L;
        }
    }

    @Test
    @Config(qualifiers = "de", shadows = ShadowBusyTrafficStats.class)
    public void appInfoReadsTheLabelInEnglishAndAllTheTraffic() throws Exception {
        host(null).labelRes = android.R.string.cancel;
        JSONObject json = new AppInfo(app()).getJSONInfo();
        assertEquals("Cancel", json.getString("app_name"));
        assertEquals("Abbrechen", app().getString(android.R.string.cancel));
        assertEquals("6000000000", json.getString("used_traff"));
    }

    /** The geocoder's answer. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderWithAddress {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryCode("DE");
            address.setAddressLine(0, "Unter den Linden 1");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = ShadowGeocoderWithAddress.class)
    public void geoInfoStoresTheCountryThatStatsCarry() throws Exception {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        location.setAccuracy(20);
        // Only the network provider has a last known location, at 52.5, 13.4 with an accuracy of
        // 20.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        GeoInfo geoInfo = GeoInfo.getGeoInfo(app());
        geoInfo.setSemaphore(new Semaphore(0));
        geoInfo.getLastLocation();
        JSONObject json = geoInfo.getJSONInfo();
        assertEquals("52.5", json.getString("latitude"));
        assertEquals("DE", json.getString("country_code"));
        // The full address is the single address line followed by a space.
        assertEquals("Unter den Linden 1 ", json.getString("full_address"));

        Map<String, Object> stat = new HashMap<>();
        // The anonymous subclass overrides sendStat only to copy the map built by getStatData, so
        // the country can be checked without sending anything.
        new StatListener(app(), null) {
            @Override
            public void sendStat(Enums.StatType statType) {
                stat.putAll(getStatData(context, statType, "co", "n", 0, 1));
            }
        }.sendStat(Enums.StatType.REQUEST);
        assertEquals("DE", stat.get("country"));
    }
}
