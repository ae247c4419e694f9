package com.elrevia.mobads.plugin.callback;

import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.ITrack;
import com.elrevia.mobads.stub.callback.NativeAdCallback;

import java.util.List;

/**
 * Forwards native (feed) ad results to the host's NativeAdCallback, which may be null.
 */
public final class NativeAdCallbacks {

    private NativeAdCallbacks() {
    }

    /**
     * The list may be null (some networks deliver nothing); it is passed on as it is.
     */
    public static void notifyLoadSuccess(NativeAdCallback callback, List<FlowInfoItem> list) {
        if (callback != null) {
            callback.onLoadSuccess(list);
        }
    }

    /**
     * Failure with the code first, then the message. A code that is empty or not a number reaches
     * the host as -1. The error is tracked against the config with the source and code id.
     */
    public static void notifyLoadFail(NativeAdCallback callback, String code, String msg, AdConfig config,
                                      String source, String codeId) {
        AdCallbackDispatcher.track(ITrack.ACTION_ERROR, config, source, codeId, msg);
        if (callback != null) {
            callback.onLoadFail(AdCallbackDispatcher.parseCode(code), msg);
        }
    }
}
