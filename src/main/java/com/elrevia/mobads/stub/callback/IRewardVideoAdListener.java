package com.elrevia.mobads.stub.callback;

/**
 * Listener for a rewarded video ad's life: exposure, play start, interruption, end, click, close,
 * and request failure given as message then code.
 */
public interface IRewardVideoAdListener
{

  /**
   * 激励视频广告曝光时回调
   */
  void onAdExpose();

  /**
   * 激励视频开始播放
   */
  void onVideoStart();

  /**
   * 激励视频播放中断(例如切出)
   */
  void onVideoInterrupt();

  /**
   * 激励视频播放完毕之后回调
   */
  void onVideoEnd();

  /**
   * 用户点击广告时回调
   */
  void onAdClick();

  /**
   * 激励视频关闭时调用
   */
  void onAdClosed();

  /**
   * 激励视频请求失败
   */
  void onError(String message, String code);
}
