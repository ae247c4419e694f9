package com.elrevia.mobads.plugin.pi.loader;

import android.content.Context;

import com.elrevia.mobads.plugin.pi.util.Logg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The plugin service. In this build the plugin code is linked in, so starting it only records
 * the start: the platform, version and start time are written to "plugin.info" in the plugin
 * directory (created when missing), and logged when debug is on.
 */
public final class PlgService {

    private static final String INFO_FILE = "plugin.info";

    private PlgService() {
    }

    /**
     * @param dir the plugin directory; when empty, nothing is written
     */
    public static void start(Context context, String platformId, String version, String dir, boolean debug) {
        Logg log = new Logg();
        log.setLogPrefix("ad-plgservice-");
        log.setOpenLog(debug);
        log.log("start platformId=" + platformId + ", version=" + version + ", dir=" + dir);
        if (context == null || dir == null || dir.isEmpty()) {
            return;
        }
        File directory = new File(dir);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            log.log("cannot create plugin dir " + dir);
            return;
        }
        String info = "platformId=" + platformId + "\nversion=" + version
                + "\nstartTime=" + System.currentTimeMillis() + "\n";
        try (FileOutputStream out = new FileOutputStream(new File(directory, INFO_FILE))) {
            out.write(info.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.log("PlgService", e);
        }
    }
}
