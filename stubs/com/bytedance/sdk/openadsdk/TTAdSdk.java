// Stand-in for the Toutiao ad SDK (outside code that cannot be had here): only what the adapters call.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** SDK entry point. */
public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    /** The app id given to init; null until then. */
    static String appId;
    /** Interaction type passed with events; the placeholders lead nowhere. */
    static final int NO_INTERACTION = 0;

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        appId = config.appId;
        return MANAGER;
    }

    /** Never null; ads made before init fail for want of an app id. */
    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
