package com.elrevia.mobads.plugin.pi.util;

/**
 * Screen size in px for the current orientation (the app's display metrics follow configuration
 * changes).
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return DimenUtil.metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return DimenUtil.metrics().heightPixels;
    }
}
