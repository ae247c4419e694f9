// Stand-in for the Toutiao ad SDK (outside code that cannot be had here): only what the adapters call.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.Placeholder;

/**
 * A loaded splash. Setting the interaction listener starts it: show is reported, then the "×"
 * skips it or, a few seconds later, it times out. Either way the view leaves its parent.
 */
public class TTSplashAd {
    /** How long a splash stays before it times out. */
    private static final long SPLASH_MILLIS = 3000;

    private final View view;
    private AdInteractionListener listener;
    private boolean finished;

    TTSplashAd(Context context) {
        view = Placeholder.fill(new FrameLayout(context), Placeholder.TOUTIAO, "Toutiao splash ad", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !finished) {
                    listener.onAdClicked(view, TTAdSdk.NO_INTERACTION);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(false);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    TTSplashAd.this.listener.onAdShow(view, TTAdSdk.NO_INTERACTION);
                }
            }
        }, 0);
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                finish(true);
            }
        }, SPLASH_MILLIS);
    }

    private void finish(boolean timeOver) {
        if (finished || listener == null) {
            return;
        }
        finished = true;
        Placeholder.detach(view);
        if (timeOver) {
            listener.onAdTimeOver();
        } else {
            listener.onAdSkip();
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
