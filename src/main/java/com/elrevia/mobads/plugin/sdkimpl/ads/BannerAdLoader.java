/*
 * Loads a banner ad into a caller's container for one slot code id. It fetches the slot's config
 * in an AsnTask and, when the config passes the platform, status and "HF" location checks, tries
 * the configured source. If that source fails, it tries the single fallback from config.getNext(),
 * then a default ad from AdConfig.getDefAd; the caller gets a failure only when that is absent or
 * fails too. The container and activity are held through weak references that are re-read at every
 * stage. Each exposure, and each failure of the default stage, schedules a refresh that reruns
 * load after the slider delay once the container is visible.
 */
package com.elrevia.mobads.plugin.sdkimpl.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elrevia.mobads.plugin.api.AdConfigLoader;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.AdCallbackDispatcher;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.executor.AsnTask;
import com.elrevia.mobads.plugin.pi.util.executor.Result;
import com.elrevia.mobads.plugin.pi.util.executor.UiHander;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.SdkDependencyChecker;
import com.elrevia.mobads.plugin.sdkimpl.baidu.BaiduAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.gdt.GdtAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.h5.LegacyH5Ads;
import com.elrevia.mobads.plugin.sdkimpl.toutiao.ToutiaoAds;
import com.elrevia.mobads.plugin.sdkimpl.adapter.AdDispatcher;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.banner.BannerAdFactory;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.banner.BannerAdFactoryImpl;
import com.elrevia.mobads.stub.callback.BannerAdCallback;
import com.elrevia.mobads.stub.callback.UniversalCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public final class BannerAdLoader {
    /**
     * Returns at once after starting the task, and every result reaches callback through
     * AdCallbackDispatcher. The refresh timer calls this same method to reload the slot, so each
     * refresh repeats the config fetch and all checks.
     */
    public static void load(final String codeId, ViewGroup container, Activity activity, final UniversalCallback callback) {
        // Weak references keep the pending task and any scheduled refresh from holding the view
        // and activity alive; each later stage calls get() and stops once either is cleared or the
        // activity is finishing.
        final WeakReference<ViewGroup> groupRef = new WeakReference<>(container);
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        /**
         * 异步加载广告配置
         */
        new AsnTask() {
            // Called from doInBackground; the Result it returns, possibly null, is what doPost
            // casts back and passes to onConfigLoaded.
            protected Result<AdConfig> loadConfig() {
                return AdConfigLoader.getInstance().loadAdConfig(codeId);
            }

            /**
             * 异步加载广告配置的回调
             */
            protected void onConfigLoaded(final Result<AdConfig> configResult) {
                try {
                    //先构造出一个base的adconfig
                    final AdConfig data = new AdConfig();
                    // A bare config carrying only the slot id, so failures reported before a real
                    // config exists still identify the slot.
                    data.setCodeIdForTrack(codeId);

                    final ViewGroup container = groupRef.get();
                    final Activity activity = activityRef.get();

                    // break off task flow if context info lost
                    if (isContainerGone(container, activity)) {
                        // Returns without any callback, so the caller hears nothing when its
                        // container or activity is gone.
                        SCAdSdkImpl.LoggerHolder.getLogger().log("container weak ref is null.");
                        return;
                    }

                    // case: no response
                    if (null == configResult) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("ad configResult is null.");
                        AdCallbackDispatcher.dispatchFailure(callback, "ad configResult is null.", data, null, null);
                        return;
                    }

                    // case: error
                    if (configResult.hasError() || null == configResult.getData()) {
                        // An error result and a result without data are treated alike: failure
                        // with the result's message and the bare tracking config.
                        SCAdSdkImpl.LoggerHolder.getLogger().log(configResult.getMsg());
                        AdCallbackDispatcher.dispatchFailure(callback, configResult.getMsg(), data, null, null);
                        return;
                    }

                    //case: success
                    final AdConfig config = configResult.getData();
                    SCAdSdkImpl.LoggerHolder.getLogger().log("adconfig:" + config);
                    // Checks run in order: platform must be "android", status must not be
                    // STATUS_STOPPED, location must be "HF", all compared ignoring case; the first
                    // mismatch fails with the loaded config and stops with no fallback and no
                    // refresh.
                    if (!"android".equalsIgnoreCase(config.getPlatform())) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("请配置Android代码位");
                        AdCallbackDispatcher.dispatchFailure(callback, "请配置Android代码位", config, config.getSource(), config.getCodeId());
                        return;
                    }
                    if (config.getStatus() == AdConfig.STATUS_STOPPED) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("广告位："+codeId+"已经停用，请先启用");
                        AdCallbackDispatcher.dispatchFailure(callback, "广告位："+codeId+"已经停用，请先启用", config, config.getSource(), config.getCodeId());
                        return;
                    }
                    if (!"HF".equalsIgnoreCase(config.getLocation())) {
                        final String err = "广告位："+codeId+"位置不匹配";
                        SCAdSdkImpl.LoggerHolder.getLogger().log(err);
                        AdCallbackDispatcher.dispatchFailure(callback, err, config, config.getSource(), config.getCodeId());
                        return;
                    }
                    // getDefAd may return null. With no default ad, or one whose isDefault is true
                    // or absent (optBoolean falls back to true), the source chain runs. Only an
                    // explicit false skips the sources, passing an empty code and "use isDefault",
                    // which the caller sees only if the default also fails.
                    JSONObject def = AdConfig.getDefAd(config);
                    // 默认广告的 isDefault 为 false 时直接加载默认广告
                    if (def != null && !def.optBoolean("isDefault", true)) {
                        loadDefault(config, groupRef, activityRef, callback, codeId, "", "use isDefault");
                        return;
                    }

                    /*
                        请求多方广告
                     */
                    final String source = config.getSource();
                    // One callback serves whichever branch runs below: exposure reports and arms
                    // the next refresh, failure hands over to loadNext, and clicks and closes are
                    // only forwarded.
                    BannerAdCallback adCallback = new BannerAdCallback() {
                        @Override
                        public void onAdExposure() {
                            SCAdSdkImpl.LoggerHolder.getLogger().log("onAdExposure scheduleRefresh.");
                            AdCallbackDispatcher.dispatchExposure(callback, config, source, config.getCodeId());
                            scheduleRefresh(config, groupRef, activityRef, callback, codeId);
                        }

                        @Override
                        public void onAdClicked() {
                            AdCallbackDispatcher.dispatchClick(callback, config, source, config.getCodeId());
                        }

                        @Override
                        public void onAdFailed(String err, String code) {
                            // No failure reaches the caller here; loadNext and then loadDefault
                            // decide, and the code and err passed on are what the caller finally
                            // receives.
                            SCAdSdkImpl.LoggerHolder.getLogger().log("onAdFailed loadBannerAdNext.:" + err + ",code=" + code);
                            loadNext(config, groupRef, activityRef, callback, codeId, code, err);
                        }

                        @Override
                        public void onAdClosed() {
                            AdCallbackDispatcher.dispatchClosed(callback, config, source);
                        }
                    };
                      // A source whose SDK check fails is not loaded, and fails on to the next
                      // source.
                      if("baidu".equalsIgnoreCase(source)){
                        if (SdkDependencyChecker.isBaiduAvailable()) {
                            BaiduAdLoader.loadBannerAd(config.getAppId(), config.getCodeId(), activity, container, adCallback);
                        } else {
                            adCallback.onAdFailed(source + " sdk is not exists.", "");
                        }
                    }else if("gdt".equalsIgnoreCase(source)){
                        if (SdkDependencyChecker.isGdtAvailable()) {
                            GdtAdLoader.showBannerAd(config.getAppId(), config.getCodeId(), activity, container, 30, adCallback);
                        } else {
                            adCallback.onAdFailed(source + " sdk is not exists.", "");
                        }
                    }  else if ("h5".equalsIgnoreCase(source)) {
                        // The h5 source is shown from config.getH5link() with no SDK availability
                        // check.
                        LegacyH5Ads.showBanner(config.getH5link(), container, activity, adCallback);
                    } else if ("toutiao".equalsIgnoreCase(source)) {
                        if (SdkDependencyChecker.isTouTiaoAvailable()) {
                            ToutiaoAds.loadBanner(config.getAppId(), config.getCodeId(), activity, container, 30, adCallback);
                        } else {
                            adCallback.onAdFailed(source + " sdk is not exists.", "");
                        }
                    }else{
                        // Any other source name, null included since equalsIgnoreCase(null) is
                        // false, goes to AdDispatcher.
                        AdDispatcher.loadBanner(config.getAppId(),config.getCodeId(), activity, container,30, adCallback);
                    }
                } catch (Throwable e) {
                    // Any throwable in this handler, including one from a loader call, fails the
                    // caller with the exception message and no config, then is reported.
                    AdCallbackDispatcher.dispatchFailure(callback, e.getMessage(), null, "", null);
                    ExceptionReporter.report(e);
                }
            }





            @Override
            protected Object doInBackground() {
                return loadConfig();
            }

            @Override
            protected void doPost(Object result) {
                onConfigLoaded((Result<AdConfig>) result);
            }
        }.execute();
    }

    /**
     * Arms one delayed reload after an exposure or a final failure. It does nothing when the
     * container is gone or when isSliderShow() is not "true" or the slider time is zero or less.
     * The delay is the slider time times 1000: a value of 5 passes 5000 to UiHander.run.
     */
    private static void scheduleRefresh(final AdConfig config, final WeakReference<ViewGroup> groupRef, final WeakReference<Activity> activityRef,
                                              final UniversalCallback callback, final String codeId) {
        try {
            SCAdSdkImpl.LoggerHolder.getLogger().log("banner scheduleRefresh=====.");

            //校验资源是否已经无法访问
            final ViewGroup container = groupRef.get();
            final Activity act = activityRef.get();
            if (isContainerGone(container, act)) {
                SCAdSdkImpl.LoggerHolder.getLogger().log("container weak ref is null.");
                return;
            }

            //判断是否开启了轮播
            if ("true".equalsIgnoreCase(config.isSliderShow()) && config.getSliderShowTime() > 0) {
                long refreshTime = config.getSliderShowTime() * 1000;

                // When the delay ends the references are read again. A shown container gets a full
                // load(), while a hidden one re-arms the same delay, so checks repeat each
                // interval until the view is shown or released.
                UiHander.run(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup viewGroup = groupRef.get();
                        Activity activity = activityRef.get();
                        if (isContainerGone(viewGroup, activity)) {
                            SCAdSdkImpl.LoggerHolder.getLogger().log("container weak ref is null.");
                            return;
                        }

                        // we must check visibility
                        if (isShown(viewGroup)) {
                            load(codeId, viewGroup, activity, callback);
                        } else {
                            scheduleRefresh(config, groupRef, activityRef, callback, codeId);
                        }
                    }
                }, refreshTime);
            } else {
                SCAdSdkImpl.LoggerHolder.getLogger().log("banner scheduleRefresh off=====.");
            }

        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * The reflective check only runs when the view's own visibility is VISIBLE, because &&
     * short-circuits.
     */
    private static boolean isShown(View container) {
        return View.VISIBLE == container.getVisibility() && checkVisibleToUser(container);
    }

    @SuppressWarnings("all")
    private static boolean checkVisibleToUser(View container) {
        boolean isVisible = true;
        try {
            Class<?> clz = Class.forName("android.view.View");
            Method method = clz.getDeclaredMethod("isVisibleToUser");
            method.setAccessible(true);
            isVisible = (boolean) method.invoke(container);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }


        return isVisible;
    }

    /**
     * Last stage: shows the default ad JSON from getDefAd(config) through a BannerAdFactoryImpl.
     * code and err come from the earlier stage and are what the caller receives when there is no
     * default ad or it fails; in both cases a refresh is armed afterwards.
     */
    private static void loadDefault(final AdConfig config, final WeakReference<ViewGroup> groupRef, final WeakReference<Activity> activityRef,
                                         final UniversalCallback callback, final String codeId, String code, String err) {
        try {
            SCAdSdkImpl.LoggerHolder.getLogger().log("onAdFailed loadBannerAdDefault.");
            final ViewGroup container = groupRef.get();
            final Activity act = activityRef.get();
            if (isContainerGone(container, act)) {
                SCAdSdkImpl.LoggerHolder.getLogger().log("container weak ref is null.");
                return;
            }
            final JSONObject def = AdConfig.getDefAd(config);
            if (def == null) {
                AdCallbackDispatcher.dispatchFailure(callback, err, code, config, config.getSource(), config.getCodeId());
                scheduleRefresh(config, groupRef, activityRef, callback, codeId);
                return;
            } else {
                BannerAdCallback adCallback = new BannerAdCallback() {
                    @Override
                    public void onAdExposure() {
                        // Exposure and click of the default ad are dispatched with null source and
                        // code id.
                        AdCallbackDispatcher.dispatchExposure(callback, config, null, null);
                        //准备刷新
                        scheduleRefresh(config, groupRef, activityRef, callback, codeId);
                    }

                    @Override
                    public void onAdClicked() {
                        AdCallbackDispatcher.dispatchClick(callback, config, null, null);
                    }

                    @Override
                    public void onAdFailed(String failMsg, String failCode) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("onAdFailed ,loadBannerAdDefault fail:" + failMsg + ",code=" + failCode);
                        // Reports the earlier stage's err and code; failMsg and failCode only
                        // reach the log.
                        AdCallbackDispatcher.dispatchFailure(callback, err, code, config, config.getSource(), config.getCodeId());
                        scheduleRefresh(config, groupRef, activityRef, callback, codeId);
                    }
                    @Override
                    public void onAdClosed() {
                        AdCallbackDispatcher.dispatchClosed(callback, config, null);
                    }
                };

                BannerAdFactory factory = new BannerAdFactoryImpl();
                factory.setData(def);
                AdDispatcher.showBanner(act, container, factory, adCallback);
            }

        } catch (Throwable e2) {
            // Exceptions in this stage are only reported; no failure callback reaches the caller.
            ExceptionReporter.report(e2);
        }
    }

    /**
     * True when either weak reference was cleared or the activity is finishing; every stage checks
     * this before touching the view.
     */
    private static boolean isContainerGone(ViewGroup container, Activity activity) {
        return container == null || activity == null || activity.isFinishing();
    }

    /**
     * Entered from a primary source failure. It tries the one fallback from config.getNext() and
     * goes to loadDefault with the original code and err when there is none or it fails too.
     * getNext is not consulted a second time.
     */
    private static void loadNext(final AdConfig config, final WeakReference<ViewGroup> groupRef, final WeakReference<Activity> activityRef,
                                       final UniversalCallback callback, final String codeId, String code, String err) {
        try {
            final ViewGroup container = groupRef.get();
            final Activity act = activityRef.get();
            if (isContainerGone(container, act)) {
                SCAdSdkImpl.LoggerHolder.getLogger().log("container weak ref is null.");
                return;
            }
            /*
                取下一个广告源
             */
            AdConfig.NextData nextData = config.getNext();

            if (nextData == null) {
                loadDefault(config, groupRef, activityRef, callback, codeId, code, err);
            } else {
                final String source = nextData.getSource();
                final String nextCodeId = nextData.getCodeId();
                // Exposure and click report the fallback's source and code id, so tracking names
                // the source that was shown.
                BannerAdCallback adCallback = new BannerAdCallback() {
                    @Override
                    public void onAdExposure() {
                        AdCallbackDispatcher.dispatchExposure(callback, config, source, nextCodeId);
                        // Refresh reloads the original slot codeId, not nextCodeId.
                        scheduleRefresh(config, groupRef, activityRef, callback, codeId);
                    }

                    @Override
                    public void onAdClicked() {
                        AdCallbackDispatcher.dispatchClick(callback, config, source, nextCodeId);
                    }

                    @Override
                    public void onAdFailed(String failMsg, String failCode) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("onAdFailed loadBannerAdDefault.:" + failMsg + ",code=" + failCode);
                        loadDefault(config, groupRef, activityRef, callback, codeId, code, err);
                    }

                    @Override
                    public void onAdClosed() {
                        AdCallbackDispatcher.dispatchClosed(callback, config, source);
                    }
                };


                // baidu, gdt and toutiao are each gated by their SDK check; every other name, h5
                // included, goes to AdDispatcher with the fallback's app and code ids.
                if("baidu".equalsIgnoreCase(source)){
                    if (SdkDependencyChecker.isBaiduAvailable()) {
                        BaiduAdLoader.loadBannerAd(nextData.getAppId(),nextData.getCodeId(),act,container, adCallback);
                    } else {
                        adCallback.onAdFailed(source + " sdk is not exists.", "");
                    }
                }else if("gdt".equalsIgnoreCase(source)){
                    if (SdkDependencyChecker.isGdtAvailable()) {
                        GdtAdLoader.showBannerAd(nextData.getAppId(),nextData.getCodeId(),act,container,30, adCallback);
                    } else {
                        adCallback.onAdFailed(source + " sdk is not exists.", "");
                    }
                } else if("toutiao".equalsIgnoreCase(source)){
                    if (SdkDependencyChecker.isTouTiaoAvailable()) {
                        ToutiaoAds.loadBanner(nextData.getAppId(),nextData.getCodeId(),act,container,30, adCallback);
                    } else {
                        adCallback.onAdFailed(source + " sdk is not exists.", "");
                    }
                } else {
                    AdDispatcher.loadBanner(nextData.getAppId(),nextData.getCodeId(),act,container,30, adCallback);
                }
            }
        } catch (Throwable e2) {
            ExceptionReporter.report(e2);
        }
    }
}
