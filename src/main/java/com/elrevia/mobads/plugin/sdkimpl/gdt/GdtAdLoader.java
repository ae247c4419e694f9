/*
 * Loads splash, banner, interstitial, native express and reward-video ads through the SDK. Each
 * static method builds the SDK object with an anonymous listener, starts the request, and maps
 * listener events onto the matching callback helper class. Several methods keep the SDK object in
 * a one-element array so their listener can reach it to show or destroy it. Each native express
 * view carries a NativeExpressFlowItem as a view tag, which is how later per-view events find the
 * caller's listener. The static gdtInitialized flag is shared state, used only by the reward-video
 * path to run SDK initialization once.
 */
package com.elrevia.mobads.plugin.sdkimpl.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.AdCallbackDispatcher;
import com.elrevia.mobads.plugin.callback.AdEventCallback;
import com.elrevia.mobads.plugin.callback.BannerCallbacks;
import com.elrevia.mobads.plugin.callback.InterstitialCallbacks;
import com.elrevia.mobads.plugin.callback.NativeAdCallbacks;
import com.elrevia.mobads.plugin.callback.SplashCallbacks;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.sdkimpl.ResourceIds;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.BannerAdCallback;
import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;
import com.elrevia.mobads.stub.callback.InterstitialAdCallback;
import com.elrevia.mobads.stub.callback.NativeAdCallback;
import com.elrevia.mobads.stub.callback.SplashAdCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GdtAdLoader {
    /**
     * Set after the first initWith call in loadGdtRewardVideo, so later reward-video loads skip
     * initialization. The other ad types pass appId to their own constructors instead.
     */
    public static boolean gdtInitialized;

    public static void showSplashAd(Activity activity, View skipContainer, ViewGroup adContainer, String appId, String posId, final SplashAdCallback callback) {
        // The container is cleared before the fetch so the splash does not sit beside an older
        // view.
        adContainer.removeAllViews();
        SplashAD splashAD = new SplashAD(activity, skipContainer, appId, posId, new SplashADListener() {
            @Override
            public void onADClicked() {
                SplashCallbacks.notifyClick(callback);
            }

            @Override
            public void onADDismissed() {
                SplashCallbacks.notifyDismissed(callback);
            }

            @Override
            public void onADExposure() {
                SplashCallbacks.notifyExposure(callback);
            }

            @Override
            public void onNoAD(AdError adError) {
                // A null AdError still yields a failure notice, with "unknown err" and code 0,
                // which reaches the callback as the string "0".
                String errMsg = adError != null ? adError.getErrorMsg() : "unknown err";
                int errCode = adError != null ? adError.getErrorCode() : 0;
                SplashCallbacks.notifyFailed(callback, errMsg, errCode + "");
            }

            // unused
            @Override
            public void onADLoaded(long l) {

            }

            @Override
            public void onADTick(long l) {

            }

            @Override
            public void onADPresent() {

            }
        }, 0);
        // fetchAndShowIn both requests and displays the ad, so the listener events above are the
        // only way results come back.
        splashAD.fetchAndShowIn(adContainer);
    }

    public static void showBannerAd(String appId, String posId, Activity activity, ViewGroup adContainer, int refreshInterval, final BannerAdCallback callback) {
        final UnifiedBannerView[] bannerView = new UnifiedBannerView[1];
        bannerView[0] = new UnifiedBannerView(activity, appId, posId, new UnifiedBannerADListener() {
            // These are per-banner flags. Exposure is forwarded once, and a no-ad is forwarded at
            // most once and never after an exposure. For example, onADExposure followed by onNoAD
            // gives the callback one exposure and no failure.
            private boolean noAdReported = false, exposureReported = false;

            @Override
            public void onADClosed() {
                // The banner is destroyed before the callback is told it closed.
                if (bannerView[0] != null) {
                    bannerView[0].destroy();
                }
                BannerCallbacks.notifyClose(callback);
            }

            @Override
            public void onADExposure() {
                if (exposureReported) {
                    return;
                }
                exposureReported = true;
                BannerCallbacks.notifyExposure(callback);
            }

            @Override
            public void onNoAD(AdError adError) {
                if (noAdReported || exposureReported) {
                    return;
                }
                noAdReported = true;
                String errMsg = adError != null ? adError.getErrorMsg() : "unknown err";
                int errCode = adError != null ? adError.getErrorCode() : 0;
                BannerCallbacks.notifyFailed(callback, errMsg, errCode + "");
            }

            @Override
            public void onADClicked() {
                BannerCallbacks.notifyClick(callback);
            }

            @Override
            public void onADLeftApplication() {

            }

            // unused
            @Override
            public void onADReceive() {

            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });
        // refreshInterval is passed to the SDK as the banner refresh interval.
        bannerView[0].setRefresh(refreshInterval);
        // Earlier banners in the container are destroyed, not only detached, before removeAllViews
        // drops them. Other child views are just removed.
        for (int i = 0; i < adContainer.getChildCount(); i++) {
            View sub = adContainer.getChildAt(i);
            if (sub instanceof UnifiedBannerView) {
                ((UnifiedBannerView) sub).destroy();
            }
        }
        adContainer.removeAllViews();
        // The new banner is already in the container when loadAD starts the request.
        adContainer.addView(bannerView[0]);
        bannerView[0].loadAD();
    }

    public static void showInterstitialAd(String appId, String posId, final Activity activity, final InterstitialAdCallback callback) {
        final UnifiedInterstitialAD interstitialAD[] = new UnifiedInterstitialAD[1];
        interstitialAD[0] = new UnifiedInterstitialAD(activity, appId, posId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                try {
                    // Showing is skipped when the activity is finishing, yet notifyReceive still
                    // goes out, so a receive notice does not prove the ad was shown.
                    if (interstitialAD[0] != null && !activity.isFinishing()) {     // 广告展示
                        interstitialAD[0].show();
                    }
                    InterstitialCallbacks.notifyReceive(callback);
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    InterstitialCallbacks.notifyFailed(callback, e.getMessage(), "");
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADExposure() {
                InterstitialCallbacks.notifyExposure(callback);
            }

            @Override
            public void onADClicked() {
                InterstitialCallbacks.notifyClick(callback);
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onNoAD(AdError adError) {
                String errMsg = adError != null ? adError.getErrorMsg() : "unknown err";
                int errCode = adError != null ? adError.getErrorCode() : 0;
                InterstitialCallbacks.notifyFailed(callback, errMsg, errCode + "");
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADClosed() {

                try {
                    // The interstitial is destroyed before the dismissed notice. If destroy
                    // throws, the error is reported and the dismissed notice is skipped.
                    if (interstitialAD[0] != null) {
                        interstitialAD[0].destroy();
                    }
                    InterstitialCallbacks.notifyDismissed(callback);
                } catch (Throwable e1) {
                    ExceptionReporter.report(e1);
                }
            }
        });
        interstitialAD[0].loadAD();
    }

    /**
     * Requests adCount express ads at full width and content height. Results and per-view events
     * go out with adInfo, source and posId.
     */
    public static void loadNativeExpressAd(String appId, final String posId, final Context context, int adCount, final NativeAdCallback callback, final AdConfig adInfo, final String source) {
        // These are the LayoutParams constants -1 and -2, passed unchanged to ADSize.
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        ADSize adSize = new ADSize(w, h);
        NativeExpressAD expressAD = new NativeExpressAD(context, adSize, appId, posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(final AdError error) {
                try {
                    // Without an AdError the failure still goes out, with code "-1" and an empty
                    // message.
                    String errorCode = "-1";
                    String errorMsg = "";
                    if (error != null) {
                        errorCode = error.getErrorCode() + "";
                        errorMsg = error.getErrorMsg();
                    }
                    NativeAdCallbacks.notifyLoadFail(callback, errorCode, errorMsg, adInfo, source, posId);
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                try {
                    List<FlowInfoItem> flowInfoItemList = null;
                    // A null or empty list still calls notifyLoadSuccess, but with a null list
                    // rather than an empty one.
                    if (adList != null && !adList.isEmpty()) {
                        flowInfoItemList = new ArrayList<FlowInfoItem>();
                        for (NativeExpressADView adView : adList) {
                            FlowInfoItem flowInfoItem = new NativeExpressFlowItem(adView);
                            // The item is stored as a tag under a resource-id key so the per-view
                            // events below can find it from the view alone. A view without this
                            // tag gets no events forwarded.
                            adView.setTag(ResourceIds.getFlowInfoViewTagKeyId(context), flowInfoItem);
                            flowInfoItemList.add(flowInfoItem);
                        }
                    }
                    NativeAdCallbacks.notifyLoadSuccess(callback, flowInfoItemList);
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                // 将回调事件转发给外部开发者
                try {
                    Object tag = adView.getTag(ResourceIds.getFlowInfoViewTagKeyId(context));
                    if (tag instanceof FlowInfoItem) {
                        // A render failure reaches only the listener set on that view's item,
                        // through dispatchFailure with the reason "onRenderFail".
                        AdCallbackDispatcher.dispatchFailure(((FlowInfoItem) tag).getListener(), "onRenderFail", adInfo, source, posId);
                    }
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                try {
                    Object adData = adView.getTag(ResourceIds.getFlowInfoViewTagKeyId(context));
                    // Exposure is forwarded only while the item's exposurePending flag is true,
                    // and NativeExpressFlowItem.render clears that flag after calling
                    // adView.render(). Unlike click and close, a plain FlowInfoItem tag is not
                    // enough here.
                    if (adData instanceof NativeExpressFlowItem && ((NativeExpressFlowItem) adData).shouldReportExposure()) {
                        AdCallbackDispatcher.dispatchExposure(((NativeExpressFlowItem) adData).getListener(), adInfo, source, posId);
                    }
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                try {
                    Object adData = adView.getTag(ResourceIds.getFlowInfoViewTagKeyId(context));
                    if (adData instanceof FlowInfoItem) {
                        AdCallbackDispatcher.dispatchClick(((FlowInfoItem) adData).getListener(), adInfo, source, posId);
                    }
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                try {
                    Object adData = adView.getTag(ResourceIds.getFlowInfoViewTagKeyId(context));
                    if (adData instanceof FlowInfoItem) {
                        // The close dispatch takes adInfo and source but not posId, unlike the
                        // other per-view events.
                        AdCallbackDispatcher.dispatchClosed(((FlowInfoItem) adData).getListener(), adInfo, source);
                    }
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
            }
        });
        // The video options, the maximum video duration and the play policy are all set before
        // loadAD(adCount) sends the request.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(2)
                .setAutoPlayMuted(true)
                .build();
        expressAD.setVideoOption(videoOption);
        expressAD.setMaxVideoDuration(60);
        expressAD.setVideoPlayPolicy(2);
        expressAD.loadAD(adCount);
    }

    public static void loadGdtRewardVideo(String appId, final String posId, final Context context, final IRewardVideoAdListener callback) {
        // The first reward-video call initializes the SDK with its appId. Later calls reuse that
        // setup even if they pass a different appId.
        if (!gdtInitialized) {
            GDTADManager.getInstance().initWith(context, appId);
            gdtInitialized = true;
        }
        final RewardVideoAD[] rewardVideoAD = new RewardVideoAD[1];
        rewardVideoAD[0] = new RewardVideoAD(context, posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                try {
                    // The ad is shown as soon as it loads. A failure to show also reaches
                    // callback as an error.
                    rewardVideoAD[0].showAD();
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    AdEventCallback.notifyFailed(callback, e.getMessage(), "");
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADExpose() {
                // The show notice is tied to the exposure event, not to onADShow, which is left
                // empty.
                AdEventCallback.notifyShow(callback);
            }

            @Override
            public void onReward(Map<String, Object> present) {
            }

            @Override
            public void onADClick() {
                AdEventCallback.notifyClick(callback);
            }

            @Override
            public void onVideoComplete() {
                AdEventCallback.notifyVideoComplete(callback);
            }

            @Override
            public void onADClose() {
                AdEventCallback.notifyClose(callback);
            }

            @Override
            public void onError(AdError adError) {
                // A null AdError falls back to "unknown err" with code "0", the same as the other
                // loaders here.
                String errMsg = adError != null ? adError.getErrorMsg() : "unknown err";
                int errCode = adError != null ? adError.getErrorCode() : 0;
                AdEventCallback.notifyFailed(callback, errMsg, errCode + "");
            }
        }, true);
        // loadAD starts the request, and onADLoad then shows the ad, so a single call both loads
        // and plays it.
        rewardVideoAD[0].loadAD();
    }
}
