// Stand-in for the Sigmob ad SDK (outside code that cannot be had here): only what the adapters call.
package com.sigmob.windad.Splash;

import java.util.Map;

/** What a splash asks for. */
public class WindSplashAdRequest {
    final String placementId;
    boolean disableAutoHideAd;

    public WindSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    /** When true, the splash stays in its container after it closes. */
    public void setDisableAutoHideAd(boolean disable) {
        this.disableAutoHideAd = disable;
    }

    /** The placeholder comes at once, so the fetch delay has no effect. */
    public void setFetchDelay(int seconds) {
    }
}
