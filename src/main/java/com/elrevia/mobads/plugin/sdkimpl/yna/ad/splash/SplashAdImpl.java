/*
 * A splash ad view. show stores the host container and renders the ad JSON: it loads the first
 * image, puts this view into the container, sends the exposure event and exposure URLs, then
 * starts a one-second countdown on the skip label. Tapping the skip label or the countdown
 * reaching zero calls closeAd, which empties the container and sends the close event. Touch
 * coordinates and the response, ready and show times are kept in fields and attached to the click
 * and exposure reports. Events go to the listener from setAdListener, which must be set before
 * show to receive them.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.plugin.utils.AdEventDispatcher;
import com.elrevia.mobads.plugin.utils.AnalyticAdEventUtil;
import com.elrevia.mobads.plugin.view.AdLogoView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAdImpl extends RelativeLayout {

    /**
     * Seconds left; reset to 5 on each render and decremented by the handler.
     */
    private int countdown = 5;

    private final String appId;

    private final String placementId;

    private AdEventListener adListener;

    private final ImageView imageView;

    private final TextView skipText;

    private final AdLogoView logoView;

    private ViewGroup container;

    private JSONObject adData;

    /**
     * Last ACTION_DOWN and ACTION_UP positions, both view-relative and raw screen, filled in by
     * the touch listener below.
     */
    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;

    private float downRawX = 0;
    private float downRawY = 0;
    private float upRawX = 0;
    private float upRawY = 0;


    /**
     * Times in milliseconds since the epoch, set in renderAd and sent with each report; they stay
     * zero until then.
     */
    private long readyTime = 0L;
    private long responseTime = 0L;
    private long showTime = 0L;

    /**
     * Each message 1 shows the current count, then either schedules the next tick a second later
     * or closes. Starting from 5, it shows 5, 4, 3, 2, 1 and 0, and closes on the tick that shows
     * 0, about five seconds after the first.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            skipText.setText("跳过 " + countdown);
            if (countdown > 0) {
                countdown--;
                sendEmptyMessageDelayed(1, 1000);
            } else {
                closeAd();
            }
        }
    };

    public SplashAdImpl(Context context, String appId, String placementId) {
        super(context);
        this.appId = appId;
        this.placementId = placementId;

        View.inflate(context, R.layout.srsc_ad_sdk_splash_ui, this);
        imageView = findViewById(R.id.imgView);
        skipText = findViewById(R.id.jumpView);
        logoView = findViewById(R.id.adLogo);
        // Hides the logo's image child; the logo view itself stays visible.
        logoView.logoImage.setVisibility(GONE);

        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // adData stays null until renderAd has run with a payload, so taps before that
                // send nothing.
                if (adData != null) {

                    // 通知广告被点击
                    AdEventDispatcher.dispatchEvent(adListener, new AdEvent(1));

                    AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()
                            ._adviewW(getWidth())._adviewH(getHeight())
                            ._downX(downX)._downY(downY)._upX(upX)._upY(upY)
                            ._downXraw(downRawX)._downYraw(downRawY)._upXraw(upRawX)._upYraw(upRawY)
                            ._clickTime(System.currentTimeMillis())
                            ._readyTime(readyTime)._responseTime(responseTime)._showTime(showTime);
                    // Opens the "landingpage" target and then fires the "clicknotice" URLs, both
                    // with the touch data caught by the touch listener.
                    AnalyticAdEventUtil.handleAdClick(adData.optString("landingpage"), adData, ext);
                    AnalyticAdEventUtil.reportEventUrls(adData.optJSONArray("clicknotice"), adData, ext);
                }
            }
        });

        // Records coordinates for click and exposure reports on the image, which takes the taps;
        // returning false leaves the event unconsumed so its click listener still runs.
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();

                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();

                        upRawX = event.getRawX();
                        upRawY = event.getRawY();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public void setSkipView(View skipView) {
    }

    private void closeAd() {
        // 停止倒计时，避免重复关闭
        countdownHandler.removeMessages(1);
        if (container != null) {
            // Removing all children also detaches this view, since renderAd added it to the same
            // container.
            container.removeAllViews();
        }
        // The launcher maps code 4 to a dismissed callback.
        AdEventDispatcher.dispatchEvent(adListener, new AdEvent(4));
    }

    private void renderAd(JSONObject splashAd) {
        try {

            // Taken before the container check, so it is set even when nothing is shown.
            responseTime = System.currentTimeMillis();

            // Without a container the method returns without any event, so the callback hears
            // nothing.
            if (container == null) {
                return;
            }

            adData = splashAd;

            if (adData == null) {
                // Code 5 reaches the launcher as a failure.
                AdEventDispatcher.dispatchEvent(adListener, new AdEvent(5));
                return;
            }

            // Code 3 is sent before the image loads; the launcher's switch has no case for it.
            AdEventDispatcher.dispatchEvent(adListener, new AdEvent(3));

            // 获取图片
            String imgUrl = "";
            // Only the first entry of "image" is used; an absent or empty array leaves the URL
            // empty.
            JSONArray images = adData.optJSONArray("image");
            if (images != null && images.length() > 0) {
                imgUrl = images.optString(0);
            }

            ImageLoadUtils.load(imgUrl, imageView);

            // Clears whatever the container held, so the splash becomes its only child.
            container.removeAllViews();
            container.addView(this);

            // 记录准备时间
            readyTime = System.currentTimeMillis();

            // 记录展示时间
            showTime = System.currentTimeMillis();

            // 通知开屏已展示
            AdEventDispatcher.dispatchEvent(adListener, new AdEvent(2));

            // 上报曝光连接
            AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()
                    ._adviewW(getWidth())._adviewH(getHeight())
                    ._downX(downX)._downY(downY)._upX(upX)._upY(upY)
                    ._downXraw(downRawX)._downYraw(downRawY)._upXraw(upRawX)._upYraw(upRawY)
                    ._clickTime(System.currentTimeMillis())
                    ._readyTime(readyTime)._responseTime(responseTime)._showTime(showTime);
            AnalyticAdEventUtil.reportSomeEventUrls(adData.optJSONArray("shownotice"), adData, ext);

            // Resetting the count and sending the first message at once shows the label right away
            // rather than after a second.
            countdown = 5;
            countdownHandler.sendEmptyMessage(1);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * The container must be set before rendering, because renderAd returns early without one.
     */
    public void show(ViewGroup container, JSONObject splashAd) {
        this.container = container;
        renderAd(splashAd);
    }

    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
    }
}
