/*
 * Wraps Context.checkPermission so that a permission query never throws and always yields a plain
 * boolean.
 */
package com.elrevia.mobads.plugin.pi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * Whether this process holds permission. False for a null context or permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        try {
            // Checks against this process's own pid and uid, so the answer holds for the calling
            // app.
            return context.checkPermission(permission, Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
    }
}
