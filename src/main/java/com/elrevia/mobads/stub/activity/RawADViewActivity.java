/*
 * Shows a URL in a BaseRawWebview, built on the platform WebView, and reports reading progress to
 * a ReadArticleCallback registered by tag when the activity is opened. Progress lives in this
 * instance: scrolling starts a chain of 150 ms ticks on the main-thread handler, and each tick
 * within a second of the last scroll adds 1 and reports it. The tick that reaches 100 reports the
 * finish once and ends the chain. Page navigation resets progress to zero and reports a new start;
 * onPause reloads the page and stops the chain.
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.stub.callback.ReadArticleCallback;
import com.elrevia.mobads.stub.view.BaseRawWebview;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RawADViewActivity extends BaseMobADActivity {


    private TextView titleView;
    private String url;
    private BaseRawWebview webview;
    private FrameLayout readProgressContainerView;

    /**
     * Static so the callback need not travel in the Intent; openNewTask stores it under a fresh
     * tag and onDestroy removes it. A null callback may be stored.
     */
    private static final Map<String, ReadArticleCallback> readArticleCallbackMap = new HashMap<>(1);
    private String callbackTag;


    public static void open(Context context, String url) {
        openNewTask(context, url);
    }

    public static void openNewTask(Context context, String url) {
        openNewTask(context, url, null);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this activity. The tag is a random
     * UUID with the current millis appended.
     */
    public static void openNewTask(Context context, String url, ReadArticleCallback readArticleCallback) {
        Intent intent = new Intent(context, RawADViewActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String tag = UUID.randomUUID().toString() + System.currentTimeMillis();
        readArticleCallbackMap.put(tag, readArticleCallback);
        intent.putExtra("callbackTag", tag);
        context.startActivity(intent);
    }

    /**
     * Zero until the first scroll and again after navigation, so ticks add nothing until the user
     * scrolls.
     */
    private long lastScrollTime = 0;
    /**
     * While true, scrolls only refresh lastScrollTime, so at most one chain is posted at a time.
     */
    private boolean cycleRunning = false;
    private boolean scrolling = false;
    /**
     * Counts from 0 for this instance; only navigation resets it, not a pause.
     */
    private int currentReadProgress;
    private static final long REFRESH_PROGRESS_INTERVAL = 150;
    private boolean finishReported = false;

    /**
     * The bound is checked on the value after the increment, so the tick that reaches 100 reports
     * 100 and then finishes.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Worked example: continuous scrolling adds 1 per tick, so reaching 100 takes 100
            // ticks, about 15 seconds at 150 ms each. Idle ticks keep reposting while scrolling is
            // true but add nothing.
            if ((System.currentTimeMillis() - lastScrollTime) < 1000) {
                RawADViewActivity.this.currentReadProgress = currentReadProgress + 1;
                // The callback is fetched from the map on each tick, so once onDestroy has removed
                // the entry it is null and skipped.
                ReadArticleCallback callback = readArticleCallbackMap.get(callbackTag);
                if (callback != null) {
                    callback.onArticleReading(currentReadProgress);
                }
            }
            // After 100 no tick is reposted, and cycleRunning stays true, so later scrolls start
            // no chain until navigation or a pause clears it.
            if (currentReadProgress < 100) {
                validScroll();
            } else {
                // finishReported makes the finish callback fire once per page. Navigation
                // clears it.
                if (!RawADViewActivity.this.finishReported) {
                    RawADViewActivity.this.finishReported = true;
                    ReadArticleCallback callback = readArticleCallbackMap.get(callbackTag);
                    if (callback != null) {
                        callback.onArticleReadFinish();
                    }
                }

            }

        }
    };


    private final Handler handler = new Handler();

    /**
     * Posts on the main-thread looper, and only while scrolling is true.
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
        setContentView(R.layout.srsc_ad_sdk_activity_ad_rawwebview);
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
        webview.setListener(new BaseRawWebview.BaseWebViewListener() {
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
                // Clearing scrolling lets a pending tick run once without reposting; progress
                // restarts at zero and the next scroll begins a chain for the new page.
                lastScrollTime = 0;
                cycleRunning = false;
                scrolling = false;

                RawADViewActivity.this.currentReadProgress = 0;
                RawADViewActivity.this.finishReported = false;

                // Start is reported on every intercepted navigation, whatever the earlier
                // progress.
                ReadArticleCallback callback = readArticleCallbackMap.get(callbackTag);
                if (callback != null) {
                    callback.onArticleReadStart();
                }
            }
        });

        webview.setMyOnScrollChangeListener(new BaseRawWebview.MyOnScrollChangeListener() {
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
        // Start is reported once at creation, and the callback's progress view is moved here,
        // first detached from any old parent because a View can have only one parent and addView
        // throws otherwise. This happens only in onCreate, not on each resume.
        ReadArticleCallback cb = readArticleCallbackMap.get(callbackTag);
        if (cb != null) {
            cb.onArticleReadStart();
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
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url);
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
        // Removing the entry ends all reports, since each tick looks the callback up again.
        readArticleCallbackMap.remove(callbackTag);
    }

    @Override
    protected void onPause() {
        // Reloads the page on every pause; progress and finishReported are kept, as only
        // navigation resets them.
        webview.reload();
        cycleRunning = false;
        // An already posted tick still runs once, unless a scroll first replaces it, but does not
        // repost.
        scrolling = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
