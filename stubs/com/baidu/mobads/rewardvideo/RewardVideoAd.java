// Stand-in for the Baidu ad SDK (outside code that cannot be had here): only what the adapters call.
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Rewarded video with no video. load() settles at once whether the ad is ready, so a show() right
 * after it works; show() then reports show, completion and close in that order.
 */
public class RewardVideoAd {
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        final boolean loaded = !TextUtils.isEmpty(adPlaceId);
        ready = loaded;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    listener.onVideoDownloadSuccess();
                } else {
                    listener.onAdFailed("ad place id is empty");
                }
            }
        });
    }

    /** Does nothing unless a load succeeded; each load serves one show. */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.playCompletion();
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose(1f);
            }
        });
    }

    /** Events of a RewardVideoAd. */
    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdShow();

        /** playScale is the share of the video that was played, from 0 to 1. */
        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onAdClick();
    }
}
