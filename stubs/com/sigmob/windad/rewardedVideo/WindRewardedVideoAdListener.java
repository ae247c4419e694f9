// Stand-in for the Sigmob ad SDK (outside code that cannot be had here): only what the adapters call.
package com.sigmob.windad.rewardedVideo;

import com.sigmob.windad.WindAdError;

/** Events of WindRewardedVideoAd; each carries the request's placement id. */
public interface WindRewardedVideoAdListener {
    void onVideoAdPreLoadFail(String placementId);

    void onVideoAdPreLoadSuccess(String placementId);

    void onVideoAdLoadSuccess(String placementId);

    void onVideoAdPlayStart(String placementId);

    void onVideoAdPlayError(WindAdError error, String placementId);

    void onVideoAdPlayEnd(String placementId);

    void onVideoAdLoadError(WindAdError error, String placementId);

    void onVideoAdClosed(WindRewardInfo info, String placementId);

    void onVideoAdClicked(String placementId);
}
