// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.Ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import mobi.oneway.export.AdListener.feed.OWFeedAdEventListener;
import mobi.oneway.export.AdListener.feed.OWFeedAdListener;
import mobi.oneway.export.enums.OnewaySdkError;
import mobi.oneway.export.feed.IFeedAd;

import java.util.Collections;
import java.util.List;

import standin.Placeholder;

/**
 * Feed ad loader. A load delivers one placeholder ad: a title and no pictures, since none can be
 * fetched here.
 */
public class OWFeedAd {
    private final String placementId;

    public OWFeedAd(Activity activity, String placementId) {
        this.placementId = placementId;
    }

    public void load(final OWFeedAdListener listener) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (Placeholder.idsSet(OnewaySdk.appKey, placementId)) {
                    listener.onAdLoad(Collections.<IFeedAd>singletonList(new PlaceholderFeedAd()));
                } else {
                    listener.onError(OnewaySdkError.INVALID_ARGUMENT, OnewaySdk.EMPTY_IDS);
                }
            }
        }, 0);
    }

    /** The placeholder feed ad. */
    private static class PlaceholderFeedAd implements IFeedAd {
        @Override
        public List<String> getImages() {
            return Collections.emptyList();
        }

        @Override
        public String getIconImage() {
            return null;
        }

        @Override
        public String getTitle() {
            return "Oneway feed ad";
        }

        /** A tap on adView is a click; the exposure is reported once the caller's work is done. */
        @Override
        public void handleAdEvent(ViewGroup adView, final OWFeedAdEventListener listener) {
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClicked(PlaceholderFeedAd.this);
                }
            });
            Placeholder.post(new Runnable() {
                @Override
                public void run() {
                    listener.onExposured(PlaceholderFeedAd.this);
                }
            }, 0);
        }
    }
}
