package com.elrevia.mobads.plugin.callback;

import com.elrevia.mobads.stub.callback.SplashAdCallback;

/**
 * Null-safe forwarders to a SplashAdCallback.
 */
public final class SplashCallbacks {

    private SplashCallbacks() {
    }

    /**
     * Passes msg and code on in that order, as the callers pass them.
     */
    public static void notifyFailed(SplashAdCallback callback, String msg, String code) {
        if (callback != null) {
            callback.onAdFailed(msg, code);
        }
    }

    public static void notifyExposure(SplashAdCallback callback) {
        if (callback != null) {
            callback.onADExposure();
        }
    }

    public static void notifyClick(SplashAdCallback callback) {
        if (callback != null) {
            callback.onAdClick();
        }
    }

    public static void notifyDismissed(SplashAdCallback callback) {
        if (callback != null) {
            callback.onAdDismissed();
        }
    }
}
