/*
 * Callback for an interstitial ad: fetch failure with message and code, receipt, exposure, click
 * and dismissal.
 */
package com.elrevia.mobads.stub.callback;

public interface InterstitialAdCallback {

  /**
   * 广告拉取失败时,回调onAdFailed(adId)
   */
  void onAdFailed(String message, String code);

  /**
   * 接受到广告
   */
  void onAdReceive();

  /**
   * 广告曝光时回调
   */
  void onAdExposure();

  /**
   * 用户点击广告时回调
   */
  void onAdClicked();

  /**
   * 插屏广告被关闭
   */
  void onAdDismissed();
}
