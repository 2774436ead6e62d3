package com.am.ammobsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.am.ammob.AMLogging;
import com.am.ammob.ads.AdReplacer;
import com.am.ammob.ads.BannersParser;
import com.am.ammob.ads.banner.AMBannerView;
import com.am.ammob.ads.interstitial.AMInterstitialView;
import com.am.analytics.helper.AMHttpRequest;
import com.am.analytics.helper.General;
import com.am.analytics.info.DeviceInfo;
import com.am.analytics.info.GeoInfo;

import java.util.concurrent.Semaphore;

/**
 * The ad SDK's entry points for the host activity: the banner, the interstitial and the
 * activity's lifecycle.
 */
public class AMMobSDK {

    private static Activity activity;
    private static AMBannerView banner;
    private static AMInterstitialView interstitial;
    private static BannersParser bannersParser;

    /**
     * Adds the banner view to adViewGroup at the default banner size and returns it.
     */
    public static Object onCreate(Activity activity, ViewGroup adViewGroup, int horizontalGravity, int verticalGravity) {
        AMMobSDK.activity = activity;
        banner = new AMBannerView(activity);
        DeviceInfo.ScreenInfo screenInfo = new DeviceInfo.ScreenInfo(activity);
        adViewGroup.addView(banner, new FrameLayout.LayoutParams(screenInfo.getDefaultAMBannerWidth(),
                screenInfo.getDefaultAMBannerHeight(), horizontalGravity | verticalGravity));
        return banner;
    }

    /**
     * Requests the rules; the banner starts on their layer 0 once they have arrived, and the rules
     * are requested again after their data update rate while the banner is in place.
     */
    public static void amMBannerStart(final Object bannerView) {
        final Context context = activity.getApplicationContext();
        new AMHttpRequest(context, General.getBannersUrl(context)) {

            @Override
            protected void request() {
                AMLogging.trace("Request rules. URL: " + url);
                sendGet();
            }

            /**
             * Runs off the main thread, which DeviceInfo and GeoInfo wait for. Every answer goes to
             * the parser made at the first one, on the main thread, where the ads read it.
             */
            @Override
            protected void onSuccess(final String response) {
                try {
                    final BannersParser parser = bannersParser != null ? bannersParser : newBannersParser(context);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onRules(parser, response, (AMBannerView) bannerView);
                        }
                    });
                } catch (Exception e) {
                    AMLogging.err("Couldn't make the rules parser", e);
                }
            }

            @Override
            protected void onError(Error error, Exception e) {
                AMLogging.warn("Couldn't get the rules. Error: " + error + ", " + e.getMessage());
                retry();
            }

            @Override
            protected void onRetryAttemptsFinished() {
                AMLogging.warn("Attempts to get the rules are finished");
            }
        }.request();
    }

    private static BannersParser newBannersParser(Context context) {
        GeoInfo geoInfo = GeoInfo.getGeoInfo(context);
        geoInfo.setSemaphore(new Semaphore(0));
        geoInfo.getLastLocation();
        return new BannersParser(new AdReplacer(context, geoInfo));
    }

    /**
     * With "sm" the banner goes on as it is; other rules start it again on their layer 0. A banner
     * already taken out by totalInterrupt stays stopped, and its rules are not requested again.
     */
    private static void onRules(BannersParser parser, String response, final AMBannerView bannerView) {
        try {
            boolean same = parser.parse(response);
            bannersParser = parser;
            if (bannerView.getParent() != null) {
                if (!same) {
                    bannerView.stop();
                    bannerView.start(parser.getLayerPool().getCorrespondingLayer(0));
                }
                // On the banner's handler, so stopping the banner cancels it.
                bannerView.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        amMBannerStart(bannerView);
                    }
                }, 1000L * parser.getDataUpdateRate());
            }
        } catch (Exception e) {
            AMLogging.err("Couldn't parse the rules", e);
        }
    }

    public static void showInterstitial() {
        if (bannersParser == null) {
            AMLogging.warn("The rules have not arrived yet: no interstitial to show");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeInterstitial();
                interstitial = new AMInterstitialView(activity, bannersParser.getILayer());
                interstitial.show(activity);
            }
        });
    }

    /**
     * Removes and stops all ads.
     */
    public static void totalInterrupt(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeBanner();
                closeInterstitial();
            }
        });
    }

    private static void removeBanner() {
        if (banner != null) {
            banner.stop();
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
        }
    }

    private static void closeInterstitial() {
        if (interstitial != null) {
            interstitial.close();
            interstitial = null;
        }
    }

    public static void onStart(Activity activity) {
        resume();
    }

    public static void onResume(Activity activity) {
        resume();
    }

    public static void onPause(Activity activity) {
        pause();
    }

    public static void onStop(Activity activity) {
        pause();
    }

    private static void resume() {
        if (banner != null) {
            banner.onResume();
            banner.resume();
        }
        if (interstitial != null) {
            interstitial.onResume();
        }
    }

    private static void pause() {
        if (banner != null) {
            banner.onPause();
            banner.pause();
        }
        if (interstitial != null) {
            interstitial.onPause();
        }
    }

    public static void onDestroy(Activity activity) {
        removeBanner();
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
        closeInterstitial();
    }

    public static void onBackPressed(Activity activity) {
        closeInterstitial();
    }
}
