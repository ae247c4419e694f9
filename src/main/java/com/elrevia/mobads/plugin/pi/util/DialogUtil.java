/*
 * showDialog checks the dialog's owning activity before showing it. Both methods skip null dialogs
 * and swallow window errors thrown by show or dismiss.
 */
package com.elrevia.mobads.plugin.pi.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Shows and dismisses dialogs without the crashes of a finished or destroyed owner activity.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    public static void showDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing() || !ownerAlive(dialog)) {
            return;
        }
        try {
            dialog.show();
        } catch (Throwable t) {
            // Window token gone (BadTokenException).
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Throwable t) {
            // Window already detached.
        }
    }

    private static boolean ownerAlive(Dialog dialog) {
        Context c = dialog.getContext();
        // Unwraps ContextWrapper layers to find the Activity, and stops if a wrapper returns
        // itself as its base so the loop cannot run forever.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                break;
            }
            c = base;
        }
        if (c instanceof Activity) {
            Activity a = (Activity) c;
            return !a.isFinishing() && !a.isDestroyed();
        }
        // A dialog not tied to an activity, such as one built on the application context, is
        // treated as alive.
        return true;
    }
}
