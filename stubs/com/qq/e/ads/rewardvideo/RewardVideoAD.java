// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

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
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean closed;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(1, "placement id is empty"));
            } else {
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        final FrameLayout overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0xFF2E7D32);
        TextView text = new TextView(context);
        text.setText("GDT reward video ad");
        text.setTextColor(Color.WHITE);
        overlay.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextColor(Color.WHITE);
        close.setTextSize(24);
        close.setPadding(24, 0, 24, 0);
        overlay.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        overlay.setOnClickListener(v -> listener.onADClick());
        close.setOnClickListener(v -> {
            if (closed) {
                return;
            }
            closed = true;
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            listener.onADClose();
        });
        ((Activity) context).addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        main.postDelayed(() -> {
            if (!closed) {
                listener.onVideoComplete();
                listener.onReward(new java.util.HashMap<>());
            }
        }, VIDEO_MILLIS);
    }
}
