package com.elrevia.mobads.plugin.pi.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class PhoneUtils {

    private static volatile String imei;

    private PhoneUtils() {
    }

    /**
     * The device IMEI, or "" when it cannot be read: no context yet, no READ_PHONE_STATE
     * permission, Android 10 or later (where apps may no longer read it), or no telephony.
     * Never null.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI() {
        String cached = imei;
        if (cached != null) {
            return cached;
        }
        Context context = ContextUtil.getContext();
        if (context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || !PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Throwable t) {
            // Not readable on this device.
        }
        if (id == null) {
            return "";
        }
        imei = id;
        return id;
    }
}
