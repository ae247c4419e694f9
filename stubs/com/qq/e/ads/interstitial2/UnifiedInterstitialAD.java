// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.Placeholder;

/**
 * Interstitial ad. loadAD reports receive (or no ad); show lays a green placeholder over the
 * activity until its "×" is tapped.
 */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private FrameLayout overlay;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (Placeholder.idsSet(appId, posId)) {
                    listener.onADReceive();
                } else {
                    listener.onNoAD(new AdError(1, "app id or placement id is empty"));
                }
            }
        }, 0);
    }

    public void show() {
        if (overlay != null) {
            return;
        }
        overlay = Placeholder.fill(new FrameLayout(activity), Placeholder.GDT, "GDT interstitial ad", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
                listener.onADClosed();
            }
        });
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                listener.onADOpened();
                listener.onADExposure();
            }
        }, 0);
    }

    /** Takes the placeholder off the screen, if it is there. */
    public void destroy() {
        if (overlay != null) {
            Placeholder.detach(overlay);
        }
    }
}
