package com.elrevia.mobads.plugin.pi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The host app's label, or "" before the context is set or when it cannot be read.
     */
    public static String getAppName() {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = info == null ? null : pm.getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
