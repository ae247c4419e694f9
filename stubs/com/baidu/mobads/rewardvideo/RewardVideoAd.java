// Stand-in for the Baidu ad SDK (outside code that cannot be had here): only what the adapters call.
package com.baidu.mobads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.Placeholder;

/**
 * Rewarded video with no video. load() settles at once whether the ad is ready, so a show() right
 * after it works; show() lays the placeholder over the activity and reports the show; a tap is a
 * click, the "video" ends a few seconds later, and the "×" closes it.
 */
public class RewardVideoAd {
    /** How long the missing video plays. */
    static final long VIDEO_MILLIS = 3000;

    private final Context context;
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        final boolean loaded = Placeholder.idsSet(adPlaceId);
        ready = loaded;
        Placeholder.post(() -> {
            if (loaded) {
                listener.onVideoDownloadSuccess();
            } else {
                listener.onAdFailed("ad place id is empty");
            }
        }, 0);
    }

    /** Does nothing unless a load succeeded; each load serves one show. */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        final FrameLayout view = new FrameLayout(context);
        final boolean[] closed = {false};
        Placeholder.fill(view, Placeholder.BAIDU, "Baidu reward video ad", v -> listener.onAdClick(), v -> {
            closed[0] = true;
            Placeholder.detach(view);
            listener.onAdClose(1f);
        });
        ((Activity) context).addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Placeholder.post(listener::onAdShow, 0);
        Placeholder.post(() -> {
            if (!closed[0]) {
                listener.playCompletion();
            }
        }, VIDEO_MILLIS);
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
