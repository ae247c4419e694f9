/*
 * Loads a list of native feed ads for a slot id through the same three-step chain as the
 * interstitial loader: the slot's network, then the config's next entry, then a default step. The
 * AsnTask fetches the slot's AdConfig, and onConfigLoaded validates it, requiring location "XXL".
 * The default step turns the config's campaign JSON into NativeAdItem entries. When those fall
 * short of adCount, it asks the main network for the rest and still delivers the campaign items if
 * that request fails. Results reach the caller's NativeAdCallback through NativeAdCallbacks.
 */
package com.elrevia.mobads.plugin.sdkimpl.ads;

import android.app.Activity;

import com.elrevia.mobads.plugin.api.AdConfigLoader;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.NativeAdCallbacks;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.executor.AsnTask;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.SdkDependencyChecker;
import com.elrevia.mobads.plugin.sdkimpl.baidu.BaiduAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.gdt.GdtAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.oneway.OnewayAds;
import com.elrevia.mobads.plugin.sdkimpl.toutiao.ToutiaoAds;
import com.elrevia.mobads.plugin.sdkimpl.adapter.AdDispatcher;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead.NativeAdItem;
import com.elrevia.mobads.stub.FlowInfoItem;
import com.elrevia.mobads.stub.callback.NativeAdCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息流广告加载器
 */
public final class NativeAdLoader {

