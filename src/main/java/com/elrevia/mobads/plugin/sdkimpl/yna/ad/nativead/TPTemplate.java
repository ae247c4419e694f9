/*
 * Renders a native ad as title and description text with an image grid of at most three columns,
 * bound from the ad's JSON. The constructor configures the grid and wires a touch listener that
 * records coordinates, a click listener that sends event 1 and reports the click, and a logo
 * listener that sends event 6. show attaches this view to its container and hands every image URL,
 * the ad's size and the view width to the grid. It fills the text, and on a first render only it
 * sends event 2 and reports the show notices.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.nativead;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEvent;
import com.elrevia.mobads.plugin.sdkimpl.yna.ad.AdEventListener;
import com.elrevia.mobads.plugin.utils.AdEventDispatcher;
import com.elrevia.mobads.plugin.utils.AnalyticAdEventUtil;
import com.elrevia.mobads.plugin.view.AdLogoView;
import com.elrevia.mobads.plugin.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TPTemplate extends LinearLayout implements NativeTemplate {
    private final TextView titleView;
    private final TextView descView;
    private ImageGridView imageGrid;
    private AdLogoView logoView;

    /**
     * Last down and up points, local and raw; zero until touched, and sent with both click and
     * exposure reports.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private float downXRaw;
    private float downYRaw;
    private float upXRaw;
    private float upYRaw;
    private long responseTime;
    private long readyTime;
    private long showTime;

    private JSONObject adData;
    private AdEventListener adListener;
    private ViewGroup container;

    public TPTemplate(Context context, JSONObject data, ViewGroup container) {
        super(context);
        this.adData = data;
        this.container = container;

        inflate(context, R.layout.srsc_ad_sdk_feeds_temp_3pic, this);

        titleView = findViewById(R.id.text1);
        descView = findViewById(R.id.text2);
        imageGrid = findViewById(R.id.img1);
        logoView = findViewById(R.id.adLogo);

        // The grid is limited to three columns with 5 dp between images before any images arrive
        // in show.
        imageGrid.setMaxColumn(3);
        imageGrid.setMargin(DimenUtil.dp2px(5.0F));

        logoView.logoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adData != null) {
                    AdEventDispatcher.dispatchEvent(adListener, new AdEvent(6));
                }
            }
        });

        // The click report carries the view size, the last touch points and the timestamps from
        // the latest show.
        setOnClickListener(new OnClickListener() {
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
                // Returns false so the touch continues to the view's normal click handling, which
                // fires the click listener after ACTION_UP is stored.
                return false;
            }
        });
    }

    /**
     * Converts every array entry to a string with optString, keeping their order. Returns null,
     * not an empty list, when the array is absent or empty.
     */
    private List<String> parseImages(JSONArray array) {
        if (array == null || array.length() <= 0) return null;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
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
        // Stamped before the early return, so it is updated even when show does nothing else.
        responseTime = System.currentTimeMillis();
        if (adData == null || container == null) return;
        // A width of 0, as from an unmeasured container, is replaced by the screen width before it
        // reaches the grid.
        if (adviewWidth <= 0) {
            adviewWidth = ScreenUtils.getScreenWidth();
        }

        // Detached from any old parent first, since adding a view that still has one throws.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.removeAllViews();
        container.addView(this);

        // Both default to 0 when absent; the grid receives them as given, along with the width.
        int adw = adData.optInt("adw");
        int adh = adData.optInt("adh");
        imageGrid.setImages(parseImages(adData.optJSONArray("image")), adw, adh, adviewWidth);

        titleView.setText(adData.optString("title"));
        descView.setText(adData.optString("desc"));

        readyTime = System.currentTimeMillis();
        showTime = System.currentTimeMillis();
        // True only for the owning item's first render, so exposure and show notices are sent once
        // per item.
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
