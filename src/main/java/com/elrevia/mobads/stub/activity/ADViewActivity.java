/*
 * Shows a URL in a BaseWebview and measures reading progress from scrolling, reporting it to the
 * ReadArticleCallback registered when the activity was opened. A scroll starts a chain of ticks on
 * the main-thread handler, one every 150 ms; each tick that falls within a second of the last
 * scroll adds 1 to the static ContentAdState.progress, and the tick that reaches 100 marks it
 * finished and reports the finish. Page navigation and onPause stop the chain, and navigation
 * after a finish resets that state. Because ContentAdState is static, its progress carries over
 * between instances of this activity.
 */
package com.elrevia.mobads.stub.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad.ContentAdState;
import com.elrevia.mobads.stub.callback.ReadArticleCallback;
import com.elrevia.mobads.stub.view.BaseWebview;
import com.tencent.smtt.sdk.WebView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ADViewActivity extends BaseMobADActivity {


    /**
     * Callbacks are passed through this static map rather than the Intent, keyed by a tag that
     * travels as an extra; openNewTask adds the entry and onDestroy removes it. A null callback
     * may be stored.
     */
    private static final Map<String, ReadArticleCallback> readArticleCallbackMap = new HashMap<>(1);

    private String callbackTag;

    private BaseWebview webview;
    private TextView titleView;
    private FrameLayout readProgressContainerView;
    private String url;
    private ReadArticleCallback cb;


    public static void open(Context context, String url) {
        openNewTask(context, url);
    }

    public static void openNewTask(Context context, String url) {
        openNewTask(context, url, null);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the Application, start this
     * activity. The tag is a random UUID with the current millis appended.
     */
    public static void openNewTask(Context context, String url, ReadArticleCallback readArticleCallback) {
        Intent intent = new Intent(context, ADViewActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String tag = UUID.randomUUID().toString() + System.currentTimeMillis();
        readArticleCallbackMap.put(tag, readArticleCallback);
        intent.putExtra("callbackTag", tag);
        context.startActivity(intent);
    }

    /**
     * Millis of the last scroll; zeroed on navigation so no tick adds progress until the next
     * scroll.
     */
    private long lastScrollTime = 0;
    /**
     * True while a tick chain is live, so further scrolls only refresh lastScrollTime instead of
     * posting extra ticks.
     */
    private boolean cycleRunning = false;
    private boolean scrolling = false;
    /**
     * Set in onPause and cleared in onResume; a tick that runs while it is set ends the chain
     * without reposting.
     */
    private boolean pausing = false;
    private static final long REFRESH_PROGRESS_INTERVAL = 150;

    /**
     * Worked example: with scrolling kept up, progress climbs from 0 to 100 in 100 ticks, about 15
     * seconds at 150 ms each. If scrolling stops, ticks keep reposting while scrolling stays true
     * but add nothing once a second has passed since the last scroll.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // Once finished is set, ticks stop here, so the finish callback fires only on the tick
            // that first reaches 100.
            if (ContentAdState.finished || pausing) {
                return;
            }

            if ((new Date().getTime() - lastScrollTime) < 1000) {
                ContentAdState.progress += 1;
                // Clamps so onArticleReading never reports more than 100.
                if (ContentAdState.progress > 100) {
                    ContentAdState.progress = 100;
                }
                if (cb != null) {
                    cb.onArticleReading(ContentAdState.progress);
                }
            }
            if (ContentAdState.progress < 100) {
                validScroll();
            } else {
                if (!ContentAdState.finished) {
                    ContentAdState.finished = true;
                    ContentAdState.progress = 100;
                    if (cb != null) {
                        cb.onArticleReadFinish();
                    }
                }
            }

        }
    };


    /**
     * new Handler() binds to the looper of the thread that creates the activity, the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * The next tick is posted only while scrolling is true.
     */
    private void validScroll() {
        if (scrolling) {
            handler.postDelayed(runnable, REFRESH_PROGRESS_INTERVAL);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web view's history first and leaves only when no earlier page
        // remains.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            callbackTag = getIntent().getStringExtra("callbackTag");
        }
        setContentView(R.layout.srsc_ad_sdk_activity_ad_webview);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webview = findViewById(R.id.webview);
        titleView = findViewById(R.id.title_tv);
        readProgressContainerView = findViewById(R.id.readProgressContainerView);
        webview.initView();
        //允许页面使用 DOM storage
        webview.getSettings().setDomStorageEnabled(true);
        webview.setListener(new BaseWebview.BaseWebViewListener() {
            @Override
            public void onDestroy() {
                finish();
            }

            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadFinished() {

            }

            @Override
            public void onReceivedTitle(String title) {
                titleView.setText(title);
            }

            @Override
            public void onDownloadStart() {

            }

            @Override
            public void shouldOverrideUrlLoading(WebView webView, String url) {
                SCAdSdkImpl.LoggerHolder.getLogger().log("shouldOverrideUrlLoading:" + url);
                SCAdSdkImpl.LoggerHolder.getLogger().log("shouldOverrideUrlLoading:" + ContentAdState.finished);
                // Clearing scrolling lets a pending tick run once without reposting; with
                // lastScrollTime at 0 it adds nothing, and the next scroll starts a fresh chain.
                lastScrollTime = 0;
                cycleRunning = false;
                scrolling = false;

                // Only a finished page's state is reset here; an unfinished page's progress
                // carries into the next page.
                if (ContentAdState.finished) {
                    ContentAdState.reset();
                    if (cb != null && ContentAdState.started) {
                        cb.onArticleReadStart();
                    }
                    SCAdSdkImpl.LoggerHolder.getLogger().log("ReadArticleInfo.reset()");
                }
            }
        });

        webview.setMyOnScrollChangeListener(new BaseWebview.MyOnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                lastScrollTime = System.currentTimeMillis();
                scrolling = true;
                if (!cycleRunning) {
                    cycleRunning = true;
                    // A tick left pending by a navigation or pause would run a second chain.
                    handler.removeCallbacks(runnable);
                    validScroll();
                }
            }
        });
        // The callback is looked up once and kept in cb, so removing the map entry in onDestroy
        // does not affect this instance. onArticleReadStart is reported only when
        // ContentAdState.started is true.
        cb = readArticleCallbackMap.get(callbackTag);
        if (cb != null && ContentAdState.started) {
            cb.onArticleReadStart();
        }
        if (!TextUtils.isEmpty(url)) {
            // Any Throwable from loadUrl is caught and ignored, so the activity stays open.
            try {
                webview.loadUrl(url);
            } catch (Throwable e) {

            }
        }
        findViewById(R.id.image_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the entry so the static map does not keep the callback after this activity is
        // gone.
        readArticleCallbackMap.remove(callbackTag);
    }

    @Override
    protected void onPause() {
        // Flags are reset before super so a pending tick returns at the pausing check instead of
        // reposting.
        cycleRunning = false;
        scrolling = false;
        pausing = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cb != null) {
            // Moves the callback's progress view here: a View can have only one parent, and
            // addView throws IllegalStateException if it still has one. This runs on every resume
            // because onStop detaches it.
            View articleReadProgressView = cb.getArticleProgressView();
            if (articleReadProgressView != null) {
                final ViewParent viewParent = articleReadProgressView.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(articleReadProgressView);
                }
                readProgressContainerView.removeAllViews();
                readProgressContainerView.addView(articleReadProgressView);
            }
        }
        pausing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the progress view each time the activity stops, leaving it free for another
        // host; onResume adds it back.
        readProgressContainerView.removeAllViews();
    }
}
