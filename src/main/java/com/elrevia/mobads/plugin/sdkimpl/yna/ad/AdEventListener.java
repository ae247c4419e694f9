/*
 * Callback through which ad views report an AdEvent to their owner.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad;

public interface AdEventListener {

    void onAdEvent(AdEvent event);
}
