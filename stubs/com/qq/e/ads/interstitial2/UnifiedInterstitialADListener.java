// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/** Events of a UnifiedInterstitialAD. */
public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onVideoCached();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onNoAD(AdError error);

    void onADOpened();

    void onADClosed();
}
