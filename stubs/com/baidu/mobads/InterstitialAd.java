// Stand-in for the Baidu ad SDK (outside code that cannot be had here): only what the adapters call.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.Placeholder;

/**
 * Interstitial ad. loadAd reports ready (or a failure); showAd lays the placeholder over the
 * activity until its "×" is tapped.
 */
public class InterstitialAd {
    private final String adPlaceId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final InterstitialAdListener l = listener;
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (Placeholder.idsSet(AdView.appSid, adPlaceId)) {
                    l.onAdReady();
                } else {
                    l.onAdFailed(AdView.EMPTY_IDS);
                }
            }
        }, 0);
    }

    public void showAd(Activity activity) {
        final InterstitialAdListener l = listener;
        final FrameLayout view = new FrameLayout(activity);
        Placeholder.fill(view, Placeholder.BAIDU, "Baidu interstitial ad", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onAdClick(InterstitialAd.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Placeholder.detach(view);
                l.onAdDismissed();
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                l.onAdPresent();
            }
        }, 0);
    }
}
