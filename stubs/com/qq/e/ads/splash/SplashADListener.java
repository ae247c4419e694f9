// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/** Events of a SplashAD. */
public interface SplashADListener {
    void onADClicked();

    void onADDismissed();

    void onADExposure();

    void onNoAD(AdError error);

    void onADLoaded(long expireTimestamp);

    void onADTick(long millisUntilFinished);

    void onADPresent();
}
