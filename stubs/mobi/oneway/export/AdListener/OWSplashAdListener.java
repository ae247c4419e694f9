// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.AdListener;

import mobi.oneway.export.enums.OnewaySdkError;

/** Events of an OWSplashAd. */
public interface OWSplashAdListener {
    void onAdClick();

    void onAdShow();

    void onAdFinish();

    void onAdError(OnewaySdkError error, String message);
}
