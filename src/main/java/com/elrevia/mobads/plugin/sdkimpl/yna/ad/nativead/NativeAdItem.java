/*
 * Wraps one native ad response as a feed item. render builds a fresh SCNativeExpressAdView for the
 * configured template and swaps it into the host container. It forwards that view's click,
 * exposure, failure and close callbacks to the listener given through setListener. The firstRender
 * flag lives on this item, not on the view, so exposure is reported only on the item's first
 * render even though each render creates a new view.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead;

import android.view.View;
import android.view.ViewGroup;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.AdCallbackDispatcher;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.NativeAdItemCallback;
import com.elrevia.mobads.stub.callback.UniversalCallback;

import org.json.JSONObject;

public class NativeAdItem implements FlowInfoItem {

    /**
     * Read when each ad event fires, not when render runs, so a listener set after rendering still
     * receives later events.
     */
    private UniversalCallback listener;
    private boolean firstRender = true;
    private final String appId;
    private final String codeId;
    private final AdConfig config;
    private final JSONObject adData;
    private final String source;

    public NativeAdItem(AdConfig config, String source, String appId, String codeId, JSONObject data) {
        this.config = config;
        this.source = source;
        this.appId = appId;
        this.codeId = codeId;
        this.adData = data;

    }

    @Override
    public void setListener(UniversalCallback listener) {
        this.listener = listener;
    }

    @Override
    public UniversalCallback getListener() {
        return listener;
    }

    @Override
    public void clicked() {

    }


    @Override
    public void render(ViewGroup container) {
        try {
            if (adData == null || config == null || container == null) return;

            SCNativeExpressAdView adView = new SCNativeExpressAdView(container.getContext(), appId, codeId, adData, config.getTemplate());

            // Each ad view left in the container by an earlier render gets its release call before
            // the container is cleared.
            for (int i = 0; i < container.getChildCount(); i++) {
                View subView = container.getChildAt(i);
                if (subView instanceof SCNativeExpressAdView) {
                    ((SCNativeExpressAdView) subView).release();
                }
            }
            container.removeAllViews();
            container.addView(adView);

            adView.setListener(new NativeAdItemCallback() {
                @Override
                public void onAdClick() {
                    AdCallbackDispatcher.dispatchClick(listener, config, source, codeId);
                }

                @Override
                public void onADExposure() {
                    AdCallbackDispatcher.dispatchExposure(listener, config, source, codeId);
                }

                @Override
                public void onAdFailed(String message) {
                    AdCallbackDispatcher.dispatchFailure(listener, message, config, source, codeId);
                }

                @Override
                public void onClosed() {
                    AdCallbackDispatcher.dispatchClosed(listener, config, source);
                }
            });

            // The container width is 0 if it has not been laid out yet; templates that size images
            // from the width then fall back to the screen width.
            adView.show(container.getWidth(), firstRender);
            firstRender = false;
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }
}
