package com.elrevia.mobads.plugin.pi.util.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public final class UiHander {

    private static volatile Handler handler;

    private UiHander() {
    }

    /**
     * The main-thread Handler that every run(...) posts to, so posted Runnables can be removed
     * with removeCallbacks.
     */
    public static Handler getHandler() {
        Handler h = handler;
        if (h == null) {
            synchronized (UiHander.class) {
                h = handler;
                if (h == null) {
                    h = new Handler(Looper.getMainLooper());
                    handler = h;
                }
            }
        }
        return h;
    }

    /**
     * Posts r to the main thread (even when called from it).
     */
    public static void run(Runnable r) {
        if (r != null) {
            getHandler().post(r);
        }
    }

    /**
     * Posts r to the main thread to run after delayMs.
     */
    public static void run(Runnable r, long delayMs) {
        if (r != null) {
            getHandler().postDelayed(r, delayMs);
        }
    }
}
