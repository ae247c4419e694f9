package com.elrevia.mobads.stub.callback;

/**
 * 统一广告回调
 */
public interface UniversalCallback {

  /**
   * 广告曝光时回调
   */
  void onAdExposure();

  /**
   * 用户点击广告时回调
   */
  void onAdClicked();


  /**
   * 广告被关闭时回调
   */
  void onAdClosed();

  /**
   * 拉取/渲染失败时回调
   */
  void onAdFailed(String message, int errorCode);

  /**
   * 激励视频播放完毕时回调
   */
  void onVideoPlayComplete();
}
