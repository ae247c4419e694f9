// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.Placeholder;

/**
 * Banner view. loadAD fills it with a green placeholder and reports receive and exposure; a tap
 * is a click and its "×" a close.
 */
public class UnifiedBannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /** The placeholder never changes, so there is nothing to refresh. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (!Placeholder.idsSet(appId, posId)) {
                    listener.onNoAD(new AdError(1, "app id or placement id is empty"));
                    return;
                }
                removeAllViews();
                Placeholder.fill(UnifiedBannerView.this, Placeholder.GDT, "GDT banner ad", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!destroyed) {
                            listener.onADClicked();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!destroyed) {
                            listener.onADClosed();
                        }
                    }
                });
                listener.onADReceive();
                listener.onADExposure();
            }
        }, 0);
    }

    /** Empties the view and stops all further events. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
        setOnClickListener(null);
        setBackground(null);
    }
}
