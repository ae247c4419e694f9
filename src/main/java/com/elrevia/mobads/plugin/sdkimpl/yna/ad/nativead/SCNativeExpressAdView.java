/*
 * Picks a layout template by name, hosts it as its only child, and turns the template's numeric ad
 * events into NativeAdItemCallback calls. The template gets this view as its container and adds
 * itself to it in show, so nothing is visible until show runs. release and show catch every
 * Throwable and report it instead of letting it reach the caller.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.stub.callback.NativeAdItemCallback;

import org.json.JSONObject;

public class SCNativeExpressAdView extends FrameLayout {

    private NativeTemplate template;
    private NativeAdItemCallback callback;

    public SCNativeExpressAdView(Context context, String appId, String codeId, JSONObject adData, String templateName) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        NativeTemplate nativeTemplate;
        // A null name would make the string switch throw a NullPointerException, so it falls back
        // to the left-right template; unknown names also get LRTemplate.
        if (templateName == null) templateName = "XXL_L_R";
        switch (templateName) {
            case "XXL_L_R": {
                nativeTemplate = new LRTemplate(context, adData, this);
                break;
            }
            case "XXL_R_L": {
                nativeTemplate = new RLTemplate(context, adData, this);
                break;
            }
            case "XXL_T_P": {
                nativeTemplate = new TPTemplate(context, adData, this);
                break;
            }
            case "XXL_T_B": {
                nativeTemplate = new TBTemplate(context, adData, this);
                break;
            }
            case "XXL_B_T": {
                nativeTemplate = new BTTemplate(context, adData, this);
                break;
            }
            case "XXL_ONE": {
                nativeTemplate = new OnePicTemplate(context, adData, this);
                break;
            }
            default: {
                nativeTemplate = new LRTemplate(context, adData, this);
                break;
            }
        }

        this.template = nativeTemplate;

        this.template.setAdListener(new AdEventListener() {
            @Override
            public void onAdEvent(AdEvent event) {
                // callback is read at event time, so events before setListener are dropped; codes
                // other than 1, 2, 5 and 6 are ignored.
                if (event != null && SCNativeExpressAdView.this.callback != null) {
                    switch (event.getCode()) {
                        case 2: {
                            callback.onADExposure();
                            break;
                        }
                        case 1: {
                            callback.onAdClick();
                            break;
                        }
                        case 6: {
                            callback.onClosed();
                            break;
                        }
                        case 5: {
                            // Code 5 reaches onAdFailed with an empty message string.
                            callback.onAdFailed("");
                            break;
                        }
                    }
                }
            }
        });
    }

    public void release() {
        try {
            if (template != null)
                template.release();
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    /**
     * Delegates to the template. Any exception it throws, such as from a layout parameter cast or
     * JSON access, is reported rather than propagated.
     */
    public void show(int adviewWidth, boolean firstRender) {
        try {
            if (template != null)
                template.show(adviewWidth, firstRender);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    /**
     * Replaces any earlier callback; only one receiver is held at a time.
     */
    public void setListener(NativeAdItemCallback callback) {
        this.callback = callback;
    }
}
