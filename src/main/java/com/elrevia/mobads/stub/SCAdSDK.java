/*
 * Process-wide entry point for the ad SDK: one eagerly built instance checks arguments and
 * forwards each load call to an SCAdSdkImpl created in init. init must run first; until then impl
 * is null, each load call returns without doing anything or calling its callback, and newContentAd
 * returns null. init also stores the Application for ContextUtil and builds the Tracker, which the
 * nested Internal class hands to other SDK code along with a shared prefixed logger.
 */
package com.elrevia.mobads.stub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elrevia.mobads.plugin.api.Tracker;
import com.elrevia.mobads.plugin.pi.util.ContextUtil;
import com.elrevia.mobads.plugin.pi.util.Logg;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.stub.callback.ContentAdCallback;
import com.elrevia.mobads.stub.callback.NativeAdCallback;
import com.elrevia.mobads.stub.callback.UniversalCallback;

public final class SCAdSDK implements ISCAdSdk {

    /**
     * Created at class load, so getINS always returns this same instance; the private constructor
     * blocks any other.
     */
    private static final SCAdSDK INS = new SCAdSDK();
    /**
     * Held so a log setting made before init can be passed on to impl when init creates it.
     */
    private boolean mLogEnable = false;
    private ISCAdSdk impl;

    private Context mContext;

    private ITrack trackApi;

    private SCAdSDK() {

    }

    private static ISCAdSdk getAdSDK() {
        return new SCAdSdkImpl();
    }

    public static SCAdSDK getINS() {
        return INS;
    }

    private static ITrack getTrackApi() {
        return new Tracker();
    }

    @Override
    public void init(Application application) {
        // mContext doubles as the init-done flag: a second call, even with a different
        // Application, logs and returns, keeping the first context, impl and tracker.
        if (mContext != null) {
            Internal.logger().log("ad sdk already inited,skip==========");
            return;
        }
        //上下文..
        this.mContext = application;
        ContextUtil.setContext(application);
        ContextUtil.setApplication(application);

        //广告api
        impl = getAdSDK();

        //上报api
        trackApi = getTrackApi();

        // The log setting goes to impl before its own init, so a value set earlier through
        // setLogEnable already applies during that init.
        if (impl != null) {
            impl.setLogEnable(mLogEnable);
            impl.init(application);
        }
    }

    @Override
    public void loadBannerAd(String adBid, ViewGroup container, Activity activity, UniversalCallback universalCallback) {
        // A null container or activity drops the request silently; universalCallback is not told.
        if (container == null || activity == null) {
            return;
        }
        if (impl != null) {
            impl.loadBannerAd(adBid, container, activity, universalCallback);
        }
    }

    @Override
    public void loadInterstitialAd(String adBid, Activity activity, UniversalCallback universalCallback) {
        if (activity == null) {
            return;
        }
        if (impl != null) {
            impl.loadInterstitialAd(adBid, activity, universalCallback);
        }
    }

    @Override
    public void loadNativeExpressAd(String adBid, Activity activity, int adCount, NativeAdCallback nativeAdCallback) {
        if (activity == null) {
            return;
        }
        if (impl != null) {
            impl.loadNativeExpressAd(adBid, activity, adCount, nativeAdCallback);
        }
    }

    @Override
    public void loadRewardVideoAd(String adBid, int screenOrientation, Activity activity, UniversalCallback universalCallback) {
        if (activity == null) {
            return;
        }
        if (impl != null)
            impl.loadRewardVideoAd(adBid, screenOrientation, activity, universalCallback);
    }

    @Override
    public void loadSplashAd(String adBid, ViewGroup container, View skipLayout, Activity activity, UniversalCallback universalCallback) {
        if (container == null || activity == null) {
            return;
        }
        if (impl != null) {
            impl.loadSplashAd(adBid, container, skipLayout, activity, universalCallback);
        }
    }

    @Override
    public IContentAd newContentAd(String adBid, Activity activity, ContentAdCallback callback) {
        // Returns null for a null activity and before init, so callers must null-check the result.
        if (activity == null) {
            return null;
        }

        if (impl != null) {
            return impl.newContentAd(adBid, activity, callback);
        }
        return null;
    }

    @Override
    public void setLogEnable(boolean logEnable) {
        // impl.setLogEnable is called only in init, so after init this changes just the internal
        // logger and the stored flag, not impl.
        Internal.logger().setOpenLog(logEnable);
        this.mLogEnable = logEnable;
    }


    /**
     * 注意:仅限sdk代码内部使用
     */
    public static class Internal {

        /**
         * sdk logger 以 ad-sdklib- 开头
         */
        private static final Logg log = new Logg();

        static {
            // The static initializer runs once, when Internal is first used, so every logger()
            // caller shares this one configured instance.
            log.setLogPrefix("ad-sdklib-");
        }

        /**
         * Both getters read the singleton's fields, so they return null until init has run.
         */
        public static Context getContext() {
            return INS.mContext;
        }

        public static ITrack getTrackApi() {
            return INS.trackApi;
        }

        public static Logg logger() {
            return log;
        }

    }


}
