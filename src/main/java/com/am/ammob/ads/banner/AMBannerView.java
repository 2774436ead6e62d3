package com.am.ammob.ads.banner;

import android.content.Context;

import com.am.ammob.AMLogging;
import com.am.ammob.ads.AMBaseWebView;
import com.am.ammob.ads.BaseBanner;
import com.am.ammob.ads.Layer;

/**
 * Shows the banners of one layer while it is active: from the first level down the levels until
 * one is displayed, then a new first-level banner after the refresh rate.
 */
public class AMBannerView extends AMBaseWebView {

    private boolean paused;

    private Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showFirstLevelBanner();
        }
    };

    public AMBannerView(Context context) {
        super(context, "[ b ] ");
    }

    public void start(Layer layer) {
        this.layer = layer;
        showFirstLevelBanner();
    }

    private void showFirstLevelBanner() {
        if (layer.isActive()) {
            BaseBanner banner = layer.getFirstLevelBanner();
            if (banner != null) {
                loadBanner(banner);
            } else {
                AMLogging.warn(getLogPrefix() + "No banner in layer " + layer.getLayerId());
            }
        }
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        if (!paused) {
            handler.postDelayed(refresh, 1000L * getRefreshRate());
        }
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(refresh);
    }

    public void resume() {
        if (paused) {
            paused = false;
            if (currentBanner != null) {
                scheduleRefresh();
            }
        }
    }

    @Override
    public void onAdDisplayed() {
        super.onAdDisplayed();
        scheduleRefresh();
    }

    /**
     * Starts again from the first level after the refresh rate.
     */
    @Override
    protected void onNoLevelLeft() {
        scheduleRefresh();
    }
}
