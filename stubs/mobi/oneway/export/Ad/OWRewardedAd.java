// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.Ad;

import android.app.Activity;

import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

/**
 * Rewarded video with no video. loadAd reports ready (or an error); show reports show, finish
 * and close in that order.
 */
public class OWRewardedAd {
    private final String placementId;
    private final OWRewardedAdListener listener;

    public OWRewardedAd(Activity activity, String placementId, OWRewardedAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (Placeholder.idsSet(placementId)) {
                    listener.onAdReady();
                } else {
                    listener.onSdkError(OnewaySdkError.INVALID_ARGUMENT, Placeholder.EMPTY_IDS);
                }
            }
        }, 0);
    }

    public void show(Activity activity) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(placementId);
            }
        }, 0);
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFinish(placementId, OnewayAdCloseType.COMPLETED, "");
            }
        }, 0);
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose(placementId, OnewayAdCloseType.COMPLETED);
            }
        }, 0);
    }
}
