// Stand-in for the Toutiao ad SDK (outside code that cannot be had here): only what the adapters call.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Hands out ad loaders. */
public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The placeholder ads need no permissions, so nothing is asked. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
