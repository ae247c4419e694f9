// Stand-in for the Toutiao ad SDK (outside code that cannot be had here): only what the adapters call.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.Placeholder;

/**
 * A loaded banner. Setting the interaction listener reports the show; a tap is a click, and the
 * "×" picks "not interested" on the dislike callback.
 */
public class TTBannerAd {
    private final View view;
    private AdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;

    TTBannerAd(Context context) {
        view = Placeholder.fill(new FrameLayout(context), Placeholder.TOUTIAO, "Toutiao banner ad", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(view, TTAdSdk.NO_INTERACTION);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislike != null) {
                    dislike.onSelected(0, "not interested");
                }
            }
        });
    }

    public View getBannerView() {
        return view;
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                TTBannerAd.this.listener.onAdShow(view, TTAdSdk.NO_INTERACTION);
            }
        }, 0);
    }

    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
        this.dislike = callback;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
