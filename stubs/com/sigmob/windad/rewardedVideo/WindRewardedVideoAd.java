// Stand-in for the Sigmob ad SDK (outside code that cannot be had here): only what the adapters call.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

/**
 * The one rewarded-video player, with no video. A load makes its placement ready; a show uses
 * that up and reports play start, play end and close in that order.
 */
public class WindRewardedVideoAd {
    private static final WindRewardedVideoAd INSTANCE = new WindRewardedVideoAd();

    private final Handler main = new Handler(Looper.getMainLooper());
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
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(pid)) {
                    l.onVideoAdLoadError(WindAdError.ERROR_EMPTY_PLACEMENT_ID, pid);
                    return;
                }
                ready.add(pid);
                l.onVideoAdLoadSuccess(pid);
            }
        });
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
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onVideoAdPlayStart(pid);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onVideoAdPlayEnd(pid);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onVideoAdClosed(new WindRewardInfo(), pid);
            }
        });
    }
}
