// Stand-in for the Sigmob ad SDK (outside code that cannot be had here): only what the adapters call.
package com.sigmob.windad.rewardedVideo;

import java.util.Map;

/** What a rewarded video asks for. */
public class WindRewardAdRequest {
    final String placementId;

    public WindRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
