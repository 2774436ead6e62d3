/*
 * Connects an Android activity's lifecycle to AMMobSDK and registers the EListener that carries
 * action calls to it. onCreate has to run first: it saves the activity, installs the listener,
 * places and starts the banner, and switches Event into test mode. The other lifecycle methods
 * forward to the matching AMMobSDK call.
 */
package com.am.wrapper;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.am.ammobsdk.AMMobSDK;
import com.am.events.EListener;
import com.am.events.Event;
import com.am.substrate.Substrate;

public class Wrapper {

	private static Activity activity;

    /**
     * Only showInterstitial and stopAllAds reach AMMobSDK; the other actions only log.
     */
    private static EListener eListener = new EListener() {

        @Override
        public void showInterstitial() {
            WLogging.debug();
            AMMobSDK.showInterstitial();
        }

        @Override
        public void stopAllAds() {
            WLogging.debug();
            // Uses the activity saved in onCreate, which is still null if stopAllAds arrives
            // before onCreate.
            AMMobSDK.totalInterrupt(activity);
        }

        @Override
        public void showCrosspromo() {
            WLogging.debug();
        }

        @Override
        public void rateApp() {
            WLogging.debug();
        }

        @Override
        public void showFeedback() {
            WLogging.debug();
        }
    };

	public static void onCreate(Activity activity) {

	    WLogging.debug();

		Wrapper.activity = activity;

		Event.setEListener(eListener);

        // Substrate supplies the container view and the horizontal and vertical gravities used to
        // place the banner.
        Substrate substrate = new Substrate(activity);

        ViewGroup adViewGroup   = substrate.getAdViewGroup();
        int horizontalGravity   = substrate.getHPosition().getGravity();
        int verticalGravity     = substrate.getVPosition().getGravity();

        Object banner = AMMobSDK.onCreate(activity, adViewGroup, horizontalGravity, verticalGravity);

        AMMobSDK.amMBannerStart(banner);

		// Turns test mode on, so Event's methods show placeholder dialogs or a toast instead of
		// reaching eListener. Events in com.am.unity still calls eListener directly.
		Event.set(activity, true);
	}
	
	public static void onStart(Activity activity) {
        WLogging.debug();
		AMMobSDK.onStart(activity);
	}
	
	public static void onResume(Activity activity) {
        WLogging.debug();
        AMMobSDK.onResume(activity);
	}
	
	public static void onPause(Activity activity) {
	    WLogging.debug();
        AMMobSDK.onPause(activity);
	}
	
	public static void onStop(Activity activity) {
	    WLogging.debug();
        AMMobSDK.onStop(activity);
	}
	
	public static void onDestroy(Activity activity) {
	    WLogging.debug();
        AMMobSDK.onDestroy(activity);
	}
	
	public static void onBackPressed(Activity activity) {
        WLogging.debug();
        AMMobSDK.onBackPressed(activity);
	}
	
	/**
	 * Only logs; configuration changes are not passed to AMMobSDK.
	 */
	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        WLogging.debug();
	}
	
	public static void onClickStopAllAds(Activity activity) {
        WLogging.debug();
        // Goes through Event, so while test mode is on this shows the toast instead of calling
        // AMMobSDK.totalInterrupt.
        Event.stopAllAds();
	}
}
