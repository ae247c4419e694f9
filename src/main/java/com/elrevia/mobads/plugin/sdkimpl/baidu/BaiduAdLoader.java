/*
 * Loads each Baidu ad format (splash, interstitial, banner, reward video, native) and turns the
 * SDK's listener events into calls on the plugin's callback helpers. Every public loader first
 * calls applyPermissionSettings and then AdView.setAppSid with the app id, and only then builds
 * the SDK object, so the SDK is set up before any ad request goes out. State is kept per call: the
 * interstitial and reward video listeners reach values through one-element arrays, and the banner
 * listener keeps its own flags. Interstitial and reward video ads are shown as soon as they load,
 * while splash and banner ads go into the caller's container.
 */
package com.elrevia.mobads.plugin.sdkimpl.baidu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.MobadsPermissionSettings;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.elrevia.mobads.plugin.callback.AdEventCallback;
import com.elrevia.mobads.plugin.callback.BannerCallbacks;
import com.elrevia.mobads.plugin.callback.InterstitialCallbacks;
import com.elrevia.mobads.plugin.callback.NativeAdCallbacks;
import com.elrevia.mobads.plugin.callback.SplashCallbacks;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.PermissionUtil;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.pi.util.executor.UiHander;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.BannerAdCallback;
import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;
import com.elrevia.mobads.stub.callback.InterstitialAdCallback;
import com.elrevia.mobads.stub.callback.NativeAdCallback;
import com.elrevia.mobads.stub.callback.SplashAdCallback;
import com.elrevia.mobads.stub.util.YNLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaiduAdLoader {

    /**
     * Empties the container before it is handed to the SplashAd below, so no earlier views remain
     * in it beside the splash.
     */
    public static void loadSplashAd(Activity activity, ViewGroup container, String appid, String adid, final SplashAdCallback splashAdCallback) {
        applyPermissionSettings(activity);
        container.removeAllViews();
        AdView.setAppSid(activity, appid);
        SplashAdListener splashAdListener = new SplashAdListener() {
            @Override
            public void onAdPresent() {
                SplashCallbacks.notifyExposure(splashAdCallback);
            }

            @Override
            public void onAdClick() {
                SplashCallbacks.notifyClick(splashAdCallback);
            }

            @Override
            public void onAdDismissed() {
                SplashCallbacks.notifyDismissed(splashAdCallback);
            }

            @Override
            public void onAdFailed(String s) {
                // The SDK's failure text becomes the message, and the second argument is an empty
                // string, as in the other loaders.
                SplashCallbacks.notifyFailed(splashAdCallback, s, "");
            }

        };
        new SplashAd(activity, container, splashAdListener, adid, true);
    }

    /**
     * Each flag matches whether the app holds the matching runtime permission, except app-list
     * access, which is always enabled. Any Throwable is reported and swallowed, so a settings
     * failure never stops the caller's ad load.
     */
    private static void applyPermissionSettings(Context context) {
        try {
            // Grant the SDK only the permissions the app actually holds
            MobadsPermissionSettings.setPermissionReadDeviceID(PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE));
            MobadsPermissionSettings.setPermissionLocation(PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
            MobadsPermissionSettings.setPermissionStorage(PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            MobadsPermissionSettings.setPermissionAppList(true);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public static void loadInterstitialAd(String appid, String adid, final Activity activity, final InterstitialAdCallback callback) {
        applyPermissionSettings(activity);
        // Set by either onAdReady or onAdFailed, so the delayed check can tell whether the first
        // load produced any result. An array is used because the anonymous listeners can only
        // capture effectively final locals.
        final boolean[] alreadyLoad = {false};
        AdView.setAppSid(activity, appid);
        final InterstitialAd interAd = new InterstitialAd(activity, adid);
        interAd.setListener(new InterstitialAdListener() {
            public void onAdReady() {
                try {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("onAdReady baidu inter ad.");
                    alreadyLoad[0] = true;
                    // The ad is shown the moment it is ready, before receive is reported. If
                    // showing throws, the caller gets a failure with the exception message instead
                    // of a receive.
                    interAd.showAd(activity);
                    InterstitialCallbacks.notifyReceive(callback);
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    InterstitialCallbacks.notifyFailed(callback, e.getMessage(), "");
                }
            }

            @Override
            public void onAdPresent() {
                InterstitialCallbacks.notifyExposure(callback);
            }

            @Override
            public void onAdClick(InterstitialAd interAd) {
                InterstitialCallbacks.notifyClick(callback);
            }

            @Override
            public void onAdFailed(String arg0) {
                try {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("onAdFailed baidu inter ad.：" + arg0);
                    // A failure also counts as a result, so the delayed check does not reload
                    // after a failure has already been reported.
                    alreadyLoad[0] = true;
                    InterstitialCallbacks.notifyFailed(callback, arg0, "");
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public void onAdDismissed() {
                InterstitialCallbacks.notifyDismissed(callback);
            }
        });
        interAd.loadAd();
        // Retry once if no result arrived within 3 seconds
        UiHander.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, if no listener event has arrived by 3000 ms, the flag is still
                    // false and loadAd runs a second time. A ready or failed event before then
                    // makes this check a no-op.
                    if (!alreadyLoad[0]) {
                        interAd.loadAd();
                        YNLog.debug("reload baidu inter ad.");
                    }
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }
        }, 3000);

    }

    public static void loadBannerAd(String sid, String pid, Context context, ViewGroup container, final BannerAdCallback callback) {
        applyPermissionSettings(context);
        AdView.setAppSid(context, sid);
        final AdView adView = new AdView(context, pid);
        adView.setListener(new AdViewListener() {
            // These flags belong to this one listener. Exposure is reported only for the first
            // onAdShow, and a failure is reported at most once and never after an exposure, so a
            // banner that showed and later errored is not reported as failed.
            boolean shown = false;
            boolean failed = false;

            public void onAdSwitch() {
            }

            public void onAdShow(JSONObject unused) {
                if (shown) {
                    return;
                }
                shown = true;
                BannerCallbacks.notifyExposure(callback);
            }

            public void onAdReady(AdView adView) {
            }

            public void onAdFailed(String reason) {
                if (failed || shown) {
                    return;
                }
                failed = true;
                BannerCallbacks.notifyFailed(callback, reason, "");
            }

            // Close is reported before the view is destroyed, and a throw from either step is
            // reported instead of reaching the SDK.
            public void onAdClose(JSONObject arg0) {
                try {
                    BannerCallbacks.notifyClose(callback);
                    adView.destroy();
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            public void onAdClick(JSONObject arg0) {
                BannerCallbacks.notifyClick(callback);
            }
        });
        // Destroys any AdView an earlier call left in the container before clearing it, so the old
        // banners are released and not just detached, and only the new banner remains.
        for (int i = 0; i < container.getChildCount(); i++) {
            View childAt = container.getChildAt(i);
            if (childAt instanceof AdView) {
                ((AdView) childAt).destroy();
            }
        }
        container.removeAllViews();
        container.addView(adView);
    }

    public static void loadRewardVideoAd(String sid, String pid, Context context, final IRewardVideoAdListener callback) {
        applyPermissionSettings(context);
        AdView.setAppSid(context, sid);
        // One-element array holding the ad so the listener's show acts on the instance loaded
        // below.
        final RewardVideoAd[] rewardVideoAds = {null};
        rewardVideoAds[0] = new RewardVideoAd(context, pid, new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onVideoDownloadSuccess() {
                // The array slot is filled before load() is called below, so it holds the ad when
                // this runs. Video start is reported right after show is called.
                rewardVideoAds[0].show();
                AdEventCallback.notifyVideoStart(callback);
            }

            @Override
            public void onVideoDownloadFailed() {
                // A download failure sends a fixed message, while onAdFailed passes on the SDK's
                // own text.
                AdEventCallback.notifyFailed(callback, "onVideoDownloadFailed", "");
            }

            @Override
            public void playCompletion() {
                AdEventCallback.notifyVideoComplete(callback);
            }

            @Override
            public void onAdShow() {
                AdEventCallback.notifyShow(callback);
            }

            @Override
            public void onAdClose(float playScale) {
                // playScale is not passed on, so close is reported the same way however much of
                // the video played.
                AdEventCallback.notifyClose(callback);
            }

            @Override
            public void onAdFailed(String s) {
                AdEventCallback.notifyFailed(callback, s, "");
            }

            @Override
            public void onAdClick() {
                AdEventCallback.notifyClick(callback);
            }
        });
        // show() and onStart wait for the video's download to succeed.
        rewardVideoAds[0].load();
    }

    /**
     * source and adproductid go with both the loaded items and the failure notice, so later events
     * can be traced to this request.
     */
    public static void loadNativeAd(String appid, final String adproductid, Context context, final NativeAdCallback callback, final AdConfig adConfig, final String source) {
        applyPermissionSettings(context);
        AdView.setAppSid(context, appid);
        BaiduNative baiduNative = new BaiduNative(context, adproductid, new BaiduNative.BaiduNativeNetworkListener() {

            @Override
            public void onNativeLoad(List<NativeResponse> nativeResponse) {
                try {
                    // Stays null when the SDK returns a null or empty list, and that null is still
                    // passed to notifyLoadSuccess instead of being reported as a failure.
                    List<FlowInfoItem> flowInfoItems = null;
                    if (nativeResponse != null && !nativeResponse.isEmpty()) {
                        flowInfoItems = new ArrayList<>();
                        for (NativeResponse nativeAd : nativeResponse) {
                            // source becomes the item's source and adproductid its codeId.
                            BaiduNativeFlowItem baiduNativeFlowItem = new BaiduNativeFlowItem(nativeAd, adConfig, source, adproductid);
                            flowInfoItems.add(baiduNativeFlowItem);
                        }
                    }
                    NativeAdCallbacks.notifyLoadSuccess(callback, flowInfoItems);
                } catch (Throwable e) {
                    // An exception while building items is only reported, so in that case the
                    // caller receives neither success nor failure.
                    ExceptionReporter.report(e);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // The SDK error code is dropped, and the caller gets a fixed message with an empty
                // first argument.
                NativeAdCallbacks.notifyLoadFail(callback, "", "onNativeFail", adConfig, source, adproductid);
            }
        });
        // Asks for creatives at screen width with a 3:2 ratio. For example, a 1080 px wide screen
        // asks for 1080 x 720 (1080 / 1.5, cast to int).
        int screenWidth = ScreenUtils.getScreenWidth();
        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .setWidth(screenWidth)
                .setHeight((int) (screenWidth / 1.5))
                .build();
        baiduNative.makeRequest(requestParameters);
    }

}
