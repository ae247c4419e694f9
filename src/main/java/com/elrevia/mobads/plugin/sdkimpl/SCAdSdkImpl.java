/*
 * Implements the SDK entry interface. init prepares the shared context, location and the optional
 * X5 environment, and each load method hands its arguments straight to the static loader for that
 * ad type. Logging is switched through one Logg instance held in LoggerHolder, which
 * SdkDependencyChecker also writes to.
 */
package com.elrevia.mobads.plugin.sdkimpl;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.pi.util.ContextUtil;
import com.elrevia.mobads.plugin.pi.util.Logg;
import com.elrevia.mobads.plugin.pi.util.SystemLocationUtil;
import com.elrevia.mobads.plugin.sdkimpl.ads.BannerAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.ads.ContentAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.ads.InterstitialAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.ads.NativeAdLoader;
import com.elrevia.mobads.plugin.sdkimpl.ads.RewardVideoLoader;
import com.elrevia.mobads.plugin.sdkimpl.ads.SplashAdLoader;
import com.elrevia.mobads.stub.ISCAdSdk;
import com.elrevia.mobads.stub.callback.ContentAdCallback;
import com.elrevia.mobads.stub.callback.NativeAdCallback;
import com.elrevia.mobads.stub.callback.UniversalCallback;

public class SCAdSdkImpl implements ISCAdSdk {

    @Override
    public void init(Application application) {
        // The context is set before the location utilities start; any Throwable from init goes to
        // ExceptionReporter instead of reaching the host application.
        try {
            ContextUtil.setContext(application);
            ContextUtil.setApplication(application);
            SystemLocationUtil.init(application);
            SystemLocationUtil.start();
            // X5Initializer refers to QbSdk directly, so it is called only after a class lookup
            // shows that library is present.
            if (SdkDependencyChecker.isX5Available()) {
                X5Initializer.initX5Environment(application);
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void loadBannerAd(String posId, ViewGroup container, Activity activity, UniversalCallback callback) {
        BannerAdLoader.load(posId, container, activity, callback);
    }

    @Override
    public void loadInterstitialAd(String posId, Activity activity, UniversalCallback callback) {
        InterstitialAdLoader.loadInterstitialAd(posId, activity, callback);
    }

    @Override
    public void loadNativeExpressAd(String posId, Activity activity, int count, NativeAdCallback callback) {
        NativeAdLoader.loadNativeAd(posId, activity, count, callback);
    }

    @Override
    public void loadRewardVideoAd(String posId, int screenOrientation, Activity activity, UniversalCallback callback) {
        RewardVideoLoader.loadRewardVideo(posId, screenOrientation, activity, callback);
    }

    @Override
    public void loadSplashAd(String posId, ViewGroup container, View skipView, Activity activity, UniversalCallback callback) {
        SplashAdLoader.loadSplashAd(posId, container, skipView, activity, callback);
    }

    /**
     * Unlike the other methods, this returns the loader object to the caller rather than making a
     * void call.
     */
    @Override
    public ContentAdLoader newContentAd(String posId, Activity activity, ContentAdCallback callback) {
        return new ContentAdLoader(posId, activity, callback);
    }

    @Override
    public void setLogEnable(boolean enabled) {
        LoggerHolder.getLogger().setOpenLog(enabled);
    }

    public static class LoggerHolder {
        /**
         * Created once when the holder class loads; the static block sets its prefix before
         * getLogger can hand it out.
         */
        private static final Logg logger = new Logg();

        static {
            logger.setLogPrefix("ad-sdkplugin-");
        }

        public static Logg getLogger() {
            return logger;
        }
    }
}
