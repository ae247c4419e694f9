/*
 * Renders a native ad as a fixed-width image beside title and description text bound from the ad's
 * JSON. The constructor wires three listeners: touches record down and up points, a click sends
 * event 1 and reports the click, and a logo click sends event 6. show attaches this view to the
 * container, sizes and loads the image, and fills the text. Only when firstRender is true does
 * show send event 2 and report the show notices; its timestamps are reused in later click reports.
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

public class RLTemplate extends FrameLayout implements NativeTemplate {

    private final TextView titleView;
    private final TextView descView;
    private ImageView imageView;
    private AdLogoView logoView;

    private JSONObject adData;

    /**
     * Last touch points, local to this view and raw on screen; zero until the first touch.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private float downXRaw;
    private float downYRaw;
    private float upXRaw;
    private float upYRaw;
    /**
     * Timestamps from the most recent show, in milliseconds since the epoch.
     */
    private long responseTime;
    private long readyTime;
    private long showTime;

    private AdEventListener adListener;
    private ViewGroup container;

    /**
     * container is the view this template adds itself to in show; SCNativeExpressAdView passes
     * itself.
     */
    public RLTemplate(Context context, JSONObject data, ViewGroup container) {
        super(context);
        this.adData = data;
        this.container = container;

        inflate(context, R.layout.srsc_ad_sdk_feeds_temp_rl, this);

        titleView = findViewById(R.id.text1);
        descView = findViewById(R.id.text2);
        imageView = findViewById(R.id.img1);
        logoView = findViewById(R.id.adLogo);

        logoView.logoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adData != null) {
                    AdEventDispatcher.dispatchEvent(adListener, new AdEvent(6));
                }
            }
        });

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adData != null) {
                    AdEventDispatcher.dispatchEvent(adListener, new AdEvent(1));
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
                            ._showTime(showTime)
                            ;

                    // Absent keys yield an empty landing page string or a null array, as optString
                    // and optJSONArray return for missing keys.
                    AnalyticAdEventUtil.handleAdClick(adData.optString("landingpage"), adData, ext);
                    AnalyticAdEventUtil.reportEventUrls(adData.optJSONArray("clicknotice"), adData, ext);
                }
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        downXRaw = motionEvent.getRawX();
                        downYRaw = motionEvent.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = motionEvent.getX();
                        upY = motionEvent.getY();
                        upXRaw = motionEvent.getRawX();
                        upYRaw = motionEvent.getRawY();
                        break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the view's own click handling
                // still runs and the click listener fires after ACTION_UP has been recorded.
                return false;
            }
        });
    }

    @Override
    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
    }

    @Override
    public void release() {

    }

    @Override
    public void show(int adviewWidth, boolean firstRender) {
        // Set before the null checks, so it changes even when show returns early.
        responseTime = System.currentTimeMillis();
        if (adData == null || container == null) return;

        // Detaches from any previous parent first, because adding a view that already has a parent
        // throws an IllegalStateException.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.removeAllViews();
        container.addView(this);

        // optInt gives 0 for absent keys, so the ratio stays null unless both dimensions are
        // positive.
        int adw = adData.optInt("adw");
        int adh = adData.optInt("adh");
        Float ratio = null;
        if (adw > 0 && adh > 0)
            ratio = ((float) adh) / adw;

        // Image width is fixed at 150 dp; height is 50 dp or follows the ad's aspect ratio. For
        // example, if dp2px(150) returns 300 and the ad is 600 by 400, the ratio is 0.667 and the
        // height is (int)(300 * 0.667) = 200.
        int lWidth = DimenUtil.dp2px(150.0F);
        int lHeight = DimenUtil.dp2px(50.0F);
        if (ratio != null) {
            lHeight = (int) (lWidth * ratio);
        }
        // The cast expects the image's parent in the layout to be a LinearLayout; exceptions from
        // show are caught and reported by SCNativeExpressAdView.show.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(lWidth, lHeight);
        } else {
            lp.width = lWidth;
            lp.height = lHeight;
        }
        imageView.setLayoutParams(lp);

        // Only the first entry of the image array is loaded; with no array or an empty one the URL
        // is an empty string.
        JSONArray array = adData.optJSONArray("image");
        String url = "";
        if (array != null && array.length() > 0)
            url = array.optString(0);
        ImageLoadUtils.load(url, imageView);

        titleView.setText(adData.optString("title"));
        descView.setText(adData.optString("desc"));

        readyTime = System.currentTimeMillis();
        showTime = System.currentTimeMillis();
        // The owning NativeAdItem passes false on every later render, so exposure and show notices
        // go out once per item. The touch fields here hold the last recorded touch, or zero.
        if (firstRender) {
            AdEventDispatcher.dispatchEvent(adListener, new AdEvent(2));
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
            AnalyticAdEventUtil.reportSomeEventUrls(adData.optJSONArray("shownotice"), adData, ext);
        }
    }
}
