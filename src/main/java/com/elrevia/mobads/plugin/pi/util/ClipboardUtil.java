package com.elrevia.mobads.plugin.pi.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtil {

    private ClipboardUtil() {
    }

    /**
     * Puts text on the system clipboard as plain text. Does nothing for a null context or text.
     */
    public static void copyToBoard(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        } catch (Throwable t) {
            // Clipboard access refused (e.g. app in background).
        }
    }
}
