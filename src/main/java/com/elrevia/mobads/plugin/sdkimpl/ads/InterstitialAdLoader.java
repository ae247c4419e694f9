/*
 * Loads an interstitial ad for a slot id through a chain of three steps: the slot's configured
 * network, then the network named in the config's next entry, then a default ad built from the
 * config's JSON. The AsnTask fetches the slot's AdConfig through AdConfigLoader, and
 * onConfigLoaded validates it before any network is touched. Each step wraps the caller's
 * UniversalCallback in an InterstitialAdCallback. Its onAdFailed moves on to the following step,
 * while clicks, exposures and dismissals are forwarded through AdCallbackDispatcher. The caller
 * hears of failure from a failed config check, a thrown exception, or the end of the default step.
 */
package com.elrevia.mobads.plugin.sdkimpl.ads;

import android.app.Activity;

import com.elrevia.mobads.plugin.api.AdConfigLoader;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.AdCallbackDispatcher;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.executor.AsnTask;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.SdkDependencyChecker;
import com.elrevia.mobads.plugin.sdkimpl.baidu.BaiduAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.gdt.GdtAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.h5.LegacyH5Ads;
import com.elrevia.mobads.plugin.sdkimpl.oneway.OnewayAds;
import com.elrevia.mobads.plugin.sdkimpl.toutiao.ToutiaoAds;
import com.elrevia.mobads.plugin.sdkimpl.adapter.AdDispatcher;
import com.elrevia.mobads.stub.callback.InterstitialAdCallback;
import com.elrevia.mobads.stub.callback.UniversalCallback;

import org.json.JSONObject;

/**
 * 插屏广告加载器
 */
public final class InterstitialAdLoader {

