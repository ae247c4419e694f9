/*
 * Shows one native ad from a JSON object as a view with a fixed-width image beside a title and a
 * description, and reports its show and click events. The constructor inflates the layout, finds
 * the views and sets listeners. The touch listener stores the last down and up points, and the
 * click listener sends them, with the timings stamped by show, to the landing-page and
 * click-notice calls. show places the view in the container, sizes the image from the ad's
 * "adw"/"adh" ratio, loads the first image, sets the text and, if asked, reports the show. Timing
 * fields stay 0 in click reports until show has filled them.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.plugin.utils.AdEventDispatcher;
import com.elrevia.mobads.plugin.utils.AnalyticAdEventUtil;
import com.elrevia.mobads.plugin.view.AdLogoView;

import org.json.JSONArray;
import org.json.JSONObject;

public class LRTemplate extends FrameLayout implements NativeTemplate {
    private JSONObject adData;
    private TextView titleView, descView;
    private ImageView imageView;
    private AdLogoView logoView;
    private ViewGroup container;
    private AdEventListener adListener;
    /**
     * Points relative to this view from the last ACTION_DOWN and ACTION_UP; the raw fields below
     * are the same points in screen coordinates.
     */
    private float downX, downY, upX, upY;
    private float downRawX, downRawY, upRawX, upRawY;
    /**
     * Stamped by show after the content is bound; responseTime is stamped at the start of show,
     * before its null checks.
     */
    private long readyTime, showTime;
    private long responseTime;

    public LRTemplate(Context context, JSONObject adData, ViewGroup container) {
        super(context);
        this.adData = adData;
        this.container = container;
        inflate(context, R.layout.srsc_ad_sdk_feeds_temp_lr, this);
        titleView = findViewById(R.id.text1);
        descView = findViewById(R.id.text2);
        imageView = findViewById(R.id.img1);
        logoView = findViewById(R.id.adLogo);

        logoView.logoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the logo only sends event code 6 and reports no URLs; it does nothing
                // without adData.
                if (LRTemplate.this.adData != null) {
                    AdEventDispatcher.dispatchEvent(LRTemplate.this.adListener, new AdEvent(6));
                }
            }
        });

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LRTemplate.this.adData != null) {
                    // Sends event code 1. It then builds the EXT from the view size, the stored
                    // touch points, the click time and the show timings, and uses it to open
                    // "landingpage" and to report "clicknotice"; missing keys give "" or null
                    // through optString and optJSONArray.
                    AdEventDispatcher.dispatchEvent(LRTemplate.this.adListener, new AdEvent(1));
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
                            ._showTime(showTime)
                    ;
                    AnalyticAdEventUtil.handleAdClick(LRTemplate.this.adData.optString("landingpage"), LRTemplate.this.adData, ext);
                    AnalyticAdEventUtil.reportEventUrls(LRTemplate.this.adData.optJSONArray("clicknotice"), LRTemplate.this.adData, ext);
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
                // Returning false lets the press go on to the view's own click handling, which
                // runs the click listener above.
                return false;
            }
        });
    }

    @Override
    public void release() {
    }

    @Override
    public void show(int parentWidth, boolean reportAdShow) {
        // Updated even if show returns at the guards just below.
        responseTime = System.currentTimeMillis();
        if (adData == null) return;

        if (container == null) return;
        // A view that still has a parent cannot be added elsewhere, so it is detached first; the
        // container is then emptied so this template is its only child.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.removeAllViews();
        container.addView(this);

        Float ratio = null;
        int adw = adData.optInt("adw");
        int adh = adData.optInt("adh");
        // The ratio is used only when both sizes are positive; otherwise the default 50dp height
        // is kept.
        if (adw > 0 && adh > 0) {
            ratio = adh * 1F / adw;
        }

        // parentWidth is not used here; the width is fixed at 150dp. Example: if dp2px(150) is
        // 300, adw 600 and adh 400 give ratio 0.6667 and h = (int) 200.00002 = 200.
        int w = DimenUtil.dp2px(150);
        int h = DimenUtil.dp2px(50);
        if (ratio != null) {
            h = (int) (w * ratio);
        }
        // The cast relies on the image sitting in a LinearLayout in the inflated layout; if no
        // params exist yet, new ones are made with the computed size.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(w, h);
        } else {
            layoutParams.width = w;
            layoutParams.height = h;
        }
        imageView.setLayoutParams(layoutParams);

        JSONArray images = adData.optJSONArray("image");
        // Only the first "image" entry is loaded; a missing or empty array gives "".
        String url = images == null || images.length() <= 0 ? "" : images.optString(0);
        ImageLoadUtils.load(url, imageView);

        titleView.setText(adData.optString("title"));
        descView.setText(adData.optString("desc"));

        readyTime = System.currentTimeMillis();
        showTime = System.currentTimeMillis();

        // When false, only the content is bound. When true, event code 2 goes to the listener and
        // "shownotice" is reported with an EXT that holds the last stored touch points, or 0 if
        // there was no press.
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
        // Later clicks and shows dispatch to this listener; nothing already sent is replayed.
        this.adListener = adEventListener;
    }
}
