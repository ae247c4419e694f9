/*
 * Shows one native ad from a JSON object as a single image with a logo, and reports its show and
 * click events. The constructor inflates the layout, finds the image and logo, and sets listeners.
 * The touch listener stores the last down and up points, and the click listener sends them, with
 * the timing fields, to the landing-page and click-notice calls. show attaches the view to the
 * container, sizes the image to the parent width less margins at the ad's "adw"/"adh" ratio, loads
 * the first image URL and, if asked, reports the show. Until show has run, readyTime and showTime
 * stay 0 in click reports.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.plugin.utils.AdEventDispatcher;
import com.elrevia.mobads.plugin.utils.AnalyticAdEventUtil;
import com.elrevia.mobads.plugin.view.AdLogoView;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnePicTemplate extends FrameLayout implements NativeTemplate {
    private JSONObject adData;
    private ImageView imageView;
    private AdLogoView logoView;
    private ViewGroup container;
    private AdEventListener adListener;
    /**
     * Points relative to this view from the last ACTION_DOWN and ACTION_UP; the raw fields hold
     * the same points in screen coordinates.
     */
    private float downX, downY, upX, upY;
    private float downRawX, downRawY, upRawX, upRawY;
    private long readyTime, showTime;
    /**
     * Stamped at the start of show, before the adData and container checks.
     */
    private long responseTime;

    public OnePicTemplate(Context context, JSONObject adData, ViewGroup container) {
        super(context);
        this.adData = adData;
        this.container = container;
        inflate(context, R.layout.srsc_ad_sdk_feeds_temp_1pic, this);
        imageView = findViewById(R.id.img1);
        logoView = findViewById(R.id.adLogo);

        logoView.logoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the logo only sends event code 6 and reports nothing; it is ignored
                // without adData.
                if (OnePicTemplate.this.adData != null) {
                    AdEventDispatcher.dispatchEvent(OnePicTemplate.this.adListener, new AdEvent(6));
                }
            }
        });

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnePicTemplate.this.adData != null) {
                    // Sends event code 1. It then builds the EXT from the view size, the stored
                    // touch points, the click time and the show timings, and uses it to open
                    // "landingpage" and to report "clicknotice"; optString and optJSONArray give
                    // "" and null for missing keys.
                    AdEventDispatcher.dispatchEvent(OnePicTemplate.this.adListener, new AdEvent(1));
                    AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()
                            ._adviewW(v.getWidth())
                            ._adviewH(v.getHeight())
                            ._downX(downX)
                            ._downY(downY)
                            ._upX(upX)
                            ._upY(upY)
                            ._downXraw(downRawX)
                            ._downYraw(downRawY)
                            ._upXraw(upRawX)
                            ._upYraw(upRawY)
                            ._clickTime(System.currentTimeMillis())
                            ._readyTime(readyTime)
                            ._responseTime(responseTime)
                            ._showTime(showTime);
                    AnalyticAdEventUtil.handleAdClick(OnePicTemplate.this.adData.optString("landingpage"), OnePicTemplate.this.adData, ext);
                    AnalyticAdEventUtil.reportEventUrls(OnePicTemplate.this.adData.optJSONArray("clicknotice"), OnePicTemplate.this.adData, ext);
                }
            }
        });

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        downY = event.getY();
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        upY = event.getY();
                        upRawX = event.getRawX();
                        upRawY = event.getRawY();
                        break;
                    }
                }
                // Returning false does not consume the touch, so the click listener above still
                // fires; this listener only records points.
                return false;
            }
        });
    }

    @Override
    public void release() {
    }

    @Override
    public void show(int parentWidth, boolean reportAdShow) {
        responseTime = System.currentTimeMillis();
        if (adData == null) return;

        if (container == null) return;
        // A parent width of 0 or less is replaced by the screen width.
        if (parentWidth <= 0) parentWidth = ScreenUtils.getScreenWidth();
        // addView throws for a view that already has a parent, so it is detached first;
        // removeAllViews leaves this template as the container's only child.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.removeAllViews();
        container.addView(this);

        Float ratio = null;
        int adw = adData.optInt("adw");
        int adh = adData.optInt("adh");
        // Both sizes must be positive; otherwise ratio stays null and the image is square.
        if (adw > 0 && adh > 0) {
            ratio = adh * 1F / adw;
        }

        final int padding = DimenUtil.dp2px(10);
        // Example: parentWidth 720 and dp2px(10) = 20 give w = 680; adw 640 and adh 320 give ratio
        // 0.5 and h = 340, so the margins shrink the height as well.
        int w = parentWidth - padding * 2;
        int h = w;
        if (ratio != null) {
            h = (int) (w * ratio);
        }
        // LayoutParams here is FrameLayout's inherited type, and the cast relies on the image's
        // parent being a FrameLayout; if no params exist yet, new ones are made with the computed
        // size.
        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(w, h);
        } else {
            layoutParams.width = w;
            layoutParams.height = h;
        }
        // Margins go on all four sides, and w already takes off the left and right ones, so the
        // image fits inside parentWidth.
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        layoutParams.topMargin = padding;
        layoutParams.bottomMargin = padding;
        imageView.setLayoutParams(layoutParams);

        JSONArray images = adData.optJSONArray("image");
        // Only the first "image" entry is loaded; a missing or empty array gives "".
        String url = images == null || images.length() <= 0 ? "" : images.optString(0);
        ImageLoadUtils.load(url, imageView);

        readyTime = System.currentTimeMillis();
        showTime = System.currentTimeMillis();

        // When true, event code 2 goes to the listener and "shownotice" is reported with an EXT
        // that holds the last stored touch points, or 0 if there was no press; when false, the
        // image is only laid out and loaded.
        if (reportAdShow) {
            AdEventDispatcher.dispatchEvent(adListener, new AdEvent(2));
            AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()
                    ._adviewW(getWidth())
                    ._adviewH(getHeight())
                    ._downX(downX)
                    ._downY(downY)
                    ._upX(upX)
                    ._upY(upY)
                    ._downXraw(downRawX)
                    ._downYraw(downRawY)
                    ._upXraw(upRawX)
                    ._upYraw(upRawY)
                    ._clickTime(System.currentTimeMillis())
                    ._readyTime(readyTime)
                    ._responseTime(responseTime)
                    ._showTime(showTime);
            AnalyticAdEventUtil.reportSomeEventUrls(adData.optJSONArray("shownotice"), adData, ext);
        }
    }

    @Override
    public void setAdListener(AdEventListener adEventListener) {
        // Later clicks and shows dispatch to this listener; events already sent are not replayed.
        this.adListener = adEventListener;
    }
}
