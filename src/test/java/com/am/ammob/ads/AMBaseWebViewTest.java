/*
 * Drives AMBannerView and AMInterstitialView through Robolectric against a StubAdServer that is
 * started for each test and stopped after it. Each test feeds WebViewClient callbacks by hand to
 * move a view through its states. banner() and rules() build single-quoted JSON rules that the
 * TestSupport parser reads. start() must run before loaded() or any direct client call, because it
 * fills the shared view and client fields. Outgoing requests are checked by path fragment on the
 * stub server, and waitFor() idles until each fragment has been seen.
 */
package com.am.ammob.ads;

import static com.am.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebViewClient;

import com.am.ammob.AMStorage;
import com.am.ammob.ads.banner.AMBannerView;
import com.am.ammob.ads.interstitial.AMInterstitialView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class AMBaseWebViewTest {

    private StubAdServer server;
    private AMBannerView view;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer(SAMPLE_RULES, 0);
        // The SDK's request URLs follow the base URL given to host(), so every request in these
        // tests reaches the stub server.
        host(server.getBase());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The entry has a fixed refresh rate 'r' of 6 and company 'co', and its name is "b" plus the
     * bid, so banner(5, ...) is named "b5". A 'tt' of 1 makes the text a URL that the view loads.
     * A 'tt' of 0 makes the text HTML that the view loads with loadDataWithBaseURL.
     */
    private static String banner(int bid, int lvl, int tt, String text) {
        return "{'bid':" + bid + ",'lvl':" + lvl + ",'tt':" + tt + ",'r':6,'cn':'co','n':'b" + bid + "','t':'" + text + "'}";
    }

    /**
     * For example, rules(100, x, "") gives {'st':100,'bs':{'s':[x],'i':[]}}, so the standard layer
     * holds x and the interstitial list is empty.
     */
    private static String rules(int st, String standard, String interstitial) {
        return "{'st':" + st + ",'bs':{'s':[" + standard + "],'i':[" + interstitial + "]}}";
    }

    /**
     * Calling this again replaces both fields, so later client calls reach only the newest view.
     * The client is read from the shadow so that tests call the same WebViewClient the view
     * installed, and the view is started on layer 0 of the parsed rules.
     */
    private void start(String rules) throws Exception {
        view = new AMBannerView(app());
        client = shadowOf(view).getWebViewClient();
        view.start(parse(rules).getLayerPool().getCorrespondingLayer(0));
    }

    /**
     * A page start followed by a page finish is what moves the view from LOAD_URL or LOAD_DATA to
     * LOADED.
     */
    private void loaded() {
        client.onPageStarted(view, "about:blank", null);
        client.onPageFinished(view, "about:blank");
    }

    /**
     * The fragments are awaited in order, and each wait ends once at least one request to that
     * path exists, so extra requests do not fail it.
     */
    private void waitFor(String... uriParts) {
        for (String uriPart : uriParts) {
            idleUntil(() -> !server.getRequests(uriPart).isEmpty());
        }
    }

    @Test
    public void urlBannerIsLoadedDisplayedAndClicked() throws Exception {
        // With 'tt' 1 each PLACE_FOR_ token in the URL is replaced before loading. The default
        // test screen yields sw=320, and the orientation yields o=1.
        start(rules(100, banner(7, 1, 1, "http://ads.example/a?sw=PLACE_FOR_SCREEN_WIDTH&o=PLACE_FOR_ORIENTATION&t=PLACE_FOR_SYSTEM_TIME&m=PLACE_FOR_DEVICE_MODEL"), ""));
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://ads.example/a?sw=320&o=1&t=") && !url.contains("PLACE_FOR"));
        assertEquals(Enums.AMState.LOAD_URL, view.getState());

        loaded();
        assertEquals(Enums.AMState.LOADED, view.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AMBaseWebView.CHECK_IMPRESSION_DELAY));
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("checkimp://"));

        String tracked = server.getBase() + "/track/";
        assertTrue(client.shouldOverrideUrlLoading(view, "am://impUrl=" + tracked + "imp||v2||clickUrl=" + tracked + "click"));
        // A true impression check marks the banner as displayed, moves it to CLICKING and triggers
        // the request, impression and tracked-impression calls that the next line waits for.
        client.shouldOverrideUrlLoading(view, "checkimp://true");
        assertEquals(Enums.AMState.CLICKING, view.getState());
        waitFor("/req.php", "/imp.php", "/track/imp");

        // A plain link after display counts as a click. It posts click.php without a click_type,
        // hits the tracked click URL, stores a positive lc_0_7 time and opens the link in an
        // ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://ads.example/landing"));
        waitFor("/click.php", "/track/click");
        assertFalse(server.getRequests("/click.php").get(0).body.contains("click_type"));
        assertTrue(app().getSharedPreferences(AMStorage.FILE, 0).getLong("lc_0_7", 0) > 0);
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://ads.example/landing", browser.getDataString());
    }

    @Test
    public void notDisplayedLoadsTheNextLevelThenTheFirstAfterTheRefreshRate() throws Exception {
        // 'st' 0 keeps stats off here, so only level changes are observed. Both banners are HTML
        // ('tt' 0), so the first is loaded as data.
        start(rules(0, banner(1, 1, 0, "<b>one</b>") + "," + banner(2, 2, 0, "<b>two</b>"), ""));
        assertEquals("<b>one</b>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        // A false impression check means the banner was not shown, so the view moves straight to
        // the next level, 2.
        client.shouldOverrideUrlLoading(view, "checkimp://false");
        assertEquals(2, view.getCurrentBanner().getLevelId());

        // A load error on level 2 leaves the level unchanged until the refresh rate passes. Six
        // seconds of looper time matches 'r':6 and returns the view to level 1.
        client.onReceivedError(view, -2, "failed", "http://ads.example/");
        assertEquals(2, view.getCurrentBanner().getLevelId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, view.getCurrentBanner().getLevelId());

        // the loading timer runs out after 5 s of real time
        client.onPageStarted(view, "about:blank", null);
        idleUntil(() -> view.getCurrentBanner().getLevelId() == 2);
    }

    @Test
    public void touchThenUrlLoadIsANativeClick() throws Exception {
        // A single HTML banner, so the only way out of the page is a link the WebView is asked to
        // load.
        start(rules(100, banner(3, 1, 0, "<a href=x>ad</a>"), ""));
        loaded();
        // A touch down just before the URL load marks the load as a user click. The click request
        // then carries "click_type":0, and the URL is stored under cu_3 for banner 3.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://ads.example/native"));
        waitFor("/click.php");
        assertTrue(server.getRequests("/click.php").get(0).body.contains("\"click_type\":0"));
        assertEquals("http://ads.example/native", app().getSharedPreferences(AMStorage.FILE, 0).getString("cu_3", ""));
        assertEquals("http://ads.example/native", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void statsAreSampledByTheLayersStatProb() throws Exception {
        // The first start has 'st' 0 and sends no request. The second has 'st' 100 and sends
        // exactly one, and the name "b5" shows that the one request came from the second view.
        start(rules(0, banner(4, 1, 0, "a"), ""));
        start(rules(100, banner(5, 1, 0, "b"), ""));
        waitFor("/req.php");
        assertEquals(1, server.getRequests("/req.php").size());
        assertTrue(server.getRequests("/req.php").get(0).body.contains("\"name\":\"b5\""));
    }

    @Test
    public void interstitialFallsThroughItsLevelsAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With an empty standard list, the two interstitial banners form levels 1 and 2 of the
        // interstitial layer.
        Layer iLayer = parse(rules(0, "", banner(8, 1, 0, "i1") + "," + banner(9, 2, 0, "i2"))).getILayer();
        AMInterstitialView interstitial = new AMInterstitialView(activity, iLayer);
        // show() attaches the view to the activity's content frame and loads the first level's
        // banner, bid 8.
        interstitial.show(activity);
        assertSame(activity.findViewById(android.R.id.content), interstitial.getParent());
        assertEquals(8, interstitial.getCurrentBanner().getBannerId());

        WebViewClient iClient = shadowOf(interstitial).getWebViewClient();
        // A false check moves the view to level 2, bid 9. An error on that last level then
        // detaches the view and destroys it instead of looping back.
        iClient.shouldOverrideUrlLoading(interstitial, "checkimp://false");
        assertEquals(9, interstitial.getCurrentBanner().getBannerId());
        iClient.onReceivedError(interstitial, -2, "failed", "http://ads.example/");
        assertNull(interstitial.getParent());
        assertTrue(shadowOf(interstitial).wasDestroyCalled());
    }
}
