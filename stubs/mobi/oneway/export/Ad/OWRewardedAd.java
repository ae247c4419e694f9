// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.Ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

import standin.Placeholder;

/**
 * Rewarded video with no video. loadAd reports ready (or an error); show lays the placeholder over
 * the activity and reports the show; a tap is a click, the "video" finishes a few seconds later,
 * and the "×" closes it.
 */
public class OWRewardedAd {
    /** How long the missing video plays. */
    private static final long VIDEO_MILLIS = 3000;

    private final String placementId;
    private final OWRewardedAdListener listener;
    private boolean closed;

    public OWRewardedAd(Activity activity, String placementId, OWRewardedAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.post(() -> {
            if (Placeholder.idsSet(OnewaySdk.appKey, placementId)) {
                listener.onAdReady();
            } else {
                listener.onSdkError(OnewaySdkError.INVALID_ARGUMENT, OnewaySdk.EMPTY_IDS);
            }
        }, 0);
    }

    public void show(Activity activity) {
        final View[] view = new View[1];
        view[0] = Placeholder.fill(new FrameLayout(activity), Placeholder.ONEWAY, "Oneway reward video ad", v -> listener.onAdClick(placementId), v -> {
            if (!closed) {
                closed = true;
                Placeholder.detach(view[0]);
                listener.onAdClose(placementId, OnewayAdCloseType.COMPLETED);
            }
        });
        activity.addContentView(view[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Placeholder.post(() -> listener.onAdShow(placementId), 0);
        Placeholder.post(() -> {
            if (!closed) {
                listener.onAdFinish(placementId, OnewayAdCloseType.COMPLETED, "");
            }
        }, VIDEO_MILLIS);
    }
}
