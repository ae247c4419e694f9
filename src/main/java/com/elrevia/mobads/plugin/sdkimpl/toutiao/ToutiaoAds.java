/*
 * Loads and shows TTAdSdk splash, feed, banner, rewarded-video and interstitial ads, and forwards
 * each SDK event to the matching plugin callback helper. Each public method follows the same
 * sequence. It runs initSdk once per process, gets the ad manager, and creates a TTAdNative for
 * the activity, reporting a failure and returning if either is null. Then it builds an AdSlot for
 * the slot id and passes a listener. Splash, banner, reward and interstitial ads are put on screen
 * from their load callbacks, while feed ads are wrapped as ToutiaoFeedItem objects and handed back
 * for the caller to render.
 */
package com.elrevia.mobads.plugin.sdkimpl.toutiao;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.AdEventCallback;
import com.elrevia.mobads.plugin.callback.BannerCallbacks;
import com.elrevia.mobads.plugin.callback.InterstitialCallbacks;
import com.elrevia.mobads.plugin.callback.NativeAdCallbacks;
import com.elrevia.mobads.plugin.callback.SplashCallbacks;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.AppUtils;
import com.elrevia.mobads.plugin.pi.util.Col;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.BannerAdCallback;
import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;
import com.elrevia.mobads.stub.callback.InterstitialAdCallback;
import com.elrevia.mobads.stub.callback.NativeAdCallback;
import com.elrevia.mobads.stub.callback.SplashAdCallback;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoAds {
    /**
     * Set by the first initSdk call before TTAdSdk.init runs, so later calls skip initialisation
     * even if that first attempt threw.
     */
    private static boolean initialized;

    public static void showSplash(final Activity activity, final View skipContent,
                                  final ViewGroup adContainer, final String ttAppId, final String slot, final SplashAdCallback splashAdListener) {
        // initSdk catches its own throwables, but the manager and native lookups that follow are
        // not inside a try block, so a throwable from them reaches the caller.
        initSdk(activity, ttAppId);
        final TTAdManager ttAdManager = TTAdSdk.getAdManager();
        if (ttAdManager == null) {
            SplashCallbacks.notifyFailed(splashAdListener,  "ttAdManager is null.", "");
            return;
        }
        final TTAdNative ttAdNative = ttAdManager.createAdNative(activity);
        if (ttAdNative == null) {
            SplashCallbacks.notifyFailed(splashAdListener,  "ttAdNative is null.", "");
            return;
        }
        // The splash slot asks for a 1080x1920 image with deep-link support; the final argument
        // 5000 is the load timeout in milliseconds, and when it elapses onTimeout reports a
        // failure with the message "onTimeout".
        ttAdNative.loadSplashAd(new AdSlot.Builder().setCodeId(slot).
                setSupportDeepLink(true).
                setImageAcceptedSize(1080, 1920).build(), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                // The SDK's int code goes out as the second string, e.g. code 123 becomes "123",
                // with the SDK message as the first.
                SplashCallbacks.notifyFailed(splashAdListener,  s, "" + i);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                try {
                    if (ttSplashAd == null) {
                        SplashCallbacks.notifyFailed(splashAdListener,  "TTSplashAd is null", "");
                        return;
                    }
                    View view = ttSplashAd.getSplashView();
                    if (view == null) {
                        SplashCallbacks.notifyFailed(splashAdListener, "TTSplashAd view is null", "");
                        return;
                    }
                    // The container is cleared before the splash view is added so only this ad's
                    // view is in it; the interaction listener is attached after the view is in
                    // place.
                    adContainer.removeAllViews();
                    adContainer.addView(view);
                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            SplashCallbacks.notifyClick(splashAdListener);
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            SplashCallbacks.notifyExposure(splashAdListener);
                        }

                        // Skip and time-over both end the splash, so each one is reported as
                        // dismissed and the callback cannot tell them apart.
                        @Override
                        public void onAdSkip() {
                            SplashCallbacks.notifyDismissed(splashAdListener);
                        }

                        @Override
                        public void onAdTimeOver() {
                            SplashCallbacks.notifyDismissed(splashAdListener);
                        }
                    });
                } catch (Throwable e) {
                    // A throwable while attaching the view or listener is reported and also sent
                    // to the callback as a failure whose message is the exception message, which
                    // may be null.
                    ExceptionReporter.report(e);
                    SplashCallbacks.notifyFailed(splashAdListener, e.getMessage(), "");
                }
            }

            @Override
            public void onTimeout() {
                SplashCallbacks.notifyFailed(splashAdListener,  "onTimeout", "");
            }
        }, 5000);
    }

    /**
     * Initialises TTAdSdk once per process with the app id and the app name, with SDK debug output
     * following the plugin logger's open-log setting. It then asks the ad manager to request any
     * permissions the SDK needs, using the given context. A throwable at any step is reported and
     * not rethrown.
     */
    private static void initSdk(Context context, String ttAppId) {
        try {
            if (initialized) {
                return;
            }
            initialized = true;

            TTAdSdk.init(context,
                    new TTAdConfig.Builder()
                            .appId(ttAppId)
                            .useTextureView(false) //是否使用TextureView控件播放视频
                            .appName(AppUtils.getAppName())
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                            .debug(SCAdSdkImpl.LoggerHolder.getLogger().isOpenLog())
                            .supportMultiProcess(false) //是否支持多进程
                            .build());

            //申请穿山甲SDK所需的权限
            TTAdManager ttAdManager = TTAdSdk.getAdManager();
            ttAdManager.requestPermissionIfNecessary(context);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public static void loadFeedAds(String ttAppId, String slot, final Activity rootActivity, final int count, final NativeAdCallback adListener, final AdConfig adConfig, final String source) {
        initSdk(rootActivity, ttAppId);

        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        if (ttAdManager == null) {
            NativeAdCallbacks.notifyLoadFail(adListener, "", "ttAdManager is null.", adConfig, source, slot);
            return;
        }
        final TTAdNative ttAdNative = ttAdManager.createAdNative(rootActivity);
        if (ttAdNative == null) {
            NativeAdCallbacks.notifyLoadFail(adListener, "", "ttAdNative is null.", adConfig, source, slot);
            return;
        }

        // The express view is requested at the full screen width with 0 passed as the height;
        // count sets how many ads one load may return.
        float width = ScreenUtils.getScreenWidth();
        ttAdNative.loadNativeExpressAd(new AdSlot.Builder()
                .setCodeId(slot)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setExpressViewAcceptedSize(width, 0)   //期望模板广告view的宽高
                .setAdCount(count)
                .build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                NativeAdCallbacks.notifyLoadFail(adListener, "" + i, s, adConfig, source, slot);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                SCAdSdkImpl.LoggerHolder.getLogger().log("tt feeds ad count:" + Col.size(list));
                // adList stays null when the SDK gives a null or empty list, and that null is
                // passed to notifyLoadSuccess rather than a failure; otherwise each express ad is
                // wrapped one-to-one, so three ads give three items.
                List<FlowInfoItem> adList = null;
                if (list != null && !list.isEmpty()) {
                    adList = new ArrayList<FlowInfoItem>();
                    for (TTNativeExpressAd item : list) {
                        // Each item gets the app id as its channel id and the slot as its
                        // placement id, along with the config, source and activity its callbacks
                        // need.
                        adList.add(new ToutiaoFeedItem(item, adConfig, source, ttAppId, slot, rootActivity));
                    }
                }
                NativeAdCallbacks.notifyLoadSuccess(adListener, adList);
            }
        });
    }

    public static void loadBanner(String ttAppId, String slot, final Activity rootActivity, final ViewGroup adContainer, int count, final BannerAdCallback adListener) {
        initSdk(rootActivity, ttAppId);

        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        if (ttAdManager == null) {
            BannerCallbacks.notifyFailed(adListener, "ttAdManager is null.", "");
            return;
        }
        final TTAdNative ttAdNative = ttAdManager.createAdNative(rootActivity);
        if (ttAdNative == null) {
            BannerCallbacks.notifyFailed(adListener, "ttAdNative is null.", "");
            return;
        }

        // Banner slots ask for a 600x257 image with deep-link support.
        ttAdNative.loadBannerAd(new AdSlot.Builder()
                .setCodeId(slot)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .build(), new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int i, String s) {
                BannerCallbacks.notifyFailed(adListener, s, "" + i);
            }

            @Override
            public void onBannerAdLoad(final TTBannerAd ttBannerAd) {
                try {
                    if (ttBannerAd == null) {
                        BannerCallbacks.notifyFailed(adListener, "TTBannerAd is null.", "");
                        return;
                    }

                    //获取广告view
                    View bannerView = ttBannerAd.getBannerView();
                    if (bannerView == null) {
                        BannerCallbacks.notifyFailed(adListener, "TTBannerAd view is null.", "");
                        return;
                    }

                    // Clearing the container first keeps a reload from stacking a second banner
                    // view on top of the first.
                    adContainer.removeAllViews();
                    //添加广告view到自定义布局中
                    adContainer.addView(bannerView);

                    //设置广告交互监听回调
                    ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            BannerCallbacks.notifyClick(adListener);
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            BannerCallbacks.notifyExposure(adListener);
                        }
                    });

                    // Choosing a dislike option removes the banner from the container and reports
                    // a close; the other dislike callbacks do nothing.
                    ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value) {
                            adContainer.removeAllViews();
                            BannerCallbacks.notifyClose(adListener);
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
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    BannerCallbacks.notifyFailed(adListener, e.getMessage(), "");
                }
            }
        });
    }

    public static void loadRewardVideo(String ttAppId, String slot, final Activity rootActivity, final IRewardVideoAdListener listener) {
        initSdk(rootActivity, ttAppId);
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        if (ttAdManager == null) {
            AdEventCallback.notifyFailed(listener,  "ttAdManager is null.", "");
            return;
        }
        final TTAdNative ttAdNative = ttAdManager.createAdNative(rootActivity);
        if (ttAdNative == null) {
            AdEventCallback.notifyFailed(listener,  "ttAdNative is null.", "");
            return;
        }

        // 横屏时为2，其余为1
        Configuration cfg = rootActivity.getResources().getConfiguration();
        // Read from the configuration at load time, so rotating the device after this call does
        // not change the request.
        int orientation = 2;
        if (cfg.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
        }

        // The reward slot asks for a 1080x1920 image together with the orientation chosen above.
        ttAdNative.loadRewardVideoAd(new AdSlot.Builder()
                        .setCodeId(slot)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .setOrientation(orientation)
                        .build(),
                new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        AdEventCallback.notifyFailed(listener,  s, "" + i);
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        try {
                            if (ttRewardVideoAd == null) {
                                AdEventCallback.notifyFailed(listener,  "TTRewardVideoAd is null.", "");
                                return;
                            }
                            // The interaction listener is attached before showRewardVideoAd so the
                            // show event reaches the plugin; the video is shown as soon as it
                            // loads, without waiting for onRewardVideoCached.
                            ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                                @Override
                                public void onAdShow() {
                                    AdEventCallback.notifyShow(listener);
                                }

                                @Override
                                public void onAdVideoBarClick() {
                                    AdEventCallback.notifyClick(listener);
                                }

                                @Override
                                public void onAdClose() {
                                    AdEventCallback.notifyClose(listener);
                                }

                                @Override
                                public void onVideoComplete() {
                                    AdEventCallback.notifyVideoComplete(listener);
                                }

                                @Override
                                public void onVideoError() {
                                    // A playback error is sent as a failure with the fixed message
                                    // "onVideoError" and an empty code.
                                    AdEventCallback.notifyFailed(listener, "onVideoError", "");
                                }

                                @Override
                                public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                                }

                                @Override
                                public void onSkippedVideo() {
                                    // Skipping gets its own notification, separate from completion
                                    // and close.
                                    AdEventCallback.onVideoSkip(listener);
                                }
                            });

                            ttRewardVideoAd.showRewardVideoAd(rootActivity);
                        } catch (Throwable e) {
                            ExceptionReporter.report(e);
                            AdEventCallback.notifyFailed(listener, e.getMessage(), "");
                        }
                    }

                    @Override
                    public void onRewardVideoCached() {
                    }
                });
    }

    public static void loadInterstitial(String ttAppId, String slot, final Activity rootActivity, final InterstitialAdCallback listener) {
        initSdk(rootActivity, ttAppId);
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        if (ttAdManager == null) {
            InterstitialCallbacks.notifyFailed(listener, "ttAdManager is null.", "");
            return;
        }
        final TTAdNative ttAdNative = ttAdManager.createAdNative(rootActivity);
        if (ttAdNative == null) {
            InterstitialCallbacks.notifyFailed(listener, "ttAdNative is null.", "");
            return;
        }

        // Interstitial slots ask for a 600x600 image with deep-link support.
        ttAdNative.loadInteractionAd(new AdSlot.Builder()
                        .setCodeId(slot)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(600, 600)
                        .build(),
                new TTAdNative.InteractionAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        InterstitialCallbacks.notifyFailed(listener, s, "" + i);
                    }

                    @Override
                    public void onInteractionAdLoad(final TTInteractionAd ttInteractionAd) {
                        try {
                            if (ttInteractionAd == null) {
                                InterstitialCallbacks.notifyFailed(listener, "ttInteractionAd is null.", "");
                                return;
                            }
                            // The listener is set before showInteractionAd so exposure, click and
                            // dismiss from the first display are all delivered.
                            ttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked() {
                                    InterstitialCallbacks.notifyClick(listener);
                                }

                                @Override
                                public void onAdDismiss() {
                                    InterstitialCallbacks.notifyDismissed(listener);
                                }

                                @Override
                                public void onAdShow() {
                                    InterstitialCallbacks.notifyExposure(listener);
                                }
                            });

                            ttInteractionAd.showInteractionAd(rootActivity);
                        } catch (Throwable e) {
                            // Failures while attaching the listener or showing are reported and
                            // also sent to the listener as a failure with an empty code.
                            ExceptionReporter.report(e);
                            InterstitialCallbacks.notifyFailed(listener, e.getMessage(), "");
                        }
                    }
                });
    }
}
