/*
 * Static log helper forwarding to SCAdSDK.Internal's logger; debug sends text alone, error sends
 * message and throwable under one tag.
 */
package com.elrevia.mobads.stub.util;

import com.elrevia.mobads.stub.SCAdSDK;

public class YNLog {

  private YNLog() {
  }

  private static final String TAG = "ynsdklog";

  public static void debug(String msg) {
    SCAdSDK.Internal.logger().log(msg);
  }

  public static void error(String msg, Throwable t) {
    SCAdSDK.Internal.logger().log(TAG, msg);
    SCAdSDK.Internal.logger().log(TAG, t);
  }
}
