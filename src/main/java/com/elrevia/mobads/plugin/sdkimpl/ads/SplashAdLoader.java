/*
 * Loads a splash ad into a container supplied by the caller. The ad configuration is fetched in an
 * AsnTask and validated before any network is tried. Failures move through three stages: the
 * primary source, the optional next entry, then a default ad described by JSON in the
 * configuration, with each stage's listener handing off to the following one. Events go through
 * AdCallbackDispatcher to the caller's callback together with the source that served them. No busy
 * flag or timeout exists here, so overlapping calls each run their own chain.
 */
package com.elrevia.mobads.plugin.sdkimpl.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elrevia.mobads.plugin.api.AdConfigLoader;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.callback.AdCallbackDispatcher;
import com.elrevia.mobads.plugin.pi.util.executor.AsnTask;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.SdkDependencyChecker;
import com.elrevia.mobads.plugin.sdkimpl.baidu.BaiduAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.gdt.GdtAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.h5.LegacyH5Ads;
import com.elrevia.mobads.plugin.sdkimpl.oneway.OnewayAds;
import com.elrevia.mobads.plugin.sdkimpl.sigmob.SigmobAds;
import com.elrevia.mobads.plugin.sdkimpl.toutiao.ToutiaoAds;
import com.elrevia.mobads.plugin.sdkimpl.adapter.AdDispatcher;
import com.elrevia.mobads.stub.callback.SplashAdCallback;
import com.elrevia.mobads.stub.callback.UniversalCallback;

import org.json.JSONObject;

/**
 * Every method is static, and nothing is kept between calls.
 */
public final class SplashAdLoader {

