package com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad;

/**
 * Static flags shared by all content items. reset restores count 0, not pending and enabled.
 */
public class ContentAdState {
    public static boolean enabled = true;
    public static int count;
    public static boolean pending;


    public static void reset() {
        count = 0;
        pending = false;
        enabled = true;
    }
}
