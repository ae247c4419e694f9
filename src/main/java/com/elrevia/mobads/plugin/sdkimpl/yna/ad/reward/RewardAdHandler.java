/*
 * Checks a reward-ad JSON payload and, when it holds a "rewardvideo" object, starts
 * RewardVideoActivity with the whole payload, the skip delay and the listener. A missing payload
 * or video object is reported to the listener as a failure instead.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.reward;

import android.content.Context;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.AdEventCallback;
import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;

import org.json.JSONObject;

public class RewardAdHandler {

    private final String appId;

    private final String slotId;

    private final int orientation;

    private final IRewardVideoAdListener listener;

    private JSONObject rewardAdData;

    private JSONObject rewardVideo;

    private final Context context;

    public RewardAdHandler(Context context, String appId, String slotId, int orientation, IRewardVideoAdListener listener) {
        this.slotId = slotId;
        this.appId = appId;
        this.listener = listener;
        this.context = context;
        this.orientation = orientation;
    }

    /**
     * The payload is stored before the null check, so rewardAdData is overwritten even when the
     * call fails.
     */
    public void handleRewardAd(JSONObject rewardAd) {
        try {
            rewardAdData = rewardAd;
            if (rewardAd == null) {
                AdEventCallback.notifyFailed(listener, "rewardAd is null.", "");
                return;
            }

            rewardVideo = rewardAdData.optJSONObject("rewardvideo");
            if (rewardVideo == null) {
                AdEventCallback.notifyFailed(listener, "rewardvideo is null.", "");
                return;
            }

            // A missing "skipseconds" key yields 0. Seconds become milliseconds, so a value of 5
            // is passed on as 5000.
            int skipSeconds = rewardVideo.optInt("skipseconds", 0);
            RewardVideoActivity.start(context, rewardAdData, skipSeconds * 1000, listener);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }
}
