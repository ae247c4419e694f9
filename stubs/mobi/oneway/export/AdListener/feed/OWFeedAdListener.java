// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.AdListener.feed;

import mobi.oneway.export.enums.OnewaySdkError;
import mobi.oneway.export.feed.IFeedAd;

import java.util.List;

/** Results of OWFeedAd.load. */
public interface OWFeedAdListener {
    void onError(OnewaySdkError error, String message);

    void onAdLoad(List<IFeedAd> ads);
}
