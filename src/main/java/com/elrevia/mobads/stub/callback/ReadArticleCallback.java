/*
 * Hooks around reading an article: start, int progress updates, finish, and a View the caller
 * supplies for showing progress.
 */
package com.elrevia.mobads.stub.callback;

import android.view.View;

public interface ReadArticleCallback {

  /**
   * 文章开始阅读时回调
   */
  void onArticleReadStart();

  void onArticleReading(int progress);

  void onArticleReadFinish();

  View getArticleProgressView();
}
