// Stand-in for the Toutiao ad SDK (outside code that cannot be had here): only what the adapters call.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** A loaded rewarded video with no video: showing it reports show, completion and close in order. */
public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                l.onAdShow();
            }
        }, 0);
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                l.onVideoComplete();
            }
        }, 0);
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                l.onAdClose();
            }
        }, 0);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
