/*
 * Wraps one loaded express feed ad as a FlowInfoItem so the caller can place it into a container.
 * render attaches the ad's view and installs dislike and interaction listeners. These send close,
 * click, exposure and render-failure events through AdCallbackDispatcher to the listener given by
 * setListener. The SDK render request is made only on the first render call. The flags firstShow
 * and rendered keep exposure and rendering to one event each across repeated render calls.
 */
package com.elrevia.mobads.plugin.sdkimpl.toutiao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.AdCallbackDispatcher;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.UniversalCallback;

public class ToutiaoFeedItem implements FlowInfoItem {
    private TTNativeExpressAd expressAd;
    private UniversalCallback listener;
    private final AdConfig adConfig;
    private final String source;
    private final String channelId;
    private final String placementId;
    private final Activity activity;
    /**
     * Cleared after the first onAdShow, so a second or third show only logs and does not dispatch
     * exposure again.
     */
    private boolean firstShow = true;
    /**
     * Makes expressAd.render() run once; later render calls only move the existing view into the
     * new container.
     */
    private boolean rendered = false;

    public ToutiaoFeedItem(TTNativeExpressAd ttNativeExpressAd, AdConfig adConfig, String source,
                           String channelId, String placementId, Activity activity) {
        this.expressAd = ttNativeExpressAd;
        this.adConfig = adConfig;
        this.source = source;
        this.placementId = placementId;
        this.channelId = channelId;
        this.activity = activity;
    }

    @Override
    public void render(final ViewGroup adContainer) {
        try {
            // A missing ad or view returns without touching the container or sending any callback.
            if (expressAd == null) {
                return;
            }
            final View view = expressAd.getExpressAdView();
            if (view == null) {
                return;
            }
            adContainer.removeAllViews();
            //关闭反馈。
            expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    AdCallbackDispatcher.dispatchClosed(listener, adConfig, source);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onRefuse() {

                }

                @Override
                public void onShow() {

                }
            });
            //交互监听
            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    AdCallbackDispatcher.dispatchClick(listener, adConfig, source, placementId);
                }

                @Override
                public void onAdShow(View view, int type) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("tt feeds list item onAdShow:" + type);
                    if (firstShow) {
                        AdCallbackDispatcher.dispatchExposure(listener, adConfig, source, placementId);
                        firstShow = false;
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // Render failures are dispatched with the code turned into a string, e.g. code
                    // 3 becomes "3".
                    AdCallbackDispatcher.dispatchFailure(listener, msg, "" + code, adConfig, source, placementId);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("tt feeds list item onRenderSuccess");
                }
            });
            // An Android view can have only one parent, so it is detached from any earlier
            // container first; otherwise adding it to a new container would throw.
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
            }
            adContainer.addView(view);
            if (!rendered) {
                expressAd.render();
                rendered = true;
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void setListener(UniversalCallback listener) {
        this.listener = listener;
    }

    @Override
    public void clicked() {

    }

    @Override
    public UniversalCallback getListener() {
        return listener;
    }
}
