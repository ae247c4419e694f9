// Stand-in for the FeiMa ad SDK (outside code that cannot be had here): only what the adapters call.
package com.mob68.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mob68.ad.listener.IRewardVideoAdListener;

import standin.Placeholder;

/**
 * Rewarded video with no video. Nothing calls a load method, so the constructor starts the load;
 * showAd lays a teal placeholder over the activity and reports play start; a tap is a click, the
 * "video" completes a few seconds later, and the "×" closes it.
 */
public class RewardVideoAd {
    /** How long the missing video plays. */
    private static final long VIDEO_MILLIS = 3000;

    private final Context context;
    private final IRewardVideoAdListener listener;
    private boolean ready;
    private boolean closed;

    public RewardVideoAd(Context context, final String appId, final String adPosId, String secret, final IRewardVideoAdListener listener) {
        this.context = context;
        this.listener = listener;
        Placeholder.post(() -> {
            if (!Placeholder.idsSet(appId, adPosId)) {
                listener.onAdFailed("app id or ad position id is empty");
                return;
            }
            ready = true;
            listener.onAdPreSuccess();
            listener.onAdSuccess();
        }, 0);
    }

    public boolean isReady() {
        return ready;
    }

    /** Does nothing unless loaded; each load serves one show. */
    public void showAd(String adPosId) {
        if (!ready) {
            return;
        }
        ready = false;
        final long shownAt = System.currentTimeMillis();
        final FrameLayout overlay = new FrameLayout(context);
        Placeholder.fill(overlay, Placeholder.FEIMA, "FeiMa reward video ad", v -> listener.onAdClick(System.currentTimeMillis()), v -> {
            if (!closed) {
                closed = true;
                Placeholder.detach(overlay);
                listener.onVideoPlayClose(System.currentTimeMillis() - shownAt);
            }
        });
        ((Activity) context).addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Placeholder.post(listener::onVideoPlayStart, 0);
        Placeholder.post(() -> {
            if (!closed) {
                listener.onVideoPlayComplete();
            }
        }, VIDEO_MILLIS);
    }
}
