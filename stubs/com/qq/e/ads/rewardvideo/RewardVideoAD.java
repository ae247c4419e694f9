// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

/**
 * Rewarded video with no video. loadAD reports the load (or an error); showAD reports show,
 * exposure, completion and close in that order.
 */
public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(1, "placement id is empty"));
                } else {
                    listener.onADLoad();
                    listener.onVideoCached();
                }
            }
        });
    }

    public void showAD() {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onADClose();
            }
        });
    }
}
