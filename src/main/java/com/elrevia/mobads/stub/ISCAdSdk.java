package com.elrevia.mobads.stub;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.elrevia.mobads.stub.callback.ContentAdCallback;
import com.elrevia.mobads.stub.callback.NativeAdCallback;
import com.elrevia.mobads.stub.callback.UniversalCallback;

/**
 * These are the public entry points. In SCAdSDK, every load call does nothing until init has run.
 */
public interface ISCAdSdk {


    /**
     * Takes the Application. SCAdSDK ignores every call after the first.
     */
    void init(Application application);

    /**
     * 请求获取banner广告
     *
     * @param adBid          广告位id
     * @param container      容器 view
     * @param activity       当前activity窗口
     * @param universalCallback 结果回调
     */
    void loadBannerAd(String adBid, ViewGroup container, Activity activity, UniversalCallback universalCallback);

    /**
     * 请求获取插页广告
     *
     * @param adBid          广告位id
     * @param activity       当前activity窗口
     * @param universalCallback 结果回调
     */
    void loadInterstitialAd(String adBid, Activity activity, UniversalCallback universalCallback);

    /**
     * 加载 信息流 广告
     *
     * @param adBid       广告位id
     * @param adCount     请求广告数量
     * @param activity    激活窗口
     * @param nativeAdCallback 结果回调
     */
    void loadNativeExpressAd(String adBid, Activity activity, int adCount, NativeAdCallback nativeAdCallback);

    /**
     * 请求获取激励视频广告
     *
     * @param adBid             广告位id
     * @param screenOrientation 屏幕方向
     * @param activity          当前activity窗口
     * @param universalCallback    结果回调
     */
    void loadRewardVideoAd(String adBid, int screenOrientation, Activity activity, UniversalCallback universalCallback);

    /**
     * 请求获取开机启动广告
     *
     * @param adBid          广告位id
     * @param container      容器 view
     * @param activity       当前activity窗口
     * @param universalCallback 结果回调
     */
    void loadSplashAd(String adBid, ViewGroup container, View skipLayout, Activity activity, UniversalCallback universalCallback);

    /**
     * 构建新的 newContentAd
     *
     * @param adBid    广告位id
     * @param activity 当前activity窗口
     * @param callback 相关回调
     */
    IContentAd newContentAd(String adBid, Activity activity, ContentAdCallback callback);


    /**
     * 设置SDK log开关，默认为false
     *
     * @param logEnable 是否开启
     */
    void setLogEnable(boolean logEnable);

}
