/*
 * Contract that SCNativeExpressAdView uses to drive each layout template: listener, show and
 * release.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead;

import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;

public interface NativeTemplate {

    void setAdListener(AdEventListener listener);

    void release();

    void show(int adviewWidth, boolean firstRender);


}
