package com.elrevia.mobads.plugin.callback;

import com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.ContentAdDatas;
import com.elrevia.mobads.stub.callback.ContentAdCallback;

/**
 * Null-safe forwarders to a ContentAdCallback, used by the content news loader.
 */
public final class CallbackNotifier {

    private CallbackNotifier() {
    }

    public static void notifyLoaded(ContentAdCallback callback, ContentAdDatas datas) {
        if (callback != null) {
            callback.onLoadSuccess(datas);
        }
    }

    /**
     * Called message first; ContentAdCallback.onLoadFail takes the code first, then the message.
     */
    public static void notifyFail(ContentAdCallback callback, String msg, String code) {
        if (callback != null) {
            callback.onLoadFail(code, msg);
        }
    }
}
