/*
 * Drives the whole SDK through a Robolectric activity. HostActivity forwards each lifecycle
 * callback to Wrapper, the stub ad server serves the sample rules, and the test plays the WebView
 * engine so that the banner and then an interstitial count as displayed. It idles the main looper
 * until the banner has a current banner, and again until the stub has two impression requests. It
 * then backs out and tears the activity down, and prints the SDK's APP_TO_TEST log lines and every
 * request the server received.
 */
package com.am;

import static com.am.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.am.ammob.ads.AMBaseWebView;
import com.am.unity.Events;
import com.am.wrapper.Wrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stub.StubAdServer;

/**
 * The start: a host app's activity that calls the Wrapper from its lifecycle, against the stub ad
 * server with the sample rules. Outside the default test run; `mvn -B test -Dtest=HostRun`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Wrapper.onCreate(this);
        }

        @Override
        protected void onStart() {
            super.onStart();
            Wrapper.onStart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            Wrapper.onResume(this);
        }

        @Override
        protected void onPause() {
            // Wrapper runs before the super call here and in onStop and onDestroy, the reverse of
            // the start callbacks, so the SDK pauses and releases its views while the activity is
            // still in its earlier state.
            Wrapper.onPause(this);
            super.onPause();
        }

        @Override
        protected void onStop() {
            Wrapper.onStop(this);
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            Wrapper.onDestroy(this);
            super.onDestroy();
        }

        @Override
        public void onBackPressed() {
            // super.onBackPressed is not called, so the back key reaches only the SDK and does not
            // finish the activity.
            Wrapper.onBackPressed(this);
        }
    }

    /** Plays the WebView engine's part: the page loads and shows content. */
    private static void engineShows(AMBaseWebView view) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "about:blank", null);
        client.onPageFinished(view, "about:blank");
        // This is the URL the check-impression script loads when the body has content, given
        // without waiting out its 1000 ms delay.
        client.shouldOverrideUrlLoading(view, "checkimp://true");
    }

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer(SAMPLE_RULES, 0);
        // Puts the stub's address into the manifest as the test host and clears the SDK's static
        // fields, so this run starts as a fresh app.
        host(server.getBase());
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The first child of content is taken as the ad container, and its first child as the
        // banner view.
        AMBaseWebView banner = (AMBaseWebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The rules arrive off the main thread and are parsed in a main-thread post, so the looper
        // is idled until loadBanner has set a current banner.
        idleUntil(() -> banner.getCurrentBanner() != null);
        engineShows(banner);

        Events.showInterstitial();
        // AMInterstitialView.show adds itself to content last, so it is the last child.
        AMBaseWebView interstitial = (AMBaseWebView) content.getChildAt(content.getChildCount() - 1);
        engineShows(interstitial);
        // Two requests on /imp.php are expected from the two displays above.
        idleUntil(() -> server.getRequests("/imp.php").size() >= 2);
        controller.get().onBackPressed();
        // Pause, stop and destroy run in lifecycle order, so each of them reaches Wrapper.
        controller.pause().stop().destroy();

        System.out.println("\n--- SDK log ---");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("APP_TO_TEST".equals(item.tag)) {
                System.out.println(item.type + " " + item.msg);
            }
        }
        System.out.println("\n--- received by the stub ad server ---");
        for (StubAdServer.Request request : server.getRequests()) {
            System.out.println(request);
        }
        server.stop();
    }
}
