// Stand-in for the Sigmob ad SDK (outside code that cannot be had here): only what the adapters call.
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sigmob.windad.WindAdError;

import standin.Placeholder;

/**
 * Splash ad. The object is dropped once built, so the constructor starts it: a purple placeholder
 * goes into the container; a tap is a click, and its "×" or a few seconds' wait closes it.
 */
public class WindSplashAD {
    private static final long SHOW_MILLIS = 3000;

    private boolean closed;

    public WindSplashAD(final Activity activity, final ViewGroup container, final WindSplashAdRequest request, final WindSplashADListener listener) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (!Placeholder.idsSet(request.placementId)) {
                    listener.onSplashAdFailToPresent(WindAdError.ERROR_EMPTY_PLACEMENT_ID, request.placementId);
                    return;
                }
                final FrameLayout view = new FrameLayout(activity);
                final Runnable close = new Runnable() {
                    @Override
                    public void run() {
                        if (closed) {
                            return;
                        }
                        closed = true;
                        if (!request.disableAutoHideAd) {
                            container.removeView(view);
                        }
                        listener.onSplashClosed();
                    }
                };
                Placeholder.fill(view, Placeholder.SIGMOB, "Sigmob splash ad", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!closed) {
                            listener.onSplashAdClicked();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close.run();
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onSplashAdSuccessPresentScreen();
                Placeholder.post(close, SHOW_MILLIS);
            }
        }, 0);
    }
}
