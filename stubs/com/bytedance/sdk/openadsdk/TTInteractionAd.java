// Stand-in for the Toutiao ad SDK (outside code that cannot be had here): only what the adapters call.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.Placeholder;

/**
 * A loaded interstitial. Showing it lays the red placeholder over the activity and reports the
 * show; a tap is a click, and the "×" takes it away and reports the dismiss.
 */
public class TTInteractionAd {
    private AdInteractionListener listener;

    TTInteractionAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInteractionAd(Activity activity) {
        final AdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        final View[] view = new View[1];
        view[0] = Placeholder.fill(new FrameLayout(activity), Placeholder.TOUTIAO, "Toutiao interstitial ad", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onAdClicked();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Placeholder.detach(view[0]);
                l.onAdDismiss();
            }
        });
        activity.addContentView(view[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                l.onAdShow();
            }
        }, 0);
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdDismiss();

        void onAdShow();
    }
}
