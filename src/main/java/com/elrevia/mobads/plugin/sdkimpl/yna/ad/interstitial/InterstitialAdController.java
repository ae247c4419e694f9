/*
 * Wraps an InterstitialAdDialog and turns its numeric AdEvents into calls on an
 * InterstitialAdCallback. The dialog's listener is installed once in the constructor and reads the
 * callback field each time an event arrives. So setCallback must come before show if the exposure
 * reported during show is to reach anyone. Events that arrive while no callback is set, and codes
 * outside 1 to 5, are dropped.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.interstitial;

import android.app.Activity;

import com.elrevia.mobads.plugin.callback.InterstitialCallbacks;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.stub.callback.InterstitialAdCallback;

import org.json.JSONObject;

public class InterstitialAdController {

    private InterstitialAdDialog adDialog;
    private final Activity activity;
    private InterstitialAdCallback callback;

    public InterstitialAdController(final Activity activity, String appId, String slotId) {
        this.activity = activity;
        adDialog = new InterstitialAdDialog(activity, appId, slotId);
        adDialog.setListener(new AdEventListener() {
            @Override
            public void onAdEvent(AdEvent evt) {
                if (evt != null && callback != null) {
                    // codes as documented on AdEvent#getCode
                    switch (evt.getCode()) {
                        case 1:
                            InterstitialCallbacks.notifyClick(callback);
                            break;
                        case 2:
                            InterstitialCallbacks.notifyExposure(callback);
                            break;
                        case 3:
                            InterstitialCallbacks.notifyReceive(callback);
                            break;
                        case 4:
                            InterstitialCallbacks.notifyDismissed(callback);
                            break;
                        case 5:
                            InterstitialCallbacks.notifyFailed(callback, evt.getErrorMessage(), evt.getErrorCode());
                            break;
                    }
                }
            }
        });

    }

    public void setCallback(InterstitialAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the dialog on the activity given at construction, not on any newer one.
     */
    public void show(JSONObject adData) {
        if (adDialog != null) {
            adDialog.show(activity, adData);
        }
    }
}