    /**
     * container and skipView are passed to the network loaders, but baidu receives no skipView and
     * h5 receives neither skipView nor app or code ids.
     */
    public static void loadSplashAd(String adCodeId,
                                    ViewGroup container,
                                    View skipView,
                                    Activity targetActivity,
                                    UniversalCallback callback) {
        // doInBackground performs the config fetch, and doPost casts its argument back to the
        // Result from loadConfig before validating it.
        new AsnTask() {
            protected Result<AdConfig> loadConfig() {
                return AdConfigLoader.getInstance().loadAdConfig(adCodeId);
            }

            @Override
            protected Object doInBackground() {
                return loadConfig();
            }

            @Override
            protected void doPost(Object dataResult) {
                handleResult((Result<AdConfig>) dataResult);
            }

            protected void handleResult(Result<AdConfig> dataResult) {
                try {
                    // Failures raised before a real configuration exists are reported with a bare
                    // AdConfig holding only the requested code id, so they can still be tracked.
                    final AdConfig placeholderConfig = new AdConfig();
                    placeholderConfig.setCodeIdForTrack(adCodeId);

                    // Checks run in a fixed order, and each one reports a failure and stops:
                    // missing result, error or empty data, non-Android platform, stopped status,
                    // then a location other than KP.
                    if (dataResult == null) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("ad configResult is null.");
                        AdCallbackDispatcher.dispatchFailure(callback, "ad configResult is null.", placeholderConfig, null, null);
                        return;
                    }

                    if (dataResult.hasError() || dataResult.getData() == null) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log(dataResult.getMsg());
                        AdCallbackDispatcher.dispatchFailure(callback, dataResult.getMsg(), placeholderConfig, null, null);
                        return;
                    }

                    final AdConfig data = dataResult.getData();
                    SCAdSdkImpl.LoggerHolder.getLogger().log("adconfig:" + data);

                    // Source and code id are read once, so the failure reports and the primary
                    // listener below share the same values.
                    final String source = data.getSource();
                    final String codeId = data.getCodeId();
                    if (!"android".equalsIgnoreCase(data.getPlatform())) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("请配置Android代码位");
                        AdCallbackDispatcher.dispatchFailure(callback, "请配置Android代码位", data, source, codeId);
                        return;
                    }

                    if (data.getStatus() == AdConfig.STATUS_STOPPED) {
                        String errMsg = "广告位：" + adCodeId + "已经停用，请先启用";
                        SCAdSdkImpl.LoggerHolder.getLogger().log(errMsg);
                        AdCallbackDispatcher.dispatchFailure(callback, errMsg, data, source, codeId);
                        return;
                    }

                    if (!"KP".equalsIgnoreCase(data.getLocation())) {
                        String errMsg = "广告位：" + adCodeId + "位置不匹配";
                        SCAdSdkImpl.LoggerHolder.getLogger().log(errMsg);
                        AdCallbackDispatcher.dispatchFailure(callback, errMsg, data, source, codeId);
                        return;
                    }

                    JSONObject defAd = AdConfig.getDefAd(data);
                    // optBoolean defaults to true, so only an explicit isDefault false skips the
                    // networks and shows the default ad directly. A failure of that forced default
                    // reports "use isDefault" with an empty code.
                    if (defAd != null && defAd.optBoolean("isDefault", true) == false) {
                        loadDefaultSplashAd(data, container, targetActivity, skipView, callback, "","use isDefault");
                        return;
                    }

                    /**
                     * load splash ad begin
                     */

                    SplashAdCallback listener = new SplashAdCallback() {

                        // Primary failures call loadNextSplashAd directly on the reporting thread,
                        // with no handler hop. The SDK's code and message become errorCode and
                        // reason for the later stages.
                        @Override
                        public void onAdFailed(String message, String code) {
                            SCAdSdkImpl.LoggerHolder.getLogger().log("onAdFailed loadSplashAdNext.:" + message + ",code=" + code);
                            loadNextSplashAd(data, container, skipView, targetActivity, callback, code, message);
                        }

                        @Override
                        public void onADExposure() {
                            // Exposure, click and dismissal report the primary source; dismissal
                            // omits the code id.
                            AdCallbackDispatcher.dispatchExposure(callback, data, source, codeId);
                        }

                        @Override
                        public void onAdClick() {
                            AdCallbackDispatcher.dispatchClick(callback, data, source, codeId);
                        }

                        @Override
                        public void onAdDismissed() {
                            AdCallbackDispatcher.dispatchClosed(callback, data, source);
                        }

                    };

                    // A named source is used only when its SDK is present. Otherwise onAdFailed is
                    // called at once with an empty code, so the chain moves to the next entry as
                    // it would for a network failure.
                    if ("baidu".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isBaiduAvailable()) {
                            BaiduAdLoader.loadSplashAd(targetActivity, container, data.getAppId(), data.getCodeId(), listener);
                        } else {
                            listener.onAdFailed(source + " sdk is not exists.", "");
                        }
                    } else if ("gdt".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isGdtAvailable()) {
                            GdtAdLoader.showSplashAd(targetActivity, skipView, container, data.getAppId(), data.getCodeId(), listener);
                        } else {
                            listener.onAdFailed(source + " sdk is not exists.", "");
                        }
                    } else if ("h5".equalsIgnoreCase(source)) {
                        // h5 has no dependency check and loads the configured h5 link into the
                        // container.
                        LegacyH5Ads.showSplash(data.getH5link(), container, targetActivity, listener);
                    } else if ("toutiao".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isTouTiaoAvailable()) {
                            ToutiaoAds.showSplash(targetActivity, skipView, container, data.getAppId(), data.getCodeId(), listener);
                        } else {
                            listener.onAdFailed(source + " sdk is not exists.", "");
                        }

                    } else if ("sigmob".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isSigmobAvailable()) {
                            SigmobAds.showSplash(targetActivity, skipView, container, data.getAppId(), data.getCodeId(),
                                    data.getSigmobAppKey(), listener);
                        } else {
                            listener.onAdFailed(source + " sdk is not exists.", "");
                        }

                    } else if ("oneway".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isOnewayAvailable()) {
                            // Oneway takes the code id before the app id, the reverse of the other
                            // loaders.
                            OnewayAds.showSplashAd(targetActivity, skipView, container, data.getCodeId(),
                                    data.getAppId(), listener);
                        } else {
                            listener.onAdFailed(source + " sdk is not exists.", "");
                        }

                    } else {
                        // Unrecognised sources, including a null source, go to
                        // AdDispatcher.loadSplash.
                        AdDispatcher.loadSplash(targetActivity, container, skipView, data.getAppId(), data.getCodeId(), listener);

                    }

                } catch (Throwable e) {
                    // Any exception ends the chain with a failure carrying no config and an empty
                    // source, and the exception is also reported.
                    AdCallbackDispatcher.dispatchFailure(callback, e.getMessage(), null, "", null);
                    ExceptionReporter.report(e);
                }
            }
        }.execute();
    }

    /**
     * Final stage: shows the default ad from AdConfig.getDefAd with the primary config's app id
     * and code id. Its parameters put the activity before skipView, while loadNextSplashAd takes
     * skipView first, so callers must keep the two orders apart.
     */
    private static void loadDefaultSplashAd(final AdConfig data,
                                            final ViewGroup container,
                                            final Activity targetActivity,
                                            final View skipView,
                                            final UniversalCallback callback,
                                            final String errorCode,
                                            final String reason) {
        try {

            final JSONObject defaultAd = AdConfig.getDefAd(data);
            // Without a default ad the chain ends with the reason and code inherited from earlier
            // stages.
            if (defaultAd == null) {
                AdCallbackDispatcher.dispatchFailure(callback, reason, errorCode, data, data.getSource(), data.getCodeId());
                return;
            }

            SplashAdCallback listener = new SplashAdCallback() {

                @Override
                public void onAdFailed(String message, String code) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("onAdFailed loadSplashAdDefault.:" + message + ",code=" + code);
                    // The default ad's own message is only logged; the caller receives the
                    // inherited reason and errorCode.
                    AdCallbackDispatcher.dispatchFailure(callback, reason, errorCode, data, data.getSource(), data.getCodeId());
                }

                @Override
                public void onADExposure() {
                    // Default-ad events report a null source and code id.
                    AdCallbackDispatcher.dispatchExposure(callback, data, null, null);
                }

                @Override
                public void onAdClick() {
                    AdCallbackDispatcher.dispatchClick(callback, data, null, null);
                }

                @Override
                public void onAdDismissed() {
                    AdCallbackDispatcher.dispatchClosed(callback, data, null);
                }
            };

            // The defaultAd JSON goes to AdDispatcher together with the primary ids so that the
            // default ad can be built and shown.
            AdDispatcher.showSplash(targetActivity, container, skipView, data.getAppId(), data.getCodeId(), defaultAd, listener);

        } catch (Throwable e) {
            // An exception is treated like a failure of the default ad: the inherited error is
            // reported and the exception is recorded.
            AdCallbackDispatcher.dispatchFailure(callback, reason, errorCode, data, data.getSource(), data.getCodeId());
            ExceptionReporter.report(e);
        }
    }

    /**
     * Second stage: tries the configuration's next entry with its own ids, then falls back to the
     * default stage. errorCode and reason are the primary network's.
     */
    private static void loadNextSplashAd(final AdConfig data,
                                         final ViewGroup container,
                                         final View skipView,
                                         final Activity targetActivity,
                                         final UniversalCallback callback,
                                         final String errorCode,
                                         final String reason) {
        try {
            AdConfig.NextData next = data.getNext();
            if (next == null) {
                // Arguments are reordered here to match loadDefaultSplashAd's parameter list.
                loadDefaultSplashAd(data, container, targetActivity, skipView, callback, errorCode, reason);
                return;
            }

            final String source = next.getSource();
            final String codeId = next.getCodeId();
            SplashAdCallback listener = new SplashAdCallback() {

                @Override
                public void onAdFailed(String message, String code) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("onAdFailed loadSplashAdNext.:" + message + ",code=" + code);
                    // A failure of the next network passes the primary error on to the default
                    // stage; its own message is only logged.
                    loadDefaultSplashAd(data, container, targetActivity, skipView, callback, errorCode, reason);
                }

                @Override
                public void onADExposure() {
                    // Events report next's source and code id but pass the primary AdConfig.
                    AdCallbackDispatcher.dispatchExposure(callback, data, source, codeId);
                }

                @Override
                public void onAdClick() {
                    AdCallbackDispatcher.dispatchClick(callback, data, source, codeId);
                }

                @Override
                public void onAdDismissed() {
                    AdCallbackDispatcher.dispatchClosed(callback, data, source);
                }
            };

            // No h5 branch exists in this stage, so a next entry with source h5 falls through to
            // AdDispatcher.loadSplash.
            if ("baidu".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isBaiduAvailable()) {
                    BaiduAdLoader.loadSplashAd(targetActivity, container, next.getAppId(), next.getCodeId(), listener);
                } else {
                    listener.onAdFailed(source + " sdk is not exists.", "");
                }

            } else if ("gdt".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isGdtAvailable()) {
                    GdtAdLoader.showSplashAd(targetActivity, skipView, container, next.getAppId(), next.getCodeId(), listener);
                } else {
                    listener.onAdFailed(source + " sdk is not exists.", "");
                }

            } else if ("toutiao".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isTouTiaoAvailable()) {
                    ToutiaoAds.showSplash(targetActivity, skipView, container, next.getAppId(), next.getCodeId(), listener);
                } else {
                    listener.onAdFailed(source + " sdk is not exists.", "");
                }

            } else if ("sigmob".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isSigmobAvailable()) {
                    // The sigmob app key comes from the primary config, not from next.
                    SigmobAds.showSplash(targetActivity, skipView, container, next.getAppId(), next.getCodeId(), data.getSigmobAppKey(), listener);
                } else {
                    listener.onAdFailed(source + " sdk is not exists.", "");
                }

            } else if ("oneway".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isOnewayAvailable()) {
                    // Same reversed id order as in the primary stage.
                    OnewayAds.showSplashAd(targetActivity, skipView, container, next.getCodeId(), next.getAppId(), listener);
                } else {
                    listener.onAdFailed(source + " sdk is not exists.", "");
                }

            } else {
                AdDispatcher.loadSplash(targetActivity, container, skipView, next.getAppId(), next.getCodeId(), listener);
            }

        } catch (Throwable e) {
            // An exception here reports its own message instead of the inherited error, and the
            // exception is also recorded.
            AdCallbackDispatcher.dispatchFailure(callback, e.getMessage(), null, "", null);
            ExceptionReporter.report(e);
        }
    }

}
