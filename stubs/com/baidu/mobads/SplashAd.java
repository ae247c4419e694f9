// Stand-in for the Baidu ad SDK (outside code that cannot be had here): only what the adapters call.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.Placeholder;

/**
 * Splash ad. The object is dropped once built, so the constructor starts it: the placeholder goes
 * into container and is dismissed by its "×" or after a few seconds, whichever comes first.
 */
public class SplashAd {
    /** How long a splash stays before it dismisses itself. */
    private static final long SPLASH_MILLIS = 3000;

    private boolean dismissed;

    public SplashAd(Context context, final ViewGroup container, final SplashAdListener listener, final String adPlaceId, final boolean canClick) {
        final FrameLayout view = new FrameLayout(context);
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                if (dismissed) {
                    return;
                }
                dismissed = true;
                Placeholder.detach(view);
                listener.onAdDismissed();
            }
        };
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (!Placeholder.idsSet(AdView.appSid, adPlaceId)) {
                    listener.onAdFailed(AdView.EMPTY_IDS);
                    return;
                }
                Placeholder.fill(view, Placeholder.BAIDU, "Baidu splash ad", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (canClick && !dismissed) {
                            listener.onAdClick();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss.run();
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent();
                Placeholder.post(dismiss, SPLASH_MILLIS);
            }
        }, 0);
    }
}
