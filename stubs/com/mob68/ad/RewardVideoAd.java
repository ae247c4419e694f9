// Stand-in for the FeiMa ad SDK (outside code that cannot be had here): only what the adapters call.
package com.mob68.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mob68.ad.listener.IRewardVideoAdListener;

/**
 * Rewarded video with no video. Nothing calls a load method, so the constructor starts the load;
 * showAd then reports play start, play end and close in that order.
 */
public class RewardVideoAd {
    private final IRewardVideoAdListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    public RewardVideoAd(Context context, final String appId, final String adPosId, String secret, final IRewardVideoAdListener listener) {
        this.listener = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adPosId)) {
                    listener.onAdFailed("app id or ad position id is empty");
                    return;
                }
                ready = true;
                listener.onAdPreSuccess();
                listener.onAdSuccess();
            }
        });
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
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayStart();
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayComplete();
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayClose(0);
            }
        });
    }
}
