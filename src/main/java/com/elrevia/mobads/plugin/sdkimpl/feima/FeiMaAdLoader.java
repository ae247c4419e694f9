/*
 * Wraps one reward-video ad from the mob68 SDK for the caller's IRewardVideoAdListener. It checks
 * the three credentials, then builds a RewardVideoAd with an anonymous listener that turns the
 * SDK's events into AdEventCallback notifications. The ad is shown from inside that listener once
 * the SDK reports success and isReady() holds.
 */
package com.elrevia.mobads.plugin.sdkimpl.feima;

import android.content.Context;
import android.text.TextUtils;

import com.mob68.ad.RewardVideoAd;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.AdEventCallback;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;

import java.util.HashMap;

public class FeiMaAdLoader {
    public static void loadFeiMaRewardVideo(final String appId, final String adPosId, final String secret, final Context context, final IRewardVideoAdListener callback) {
        try {
            // If any of the three is null or empty, the call ends with a single failure notice and
            // no SDK object is built.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adPosId) || TextUtils.isEmpty(secret)) {
                AdEventCallback.notifyFailed(callback, "appId==null||adPosId==null||secret==null", "");
                return;
            }
            // The one-element array gives the anonymous listener a final handle to the ad, which
            // is only assigned once the constructor returns.
            final RewardVideoAd[] rewardVideoAds = new RewardVideoAd[1];
            rewardVideoAds[0] = new RewardVideoAd(context, appId, adPosId, secret, new com.mob68.ad.listener.IRewardVideoAdListener() {
                @Override
                public void onReward(HashMap<String, String> hashMap) {
                }

                @Override
                public void onAdPreSuccess() {

                }

                @Override
                public void onAdSuccess() {
                    try {
                        // If the ad is not ready at this point, nothing is shown and the callback
                        // hears nothing from this event.
                        if (rewardVideoAds[0].isReady()) {
                            rewardVideoAds[0].showAd(adPosId);
                            // The show notice goes out right after showAd returns, not from a
                            // separate exposure event. If showAd throws, the callback gets a
                            // failure notice instead.
                            AdEventCallback.notifyShow(callback);
                        }
                    } catch (Throwable e1) {
                        ExceptionReporter.report(e1);
                        AdEventCallback.notifyFailed(callback, e1.getMessage(), "");
                    }
                }

                @Override
                public void onAdClick(long l) {
                    AdEventCallback.notifyClick(callback);
                }

                @Override
                public void onAdFailed(String msg) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("FeiMaAd", "onAdFailed msg:" + msg);
                    AdEventCallback.notifyFailed(callback, msg, "");
                }

                @Override
                public void onLandingPageOpen() {

                }

                @Override
                public void onVideoPlayStart() {
                    AdEventCallback.notifyVideoStart(callback);
                }

                @Override
                public void onVideoPlayComplete() {
                    AdEventCallback.notifyVideoComplete(callback);
                }

                @Override
                public void onVideoPlayError(String msg) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("FeiMaAd", "onVideoPlayError:" + msg);
                    // Playback errors reach the callback as ordinary failures, and the prefix
                    // tells them apart from load failures.
                    AdEventCallback.notifyFailed(callback, "onVideoPlayError:" + msg, "");
                }

                @Override
                public void onLandingPageClose() {
                    // A landing-page close and a video-play close both map to the same close
                    // notice.
                    AdEventCallback.notifyClose(callback);
                }

                @Override
                public void onVideoPlayClose(long l) {
                    AdEventCallback.notifyClose(callback);
                }
            });
        } catch (Throwable e) {
            // A throw while building the ad is only reported, so the callback gets no failure
            // notice for it.
            ExceptionReporter.report(e);
        }
    }
}
