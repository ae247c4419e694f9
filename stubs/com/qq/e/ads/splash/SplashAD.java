// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.Placeholder;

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
    private boolean dismissed;

    /**
     * The fetchDelay argument is ignored in this stub, unlike the GDT SDK, which uses it as the
     * longest time in milliseconds to wait for an ad to be fetched.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (!Placeholder.idsSet(appId, posId)) {
                    listener.onNoAD(new AdError(1, "app id or placement id is empty"));
                    return;
                }
                final FrameLayout view = Placeholder.fill(new FrameLayout(activity), Placeholder.GDT, "GDT splash ad", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!dismissed) {
                            listener.onADClicked();
                        }
                    }
                }, null);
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
                // In this stub onADLoaded and onADTick are never called, while the GDT SDK reports
                // the loaded ad's expiry time and the skip countdown through them.
                listener.onADPresent();
                listener.onADExposure();
                Placeholder.post(dismiss, SHOW_MILLIS);
            }
        }, 0);
    }
}
