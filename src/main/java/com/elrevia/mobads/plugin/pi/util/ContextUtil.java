package com.elrevia.mobads.plugin.pi.util;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide holder of the host app's context. Everything here is null until the SDK is
 * initialised.
 */
public final class ContextUtil {

    private static volatile Context context;
    private static volatile Application application;

    private ContextUtil() {
    }

    public static void setContext(Context context) {
        ContextUtil.context = context;
    }

    public static void setApplication(Application application) {
        ContextUtil.application = application;
    }

    /**
     * The context set with {@link #setContext(Context)}, else the application, else null.
     */
    public static Context getContext() {
        Context c = context;
        return c != null ? c : application;
    }
}
