// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.nativ;

/** Requested size of an express ad; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are allowed. */
public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
