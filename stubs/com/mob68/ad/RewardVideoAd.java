// Stand-in for the FeiMa ad SDK (outside code that cannot be had here): only what the adapters call.
package com.mob68.ad;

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

import com.mob68.ad.listener.IRewardVideoAdListener;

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
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean closed;

    public RewardVideoAd(Context context, final String appId, final String adPosId, String secret, final IRewardVideoAdListener listener) {
        this.context = context;
        this.listener = listener;
        main.post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adPosId)) {
                listener.onAdFailed("app id or ad position id is empty");
                return;
            }
            ready = true;
            listener.onAdPreSuccess();
            listener.onAdSuccess();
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
        final long shownAt = System.currentTimeMillis();
        final FrameLayout overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0xFF00695C);
        TextView text = new TextView(context);
        text.setText("FeiMa reward video ad");
        text.setTextColor(Color.WHITE);
        overlay.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextColor(Color.WHITE);
        close.setTextSize(24);
        close.setPadding(24, 0, 24, 0);
        overlay.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        overlay.setOnClickListener(v -> listener.onAdClick(System.currentTimeMillis()));
        close.setOnClickListener(v -> {
            if (!closed) {
                closed = true;
                ((ViewGroup) overlay.getParent()).removeView(overlay);
                listener.onVideoPlayClose(System.currentTimeMillis() - shownAt);
            }
        });
        ((Activity) context).addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.post(listener::onVideoPlayStart);
        main.postDelayed(() -> {
            if (!closed) {
                listener.onVideoPlayComplete();
            }
        }, VIDEO_MILLIS);
    }
}
