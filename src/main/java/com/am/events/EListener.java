/*
 * Callback interface for the actions that Event and Events forward.
 */
package com.am.events;

public interface EListener {

    void showInterstitial();
    void stopAllAds();

    void showCrosspromo();

    void rateApp();
    void showFeedback();
}
