// Stand-in for the Baidu ad SDK (outside code that cannot be had here): only what the adapters call.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

import standin.Placeholder;

/**
 * Banner view. Nothing calls a load method on it, so the constructor starts the load: once the
 * caller's current work is done, it fills itself with the placeholder and reports ready and show.
 */
public class AdView extends FrameLayout {
    /** Set by setAppSid and read by every Baidu ad of this package. */
    static String appSid;
    static final String EMPTY_IDS = "app sid or ad place id is empty";

    private AdViewListener listener;
    private boolean destroyed;

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public AdView(Context context, final String placeId) {
        super(context);
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (!Placeholder.idsSet(appSid, placeId)) {
                    listener.onAdFailed(EMPTY_IDS);
                    return;
                }
                Placeholder.fill(AdView.this, Placeholder.BAIDU, "Baidu banner ad", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!destroyed) {
                            listener.onAdClick(new JSONObject());
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!destroyed) {
                            listener.onAdClose(new JSONObject());
                        }
                    }
                });
                listener.onAdReady(AdView.this);
                listener.onAdShow(new JSONObject());
            }
        }, 0);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    /** Empties the view and stops all further events. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
        setOnClickListener(null);
        setBackground(null);
    }
}
