/*
 * Loads a reward video ad for a code id. The ad configuration is fetched in an AsnTask and
 * validated, then up to three stages are tried in turn: the configured primary network, the
 * optional next entry, and finally a default ad described by JSON inside the configuration. Each
 * stage builds its own IRewardVideoAdListener whose onError hands off to the following stage,
 * while ad events go through AdCallbackDispatcher to a wrapper around the caller's callback. A
 * static flag rejects new loads until that wrapper sees a terminal event or a 10-second timer on
 * the UI handler clears the flag.
 */
package com.elrevia.mobads.plugin.sdkimpl.ads;

import android.app.Activity;
import android.content.Context;

import com.elrevia.mobads.plugin.api.AdConfigLoader;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.callback.AdCallbackDispatcher;
import com.elrevia.mobads.plugin.pi.util.executor.AsnTask;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.pi.util.executor.UiHander;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.SdkDependencyChecker;
import com.elrevia.mobads.plugin.sdkimpl.baidu.BaiduAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.feima.FeiMaAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.gdt.GdtAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.oneway.OnewayAds;
import com.elrevia.mobads.plugin.sdkimpl.sigmob.SigmobAds;
import com.elrevia.mobads.plugin.sdkimpl.toutiao.ToutiaoAds;
import com.elrevia.mobads.plugin.sdkimpl.adapter.AdDispatcher;
import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;
import com.elrevia.mobads.stub.callback.UniversalCallback;

import org.json.JSONObject;

/**
 * Every method is static; the only state kept between calls is the loading flag.
 */
public final class RewardVideoLoader {
    /**
     * Busy flag shared by every call in the process. It is set when a load starts and cleared by
     * the timeout runnable or by the wrapper callback's failure, close and play-complete methods.
     */
    private static boolean loading = false;

    /**
     * orientation reaches only AdDispatcher, for unrecognised sources and for the default ad; the
     * named network loaders never receive it.
     */
    public static void loadRewardVideo(String adCodeId,
                                       int orientation,
                                       Activity targetActivity,
                                       UniversalCallback originalCallback) {
        // While an earlier load is still pending, the call returns at once and originalCallback
        // receives neither a success nor a failure.
        if (loading) return;
        loading = true;

        // releases the loading lock if no terminal callback arrives in time
        final Runnable checker = new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        };
        // Wrapper handed to every later stage. Click and exposure pass straight through. Failure,
        // close and play-complete also release the flag and cancel this call's timer, so a timer
        // left over from a finished load cannot clear the flag of a later one.
        final UniversalCallback callback = new UniversalCallback() {
            @Override
            public void onAdClicked() {
                // originalCallback may be null, so each forwarding method checks it before
                // calling.
                if (originalCallback != null)
                    originalCallback.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                // Clearing the flag before forwarding lets the caller start a new load from inside
                // its own onAdClosed.
                loading = false;
                UiHander.getHandler().removeCallbacks(checker);
                if (originalCallback != null)
                    originalCallback.onAdClosed();
            }

            @Override
            public void onAdExposure() {
                if (originalCallback != null)
                    originalCallback.onAdExposure();
            }

            @Override
            public void onAdFailed(String reason, int errorCode) {
                loading = false;
                UiHander.getHandler().removeCallbacks(checker);
                if (originalCallback != null)
                    originalCallback.onAdFailed(reason, errorCode);
            }

            @Override
            public void onVideoPlayComplete() {
                loading = false;
                UiHander.getHandler().removeCallbacks(checker);
                if (originalCallback != null)
                    originalCallback.onVideoPlayComplete();
            }
        };
        // Arms the timeout, so a load that never reaches failure, close or play-complete blocks
        // new calls for at most 10000 ms. Each call creates its own checker, and only the wrapper
        // built in the same call can cancel it.
        UiHander.run(checker, 10000L);

        // doInBackground performs the config fetch, and doPost casts its argument back to the
        // Result type that loadConfig returns before validation starts.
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
                    // Failures raised before a real configuration exists still carry the requested
                    // code id for tracking, so they are reported with a bare AdConfig that holds
                    // only that id.
                    final AdConfig placeholderConfig = new AdConfig();
                    placeholderConfig.setCodeIdForTrack(adCodeId);

                    // Checks run in a fixed order, and each one reports a failure and stops:
                    // missing result, error or empty data, non-Android platform, stopped status,
                    // then a location other than J_VIDEO. From the platform check on, failures
                    // pass the real config with its source and code id.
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

