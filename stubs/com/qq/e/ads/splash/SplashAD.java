// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Splash ad. fetchAndShowIn puts a green placeholder into the container; a tap on it is a click,
 * and a tap on skipContainer (when given) or a few seconds' wait dismisses it.
 */
public class SplashAD {
    private static final long SHOW_MILLIS = 3000;

    private final Activity activity;
    private final View skipContainer;
    private final String appId;
    private final String posId;
    private final SplashADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean dismissed;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(1, "app id or placement id is empty"));
                    return;
                }
                final TextView view = new TextView(activity);
                view.setText("GDT splash ad");
                view.setTextColor(Color.WHITE);
                view.setBackgroundColor(0xFF2E7D32);
                view.setGravity(Gravity.CENTER);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!dismissed) {
                            listener.onADClicked();
                        }
                    }
                });
                final Runnable dismiss = new Runnable() {
                    @Override
                    public void run() {
                        if (dismissed) {
                            return;
                        }
                        dismissed = true;
                        container.removeView(view);
                        listener.onADDismissed();
                    }
                };
                if (skipContainer != null) {
                    skipContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss.run();
                        }
                    });
                }
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
                main.postDelayed(dismiss, SHOW_MILLIS);
            }
        });
    }
}
