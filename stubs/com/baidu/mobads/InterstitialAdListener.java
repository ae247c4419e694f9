// Stand-in for the Baidu ad SDK (outside code that cannot be had here): only what the adapters call.
package com.baidu.mobads;

/** Events of an InterstitialAd. */
public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(InterstitialAd ad);

    void onAdFailed(String reason);

    void onAdDismissed();
}
