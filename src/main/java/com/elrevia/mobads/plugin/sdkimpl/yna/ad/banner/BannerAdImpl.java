/*
 * Renders one banner ad from a JSON object into a layout of title, description, image and logo,
 * and turns view events into BannerAdCallback notifications. render stores the callback, fills the
 * views, sizes the image from the ad's aspect ratio and reports the show. The touch listener
 * records down and up coordinates, which the click handler then sends with the click report. Every
 * internal event passes through eventListener, which maps event codes to callback methods and
 * drops events while no callback has been set by render. The codes used are 1 click, 2 shown, 3
 * prepared, 5 error and 6 logo tap.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.BannerCallbacks;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.plugin.utils.AdEventDispatcher;
import com.elrevia.mobads.plugin.utils.AnalyticAdEventUtil;
import com.elrevia.mobads.plugin.view.AdLogoView;
import com.elrevia.mobads.stub.callback.BannerAdCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdImpl extends BannerView {

    private final TextView titleView;
    private final TextView descView;
    private ImageView imageView;
    private AdLogoView adLogo;
    /**
     * Set by render; while it is null, eventListener ignores every event.
     */
    private BannerAdCallback callback;
    private AdEventListener eventListener;
    private float upX;
    private float upY;
    private float downX;
    private float downY;
    /**
     * Epoch milliseconds: responseTime is taken at the start of render, and readyTime and showTime
     * after the image load is started; all three go into both the show report and the click
     * report.
     */
    private long responseTime;
    private long readyTime;
    private long showTime;
    private final View textLayout;
    private final AdLogoView adLogoNoText;
    private JSONObject adData;
    /**
     * Screen-relative coordinates from getRawX/getRawY, kept alongside the view-relative ones;
     * both sets stay 0 until a touch has been recorded.
     */
    private float upXRaw;
    private float upYRaw;
    private float downXRaw;
    private float downYRaw;

    public BannerAdImpl(Context context) {
        super(context);
        inflate(context, R.layout.srsc_ad_sdk_feeds_temp_banner, this);
        titleView = findViewById(R.id.text1);
        descView = findViewById(R.id.text2);
        imageView = findViewById(R.id.img1);
        adLogo = findViewById(R.id.adLogo);
        textLayout = findViewById(R.id.textLayout);
        adLogoNoText = findViewById(R.id.adLogoNoText);
        // The no-text logo variant hides its inner image, so the tap listener below is attached
        // only to the image of adLogo.
        adLogoNoText.logoImage.setVisibility(GONE);
        // A logo tap dispatches code 6, which eventListener turns into notifyClose; the tap is
        // ignored until render has supplied ad data.
        adLogo.logoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( adData != null ) {
                    // logo clicked
                    AdEventDispatcher.dispatchEvent(eventListener, new AdEvent(6));
                }
            }
        });
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( adData != null ) {
                    // ad clicked
                    AdEventDispatcher.dispatchEvent(eventListener, new AdEvent(1));

                    // A missing landingpage gives an empty string from optString, and that string
                    // is passed on unchanged.
                    String url = adData.optString("landingpage");
                    // Packs the view size, the last recorded down and up coordinates, the render
                    // timestamps and the current click time for the landing-page handling and the
                    // tracking URLs.
                    AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()
                            ._adviewW(v.getWidth())
                            ._adviewH(v.getHeight())
                            ._downX(downX)
                            ._downY(downY)
                            ._upX(upX)
                            ._upY(upY)
                            ._downXraw(downXRaw)
                            ._downYraw(downYRaw)
                            ._upXraw(upXRaw)
                            ._upYraw(upYRaw)
                            ._clickTime(System.currentTimeMillis())
                            ._readyTime(readyTime)
                            ._responseTime(responseTime)
                            ._showTime(showTime);
                    AnalyticAdEventUtil.handleAdClick(
                            url,
                            adData,
                            ext
                    );
                    // After the landing page is handled, every URL in the clicknotice array is
                    // reported with the same ext.
                    AnalyticAdEventUtil.reportEventUrls(adData.optJSONArray("clicknotice"), adData, ext);
                }

            }
        });
        // Records only ACTION_DOWN and ACTION_UP; returning false leaves the event unconsumed, so
        // the click listener above still fires.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downXRaw = event.getRawX();
                        downYRaw = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        upXRaw = event.getRawX();
                        upYRaw = event.getRawY();
                        break;
                    default:
                }

                return false;
            }
        });
        // Maps event codes to callback notifications; code 3 (prepared) has no case, so it reaches
        // no callback method.
        eventListener = new AdEventListener() {
            @Override
            public void onAdEvent(AdEvent event) {
                if ( event != null && callback != null ) {
                    switch (event.getCode()) {
                        case 1: {
                            BannerCallbacks.notifyClick(callback);
                            break;
                        }
                        case 2: {
                            BannerCallbacks.notifyExposure(callback);
                            break;
                        }
                        case 5: {
                            BannerCallbacks.notifyFailed(callback, event.getErrorMessage(), event.getErrorCode());
                            break;
                        }
                        case 6: {
                            BannerCallbacks.notifyClose(callback);
                            break;
                        }
                    }
                }
            }
        };
    }


    /**
     * Any Throwable raised while rendering is passed to ExceptionReporter and does not propagate
     * to the caller.
     */
    @Override
    public void render(JSONObject data, int adRequestWidth, BannerAdCallback callback) {
        try {
            this.callback = callback;
            // A width of zero or less falls back to the full screen width.
            if ( adRequestWidth <= 0 ) {
                adRequestWidth = ScreenUtils.getScreenWidth();
            }
            responseTime = System.currentTimeMillis();
            // adData is stored before the null check, so a null ad also leaves both click
            // listeners inactive, because each of them tests adData.
            adData = data;
            // Null data dispatches code 5 (error) and returns, so no prepared or shown event
            // follows.
            if ( data == null ) {
                // error
                AdEventDispatcher.dispatchEvent(eventListener, new AdEvent(5));
                return;
            }
            // prepared
            AdEventDispatcher.dispatchEvent(eventListener, new AdEvent(3));

            // Only the first image URL is used; a missing or empty array leaves the URL as an
            // empty string.
            String imageUrl = "";
            JSONArray images = adData.optJSONArray("image");
            if ( images != null && images.length() > 0 ) {
                imageUrl = images.optString(0);
            }
            JSONArray icons = adData.optJSONArray("icon");
            if ( icons != null && icons.length() > 0 ) {
                icons.optString(0);
            }

            String title = adData.optString("title");
            String desc = adData.optString("desc");
            // When title and desc are both empty, the whole text block is hidden and the
            // standalone logo is shown in its place.
            if ( TextUtils.isEmpty(title) && TextUtils.isEmpty(desc) ) {
                textLayout.setVisibility(GONE);
                adLogoNoText.setVisibility(VISIBLE);
            } else {
                textLayout.setVisibility(VISIBLE);
                adLogoNoText.setVisibility(GONE);
                titleView.setText(title);
                descView.setText(desc);
            }

            // ratio is adh divided by adw and stays null unless both values are positive.
            Float ratio = null;
            {
                int adw = adData.optInt("adw");
                int adh = adData.optInt("adh");
                if ( adw <= 0 || adh <= 0 ) {
                } else {
                    ratio = ((float)adh) / adw;
                }
            }
            // The image is as wide as the request, and its height is that width times ratio,
            // truncated; for example adw 640, adh 100 and width 1080 give 1080 * 0.15625 = 168.75,
            // so 168. Without a ratio the image is square.
            int adViewHeight = adRequestWidth;
            if ( ratio != null ) {
                adViewHeight = (int)(adViewHeight * ratio);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adRequestWidth, adViewHeight);
            imageView.setLayoutParams(layoutParams);
            ImageLoadUtils.load(
                    imageUrl,
                    imageView
            );
            readyTime = System.currentTimeMillis();
            showTime = System.currentTimeMillis();
            // shown
            AdEventDispatcher.dispatchEvent(eventListener, new AdEvent(2));
            // The show report uses the same fields as the click report; its touch coordinates are
            // whatever was last recorded, which is 0 before any touch.
            AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()
                    ._adviewW(getWidth())
                    ._adviewH(getHeight())
                    ._downX(downX)
                    ._downY(downY)
                    ._upX(upX)
                    ._upY(upY)
                    ._downXraw(downXRaw)
                    ._downYraw(downYRaw)
                    ._upXraw(upXRaw)
                    ._upYraw(upYRaw)
                    ._clickTime(System.currentTimeMillis())
                    ._readyTime(readyTime)
                    ._responseTime(responseTime)
                    ._showTime(showTime)
                    ;
            // Reports the shownotice URLs through reportSomeEventUrls, whereas the click path uses
            // reportEventUrls.
            AnalyticAdEventUtil.reportSomeEventUrls(adData.optJSONArray("shownotice"), adData, ext);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

}
