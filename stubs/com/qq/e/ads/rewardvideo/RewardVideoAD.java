// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.Placeholder;

/**
 * Rewarded video with no video. loadAD reports the load (or an error); showAD lays a green
 * placeholder over the activity and reports show and exposure; a tap is a click, the "video" ends
 * a few seconds later, and the "×" closes it.
 */
public class RewardVideoAD {
    /** How long the missing video plays. */
    private static final long VIDEO_MILLIS = 3000;

    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean closed;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Placeholder.post(() -> {
            if (Placeholder.idsSet(posId)) {
                listener.onADLoad();
                listener.onVideoCached();
            } else {
                listener.onError(new AdError(1, "placement id is empty"));
            }
        }, 0);
    }

    public void showAD() {
        final FrameLayout overlay = new FrameLayout(context);
        Placeholder.fill(overlay, Placeholder.GDT, "GDT reward video ad", v -> listener.onADClick(), v -> {
            if (closed) {
                return;
            }
            closed = true;
            Placeholder.detach(overlay);
            listener.onADClose();
        });
        ((Activity) context).addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Placeholder.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        }, 0);
        Placeholder.post(() -> {
            if (!closed) {
                listener.onVideoComplete();
                listener.onReward(new java.util.HashMap<>());
            }
        }, VIDEO_MILLIS);
    }
}
