package com.am.ammob.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.am.ammob.AMLogging;

/**
 * A WebView that shows the banners of one layer. AMBaseWebViewClient drives it through loading,
 * impression and click; each AdListener event goes to its AMTracer and its StatListener, then the
 * view reacts.
 */
public abstract class AMBaseWebView extends WebView implements AdListener {
    /**
     * Milliseconds between a loaded page and the check of whether it shows content.
     */
    public static final int CHECK_IMPRESSION_DELAY = 1000;
    /**
     * Goes to checkimp://true when the page shows content and to checkimp://false when it doesn't.
     */
    private static final String CHECK_IMPRESSION_JS = "window.location.href = '" + AMBaseWebViewClient.AMScheme.CHECKIMP_SCHEME
            + "' + (document.body != null && document.body.innerHTML.trim().length > 0);";

    public Handler handler = new Handler(Looper.getMainLooper());
    public Enums.ClickType clickType;

    protected Layer layer;
    protected BaseBanner currentBanner;
    protected AMBaseWebViewClient amBaseWebViewClient;

    private Enums.AMState state;
    private long clickTime;
    private String logPrefix;
    private AMTracer amTracer = new AMTracer();
    private StatListener statListener;

    private Runnable checkImpression = new Runnable() {
        @Override
        public void run() {
            AMLogging.debug(logPrefix + "Check impression");
            evaluateJavascript(CHECK_IMPRESSION_JS, null);
        }
    };

    public AMBaseWebView(Context context, String logPrefix) {
        super(context);
        this.logPrefix = logPrefix;
        statListener = new AMStatListener(context, this);

        getSettings().setJavaScriptEnabled(true);
        amBaseWebViewClient = new AMBaseWebViewClient(this);
        setWebViewClient(amBaseWebViewClient);
    }

    public Layer getLayer() {
        return layer;
    }

    public BaseBanner getCurrentBanner() {
        return currentBanner;
    }

    public Enums.AMState getState() {
        return state;
    }

    public void setState(Enums.AMState state) {
        this.state = state;
    }

    /**
     * The current banner's refresh rate, in seconds.
     */
    public int getRefreshRate() {
        return currentBanner.getRefreshRate();
    }

    /**
     * When the view was last touched.
     */
    public long getClickTime() {
        return clickTime;
    }

    public AMTracer getAMTracer() {
        return amTracer;
    }

    public String getLogPrefix() {
        return logPrefix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        clickTime = System.currentTimeMillis();
        return super.onTouchEvent(event);
    }

    /**
     * Loads the banner by its text type, with the values that change between loads filled in.
     */
    protected void loadBanner(BaseBanner banner) {
        currentBanner = banner;
        boolean url = banner.getTextType() == Enums.TextType.URL.ordinal();
        if (url) {
            setState(Enums.AMState.LOAD_URL);
        } else if (banner.getTextType() == Enums.TextType.DATA_URL.ordinal()) {
            setState(Enums.AMState.LOAD_DATA_URL);
        } else {
            setState(Enums.AMState.LOAD_DATA);
        }
        String text = AdReplacer.mutableReplace(getContext(), banner.getText(), url);

        onAdRequested();
        if (url) {
            loadUrl(text);
        } else {
            loadDataWithBaseURL(banner.getBaseUrl(), text, "text/html", "UTF-8", null);
        }
    }

    /**
     * Cancels the view's timers and the client's loading timer, and stops loading.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        amBaseWebViewClient.stopLoadingTimer();
        stopLoading();
    }

    public void stopCheckImpression() {
        handler.removeCallbacks(checkImpression);
    }

    public void openClickUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void onAdRequested() {
        amTracer.onAdRequested();
        statListener.onAdRequested();
    }

    @Override
    public void onAdRequestError(final String error) {
        amTracer.onAdRequestError(error);
        statListener.onAdRequestError(error);
    }

    @Override
    public void onAdLoaded() {
        amTracer.onAdLoaded();
        statListener.onAdLoaded();
        setState(Enums.AMState.LOADED);
        stopCheckImpression();
        handler.postDelayed(checkImpression, CHECK_IMPRESSION_DELAY);
    }

    /**
     * From here URL loads count as clicks.
     */
    @Override
    public void onAdDisplayed() {
        amTracer.onAdDisplayed();
        statListener.onAdDisplayed();
        setState(Enums.AMState.CLICKING);
    }

    /**
     * Tries the next level's banner.
     */
    @Override
    public void onAdNotDisplayed() {
        amTracer.onAdNotDisplayed();
        statListener.onAdNotDisplayed();
        BaseBanner next = layer.getNextLevelBanner(currentBanner.getLevelId());
        if (next != null) {
            loadBanner(next);
        } else {
            onNoLevelLeft();
        }
    }

    /**
     * No banner of the layer was displayed.
     */
    protected abstract void onNoLevelLeft();

    /**
     * The click type is sent with this click only.
     */
    @Override
    public void onAdClicked() {
        amTracer.onAdClicked();
        statListener.onAdClicked();
        clickType = null;
    }

    /**
     * Sends each sampled stat of the current banner to the stat server.
     */
    private static class AMStatListener extends StatListener {

        AMStatListener(Context context, AMBaseWebView amBaseWebView) {
            super(context, amBaseWebView);
        }

        @Override
        public void sendStat(Enums.StatType statType) {
            BaseBanner banner = amBaseWebView.getCurrentBanner();
            String company = banner.getCompany();
            String name = banner.getName();
            new StatSender(context, statType, getStatData(context, statType, company, name, amBaseWebView.getLayer().getLayerId(),
                    banner.getLevelId(), amBaseWebView.clickType), company, name).send();
        }
    }
}
