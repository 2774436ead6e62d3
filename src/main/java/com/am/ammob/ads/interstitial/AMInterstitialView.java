package com.am.ammob.ads.interstitial;

import android.app.Activity;
import android.view.ViewGroup;

import com.am.ammob.ads.AMBaseWebView;
import com.am.ammob.ads.BaseBanner;
import com.am.ammob.ads.Layer;

/**
 * Shows the interstitials' layer at full size over the activity, from the first level down the
 * levels until one is displayed; closes when no level is left.
 */
public class AMInterstitialView extends AMBaseWebView {

    public AMInterstitialView(Activity activity, Layer layer) {
        super(activity, "[ i ] ");
        this.layer = layer;
    }

    public void show(Activity activity) {
        BaseBanner banner = layer.getFirstLevelBanner();
        if (layer.isActive() && banner != null) {
            activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadBanner(banner);
        }
    }

    public void close() {
        stop();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            destroy();
        }
    }

    @Override
    protected void onNoLevelLeft() {
        close();
    }
}
