// Stand-in for the Sigmob ad SDK (outside code that cannot be had here): only what the adapters call.
package com.sigmob.windad.rewardedVideo;

/** How a rewarded video ended; passed with the close event. */
public class WindRewardInfo {
}
