package com.am.ammob.ads;

import com.am.ammob.AMLogging;
import com.am.analytics.helper.AMHttpRequest;

public class AMTracer implements AdListener {
    private String clickUrl;
    private String impressionUrl;

    @Override
    public void onAdRequested() {}

    @Override
    public void onAdRequestError(String error) {}

    @Override
    public void onAdLoaded() {}

    @Override
    public void onAdDisplayed() {
        // Nothing is tracked until a URL has been set; the URL stays set, so each later display
        // sends it again.
        if (impressionUrl != null) {
            AMLogging.verbose("[ m ] Trying to trace Impression url: " + impressionUrl);
            trackUrl(impressionUrl);
        }
    }

    @Override
    public void onAdNotDisplayed() {
        // Clearing both URLs keeps a failed ad's tracking URLs from being sent for a later display
        // or click.
        clickUrl = null;
        impressionUrl = null;
    }

    @Override
    public void onAdClicked() {
        if (clickUrl != null) {
            AMLogging.verbose("[ m ] Trying to trace Click url: " + clickUrl);
            trackUrl(clickUrl);
        }
    }

    public void setClickUrl(String url) {
        clickUrl = url;
    }

    public void setImpressionUrl(String url) {
        impressionUrl = url;
    }

    private void trackUrl(String url) {
        new Tracer(url).request();
    }

    private class Tracer extends AMHttpRequest {

        private Tracer(String url) {
            super(url);
        }

        @Override
        protected void request() {
            sendGet();
        }

        @Override
        protected void onSuccess(String response) {
            AMLogging.trace("Successfully trace");
        }

        @Override
        protected void onError(Error error, Exception e) {
            AMLogging.warn("Couldn't trace. Error: " + error);
        }

        @Override
        protected void onRetryAttemptsFinished() {
            AMLogging.trace("Max attempts to trace are finished");
        }
    }
}
