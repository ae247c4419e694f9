// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

/** Events of a UnifiedBannerView. */
public interface UnifiedBannerADListener {
    void onADClosed();

    void onADExposure();

    void onNoAD(AdError error);

    void onADClicked();

    void onADLeftApplication();

    void onADReceive();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
