// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.Ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

import standin.Placeholder;

/**
 * Image interstitial. loadAd reports ready (or an error); show lays the placeholder over the
 * activity, and its "×" takes it away with finish and close.
 */
public class OWInterstitialImageAd {
    private final String placementId;
    private final OWInterstitialImageAdListener listener;

    public OWInterstitialImageAd(Activity activity, String placementId, OWInterstitialImageAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (Placeholder.idsSet(OnewaySdk.appKey, placementId)) {
                    listener.onAdReady();
                } else {
                    listener.onSdkError(OnewaySdkError.INVALID_ARGUMENT, OnewaySdk.EMPTY_IDS);
                }
            }
        }, 0);
    }

    public void show(Activity activity) {
        final View[] view = new View[1];
        view[0] = Placeholder.fill(new FrameLayout(activity), Placeholder.ONEWAY, "Oneway interstitial ad", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(placementId);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Placeholder.detach(view[0]);
                listener.onAdFinish(placementId, OnewayAdCloseType.COMPLETED, "");
                listener.onAdClose(placementId, OnewayAdCloseType.COMPLETED);
            }
        });
        activity.addContentView(view[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(placementId);
            }
        }, 0);
    }
}
