/*
 * Wraps one Baidu NativeResponse as a FlowInfoItem that renders into a host view and passes the
 * item view's events to the listener set through setListener. render builds a fresh
 * CustomBaiduNativeItemView, attaches it, wires its callback and then renders it, and clicked goes
 * to the view from the latest render. Each dispatched event carries the adConfig, source and
 * codeId given at construction.
 */
package com.elrevia.mobads.plugin.sdkimpl.baidu;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.baidu.mobad.feeds.NativeResponse;
import com.elrevia.mobads.plugin.callback.AdCallbackDispatcher;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.NativeAdItemCallback;
import com.elrevia.mobads.stub.callback.UniversalCallback;

public class BaiduNativeFlowItem implements FlowInfoItem {

    private NativeResponse nativeResponse;
    private UniversalCallback listener;
    /**
     * Stays true until the first render call finishes renderAd. Exposures are passed on only while
     * it is true, so later renders of the same item report no further exposure.
     */
    private boolean exposurePending = true;
    private final AdConfig adConfig;
    private final String source;
    private final String codeId;
    private CustomBaiduNativeItemView itemView;

    public BaiduNativeFlowItem(NativeResponse nativeResponse, AdConfig adConfig, String source, String codeId) {
        this.nativeResponse = nativeResponse;
        this.adConfig = adConfig;
        this.source = source;
        this.codeId = codeId;
    }

    @Override
    public void clicked() {
        // Does nothing until render has created a view.
        if (this.itemView != null) {
            this.itemView.handleAdClick();
        }
    }

    @Override
    public UniversalCallback getListener() {
        return this.listener;
    }

    @Override
    public void render(ViewGroup parentView) {
        try {
            // Any missing input makes render a silent no-op that leaves the parent unchanged.
            if (nativeResponse == null || adConfig == null || parentView == null) {
                return;
            }

            parentView.removeAllViews();

            itemView = new CustomBaiduNativeItemView(parentView.getContext(), nativeResponse);
            ViewParent viewParent = itemView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(itemView);
            }
            parentView.addView(itemView);

            // The callback must be set before renderAd, because renderAd reports its impression
            // through it during that call.
            itemView.setCallback(new NativeAdItemCallback() {
                @Override
                public void onADExposure() {
                    if (exposurePending) {
                        AdCallbackDispatcher.dispatchExposure(listener, adConfig, source, codeId);
                    }
                }

                @Override
                public void onAdClick() {
                    AdCallbackDispatcher.dispatchClick(listener, adConfig, source, codeId);
                }

                @Override
                public void onAdFailed(String arg0) {
                    AdCallbackDispatcher.dispatchFailure(listener, arg0, adConfig, source, codeId);
                }

                @Override
                public void onClosed() {
                    AdCallbackDispatcher.dispatchClosed(listener, adConfig, source);
                }
            });
            // Passes the parent's current width, which is 0 if the parent has not been laid out
            // yet.
            itemView.renderAd(parentView.getWidth());
            // Cleared only after renderAd returns without throwing. If rendering throws, the flag
            // stays true and a later render can still report an exposure.
            exposurePending = false;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }

    }

    @Override
    public void setListener(UniversalCallback listener) {
        this.listener = listener;
    }

}
