package com.elrevia.mobads.plugin.pi.util;

import android.util.Log;

/**
 * Logcat logger whose tags all start with a prefix. It writes nothing until
 * {@link #setOpenLog(boolean)} has been called with true.
 */
public class Logg {

    private static final String DEFAULT_TAG = "log";

    private volatile String logPrefix = "";
    private volatile boolean openLog;

    public void setLogPrefix(String logPrefix) {
        this.logPrefix = logPrefix == null ? "" : logPrefix;
    }

    public void setOpenLog(boolean openLog) {
        this.openLog = openLog;
    }

    public boolean isOpenLog() {
        return openLog;
    }

    /**
     * Logs msg under the tag prefix + "log".
     */
    public void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    /**
     * Logs msg under the tag prefix + tag.
     */
    public void log(String tag, String msg) {
        if (!openLog) {
            return;
        }
        Log.d(tag(tag), String.valueOf(msg));
    }

    /**
     * Logs t with its stack trace under the tag prefix + tag.
     */
    public void log(String tag, Throwable t) {
        if (!openLog) {
            return;
        }
        Log.e(tag(tag), String.valueOf(t == null ? null : t.getMessage()), t);
    }

    private String tag(String tag) {
        return logPrefix + (tag == null ? DEFAULT_TAG : tag);
    }
}
