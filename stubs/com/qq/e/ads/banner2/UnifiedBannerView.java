// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(1, "app id or placement id is empty"));
                    return;
                }
                removeAllViews();
                int pad = (int) (16 * getResources().getDisplayMetrics().density);
                setBackgroundColor(0xFF2E7D32);
                TextView text = new TextView(getContext());
                text.setText("GDT banner ad");
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
                text.setPadding(pad, pad, pad, pad);
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                TextView close = new TextView(getContext());
                close.setText("\u00d7");
                close.setTextColor(Color.WHITE);
                close.setPadding(pad / 2, 0, pad / 2, 0);
                addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!destroyed) {
                            listener.onADClicked();
                        }
                    }
                });
                close.setOnClickListener(new OnClickListener() {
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
        });
    }

    /** Empties the view and stops all further events. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
        setOnClickListener(null);
        setBackground(null);
    }
}
