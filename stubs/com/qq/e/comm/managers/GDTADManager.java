// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.comm.managers;

import android.content.Context;

import standin.Placeholder;

/** Process-wide SDK set-up, used before rewarded videos. */
public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /** Returns whether an app id was given; there is nothing else to set up here. */
    public boolean initWith(Context context, String appId) {
        return Placeholder.idsSet(appId);
    }
}
