/*
 * Checks that Event routes each action to a dialog or toast while test mode is on and to the
 * registered EListener once test mode is off. calls records which listener methods ran, in order.
 */
package com.am.events;

import static org.junit.Assert.*;

import android.app.Activity;

import com.am.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Each method adds its own name to calls, so the order of the list matches the order of the
     * calls.
     */
    private final EListener listener = new EListener() {
        public void showInterstitial() { calls.add("showInterstitial"); }
        public void stopAllAds() { calls.add("stopAllAds"); }
        public void showCrosspromo() { calls.add("showCrosspromo"); }
        public void rateApp() { calls.add("rateApp"); }
        public void showFeedback() { calls.add("showFeedback"); }
    };

    private static void allActions() {
        Event.showInterstitial();
        Event.stopAllAds();
        Event.showCrosspromo();
        Event.rateApp();
        Event.showFeedback();
    }

    @Test
    public void testModeShowsDialogsAndOtherwiseTheListenerIsCalled() {
        TestSupport.host(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument turns test mode on.
        Event.set(listener, activity, true);
        allActions();
        List<String> titles = new ArrayList<>();
        // Four actions show dialogs. stopAllAds shows a toast instead, so it is checked separately
        // on the next lines.
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            titles.add(shadowOf((android.app.AlertDialog) dialog).getTitle().toString());
        }
        assertEquals(List.of("Show interstitial call test", "Show crosspromo call test", "Rate application call test",
                "Show feedback call test"), titles);
        assertEquals("All ads stopped!", ShadowToast.getTextOfLatestToast());
        // In test mode no action reaches the listener.
        assertTrue(calls.isEmpty());

        // With test mode off, each of the five actions reaches the listener exactly once, in call
        // order.
        Event.setTestMode(false);
        allActions();
        assertEquals(List.of("showInterstitial", "stopAllAds", "showCrosspromo", "rateApp", "showFeedback"), calls);
    }
}
