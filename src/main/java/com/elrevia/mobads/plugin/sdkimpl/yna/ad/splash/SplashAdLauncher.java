/*
 * Builds a SplashAdImpl, maps its numeric events to SplashAdCallback through SplashCallbacks, and
 * shows the ad in the given container. The constructor does all of this, and the instance keeps no
 * state of its own.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elrevia.mobads.plugin.callback.SplashCallbacks;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.stub.callback.SplashAdCallback;

import org.json.JSONObject;

public class SplashAdLauncher {
    public SplashAdLauncher(
            Activity activity,
            ViewGroup container,
            View skipView,
            String appId,
            String placementId,
            JSONObject adData,
            final SplashAdCallback callback
    ) {
        SplashAdImpl splash = new SplashAdImpl(activity, appId, placementId);
        // The listener is attached before show because rendering dispatches its events
        // synchronously on the calling thread.
        splash.setAdListener(new AdEventListener() {
            @Override
            public void onAdEvent(AdEvent event) {
                // A null callback drops every event.
                if (event == null || callback == null) {
                    return;
                }

                // Codes map as follows: 5 is a failure carrying the event's message and code, 2 is
                // exposure, 1 is click and 4 is dismissed. Other codes, such as the 3 sent before
                // the image loads, are dropped.
                switch (event.getCode()) {
                    case 5:
                        SplashCallbacks.notifyFailed(callback, event.getErrorMessage(), event.getErrorCode());
                        break;
                    case 2:
                        SplashCallbacks.notifyExposure(callback);
                        break;
                    case 1:
                        SplashCallbacks.notifyClick(callback);
                        break;
                    case 4:
                        SplashCallbacks.notifyDismissed(callback);
                        break;
                    default:
                        break;
                }
            }
        });

        splash.setSkipView(skipView);

        splash.show(container, adData);
    }
}
