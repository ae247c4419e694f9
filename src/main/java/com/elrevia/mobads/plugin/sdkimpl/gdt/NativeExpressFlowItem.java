/*
 * Adapts one native express ad view to the FlowInfoItem interface. It holds the caller's listener
 * for the loader's per-view events and puts the view into a container on render. Its
 * exposurePending flag starts true and is cleared by render, and the loader reads it through
 * shouldReportExposure to decide whether to forward an exposure.
 */
package com.elrevia.mobads.plugin.sdkimpl.gdt;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.UniversalCallback;

public class NativeExpressFlowItem implements FlowInfoItem {
    private UniversalCallback listener;
    private NativeExpressADView adView;
    /**
     * True from construction until render completes, and read by the loader's exposure handler.
     */
    private boolean exposurePending = true;

    public NativeExpressFlowItem(NativeExpressADView adv) {
        adView = adv;
    }

    @Override
    public void setListener(UniversalCallback feedStreamEventCallback) {
        listener = feedStreamEventCallback;
    }

    @Override
    public UniversalCallback getListener() {
        return listener;
    }

    @Override
    public void render(ViewGroup container) {
        try {
            // With no ad view, render leaves the container untouched.
            if (adView == null) {
                return;
            }
            container.removeAllViews();
            // A View can have only one parent, and adding it while still attached elsewhere
            // throws, so it is detached from any earlier container first.
            ViewParent p = adView.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(adView);
            }
            container.addView(adView);
            adView.render();
            // Reached only when every step above succeeds. If any step throws, the error is
            // reported and the flag stays true.
            exposurePending = false;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }


    @Override
    public void clicked() {

    }

    public boolean shouldReportExposure() {
        return exposurePending;
    }
}
