/*
 * Runs Wrapper's activity hooks against a stub server and checks the banner it adds, interstitial
 * display, stopping all ads and rotation across pause, resume and destroy. setUp calls
 * Wrapper.onCreate before reading the banner, which is the first child of the container Wrapper
 * adds to the content frame.
 */
package com.am.wrapper;

import static com.am.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.am.ammob.ads.AMBaseWebView;
import com.am.ammob.ads.Enums;
import com.am.ammob.ads.banner.AMBannerView;
import com.am.ammob.ads.interstitial.AMInterstitialView;
import com.am.unity.Events;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {

    private StubAdServer server;
    private Activity activity;
    private ViewGroup content;
    private AMBannerView banner;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer(SAMPLE_RULES, 0);
        host(server.getBase());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        Wrapper.onCreate(activity);
        banner = (AMBannerView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void rulesArrived() {
        idleUntil(() -> banner.getCurrentBanner() != null);
    }

    /**
     * Reporting a true impression check marks the banner as displayed, which puts it in the
     * CLICKING state.
     */
    private void displayed(AMBaseWebView view) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "checkimp://true");
    }

    @Test
    public void onCreateShowsALayerZeroBannerAtTheBottomCentre() {
        // The banner sits centred at the bottom of its container.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        rulesArrived();
        assertEquals(0, banner.getLayer().getLayerId());
        assertEquals("data-1", banner.getCurrentBanner().getName());
        // The text placeholders are filled with the app name before the data is loaded.
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Sample ad for Host App on "));
        idleUntil(() -> !server.getRequests("/req.php").isEmpty());
        assertTrue(server.getRequests("/req.php").get(0).body.contains("\"app_id\":\"app-1\""));
    }

    @Test
    public void interstitialShowsOnceTheRulesHaveArrivedAndClosesOnBack() {
        // Before the rules arrive, the call adds no interstitial, so the content frame keeps only
        // the banner's container.
        Events.showInterstitial();
        assertEquals(1, content.getChildCount());

        rulesArrived();
        Events.showInterstitial();
        AMInterstitialView interstitial = (AMInterstitialView) content.getChildAt(1);
        assertEquals("inter-10", interstitial.getCurrentBanner().getName());
        // Back closes the interstitial by detaching it.
        Wrapper.onBackPressed(activity);
        assertNull(interstitial.getParent());
    }

    @Test
    public void stopAllAdsRemovesTheBannerButInTestModeOnlyToasts() {
        rulesArrived();
        // This path only shows the toast, and the banner stays attached. Events.stopAllAds then
        // removes it.
        Wrapper.onClickStopAllAds(activity);
        assertEquals("All ads stopped!", ShadowToast.getTextOfLatestToast());
        assertNotNull(banner.getParent());

        Events.stopAllAds();
        assertNull(banner.getParent());
    }

    @Test
    public void bannerRotatesOnlyWhileResumedAndIsDestroyed() {
        rulesArrived();
        displayed(banner);
        // While paused, 60 seconds of looper time leave the displayed banner in CLICKING.
        Wrapper.onPause(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(Enums.AMState.CLICKING, banner.getState());

        Wrapper.onResume(activity);
        // After resume, 30 seconds are enough to start loading the next banner as data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Enums.AMState.LOAD_DATA, banner.getState());

        // onDestroy destroys the banner's WebView.
        Wrapper.onDestroy(activity);
        assertTrue(shadowOf(banner).wasDestroyCalled());
    }
}
