// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.AdListener.feed;

import mobi.oneway.export.feed.IFeedAd;

/** Events of a shown feed ad. */
public interface OWFeedAdEventListener {
    void onClicked(IFeedAd ad);

    void onExposured(IFeedAd ad);
}