    /**
     * Results reach the caller only through callback. adSlotId is both the key for the config
     * lookup and the id quoted in failure messages.
     */
    public static void loadInterstitialAd(final String adSlotId,
                                          final Activity activity,
                                          final UniversalCallback callback) {
        new AsnTask() {

            // Fetches the slot's config from the AdConfigLoader singleton; doInBackground
            // delegates here.
            protected Result<AdConfig> loadConfig() {
                return AdConfigLoader.getInstance().loadAdConfig(adSlotId);
            }

            // Checks run in a fixed order: null result, error or missing data, non-Android
            // platform, stopped status, then a location other than "CP". Each failed check logs,
            // dispatches one failure and stops, so no network loader is called for a rejected
            // config.
            protected void onConfigLoaded(Result<AdConfig> configResult) {
                try {
                    // A placeholder config that carries only the slot id for tracking. The two
                    // early failures use it because they have no loaded config to report against.
                    AdConfig adConfig = new AdConfig();
                    adConfig.setCodeIdForTrack(adSlotId);
                    if (configResult == null) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("ad configResult is null.");
                        AdCallbackDispatcher.dispatchFailure(callback, "ad configResult is null.", adConfig,
                                null, null);
                        return;
                    }
                    if (configResult.hasError() || configResult.getData() == null) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log(configResult.getMsg());
                        AdCallbackDispatcher.dispatchFailure(callback, configResult.getMsg(), adConfig,
                                null, null);
                        return;
                    }
                    final AdConfig data = configResult.getData();
                    SCAdSdkImpl.LoggerHolder.getLogger().log("adconfig:" + data);
                    // The match ignores case, so "Android" and "ANDROID" pass, while a null
                    // platform fails.
                    if (!"android".equalsIgnoreCase(data.getPlatform())) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("请配置Android代码位");
                        AdCallbackDispatcher.dispatchFailure(callback, "请配置Android代码位", data,
                                data.getSource(), data.getCodeId());
                        return;
                    }
                    if (data.getStatus() == AdConfig.STATUS_STOPPED) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("广告位：" + adSlotId + "已经停用，请先启用");
                        AdCallbackDispatcher.dispatchFailure(callback, "广告位：" + adSlotId + "已经停用，请先启用", data,
                                data.getSource(), data.getCodeId());
                    } else if (!"CP".equalsIgnoreCase(data.getLocation())) {
                        // The config loaded, but a location other than "CP" (compared ignoring
                        // case) means the slot is not an interstitial slot.
                        String message = "广告位：" + adSlotId + "位置不匹配";
                        SCAdSdkImpl.LoggerHolder.getLogger().log(message);
                        AdCallbackDispatcher.dispatchFailure(callback, message, data, data.getSource(),
                                data.getCodeId());
                    } else {
                        // getDefAd may return null. optBoolean falls back to true, so a missing
                        // isDefault key keeps the normal chain. Only an explicit false, such as
                        // {"isDefault":false}, skips both networks and shows the default ad at
                        // once, with code "" and message "use isDefault".
                        JSONObject defAd = AdConfig.getDefAd(data);
                        if (defAd != null && (!defAd.optBoolean("isDefault", true))) {
                            loadDefaultInterstitialAd(data, activity, callback, "", "use isDefault");
                            return;
                        }
                        final String source = data.getSource();
                        // Events from the primary network are reported against the loaded config
                        // with its own source and code id. onAdReceive is empty, so receipt alone
                        // reaches the caller as nothing.
                        InterstitialAdCallback adCallback = new InterstitialAdCallback() {
                            @Override
                            public void onAdClicked() {
                                AdCallbackDispatcher.dispatchClick(callback, data, source, data.getCodeId());
                            }

                            @Override
                            public void onAdDismissed() {
                                AdCallbackDispatcher.dispatchClosed(callback, data, source);
                            }

                            @Override
                            public void onAdExposure() {
                                AdCallbackDispatcher.dispatchExposure(callback, data, source, data.getCodeId());
                            }

                            @Override
                            public void onAdFailed(String message, String code) {
                                SCAdSdkImpl.LoggerHolder.getLogger().log("onAdFailed loadInterstitialAdNext.:" +
                                        message + ",code=" + code);
                                // The primary network's code and message are carried down the
                                // chain. If the next and default steps also fail, these are what
                                // the caller finally sees.
                                loadNextInterstitialAd(data, activity, callback, code, message);
                            }

                            @Override
                            public void onAdReceive() {
                            }
                        };
                        // The network is chosen by source, ignoring case. When an SDK is not
                        // available, onAdFailed is called directly with an empty code, which
                        // starts the same fallback as a real load failure.
                        if ("baidu".equalsIgnoreCase(source)) {
                            if (SdkDependencyChecker.isBaiduAvailable()) {
                                BaiduAdLoader.loadInterstitialAd(data.getAppId(), data.getCodeId(),
                                        activity, adCallback);
                            } else {
                                adCallback.onAdFailed(source + " sdk is not exists.", "");
                            }
                        } else if ("gdt".equalsIgnoreCase(source)) {
                            if (SdkDependencyChecker.isGdtAvailable()) {
                                GdtAdLoader.showInterstitialAd(data.getAppId(), data.getCodeId(),
                                        activity, adCallback);
                            } else {
                                adCallback.onAdFailed(source + " sdk is not exists.", "");
                            }
                        } else if ("toutiao".equalsIgnoreCase(source)) {
                            if (SdkDependencyChecker.isTouTiaoAvailable()) {
                                ToutiaoAds.loadInterstitial(data.getAppId(), data.getCodeId(),
                                        activity, adCallback);
                            } else {
                                adCallback.onAdFailed(source + " sdk is not exists.", "");
                            }
                        } else if ("h5".equalsIgnoreCase(source)) {
                            // This branch has no availability check and loads the config's H5 link
                            // instead of app and code ids.
                            LegacyH5Ads.showInterstitial(data.getH5link(), activity, adCallback);
                        } else if ("oneway".equalsIgnoreCase(source)) {
                            if (SdkDependencyChecker.isOnewayAvailable()) {
                                OnewayAds.loadInterstitialAd(data.getAppId(), data.getCodeId(),
                                        activity, adCallback);
                            } else {
                                adCallback.onAdFailed(source + " sdk is not exists.", "");
                            }
                        } else {
                            // Any other source, null included, is handed to AdDispatcher.
                            AdDispatcher.loadInterstitial(data.getAppId(), data.getCodeId(),
                                    activity, adCallback);
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable during the checks or dispatch ends the chain. The caller gets
                    // a failure that carries the exception message and no config, and the
                    // exception is reported.
                    AdCallbackDispatcher.dispatchFailure(callback, e.getMessage(), null, "", null);
                    ExceptionReporter.report(e);
                }
            }

            @Override
            protected Object doInBackground() {
                return loadConfig();
            }

