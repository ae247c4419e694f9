/*
 * Passes an ad event to the listener on the calling thread, and does nothing when the listener is
 * null.
 */
package com.elrevia.mobads.plugin.utils;

import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;

public final class AdEventDispatcher {

    public static void dispatchEvent(AdEventListener adEventListener, AdEvent adEvent) {
        if (adEventListener != null) {
            adEventListener.onAdEvent(adEvent);
        }
    }
}
