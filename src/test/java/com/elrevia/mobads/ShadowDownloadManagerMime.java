package com.elrevia.mobads;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's part that Robolectric's ShadowDownloadManager leaves out: the MIME type of a
 * download, which the download provider keeps from the request (its cursor has no media type).
 */
@Implements(DownloadManager.class)
public class ShadowDownloadManagerMime extends ShadowDownloadManager {

    @Implementation
    protected String getMimeTypeForDownloadedFile(long id) {
        DownloadManager.Request request = getRequest(id);
        return request == null ? null : String.valueOf(shadowOf(request).getMimeType());
    }
}
