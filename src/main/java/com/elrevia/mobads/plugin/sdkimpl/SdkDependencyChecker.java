/*
 * Reports whether optional third-party libraries are on the classpath by trying Class.forName on
 * one known class from each. When the class is missing, it logs a message through the shared SDK
 * logger. Nothing is cached, so each call repeats both the lookup and the log line.
 */
package com.elrevia.mobads.plugin.sdkimpl;

public final class SdkDependencyChecker {

    public static boolean isBaiduAvailable() {
        // Class.forName also initializes the class, so a failing static initializer or a linkage
        // error counts as missing, not only ClassNotFoundException.
        try {
            Class.forName("com.baidu.mobads.SplashAd");
            return true;
        } catch (Throwable e) {
            SCAdSdkImpl.LoggerHolder.getLogger().log("缺少百度广告sdk依赖库");
            return false;
        }
    }

    public static boolean isGdtAvailable() {
        try {
            Class.forName("com.qq.e.ads.splash.SplashAD");
            return true;
        } catch (Throwable e) {
            SCAdSdkImpl.LoggerHolder.getLogger().log("缺少广点通sdk依赖库");
            return false;
        }
    }

    public static boolean isTouTiaoAvailable() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            return true;
        } catch (Throwable e) {
            SCAdSdkImpl.LoggerHolder.getLogger().log("缺少头条 sdk依赖库");
            return false;
        }
    }

    public static boolean isFeimaAvailable() {
        try {
            Class.forName("com.mob68.ad.RewardVideoAd");
            return true;
        } catch (Throwable e) {
            SCAdSdkImpl.LoggerHolder.getLogger().log("缺少FeiMa sdk依赖库");
            return false;
        }
    }

    public static boolean isSigmobAvailable() {
        try {
            Class.forName("com.sigmob.windad.WindAds");
            return true;
        } catch (Throwable e) {
            SCAdSdkImpl.LoggerHolder.getLogger().log("缺少sigmob sdk依赖库");
            return false;
        }
    }

    /**
     * SCAdSdkImpl.init checks this before setting up the X5 environment.
     */
    public static boolean isX5Available() {
        try {
            Class.forName("com.tencent.smtt.sdk.QbSdk");
            return true;
        } catch (Throwable e) {
            SCAdSdkImpl.LoggerHolder.getLogger().log("缺少x5 sdk依赖库");
            return false;
        }
    }

    public static boolean isOnewayAvailable() {
        try {
            Class.forName("mobi.oneway.export.Ad.OnewaySdk");
            return true;
        } catch (Throwable e) {
            SCAdSdkImpl.LoggerHolder.getLogger().log("缺少oneway sdk依赖库");
            return false;
        }
    }


}
