/*
 * Starts the plugin loader service at most once per process, passing it the platform id, a fixed
 * plugin version and a plugin directory under the app's data folder.
 */
package com.elrevia.mobads.plugin.utils;

import android.content.Context;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.pi.loader.PlgService;

import java.io.File;

public final class PluginStarter {

    private static boolean started = false;

    private static File getPluginDir(Context context) {
        try {
            // The cache directory's parent is the app's private data directory, so plugins live
            // beside the cache.
            File dataDir = context.getCacheDir().getParentFile();
            File pluginDir = new File(dataDir, "adplugins");
            if (!pluginDir.exists()) {
                pluginDir.mkdirs();
            }

            // The directory is returned even if mkdirs failed; only an exception yields null.
            return pluginDir;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public static void startPlugin(Context context, boolean debug, String platformId) {

        if (context == null) {
            return;
        }

        try {
            if (started) {
                return;
            }

            // The flag is set before the work, so a start that fails is not retried.
            started = true;

            File pluginDirectory = getPluginDir(context);
            String pluginVersion = "0.14";
            // A null directory is passed on as an empty path.
            PlgService.start(context, platformId, pluginVersion, pluginDirectory != null ? pluginDirectory.getAbsolutePath() : "", debug);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }
}
