/*
 * Abstract FrameLayout base for banner views that provides the three standard view constructors;
 * subclasses must implement render, which takes the ad JSON, a requested width and the callback
 * for ad events.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elrevia.mobads.stub.callback.BannerAdCallback;

import org.json.JSONObject;

public abstract class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void render(
            JSONObject adData, int adRequestWidth, BannerAdCallback callback
    );

}
