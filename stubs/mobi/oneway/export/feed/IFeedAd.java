// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.feed;

import android.view.ViewGroup;

import mobi.oneway.export.AdListener.feed.OWFeedAdEventListener;

import java.util.List;

/** One feed ad, drawn by the app itself from these fields. */
public interface IFeedAd {
    List<String> getImages();

    String getIconImage();

    String getTitle();

    /** Watches the app's view of this ad: reports its exposure, and a tap on it as a click. */
    void handleAdEvent(ViewGroup adView, OWFeedAdEventListener listener);
}
