// Stand-in for the Sigmob ad SDK (outside code that cannot be had here): only what the adapters call.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

import standin.Placeholder;

/**
 * The one rewarded-video player, with no video. A load makes its placement ready and reports
 * preload success, then load success; a show uses that up, lays a purple placeholder over the
 * activity and reports play start; a tap is a click, the "video" ends a few seconds later, and
 * the "×" closes it.
 */
public class WindRewardedVideoAd {
    private static final WindRewardedVideoAd INSTANCE = new WindRewardedVideoAd();
    /** How long the missing video plays. */
    private static final long VIDEO_MILLIS = 3000;

    private final Set<String> ready = new HashSet<>();
    private WindRewardedVideoAdListener listener;

    private WindRewardedVideoAd() {
    }

    public static WindRewardedVideoAd sharedInstance() {
        return INSTANCE;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(WindRewardAdRequest request) {
        final WindRewardedVideoAdListener l = listener;
        final String pid = request.placementId;
        Placeholder.post(() -> {
            if (!Placeholder.idsSet(pid)) {
                l.onVideoAdLoadError(WindAdError.ERROR_EMPTY_PLACEMENT_ID, pid);
                return;
            }
            ready.add(pid);
            l.onVideoAdPreLoadSuccess(pid);
            l.onVideoAdLoadSuccess(pid);
        }, 0);
    }

    public boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    /** Does nothing unless the request's placement is ready. */
    public void show(Activity activity, WindRewardAdRequest request) {
        final WindRewardedVideoAdListener l = listener;
        final String pid = request.placementId;
        if (!ready.remove(pid)) {
            return;
        }
        final boolean[] closed = {false};
        final FrameLayout overlay = new FrameLayout(activity);
        Placeholder.fill(overlay, Placeholder.SIGMOB, "Sigmob reward video ad", v -> l.onVideoAdClicked(pid), v -> {
            if (!closed[0]) {
                closed[0] = true;
                Placeholder.detach(overlay);
                l.onVideoAdClosed(new WindRewardInfo(), pid);
            }
        });
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Placeholder.post(() -> l.onVideoAdPlayStart(pid), 0);
        Placeholder.post(() -> {
            if (!closed[0]) {
                l.onVideoAdPlayEnd(pid);
            }
        }, VIDEO_MILLIS);
    }
}