                    // From here on, every stage closes over this config, including the fallbacks
                    // reached later through UiHander.
                    final AdConfig data = dataResult.getData();
                    SCAdSdkImpl.LoggerHolder.getLogger().log("adconfig:" + data);

                    if (!"android".equalsIgnoreCase(data.getPlatform())) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("请配置Android代码位");
                        AdCallbackDispatcher.dispatchFailure(callback, "请配置Android代码位", data, data.getSource(), data.getCodeId());
                        return;
                    }

                    if (data.getStatus() == AdConfig.STATUS_STOPPED) {
                        String errMsg = "广告位：" + adCodeId + "已经停用，请先启用";
                        SCAdSdkImpl.LoggerHolder.getLogger().log(errMsg);
                        AdCallbackDispatcher.dispatchFailure(callback, errMsg, data, data.getSource(), data.getCodeId());
                        return;
                    }

                    if (!"J_VIDEO".equalsIgnoreCase(data.getLocation())) {
                        String errMsg = "广告位：" + adCodeId + "位置不匹配";
                        SCAdSdkImpl.LoggerHolder.getLogger().log(errMsg);
                        AdCallbackDispatcher.dispatchFailure(callback, errMsg, data, data.getSource(), data.getCodeId());
                        return;
                    }

                    JSONObject defAd = AdConfig.getDefAd(data);
                    // optBoolean defaults to true, so only an explicit false skips the networks
                    // and goes straight to the default ad. For example {"isDefault":false} forces
                    // the default and {} does not. A failure of the forced default then reports
                    // the message "force use isDefault" with an empty code.
                    if (defAd != null && defAd.optBoolean("isDefault", true) == false) {
                        loadDefaultRewardVideo(data,targetActivity,orientation, callback, "","force use isDefault");
                        return;
                    }

                    final String source = data.getSource();

                    // Listener for the primary network; its events report the primary source and
                    // code id.
                    IRewardVideoAdListener listener = new IRewardVideoAdListener() {
                        @Override
                        public void onError(String message, String code) {

                            SCAdSdkImpl.LoggerHolder.getLogger()
                                    .log("onAdFailed j_video.loadRewardVideoAdNext:" + message + ",code=" + code);

                            // The next stage is handed to UiHander.run instead of being called
                            // inline, so it starts after the failing SDK's callback has returned.
                            // The SDK's code and message become errorCode and errorMsg for the
                            // rest of the chain.
                            UiHander.run(new Runnable() {
                                @Override
                                public void run() {
                                    loadNextRewardVideo(data, targetActivity, orientation, callback, code, message);
                                }
                            });
                        }

                        // Start and interrupt events are not forwarded in any stage.
                        @Override
                        public void onVideoStart() {

                        }

                        @Override
                        public void onVideoInterrupt() {

                        }

                        @Override
                        public void onVideoEnd() {
                            AdCallbackDispatcher.dispatchVideoEnd(callback, data, source);
                        }

                        @Override
                        public void onAdClick() {
                            AdCallbackDispatcher.dispatchClick(callback, data, source, data.getCodeId());
                        }

                        @Override
                        public void onAdExpose() {
                            AdCallbackDispatcher.dispatchExposure(callback, data, source, data.getCodeId());
                        }

                        @Override
                        public void onAdClosed() {
                            AdCallbackDispatcher.dispatchClosed(callback, data, source);
                        }
                    };

                    // A named source is used only when its SDK is present. Otherwise onError is
                    // called at once with an empty code, so the chain moves to the next entry
                    // exactly as for a network failure. equalsIgnoreCase is false for a null
                    // source, so a null source and any unrecognised name fall through to
                    // AdDispatcher.
                    if ("baidu".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isBaiduAvailable()) {
                            BaiduAdLoader.loadRewardVideoAd(data.getAppId(), data.getCodeId(), targetActivity, listener);
                        } else {
                            listener.onError(source + " sdk is not exists.", "");
                        }
                    } else if ("gdt".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isGdtAvailable()) {
                            GdtAdLoader.loadGdtRewardVideo(data.getAppId(), data.getCodeId(), targetActivity, listener);
                        } else {
                            listener.onError(source + " sdk is not exists.", "");
                        }
                    } else if ("toutiao".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isTouTiaoAvailable()) {
                            ToutiaoAds.loadRewardVideo(data.getAppId(), data.getCodeId(), targetActivity, listener);
                        } else {
                            listener.onError(source + " sdk is not exists.", "");
                        }
                    } else if ("feima".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isFeimaAvailable()) {
                            // Feima also needs a secret and sigmob an app key, both read from the
                            // configuration.
                            FeiMaAdLoader.loadFeiMaRewardVideo(data.getAppId(), data.getCodeId(), data.getFeimaSecret(), targetActivity, listener);
                        } else {
                            listener.onError(source + " sdk is not exists.", "");
                        }
                    } else if ("sigmob".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isSigmobAvailable()) {
                            SigmobAds.showRewardVideo(data.getAppId(), data.getCodeId(), data.getSigmobAppKey(), targetActivity, listener);
                        } else {
                            listener.onError(source + " sdk is not exists.", "");
                        }
                    } else if ("oneway".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isOnewayAvailable()) {
                            // Oneway takes the code id first and the app id second, the reverse of
                            // the other loaders.
                            OnewayAds.loadRewardVideoAd(data.getCodeId(), data.getAppId(), targetActivity, listener);
                        } else {
                            listener.onError(source + " sdk is not exists.", "");
                        }
                    } else {
                        // Unrecognised sources are the only network branch here that receives the
                        // orientation.
                        AdDispatcher.loadReward(data.getAppId(), data.getCodeId(),orientation,  targetActivity, listener);
                    }

                } catch (Throwable e) {
                    // Any exception during validation or dispatch ends the chain with a failure
                    // that carries no config and an empty source, and the exception is also
                    // reported.
                    AdCallbackDispatcher.dispatchFailure(callback, e.getMessage(), null, "", null);
                    ExceptionReporter.report(e);
                }

            }

        }.execute();
    }


    /**
     * Second stage: tries the configuration's next entry with its own source, app id and code id,
     * then falls back to the default stage. errorCode and errorMsg are the primary network's and
     * are passed on unchanged.
     */
    private static void loadNextRewardVideo(final AdConfig data,
                                            final Activity targetActivity,
                                            final int orientation,
                                            final UniversalCallback callback,
                                            final String errorCode,
                                            final String errorMsg) {
        try {
            AdConfig.NextData next = data.getNext();
            // With no next entry the chain goes straight to the default stage, carrying the
            // primary error.
            if (next == null) {
                loadDefaultRewardVideo(data, targetActivity, orientation, callback, errorCode, errorMsg);
                return;
            }

            final String source = next.getSource();
            final String codeId = next.getCodeId();
            IRewardVideoAdListener listener = new IRewardVideoAdListener() {
                @Override
                public void onError(String message, String code) {
                    SCAdSdkImpl.LoggerHolder.getLogger()
                            .log("onAdFailed j_video.:" + message + ",code=" + code);
                    // This failure calls the default stage directly, not through UiHander. It
                    // passes on the primary error rather than this one, so the next network's
                    // message and code only appear in the log.
                    loadDefaultRewardVideo(data, targetActivity, orientation, callback, errorCode, errorMsg);
                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoInterrupt() {

                }

                @Override
                public void onVideoEnd() {
                    // Events report the next entry's source and code id but still pass the primary
                    // AdConfig.
                    AdCallbackDispatcher.dispatchVideoEnd(callback, data, source);
                }

                @Override
                public void onAdClick() {
                    AdCallbackDispatcher.dispatchClick(callback, data, source, codeId);
                }

                @Override
                public void onAdExpose() {
                    AdCallbackDispatcher.dispatchExposure(callback, data, source, codeId);
                }

                @Override
                public void onAdClosed() {
                    AdCallbackDispatcher.dispatchClosed(callback, data, source);
                }
            };

            if ("baidu".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isBaiduAvailable()) {
                    BaiduAdLoader.loadRewardVideoAd(next.getAppId(), next.getCodeId(), targetActivity, listener);
                } else {
                    listener.onError(source + " sdk is not exists.", "");
                }
            } else if ("gdt".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isGdtAvailable()) {
                    GdtAdLoader.loadGdtRewardVideo(next.getAppId(), next.getCodeId(), targetActivity, listener);
                } else {
                    listener.onError(source + " sdk is not exists.", "");
                }
            } else if ("toutiao".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isTouTiaoAvailable()) {
                    ToutiaoAds.loadRewardVideo(next.getAppId(), next.getCodeId(), targetActivity, listener);
                } else {
                    listener.onError(source + " sdk is not exists.", "");
                }
            } else if ("feima".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isFeimaAvailable()) {
                    // The Feima secret and the sigmob key come from the primary config, not from
                    // next.
                    FeiMaAdLoader.loadFeiMaRewardVideo(next.getAppId(), next.getCodeId(), data.getFeimaSecret(), targetActivity, listener);
                } else {
                    listener.onError(source + " sdk is not exists.", "");
                }
            } else if ("sigmob".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isSigmobAvailable()) {
                    SigmobAds.showRewardVideo(next.getAppId(), next.getCodeId(), data.getSigmobAppKey(), targetActivity, listener);
                } else {
                    listener.onError(source + " sdk is not exists.", "");
                }
            } else if ("oneway".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isOnewayAvailable()) {
                    // Same reversed id order as in the primary stage.
                    OnewayAds.loadRewardVideoAd(next.getCodeId(), next.getAppId(), targetActivity, listener);
                } else {
                    listener.onError(source + " sdk is not exists.", "");
                }
            } else {
                // Unrecognised next sources go to AdDispatcher with next's ids and the original
                // orientation.
                AdDispatcher.loadReward(next.getAppId(), next.getCodeId(),orientation,  targetActivity, listener);
            }

        } catch (Throwable e) {
            // Same exception handling as the primary stage, so the inherited error is dropped
            // here.
            AdCallbackDispatcher.dispatchFailure(callback, e.getMessage(), null, "", null);
            ExceptionReporter.report(e);
        }

    }

    /**
     * Final stage: shows the default ad from AdConfig.getDefAd using the primary config's app id
     * and code id. It is reached after both network stages fail, when no next entry exists, or
     * directly when isDefault is false. The activity arrives typed as Context because only
     * AdDispatcher.showReward uses it.
     */
    private static void loadDefaultRewardVideo(final AdConfig data,
                                               final Context targetActivity,
                                               final int orientation,
                                               final UniversalCallback callback,
                                               final String errorCode,
                                               final String errorMsg) {
        try {
            SCAdSdkImpl.LoggerHolder.getLogger().log("loadRewardVideoDefault.");
            final JSONObject defaultAd = AdConfig.getDefAd(data);
            // Without a default ad the chain ends here, reporting the error handed down from
            // earlier stages.
            if (defaultAd == null) {
                AdCallbackDispatcher.dispatchFailure(callback, errorMsg, errorCode, data, data.getSource(), data.getCodeId());
                return;

            }

            IRewardVideoAdListener listener = new IRewardVideoAdListener() {

                @Override
                public void onError(String message, String code) {
                    SCAdSdkImpl.LoggerHolder.getLogger()
                            .log("loadRewardVideoDefault onAdFailed j_video.:" + message + ",code=" + code);
                    // The default ad's own message is only logged; the caller receives the earlier
                    // errorMsg and errorCode.
                    AdCallbackDispatcher.dispatchFailure(callback, errorMsg, errorCode, data, data.getSource(), data.getCodeId());
                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoInterrupt() {

                }

                @Override
                public void onVideoEnd() {
                    // Events from the default ad report a null source and code id.
                    AdCallbackDispatcher.dispatchVideoEnd(callback, data, null);
                }

                @Override
                public void onAdClick() {
                    AdCallbackDispatcher.dispatchClick(callback, data, null, null);
                }

                @Override
                public void onAdExpose() {
                    AdCallbackDispatcher.dispatchExposure(callback, data, null, null);
                }

                @Override
                public void onAdClosed() {
                    AdCallbackDispatcher.dispatchClosed(callback, data, null);
                }
            };

            // The defaultAd JSON is passed along with the ids, and AdDispatcher uses it to build
            // and show the ad.
            AdDispatcher.showReward(data.getAppId(), data.getCodeId(),orientation,  targetActivity, defaultAd, listener);

        } catch (Throwable e) {
            // An exception ends the chain with the inherited error, just as if the default ad had
            // failed, and the exception is also reported.
            AdCallbackDispatcher.dispatchFailure(callback, errorMsg, errorCode, data, data.getSource(), data.getCodeId());
            ExceptionReporter.report(e);
        }
    }

}