    /**
     * adCount is forwarded to the gdt, toutiao, oneway and AdDispatcher loaders, and it is the
     * target the default step fills up to. The baidu loader takes no count.
     */
    public static void loadNativeAd(final String adSlotId, final Activity activity,
                                    final int adCount, final NativeAdCallback callback) {
        new AsnTask() {

            protected Result<AdConfig> loadConfig() {
                return AdConfigLoader.getInstance().loadAdConfig(adSlotId);
            }

            // Validation matches the interstitial loader, except that the location must be "XXL"
            // and failures go through notifyLoadFail with an empty code. The early failures pass a
            // null config and an empty source and code id.
            protected void onConfigLoaded(Result<AdConfig> configResult) {
                try {
                    if (configResult == null) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("ad configResult is null.");
                        NativeAdCallbacks.notifyLoadFail(callback, "", "ad configResult is null.", null, "", "");
                        return;
                    }
                    if (configResult.hasError() || configResult.getData() == null) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log(configResult.getMsg());
                        NativeAdCallbacks.notifyLoadFail(callback, "", configResult.getMsg(), null, "", "");
                        return;
                    }
                    final AdConfig data = configResult.getData();
                    SCAdSdkImpl.LoggerHolder.getLogger().log("adconfig:" + data);
                    // Case is ignored, so "Android" passes, while a null platform fails.
                    if(!"android".equalsIgnoreCase(data.getPlatform())){
                        SCAdSdkImpl.LoggerHolder.getLogger().log("请配置Android代码位");
                        NativeAdCallbacks.notifyLoadFail(callback, "", "请配置Android代码位",
                                data, data.getSource(), data.getCodeId());
                        return;
                    }
                    if (data.getStatus() == AdConfig.STATUS_STOPPED) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("广告位：" + adSlotId + "已经停用，请先启用");
                        NativeAdCallbacks.notifyLoadFail(callback, "", "广告位：" + adSlotId + "已经停用，请先启用", data,
                                data.getSource(), data.getCodeId());
                    } else if (!"XXL".equalsIgnoreCase(data.getLocation())) {
                        String message = "广告位：" + adSlotId + "位置不匹配";
                        SCAdSdkImpl.LoggerHolder.getLogger().log(message);
                        NativeAdCallbacks.notifyLoadFail(callback, "", message, data, data.getSource(), data.getCodeId());
                    } else {
                        // Only an explicit isDefault of false skips the networks, since optBoolean
                        // falls back to true when the key is absent. The default step then gets
                        // code "" and message "use isDefault".
                        JSONObject defAd = AdConfig.getDefAd(data);
                        if (defAd != null && (!defAd.optBoolean("isDefault", true))) {
                            loadDefaultNativeAd(data, activity, adCount, callback, "", "use isDefault");
                            return;
                        }
                        final String source = data.getSource();
                        // Success forwards the network's list unchanged. Failure turns the int
                        // code into text, so -1 becomes "-1", and moves to the next step.
                        NativeAdCallback adCallback = new NativeAdCallback() {

                            @Override
                            public void onLoadSuccess(List<FlowInfoItem> list) {
                                NativeAdCallbacks.notifyLoadSuccess(callback, list);
                            }

                            @Override
                            public void onLoadFail(int errorCode, String msg) {
                                SCAdSdkImpl.LoggerHolder.getLogger().log("onAdFailed loadNativeExpressAdNext.:"
                                        + msg);
                                loadNextNativeAd(data, activity, adCount, callback, errorCode + "", msg);
                            }
                        };
                        // A missing SDK is reported as onLoadFail with code -1, which takes the
                        // same path as a real load failure. The baidu loader is the only one here
                        // that does not receive adCount.
                        if ("baidu".equalsIgnoreCase(source)) {
                            if (SdkDependencyChecker.isBaiduAvailable()) {
                                BaiduAdLoader.loadNativeAd(data.getAppId(), data.getCodeId(),
                                        activity, adCallback, data, source);
                            } else {
                                adCallback.onLoadFail(-1, source + " sdk is not exists.");
                            }
                        } else if ("gdt".equalsIgnoreCase(source)) {
                            if (SdkDependencyChecker.isGdtAvailable()) {
                                GdtAdLoader.loadNativeExpressAd(data.getAppId(), data.getCodeId(),
                                        activity, adCount, adCallback, data, source);
                            } else {
                                adCallback.onLoadFail(-1, source + " sdk is not exists.");
                            }
                        } else if ("toutiao".equalsIgnoreCase(source)) {
                            if (SdkDependencyChecker.isTouTiaoAvailable()) {
                                ToutiaoAds.loadFeedAds(data.getAppId(), data.getCodeId(),
                                        activity, adCount, adCallback, data, source);
                            } else {
                                adCallback.onLoadFail(-1, source + " sdk is not exists.");
                            }
                        } else if ("oneway".equalsIgnoreCase(source)) {
                            if (SdkDependencyChecker.isOnewayAvailable()) {
                                OnewayAds.loadFeedAd(data.getAppId(), data.getCodeId(), activity, adCount,
                                        adCallback, data, source);
                            } else {
                                adCallback.onLoadFail(-1, source + " sdk is not exists.");
                            }
                        } else {
                            // Other sources, null included, go to AdDispatcher.
                            AdDispatcher.loadNative(data.getAppId(), data.getCodeId(), activity, adCount,
                                    adCallback, data, source);
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable ends the request with a failure that carries the exception
                    // message, and then the exception is reported.
                    NativeAdCallbacks.notifyLoadFail(callback, "", e.getMessage(), null, "", "");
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
     * Entered only from the primary callback's onLoadFail. code and message hold the primary
     * failure and travel unchanged to the default step.
     */
    private static void loadNextNativeAd(final AdConfig config,
                                         final Activity activity, final int adCount,
                                         final NativeAdCallback callback,
                                         final String code,
                                         final String message) {
        try {
            AdConfig.NextData nextData = config.getNext();
            if (nextData == null) {
                loadDefaultNativeAd(config, activity, adCount,
                        callback, code, message);
                return;
            }
            final String source = nextData.getSource();
            // The next network's own error code and message are dropped, and its failure always
            // leads to the default step with the primary failure. Events use the main config but
            // the next entry's source.
            NativeAdCallback adCallback = new NativeAdCallback() {

                @Override
                public void onLoadSuccess(List<FlowInfoItem> list) {
                    NativeAdCallbacks.notifyLoadSuccess(callback, list);
                }

                @Override
                public void onLoadFail(int errorCode, String msg) {
                    loadDefaultNativeAd(config, activity, adCount, callback,
                            code, message);
                }
            };
            // Same source switch as the primary step, using the next entry's app and code ids.
            if ("baidu".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isBaiduAvailable()) {
                    BaiduAdLoader.loadNativeAd(nextData.getAppId(), nextData.getCodeId(),
                            activity, adCallback, config, source);
                } else {
                    adCallback.onLoadFail(-1, source + " sdk is not exists.");
                }
            } else if ("gdt".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isGdtAvailable()) {
                    GdtAdLoader.loadNativeExpressAd(nextData.getAppId(), nextData.getCodeId(),
                            activity, adCount, adCallback, config, source);
                } else {
                    adCallback.onLoadFail(-1, source + " sdk is not exists.");
                }
            } else if ("toutiao".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isTouTiaoAvailable()) {
                    ToutiaoAds.loadFeedAds(nextData.getAppId(), nextData.getCodeId(),
                            activity, adCount, adCallback, config, source);
                } else {
                    adCallback.onLoadFail(-1, source + " sdk is not exists.");
                }
            } else if ("oneway".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isOnewayAvailable()) {
                    OnewayAds.loadFeedAd(nextData.getAppId(), nextData.getCodeId(), activity,
                            adCount, adCallback, config, source);
                } else {
                    adCallback.onLoadFail(-1, source + " sdk is not exists.");
                }
            } else {
                AdDispatcher.loadNative(nextData.getAppId(), nextData.getCodeId(),
                        activity, adCount, adCallback, config, source);
            }


        } catch (Throwable e) {
            NativeAdCallbacks.notifyLoadFail(callback, "", e.getMessage(), null, "", "");
            ExceptionReporter.report(e);
        }
    }

    /**
     * Builds items from the config's campaign JSON first and only then asks the main network for
     * the shortfall. Once any campaign items exist, the caller is told of success whatever the
     * network does, even when its SDK is missing. Only an empty campaign set ends in the carried
     * failure.
     */
    private static void loadDefaultNativeAd(final AdConfig config,
                                            final Activity activity, final int adCount,
                                            final NativeAdCallback callback,
                                            final String code, final String message) {
        try {
            JSONArray campaigns = config.getCampaigns();
            // No campaigns, or a length of 0, exhausts the chain, and the caller receives the
            // carried code and message.
            if (campaigns == null || campaigns.length() <= 0) {
                NativeAdCallbacks.notifyLoadFail(callback, code, message, config,
                        config.getSource(), config.getCodeId());
                return;
            }
            // buildNativeAds is given an empty options object, so it writes empty adText and
            // adLogo values into each campaign.
            final List<FlowInfoItem> campaignAds = buildNativeAds(campaigns, new JSONObject(), config);
            if (campaignAds == null || campaignAds.isEmpty()) {
                NativeAdCallbacks.notifyLoadFail(callback, code, message, config,
                        config.getSource(), config.getCodeId());
                return;
            }
            // The shortfall decides whether a network request is needed. For example, adCount 5
            // with 2 campaign items leaves 3 to request. adCount 3 with 4 items gives -1, so all 4
            // items are delivered as they are, which is more than adCount.
            final int adCountNew = adCount - campaignAds.size();
            if (adCountNew <= 0) {
                NativeAdCallbacks.notifyLoadSuccess(callback, campaignAds);
                return;
            }
            final String source = config.getSource();
            // Network items are appended after the campaign items. A null or empty list, or a
            // failure, still delivers the campaign items alone.
            NativeAdCallback adCallback = new NativeAdCallback() {

                @Override
                public void onLoadSuccess(List<FlowInfoItem> list) {
                    if (list != null && !list.isEmpty()) {
                        campaignAds.addAll(list);
                    }
                    NativeAdCallbacks.notifyLoadSuccess(callback, campaignAds);
                }

                @Override
                public void onLoadFail(int errorCode, String msg) {
                    SCAdSdkImpl.LoggerHolder.getLogger().log("loadNativeExpressAdDefault,"
                            + "onAdFailed:" + msg + ",code=" + errorCode);
                    NativeAdCallbacks.notifyLoadSuccess(callback, campaignAds);
                }
            };
            // The source here is the main config's, not the next entry's. The baidu loader is
            // called without adCountNew. When an SDK is missing, the campaign items are delivered
            // without any request.
            if ("baidu".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isBaiduAvailable()) {
                    BaiduAdLoader.loadNativeAd(config.getAppId(), config.getCodeId(),
                            activity, adCallback, config, source);
                } else {
                    NativeAdCallbacks.notifyLoadSuccess(callback, campaignAds);
                }
            } else if ("gdt".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isGdtAvailable()) {
                    GdtAdLoader.loadNativeExpressAd(config.getAppId(), config.getCodeId(),
                            activity, adCountNew, adCallback, config, source);
                } else {
                    NativeAdCallbacks.notifyLoadSuccess(callback, campaignAds);
                }
            } else if ("toutiao".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isTouTiaoAvailable()) {
                    ToutiaoAds.loadFeedAds(config.getAppId(), config.getCodeId(),
                            activity, adCountNew, adCallback, config, source);
                } else {
                    NativeAdCallbacks.notifyLoadSuccess(callback, campaignAds);
                }
            } else if ("oneway".equalsIgnoreCase(source)) {
                if (SdkDependencyChecker.isOnewayAvailable()) {
                    OnewayAds.loadFeedAd(config.getAppId(), config.getCodeId(), activity,
                            adCountNew, adCallback, config, source);
                } else {
                    NativeAdCallbacks.notifyLoadSuccess(callback, campaignAds);
                }
            } else {
                AdDispatcher.loadNative(config.getAppId(), config.getCodeId(),
                        activity, adCountNew, adCallback, config, source);
            }

        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }


    /**
     * Turns each campaign JSON object into a NativeAdItem bound to the config's app and code ids.
     * Entries that are not JSON objects are skipped, so the list can be shorter than the array,
     * and it is empty when no entry is an object.
     */
    private static List<FlowInfoItem> buildNativeAds(JSONArray campaigns, JSONObject options,
                                                     AdConfig config) {
        List<FlowInfoItem> list = new ArrayList<>();
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.optJSONObject(i);
            if (campaign == null) {
                continue;
            }
            try {
                // optString returns an empty string for a missing key. With an empty options
                // object, both fields are therefore set to "", replacing any value the campaign
                // held. A failed put is ignored, and the item is still added.
                campaign.put("adText", options.optString("adText"));
                campaign.put("adLogo", options.optString("adLogo"));
            } catch (Exception ignored) {
            }
            list.add(new NativeAdItem(config, null,
                    config.getAppId(), config.getCodeId(), campaign));
        }
        return list;
    }
}
