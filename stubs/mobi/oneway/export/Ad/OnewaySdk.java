// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.Ad;

import android.content.Context;

/** SDK set-up. */
public class OnewaySdk {
    /** The app key given to configure, read by every ad of this package; null until then. */
    static String appKey;
    static final String EMPTY_IDS = "app key or placement id is empty";

    private OnewaySdk() {
    }

    public static void configure(Context context, String key) {
        appKey = key;
    }

    /** The placeholder ads log nothing, so this has no effect. */
    public static void setDebugMode(boolean debug) {
    }
}
