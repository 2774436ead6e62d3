/*
 * Runs the whole SDK through Wrapper.onCreate against a stub server whose rules file is rewritten
 * between fetches. It checks when the rules are fetched again and that fetching ends after all ads
 * stop. Looper time is advanced one second at a time so that the rate read from the rules drives
 * each refetch.
 */
package com.am.ammobsdk;

import static com.am.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.am.ammob.ads.AMBaseWebView;
import com.am.unity.Events;
import com.am.wrapper.Wrapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class AMMobSDKTest {

    private static final String NEW_RULES = "{'dur': 60, 'bs': {'s': [{'tt': 0, 'cn': 'NewCo', 'n': 'new-1', 't': 'New ad'}],"
            + " 'i': [{'tt': 0, 'cn': 'NewCo', 'n': 'inter-20', 't': 'New interstitial'}]}}";

    /** Lets looper time pass, a second at a time, until the rules have been fetched n times. */
    private static void fetched(StubAdServer server, int n) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return server.getRequests("/json/get.php").size() >= n;
        });
    }

    @Test
    public void rulesAreFetchedAgainEveryDataUpdateRateUntilAllAdsStop() throws Exception {
        Path rules = Files.createTempFile("rules", ".json");
        // Lowering 'dur' from 1200 to 60 makes each refetch due after 60 seconds of looper time.
        Files.write(rules, new String(Files.readAllBytes(SAMPLE_RULES)).replace("\"dur\": 1200", "\"dur\": 60").getBytes());
        StubAdServer server = new StubAdServer(rules, 0);
        host(server.getBase());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Wrapper.onCreate(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is the first child of the container that Wrapper added as the first child of
        // the content frame.
        AMBaseWebView banner = (AMBaseWebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        idleUntil(() -> banner.getCurrentBanner() != null);
        long start = SystemClock.uptimeMillis();

        // The second fetch returns only "sm", so the banner still shows the first rules' company.
        Files.write(rules, "{\"sm\": true}".getBytes());
        fetched(server, 2);
        assertEquals("SampleCo", banner.getCurrentBanner().getCompany());

        // "sm" kept the first rules' rate of 60 s, so the next fetch takes them.
        Files.write(rules, NEW_RULES.replace('\'', '"').getBytes());
        fetched(server, 3);
        idleUntil(() -> "new-1".equals(banner.getCurrentBanner().getName()));
        // Reaching the third fetch in under 180 seconds of looper time shows that the 60-second
        // rate is still in force.
        assertTrue(SystemClock.uptimeMillis() - start < 180000);
        Events.showInterstitial();
        // The interstitial from the new rules is added as the content frame's second child.
        assertEquals("inter-20", ((AMBaseWebView) content.getChildAt(1)).getCurrentBanner().getName());

        Events.stopAllAds();
        // After stopAllAds, 120 seconds of looper time plus half a second of real time still bring
        // no fourth fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        Thread.sleep(500);
        assertEquals(3, server.getRequests("/json/get.php").size());
        server.stop();
    }
}
