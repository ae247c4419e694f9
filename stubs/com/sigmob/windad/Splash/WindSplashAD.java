// Stand-in for the Sigmob ad SDK (outside code that cannot be had here): only what the adapters call.
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sigmob.windad.WindAdError;

/**
 * Splash ad. The object is dropped once built, so the constructor starts it: a purple placeholder
 * goes into the container; a tap is a click, and its "×" or a few seconds' wait closes it.
 */
public class WindSplashAD {
    private static final long SHOW_MILLIS = 3000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean closed;

    public WindSplashAD(final Activity activity, final ViewGroup container, final WindSplashAdRequest request, final WindSplashADListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(request.placementId)) {
                    listener.onSplashAdFailToPresent(WindAdError.ERROR_EMPTY_PLACEMENT_ID, request.placementId);
                    return;
                }
                final FrameLayout view = new FrameLayout(activity);
                view.setBackgroundColor(0xFF6A1B9A);
                TextView text = new TextView(activity);
                text.setText("Sigmob splash ad");
                text.setTextColor(Color.WHITE);
                view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                TextView closeText = new TextView(activity);
                closeText.setText("\u00d7");
                closeText.setTextColor(Color.WHITE);
                closeText.setTextSize(24);
                closeText.setPadding(24, 0, 24, 0);
                view.addView(closeText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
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
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!closed) {
                            listener.onSplashAdClicked();
                        }
                    }
                });
                closeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close.run();
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onSplashAdSuccessPresentScreen();
                main.postDelayed(close, SHOW_MILLIS);
            }
        });
    }
}
