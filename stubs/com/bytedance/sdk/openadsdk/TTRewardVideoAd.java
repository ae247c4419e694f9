// Stand-in for the Toutiao ad SDK (outside code that cannot be had here): only what the adapters call.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.Placeholder;

/**
 * A loaded rewarded video with no video. Showing it lays the red placeholder over the activity and
 * reports the show; a tap is a click on its bar, the "video" ends a few seconds later, and the "×"
 * closes it.
 */
public class TTRewardVideoAd {
    /** How long the missing video plays. */
    private static final long VIDEO_MILLIS = 3000;

    private RewardAdInteractionListener listener;
    private boolean closed;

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
        final View[] view = new View[1];
        view[0] = Placeholder.fill(new FrameLayout(activity), Placeholder.TOUTIAO, "Toutiao reward video ad", v -> l.onAdVideoBarClick(), v -> {
            if (!closed) {
                closed = true;
                Placeholder.detach(view[0]);
                l.onAdClose();
            }
        });
        activity.addContentView(view[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Placeholder.post(l::onAdShow, 0);
        Placeholder.post(() -> {
            if (!closed) {
                l.onVideoComplete();
                l.onRewardVerify(true, 1, "reward", 0, "");
            }
        }, VIDEO_MILLIS);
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
