/*
 * Result callback for a native feed request: a list of FlowInfoItem on success, or an int code and
 * message on failure.
 */
package com.elrevia.mobads.stub.callback;

import com.elrevia.mobads.stub.FlowInfoItem;

import java.util.List;

public interface NativeAdCallback
{

  /**
   * 原生信息流获取成功回调
   */
  void onLoadSuccess(List<FlowInfoItem> list);
  /**
   * 原生信息流获取失败回调
   */
  void onLoadFail(int errorCode,String message);
}
