/*
 * Result callback for a content ad request: a ContentAdDatas on success, or a code and message on
 * failure.
 */
package com.elrevia.mobads.stub.callback;

import com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.ContentAdDatas;

public interface ContentAdCallback {
  /**
   * 内容广告获取成功回调
   */
  void onLoadSuccess(ContentAdDatas adInfoList);

  /**
   * 内容广告获取失败回调
   */
  void onLoadFail(String code, String message);
}
