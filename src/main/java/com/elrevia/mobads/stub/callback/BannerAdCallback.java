/*
 * Callback a banner ad reports to: load failure with message and code, exposure, click and close.
 */
package com.elrevia.mobads.stub.callback;

public interface BannerAdCallback {
  /**
   * 广告获取失败时，回调banner广告callback
   */
  void onAdFailed(String message, String code);

  /**
   * 广告曝光时回调
   */
  void onAdExposure();

  /**
   * 用户点击广告时回调
   */
  void onAdClicked();

  /**
   * 用户关闭了广告
   */
  void onAdClosed();
}
