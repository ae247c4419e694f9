// Stand-in for the FeiMa ad SDK (outside code that cannot be had here): only what the adapters call.
package com.mob68.ad.listener;

import java.util.HashMap;

/** Events of a RewardVideoAd. */
public interface IRewardVideoAdListener {
    void onReward(HashMap<String, String> info);

    void onAdPreSuccess();

    void onAdSuccess();

    void onAdClick(long time);

    void onAdFailed(String message);

    void onLandingPageOpen();

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(String message);

    void onLandingPageClose();

    void onVideoPlayClose(long time);
}
