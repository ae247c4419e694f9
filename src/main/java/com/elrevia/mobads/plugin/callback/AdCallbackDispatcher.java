package com.elrevia.mobads.plugin.callback;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.stub.ITrack;
import com.elrevia.mobads.stub.SCAdSDK;
import com.elrevia.mobads.stub.callback.UniversalCallback;

/**
 * Forwards ad events to the host's UniversalCallback and reports each one through ITrack. The
 * callback and the config may be null. The track posid is the config's code id for tracking, src
 * is the ad source that served the event and detail is the source's code id, where one is passed.
 */
public final class AdCallbackDispatcher {

    /**
     * Code passed to the host when a failure carries no code or one that is not a number.
     */
    static final int UNKNOWN_CODE = -1;

    private AdCallbackDispatcher() {
    }

    public static void dispatchExposure(UniversalCallback callback, AdConfig config, String source, String codeId) {
        track(ITrack.ACTION_VIEW, config, source, codeId, null);
        if (callback != null) {
            callback.onAdExposure();
        }
    }

    public static void dispatchClick(UniversalCallback callback, AdConfig config, String source, String codeId) {
        track(ITrack.ACTION_CLICK, config, source, codeId, null);
        if (callback != null) {
            callback.onAdClicked();
        }
    }

    public static void dispatchClosed(UniversalCallback callback, AdConfig config, String source) {
        track(ITrack.ACTION_CLOSE, config, source, null, null);
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /**
     * A failure without a code; the host receives UNKNOWN_CODE.
     */
    public static void dispatchFailure(UniversalCallback callback, String msg, AdConfig config, String source, String codeId) {
        dispatchFailure(callback, msg, null, config, source, codeId);
    }

    public static void dispatchFailure(UniversalCallback callback, String msg, String code, AdConfig config, String source, String codeId) {
        track(ITrack.ACTION_ERROR, config, source, codeId, msg);
        if (callback != null) {
            callback.onAdFailed(msg, parseCode(code));
        }
    }

    /**
     * The video ran to its end. This is not a tracked action.
     */
    public static void dispatchVideoEnd(UniversalCallback callback, AdConfig config, String source) {
        if (callback != null) {
            callback.onVideoPlayComplete();
        }
    }

    /**
     * Turns a code string such as "", "0" or "40020" into an int; anything that is not a number
     * gives UNKNOWN_CODE.
     */
    static int parseCode(String code) {
        if (code == null) {
            return UNKNOWN_CODE;
        }
        try {
            return Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return UNKNOWN_CODE;
        }
    }

    /**
     * Sends one event to the track API. Skipped while the SDK is not initialised (no track API),
     * and never throws.
     */
    static void track(String action, AdConfig config, String source, String detail, String errorMsg) {
        try {
            ITrack trackApi = SCAdSDK.Internal.getTrackApi();
            if (trackApi == null) {
                return;
            }
            String posId = config != null ? config.getCodeIdForTrack() : null;
            trackApi.track(posId, null, action, detail, errorMsg, null,
                    String.valueOf(System.currentTimeMillis()), source);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }
}
