/*
 * Unity-facing static bridge that forwards two actions to the listener set through
 * Event.setEListener, and does nothing when none is set.
 */
package com.am.unity;

import com.am.events.EListener;
import com.am.events.ELogging;

public class Events {

    private static EListener eListener;

    public static void setEListener(EListener eListener) {
        Events.eListener = eListener;
    }

    public static void showInterstitial() {
        ELogging.trace("showInterstitial. eListener null? " + (eListener == null));
        if (eListener != null) {
            eListener.showInterstitial();
        }
    }

    public static void stopAllAds() {

        // A missing listener only produces a warning, so calls made before registration are
        // dropped.
        if (eListener == null) {

            ELogging.warn("IListener == null");

        } else {

            ELogging.trace("All ads must be removed and stopped");
            eListener.stopAllAds();
        }
    }
}
