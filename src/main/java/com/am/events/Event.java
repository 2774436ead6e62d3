/*
 * Provides static entry points for ad and app actions that either reach a registered EListener or,
 * in test mode, show a visible placeholder. Activity, listener and test flag are process-wide
 * static state, set through the set overloads. Each action logs first. Then, if test mode is on
 * and an activity is set, it posts a dialog or toast to the UI thread. Otherwise it calls the
 * listener if one is registered.
 */
package com.am.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.am.unity.Events;

public class Event {

    private static EListener eListener;
    private static Activity activity;
    private static boolean testMode = false;

    public static void setActivity(Activity activity) {
        Event.activity = activity;
    }

    public static void setEListener(EListener eListener) {
        Event.eListener = eListener;
        // Also hands the listener to com.am.unity.Events, so both static entry points reach the
        // same listener.
        Events.setEListener(eListener);
    }

    public static void setTestMode(boolean testMode) {
        Event.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Leaves the listener unchanged and replaces only the activity and the test flag.
     */
    public static void set(Activity activity, boolean testMode) {
        setActivity(activity);
        setTestMode(testMode);
    }

    /**
     * Test mode defaults to false here, so actions go straight to the listener.
     */
    public static void set(EListener eListener, Activity activity) {
        set(eListener, activity, false);
    }

    public static void set(EListener eListener, Activity activity, boolean testAds) {
        setEListener(eListener);
        setActivity(activity);
        setTestMode(testAds);
    }

    public static void showInterstitial() {

        ELogging.trace("Show interstitial. Test Mode: " + testMode);

        // Test mode without an activity falls through to the listener branch. With neither an
        // activity nor a listener, the call is only logged.
        if (testMode && activity != null) {

            // AlertDialog has to be built and shown on the UI thread, so it is posted there and
            // this method returns before the dialog appears.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    // Back presses and outside taps cannot close the dialog; only its single
                    // button dismisses it.
                    dialog.setTitle("Show interstitial call test")
                            .setMessage("This dialog was showed, because you call com.am.events.Event.showInterstitial method!")
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            });

        } else if (eListener != null) {
            eListener.showInterstitial();
        }
    }

    public static void stopAllAds() {

        ELogging.trace("Stop all ads. Test Mode: " + testMode);

        if (testMode && activity != null) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Unlike the other actions, stopAllAds shows a long toast instead of a dialog.
                    Toast.makeText(activity, "All ads stopped!", Toast.LENGTH_LONG).show();
                }
            });

        } else if (eListener != null) {
            eListener.stopAllAds();
        }
    }

    /**
     * showCrosspromo, rateApp and showFeedback follow the same rule as showInterstitial: a test
     * dialog when in test mode with an activity, otherwise the listener.
     */
    public static void showCrosspromo() {

        ELogging.trace("Show crosspromo. Test Mode: " + testMode);

        if (testMode && activity != null) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("Show crosspromo call test")
                            .setMessage("This dialog was showed, because you call com.am.events.Event.showCrosspromo method!")
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            });

        } else if (eListener != null) {
            eListener.showCrosspromo();
        }
    }

    public static void rateApp() {

        ELogging.trace("Rate app. Test Mode: " + testMode);

        if (testMode && activity != null) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("Rate application call test")
                            .setMessage("This dialog was showed, because you call com.am.events.Event.rateApp method!")
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            });

        } else if (eListener != null) {
            eListener.rateApp();
        }
    }

    public static void showFeedback() {

        ELogging.trace("Show feedback. Test Mode: " + testMode);

        if (testMode && activity != null) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("Show feedback call test")
                            .setMessage("This dialog was showed, because you call com.am.events.Event.showFeedback method!")
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            });

        } else if (eListener != null) {
            eListener.showFeedback();
        }
    }
}
