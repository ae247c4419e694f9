/*
 * Callback for a splash ad: fetch failure with message and code, exposure, dismissal and click.
 */
package com.elrevia.mobads.stub.callback;

public interface SplashAdCallback {
  /**
   * 广告拉取失败时,回调onAdFailed(adId)
   */
  void onAdFailed(String message, String code);

  /**
   * ADExposure
   */
  void onADExposure();

  /**
   * 开屏广告关闭
   */
  void onAdDismissed();

  /**
   * 用户点击开屏广告
   */
  void onAdClick();
}
