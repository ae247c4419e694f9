package com.elrevia.mobads.plugin.callback;

import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.ContentAdDatas;
import com.elrevia.mobads.stub.ITrack;
import com.elrevia.mobads.stub.callback.ContentAdCallback;

/**
 * Forwards content ad results to the host's ContentAdCallback, which may be null.
 */
public final class ContentAdCallbackDispatcher {

    private ContentAdCallbackDispatcher() {
    }

    public static void dispatchLoadSuccess(ContentAdCallback callback, ContentAdDatas datas) {
        if (callback != null) {
            callback.onLoadSuccess(datas);
        }
    }

    /**
     * Failure with the code first, then the message, as ContentAdCallback.onLoadFail takes them.
     * The error is tracked against the config (null when none was fetched) with the source and
     * the content slot's code id.
     */
    public static void dispatchLoadFail(ContentAdCallback callback, String code, String msg, AdConfig config,
                                        String source, String codeId) {
        AdCallbackDispatcher.track(ITrack.ACTION_ERROR, config, source, codeId, msg);
        if (callback != null) {
            callback.onLoadFail(code, msg);
        }
    }
}
