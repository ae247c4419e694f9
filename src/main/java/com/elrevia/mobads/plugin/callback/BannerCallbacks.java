package com.elrevia.mobads.plugin.callback;

import com.elrevia.mobads.stub.callback.BannerAdCallback;

/**
 * Null-safe forwarders to a BannerAdCallback.
 */
public final class BannerCallbacks {

    private BannerCallbacks() {
    }

    /**
     * Passes msg and code on in that order, as the callers pass them.
     */
    public static void notifyFailed(BannerAdCallback callback, String msg, String code) {
        if (callback != null) {
            callback.onAdFailed(msg, code);
        }
    }

    public static void notifyExposure(BannerAdCallback callback) {
        if (callback != null) {
            callback.onAdExposure();
        }
    }

    public static void notifyClick(BannerAdCallback callback) {
        if (callback != null) {
            callback.onAdClicked();
        }
    }

    /**
     * The banner was closed; a tap on the ad logo (the close mark) counts as a close.
     */
    public static void notifyClose(BannerAdCallback callback) {
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
