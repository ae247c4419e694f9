/*
 * Inflates a logo layout resource into this frame and exposes its text and image children as
 * public fields for callers to fill. All three constructors go through init, so the fields are set
 * however the view is created, including from XML.
 */
package com.elrevia.mobads.plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevia.mobads.R;

public class AdLogoView extends FrameLayout {
    public TextView logoText;
    public ImageView logoImage;

    public AdLogoView(Context context) {
        super(context);

        init();
    }

    public AdLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        View.inflate(getContext(), R.layout.srsc_ad_sdk_ad_logo, this);

        logoText = findViewById(R.id.text);
        logoImage = findViewById(R.id.img);
    }
}
