package com.am.ammob.ads;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.am.ammob.AMLogging;
import com.am.ammob.AMStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class AMBaseWebViewClient extends WebViewClient {
    public static final int ALLOW_CLICK_INTERVAL_TIME = 5000;
    public static final int MIN_DELAY = 5000;
    protected AMBaseWebView amBaseWebView;
    /**
     * Null whenever no timeout is pending; startLoadingTimer arms a new one only then, so
     * redirects within one load keep the first deadline.
     */
    private Timer loadingTimer;
    /**
     * Set once a load has been settled as not displayed or by a verdict, so a later onPageFinished
     * does not also report it loaded; each page start clears it.
     */
    private boolean ignorePageFinished;
    private String loadingUrl;

    public AMBaseWebViewClient(AMBaseWebView amBaseWebView) {
        this.amBaseWebView = amBaseWebView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadingUrl = url;
        ignorePageFinished = false;

        BaseBanner currentBanner = amBaseWebView.getCurrentBanner();
        String company = currentBanner.getCompany();
        String name = currentBanner.getName();

        AMLogging.debug(amBaseWebView.getLogPrefix() + "Page started. State: " + amBaseWebView.getState() + ", " + company + ":" + name + ", URL: " + url);

        if (amBaseWebView.getState() == Enums.AMState.LOAD_DATA || amBaseWebView.getState() == Enums.AMState.LOAD_DATA_URL
                || amBaseWebView.getState() == Enums.AMState.LOAD_URL) {
            // The timeout is the refresh rate times 1000, divided by 3 with integer division, and
            // never below MIN_DELAY: a rate of 30 gives 10000 ms, while 12 gives 4000, which is
            // raised to 5000.
            int delay = Math.max(MIN_DELAY, (1000 * amBaseWebView.getRefreshRate()) / 3);
            startLoadingTimer(delay);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loadingUrl = url;

        if (ignorePageFinished) {
            AMLogging.debug(amBaseWebView.getLogPrefix() + "Page finished. Ignore.");
            return;
        }

        BaseBanner currentBanner = amBaseWebView.getCurrentBanner();
        String company = currentBanner.getCompany();
        String name = currentBanner.getName();
        AMLogging.debug(amBaseWebView.getLogPrefix() + "Page finished. State: " + amBaseWebView.getState() + ", " + company + ":" + name + ", URL: " + url);

        // Only these three states count a finish as a load; in any other state the timer keeps
        // running until a later event stops it or it fires.
        if (amBaseWebView.getState() == Enums.AMState.LOAD_DATA || amBaseWebView.getState() == Enums.AMState.LOAD_URL || amBaseWebView.getState() == Enums.AMState.LOADED) {
            stopLoadingTimer();
            amBaseWebView.onAdLoaded();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        stopLoadingTimer();
        amBaseWebView.onAdRequestError(amBaseWebView.getLogPrefix() + "Error code: " + errorCode + "; Description: " + description);
        ignorePageFinished = true;
        amBaseWebView.onAdNotDisplayed();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        BaseBanner currentBanner = amBaseWebView.getCurrentBanner();
        String company = currentBanner.getCompany();
        String name = currentBanner.getName();
        int bannerId = currentBanner.getBannerId();
        int layerId = currentBanner.getLayerId();

        AMLogging.debug(amBaseWebView.getLogPrefix() + "Should Override Url Loading. State: " + amBaseWebView.getState() + ", " + company + ":"
                + name + ", URL: " + url);

        // Math.abs counts a recorded click time on either side of now: a click 3000 ms ago gives
        // 3000, under ALLOW_CLICK_INTERVAL_TIME, so the URL is treated as a native click.
        long clickInterval = Math.abs(System.currentTimeMillis() - amBaseWebView.getClickTime());
        Map<String, String> urlsMap = new HashMap<String, String>();

        // These schemes carry data from the page's script, not a navigation. An am:// URL always
        // overwrites both tracer URLs, so a key missing from it clears the earlier value to null;
        // a checkimp:// verdict keeps them.
        if (url.startsWith(AMScheme.AM_SCHEME) || url.startsWith(AMScheme.CHECKIMP_SCHEME)) {
            urlsMap = parseScheme(url);
        }
        if (url.startsWith(AMScheme.AM_SCHEME)) {
            amBaseWebView.getAMTracer().setImpressionUrl(urlsMap.get(AMScheme.IMP_URL));
            amBaseWebView.getAMTracer().setClickUrl(urlsMap.get(AMScheme.CLICK_URL));
        }

        if (urlsMap.containsKey(AMScheme.CHECKIMP)) {
            stopLoadingTimer();
            amBaseWebView.stopCheckImpression();
            ignorePageFinished = true;
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other value
            // counts as no impression.
            if (Boolean.parseBoolean(urlsMap.get(AMScheme.CHECKIMP))) {
                AMLogging.trace(amBaseWebView.getLogPrefix() + "Detect impression from Native JS");
                amBaseWebView.onAdDisplayed();
            } else {
                AMLogging.trace(amBaseWebView.getLogPrefix() + "Detect NO impression from Native JS");
                amBaseWebView.onAdNotDisplayed();
            }
        } else if (clickInterval < ALLOW_CLICK_INTERVAL_TIME) {
            // Click from native methods
            AMLogging.debug(amBaseWebView.getLogPrefix() + "Native click. URL: " + url);
            amBaseWebView.clickType = Enums.ClickType.NATIVE;
            amBaseWebView.onAdClicked();
            AMStorage.putCU(view.getContext(), bannerId, url);
            amBaseWebView.openClickUrl(url);
        } else {
            // Click from WebView
            switch (amBaseWebView.getState()) {
                // First navigation after a URL load: the state becomes LOAD_URL, and the base
                // class returns false, so the WebView follows the URL itself instead of opening it
                // as a click.
                case LOAD_URL:
                case LOAD_DATA_URL:
                    amBaseWebView.setState(Enums.AMState.LOAD_URL);
                    if (!loadingUrl.equals(url)) {  // Banner loaded, and click on first redirected url
                        ignorePageFinished = true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);

                case CLICKING:
                    // The click time is stored under a key of layer id, underscore, banner id:
                    // layer 3 with banner 17 gives "3_17".
                    AMStorage.putLC(view.getContext(), layerId + "_" + bannerId, System.currentTimeMillis());
                    amBaseWebView.onAdClicked();
                    amBaseWebView.openClickUrl(url);
                    break;
            }
        }
        // Returning true keeps the WebView from loading the URL itself; this covers script
        // messages, clicks and every state the switch does not list.
        return true;
    }

    /**
     * The one-shot task runs on the Timer's own thread. It clears loadingTimer there, so a later
     * page start can arm a fresh timer, then posts the not-displayed report through the view's
     * handler.
     */
    private void startLoadingTimer(int delayInMilliseconds) {
        if (loadingTimer == null) {
            AMLogging.debug(amBaseWebView.getLogPrefix() + "Start Loading timer: " + (delayInMilliseconds / 1000) + " seconds");
            loadingTimer = new Timer("LoadingBannerTimer");
            loadingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    loadingTimer = null;
                    amBaseWebView.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AMLogging.debug(amBaseWebView.getLogPrefix() + "Loading banner time out");
                            ignorePageFinished = true;
                            amBaseWebView.onAdNotDisplayed();
                        }
                    });
                }
            }, delayInMilliseconds);
        }
    }

    public void stopLoadingTimer() {
        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingTimer = null;
        }
    }

    private Map<String, String> parseScheme(String url) {
        Map<String, String> result = new HashMap<String, String>();

        if (url.startsWith(AMScheme.AM_SCHEME)) {
            String s = url.replace(AMScheme.AM_SCHEME, "");

            // StringTokenizer treats each character of "||" as a delimiter, so a single | also
            // splits, and empty segments between delimiters are skipped.
            StringTokenizer t = new StringTokenizer(s, "||", false);
            while (t.hasMoreTokens()) {
                String segment = t.nextToken();

                int eq = segment.indexOf("=");
                // A segment without "=" carries no key and value, and is skipped.
                if (eq >= 0) {
                    // The split is at the first "=", so a value may itself contain "="; a repeated
                    // key keeps its last value.
                    result.put(segment.substring(0, eq), segment.substring(eq + 1));
                }
            }
        } else if (url.startsWith(AMScheme.CHECKIMP_SCHEME)) {
            result.put(AMScheme.CHECKIMP, url.substring(url.lastIndexOf("/") + 1));
        }

        return result;
    }

    public static class AMScheme {
        public static String AM_SCHEME = "am://";
        public static String CHECKIMP_SCHEME = "checkimp://";
        public static String IMP_URL = "impUrl";
        public static String CLICK_URL = "clickUrl";
        public static String CHECKIMP = "checkimp";
    }
}
