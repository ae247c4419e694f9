/*
 * Sends each event of one rendered native item to the matching callback method, or drops it when
 * the callback is null. Nothing here tracks or queues the event.
 */
package com.elrevia.mobads.plugin.callback;

import com.elrevia.mobads.stub.callback.NativeAdItemCallback;

/**
 * Null-safe forwarders to a NativeAdItemCallback (events of one rendered native item).
 */
public final class AdItemReporter {

    private AdItemReporter() {
    }

    public static void reportImpression(NativeAdItemCallback callback) {
        if (callback != null) {
            callback.onADExposure();
        }
    }

    public static void reportClick(NativeAdItemCallback callback) {
        if (callback != null) {
            callback.onAdClick();
        }
    }

    /**
     * No guard against repeats: calling this twice reaches onClosed twice.
     */
    public static void reportClose(NativeAdItemCallback callback) {
        if (callback != null) {
            callback.onClosed();
        }
    }
}
