/*
 * Shows one native ad from a JSON object as a view with a wide image, a title and a description,
 * and reports its show and click events. The constructor inflates the layout, finds the views and
 * sets listeners. The touch listener stores where the last press went down and up, and the click
 * listener sends those points, with the timing fields, to the click calls. show attaches the view
 * to the container, sizes the image from the ad's "adw"/"adh" ratio, loads the first image, sets
 * the text, stamps the times and, if asked, reports the show. Until show runs past its null
 * checks, readyTime and showTime stay 0 in click reports.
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
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.plugin.utils.AdEventDispatcher;
import com.elrevia.mobads.plugin.utils.AnalyticAdEventUtil;
import com.elrevia.mobads.plugin.view.AdLogoView;

import org.json.JSONArray;
import org.json.JSONObject;

public class BTTemplate extends FrameLayout implements NativeTemplate {
    private JSONObject adData;
    private TextView titleView, descView;
    private ImageView imageView;
    private AdLogoView logoView;
    private ViewGroup container;
    private AdEventListener adListener;
    /**
     * Points relative to this view, taken from the last ACTION_DOWN and ACTION_UP.
     */
    private float downX, downY, upX, upY;
    /**
     * The same points in screen coordinates, from getRawX and getRawY.
     */
    private float downRawX, downRawY, upRawX, upRawY;
    private long readyTime, showTime;
    /**
     * Set at the very start of show, before the null checks.
     */
    private long responseTime;

    public BTTemplate(Context context, JSONObject adData, ViewGroup container) {
        super(context);
        this.adData = adData;
        this.container = container;
        inflate(context, R.layout.srsc_ad_sdk_feeds_temp_tb, this);
        titleView = findViewById(R.id.text1);
        descView = findViewById(R.id.text2);
        imageView = findViewById(R.id.img1);
        logoView = findViewById(R.id.adLogo);

        logoView.logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the logo only sends event code 6 to the listener, with no URL
                // reporting; it does nothing while adData is null.
                if (BTTemplate.this.adData != null) {
                    AdEventDispatcher.dispatchEvent(BTTemplate.this.adListener, new AdEvent(6));
                }
            }
        });

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BTTemplate.this.adData != null) {
                    // Sends event code 1 first. It then builds the EXT from the view size, the
                    // stored touch points, the click time and the show timings, and uses it to
                    // open "landingpage" and to report the "clicknotice" URLs; optString gives ""
                    // and optJSONArray gives null when a key is missing.
                    AdEventDispatcher.dispatchEvent(BTTemplate.this.adListener, new AdEvent(1));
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
                    AnalyticAdEventUtil.handleAdClick(BTTemplate.this.adData.optString("landingpage"), BTTemplate.this.adData, ext);
                    AnalyticAdEventUtil.reportEventUrls(BTTemplate.this.adData.optJSONArray("clicknotice"), BTTemplate.this.adData, ext);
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
                // Returning false leaves the event unconsumed, so the view's own handling still
                // turns the press into the click above; the listener only records points.
                return false;
            }
        });
    }

    @Override
    public void release() {

    }

    @Override
    public void show(int parentWidth, boolean reportAdShow) {
        // Set before the guards, so it changes even when show returns early.
        responseTime = System.currentTimeMillis();
        if (adData == null) return;

        if (container == null) return;
        // A parent width of 0 or less falls back to the screen width.
        if (parentWidth <= 0) parentWidth = ScreenUtils.getScreenWidth();
        // addView throws if the view still has a parent, so it is detached first; removeAllViews
        // leaves the template as the container's only child.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.removeAllViews();
        container.addView(this);

        Float ratio = null;
        int adw = adData.optInt("adw");
        int adh = adData.optInt("adh");
        // Only when both sizes are positive; otherwise ratio stays null and the image is square.
        if (adw > 0 && adh > 0) {
            ratio = adh * 1F / adw;
        }

        final int padding = DimenUtil.dp2px(10);
        // Example: parentWidth 1080 and dp2px(10) = 30 give w = 1020; adw 690 and adh 388 give
        // ratio 0.5623 and h = (int) 573.57 = 573.
        int w = parentWidth - padding * 2;
        int h = w;
        if (ratio != null) {
            h = (int) (w * ratio);
        }
        // The cast relies on the image's parent in the inflated layout being a LinearLayout; when
        // no params exist yet, new ones are made with the computed size.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(w, h);
        } else {
            layoutParams.width = w;
            layoutParams.height = h;
        }
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        imageView.setLayoutParams(layoutParams);

        JSONArray images = adData.optJSONArray("image");
        // Only the first "image" entry is used; a missing or empty array gives "".
        String url = images == null || images.length() <= 0 ? "" : images.optString(0);
        ImageLoadUtils.load(url, imageView);

        titleView.setText(adData.optString("title"));
        descView.setText(adData.optString("desc"));

        // Both times are taken one after the other, once the image and text are bound.
        readyTime = System.currentTimeMillis();
        showTime = System.currentTimeMillis();

        // When false, the view is laid out and filled but no event or show notice goes out. The
        // EXT here holds the stored touch points from the last press, or 0 if there was none.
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
        // Later clicks and shows dispatch to this listener; events sent before it is set are not
        // replayed.
        this.adListener = adEventListener;
    }
}