            @Override
            protected void doPost(Object obj) {
                // The cast assumes obj is the Result that doInBackground returned.
                onConfigLoaded((Result<AdConfig>) obj);
            }
        }.execute();
    }

    /**
     * Second step of the chain, entered only from the primary callback's onAdFailed. code and
     * message hold the primary failure and are passed on unchanged to the default step.
     */
    private static void loadNextInterstitialAd(final AdConfig config,
                                               final Activity activity, final UniversalCallback callback,
                                               final String code, final String message) {
        try {
            SCAdSdkImpl.LoggerHolder.getLogger().log("loadInterstitialAdNext.");
            // With no next entry, the chain goes straight to the default step.
            AdConfig.NextData nextData = config.getNext();
            if (nextData == null) {
                loadDefaultInterstitialAd(config, activity, callback, code, message);
                return;
            }
            final String source = nextData.getSource();
            final String codeId = nextData.getCodeId();
            // Events here carry the next entry's source and code id, but they are still reported
            // against the main config object.
            InterstitialAdCallback adCallback = new InterstitialAdCallback() {
                @Override
                public void onAdClicked() {
                    AdCallbackDispatcher.dispatchClick(callback, config, source, codeId);
                }

                @Override
                public void onAdDismissed() {
                    AdCallbackDispatcher.dispatchClosed(callback, config, source);
                }

                @Override
                public void onAdExposure() {
                    AdCallbackDispatcher.dispatchExposure(callback, config, source, codeId);
                }

                @Override
                public void onAdFailed(String failMsg, String failCode) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("next onAdFailed:" +
                            failMsg + ",code=" + failCode);
                    // failMsg and failCode are only logged. The default step, and the caller if
                    // that step fails, get the primary failure instead.
                    loadDefaultInterstitialAd(config, activity, callback, code, message);
                }

                @Override
                public void onAdReceive() {
                }
            };
            // Same source switch as the primary step, but with the next entry's ids. There is no
            // h5 branch here, so an h5 next source goes to AdDispatcher.
            if ("baidu".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isBaiduAvailable()) {
                    BaiduAdLoader.loadInterstitialAd(nextData.getAppId(), nextData.getCodeId(),
                            activity, adCallback);
                } else {
                    adCallback.onAdFailed(source + " sdk is not exists.", "");
                }
            } else if ("gdt".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isGdtAvailable()) {
                    GdtAdLoader.showInterstitialAd(nextData.getAppId(), nextData.getCodeId(),
                            activity, adCallback);
                } else {
                    adCallback.onAdFailed(source + " sdk is not exists.", "");
                }
            } else if ("toutiao".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isTouTiaoAvailable()) {
                    ToutiaoAds.loadInterstitial(nextData.getAppId(), nextData.getCodeId(),
                            activity, adCallback);
                } else {
                    adCallback.onAdFailed(source + " sdk is not exists.", "");
                }
            } else if ("oneway".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isOnewayAvailable()) {
                    OnewayAds.loadInterstitialAd(nextData.getAppId(), nextData.getCodeId(),
                            activity, adCallback);
                } else {
                    adCallback.onAdFailed(source + " sdk is not exists.", "");
                }
            } else {
                AdDispatcher.loadInterstitial(nextData.getAppId(), nextData.getCodeId(),
                        activity, adCallback);
            }
        } catch (Throwable e) {
            AdCallbackDispatcher.dispatchFailure(callback, e.getMessage(), null, "", null);
            ExceptionReporter.report(e);
        }
    }

    /**
     * Last step of the chain. It shows the config's default ad JSON through AdDispatcher under the
     * main app and code ids. Every failure path here reports the code and message it was given,
     * never its own error.
     */
    private static void loadDefaultInterstitialAd(final AdConfig config,
                                                  final Activity activity,
                                                  final UniversalCallback callback,
                                                  final String code, final String message) {
        try {
            SCAdSdkImpl.LoggerHolder.getLogger().log("loadInterstitialAdDefault.");
            final JSONObject jsonObject = AdConfig.getDefAd(config);
            // No default ad means the chain is exhausted. The carried failure goes to the caller
            // with the main config's source and code id.
            if (jsonObject == null) {
                AdCallbackDispatcher.dispatchFailure(callback, message, code, config, config.getSource(),
                        config.getCodeId());
                return;
            }
            // Default-ad events pass a null source and code id, unlike the two network steps.
            InterstitialAdCallback adCallback = new InterstitialAdCallback() {
                @Override
                public void onAdClicked() {
                    AdCallbackDispatcher.dispatchClick(callback, config, null, null);
                }

                @Override
                public void onAdDismissed() {
                    AdCallbackDispatcher.dispatchClosed(callback, config, null);
                }

                @Override
                public void onAdExposure() {
                    AdCallbackDispatcher.dispatchExposure(callback, config, null, null);
                }

                @Override
                public void onAdFailed(String failMsg, String failCode) {
                    AdCallbackDispatcher.dispatchFailure(callback, message, code, config, config.getSource(),
                            config.getCodeId());
                    SCAdSdkImpl.LoggerHolder.getLogger().log("loadInterstitialAdDefault onAdFailed:" +
                            failMsg + ",code=" + failCode);
                }

                @Override
                public void onAdReceive() {
                }
            };
            AdDispatcher.showInterstitial(config.getAppId(), config.getCodeId(),
                    activity, jsonObject, adCallback);
        } catch (Throwable e) {
            // An exception here also reports the carried failure rather than the exception
            // message, then records the exception.
            AdCallbackDispatcher.dispatchFailure(callback, message, code, config, config.getSource(),
                    config.getCodeId());
            ExceptionReporter.report(e);
        }
    }
}
