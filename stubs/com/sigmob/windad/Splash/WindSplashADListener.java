// Stand-in for the Sigmob ad SDK (outside code that cannot be had here): only what the adapters call.
package com.sigmob.windad.Splash;

import com.sigmob.windad.WindAdError;

/** Events of a WindSplashAD. */
public interface WindSplashADListener {
    void onSplashAdSuccessPresentScreen();

    void onSplashAdFailToPresent(WindAdError error, String placementId);

    void onSplashAdClicked();

    void onSplashClosed();
}
