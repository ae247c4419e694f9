package com.elrevia.mobads.plugin.callback;

import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;

/**
 * Null-safe forwarders to a reward video IRewardVideoAdListener.
 */
public final class AdEventCallback {

    private AdEventCallback() {
    }

    /**
     * Passes msg and code on in that order, as the callers pass them.
     */
    public static void notifyFailed(IRewardVideoAdListener listener, String msg, String code) {
        if (listener != null) {
            listener.onError(msg, code);
        }
    }

    public static void notifyShow(IRewardVideoAdListener listener) {
        if (listener != null) {
            listener.onAdExpose();
        }
    }

    public static void notifyClick(IRewardVideoAdListener listener) {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    public static void notifyClose(IRewardVideoAdListener listener) {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public static void notifyVideoStart(IRewardVideoAdListener listener) {
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    public static void notifyVideoComplete(IRewardVideoAdListener listener) {
        if (listener != null) {
            listener.onVideoEnd();
        }
    }

    /**
     * The user skipped the video before its end: reported as an interrupted playback.
     */
    public static void onVideoSkip(IRewardVideoAdListener listener) {
        if (listener != null) {
            listener.onVideoInterrupt();
        }
    }

    /**
     * The end card was shown. IRewardVideoAdListener has no matching method, so nothing is
     * forwarded; the end card's own notice URLs are reported by the caller.
     */
    public static void onEndCardShow(IRewardVideoAdListener listener) {
    }
}
