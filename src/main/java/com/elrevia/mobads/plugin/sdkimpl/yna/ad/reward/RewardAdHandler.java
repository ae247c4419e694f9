package com.elrevia.mobads.plugin.sdkimpl.yna.ad.reward;

import android.content.Context;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.AdEventCallback;
import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;

import org.json.JSONObject;

public class RewardAdHandler {

    private final String placementId;

    private final String adId;

    private final int requestType;

    private final IRewardVideoAdListener listener;

    private JSONObject rewardAdData;

    private JSONObject rewardVideo;

    private final Context context;

    public RewardAdHandler(Context context, String placementId, String adId, int requestType, IRewardVideoAdListener listener) {
        this.adId = adId;
        this.placementId = placementId;
        this.listener = listener;
        this.context = context;
        this.requestType = requestType;
    }

    public void handleRewardAd(JSONObject rewardAd) {
        try {
            // Stored before the null check, so a null input also replaces any earlier ad data.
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

            // Missing skipseconds counts as 0; the value is passed on in milliseconds, e.g. 5
            // becomes 5000.
            int skipSeconds = rewardVideo.optInt("skipseconds", 0);
            RewardVideoActivity.start(context, rewardAdData, skipSeconds * 1000, listener);
        } catch (Throwable e) {
            // Failures are only reported and never reach the listener.
            ExceptionReporter.report(e);
        }
    }
}
