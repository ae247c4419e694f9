/*
 * Static forwarders that pass interstitial ad events on to the host's InterstitialAdCallback; each
 * one returns quietly when the callback is null, so callers need no checks of their own.
 */
package com.elrevia.mobads.plugin.callback;

import com.elrevia.mobads.stub.callback.InterstitialAdCallback;

/**
 * Null-safe forwarders to an InterstitialAdCallback.
 */
public final class InterstitialCallbacks {

    /**
     * Private because the class holds only static methods and is never instantiated.
     */
    private InterstitialCallbacks() {
    }

    /**
     * Passes msg and code on in that order, as the callers pass them.
     */
    public static void notifyFailed(InterstitialAdCallback callback, String msg, String code) {
        // A null callback drops the event without error, as in every notify method here.
        if (callback != null) {
            callback.onAdFailed(msg, code);
        }
    }

    public static void notifyReceive(InterstitialAdCallback callback) {
        if (callback != null) {
            callback.onAdReceive();
        }
    }

    public static void notifyExposure(InterstitialAdCallback callback) {
        if (callback != null) {
            callback.onAdExposure();
        }
    }

    public static void notifyClick(InterstitialAdCallback callback) {
        if (callback != null) {
            callback.onAdClicked();
        }
    }

    public static void notifyDismissed(InterstitialAdCallback callback) {
        if (callback != null) {
            callback.onAdDismissed();
        }
    }
}
