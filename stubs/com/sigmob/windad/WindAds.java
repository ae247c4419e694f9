// Stand-in for the Sigmob ad SDK (outside code that cannot be had here): only what the adapters call.
package com.sigmob.windad;

import android.content.Context;

import standin.Placeholder;

/** SDK entry point. */
public class WindAds {
    private static final WindAds INSTANCE = new WindAds();

    private WindAds() {
    }

    public static WindAds sharedAds() {
        return INSTANCE;
    }

    /** The placeholder ads need no set-up, so this only says whether an app id was given. */
    public boolean startWithOptions(Context context, WindAdOptions options) {
        return options != null && Placeholder.idsSet(options.appId);
    }
}
