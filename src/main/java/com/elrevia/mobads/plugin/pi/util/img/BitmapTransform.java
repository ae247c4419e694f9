package com.elrevia.mobads.plugin.pi.util.img;

import android.graphics.Bitmap;

/**
 * Changes a downloaded bitmap before it is shown. Runs on a worker thread.
 */
public interface BitmapTransform {

    /**
     * Returns the bitmap to show; source must not be recycled by the transform.
     */
    Bitmap transform(Bitmap source);
}
