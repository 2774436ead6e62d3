package com.am.ammob.ads;

/**
 * Events of an ad view, from the request of a banner to its click.
 */
public interface AdListener {

    void onAdRequested();

    void onAdRequestError(String error);

    void onAdLoaded();

    void onAdDisplayed();

    void onAdNotDisplayed();

    void onAdClicked();
}
