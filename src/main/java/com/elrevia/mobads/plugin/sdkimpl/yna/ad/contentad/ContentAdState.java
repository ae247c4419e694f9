package com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad;

/**
 * Static flags shared by all content items. reset restores progress 0, not finished and started.
 */
public class ContentAdState {
    public static boolean started = true;
    public static int progress;
    public static boolean finished;


    public static void reset() {
        progress = 0;
        finished = false;
        started = true;
    }
}
