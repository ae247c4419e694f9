/*
 * Builds a small horizontal ad badge holding two logo images and a rounded text label, and
 * setContent switches between them. The label starts hidden, so until setContent runs only the two
 * empty image views are in the row. When both logo URLs are empty only the label shows; otherwise
 * both images show and each is loaded from its URL.
 */
package com.elrevia.mobads.plugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;

/**
 * Children are added in the order rightImage, leftImage, labelText, so in the horizontal row
 * rightImage sits first, at the leading edge.
 */
public class AdFlagView extends LinearLayout {
    private final ImageView rightImage;
    private final ImageView leftImage;
    private final TextView labelText;

    public AdFlagView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightImage = new ImageView(getContext());
        rightImage.setLayoutParams(params);

        addView(rightImage);

        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftImage = new ImageView(getContext());
        leftImage.setLayoutParams(params);
        addView(leftImage);

        // Text label shown instead of the logo images when none are given
        labelText = new TextView(getContext());
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelText.setLayoutParams(params);
        labelText.setTextSize(8);
        labelText.setText("广告");
        // A 3dp radius in pixels fills all eight corner entries, giving four equal round corners;
        // the null inset and inner radii make the shape a solid filled rectangle.
        int pxval = DimenUtil.dp2px(3);

        ShapeDrawable bgon = new ShapeDrawable(new RoundRectShape(new float[] { pxval, pxval, pxval, pxval, pxval,
                pxval, pxval, pxval }, null, null));
        bgon.getPaint().setColor(Color.parseColor("#BAADA7"));
        bgon.getPaint().setStyle(Paint.Style.FILL);

        labelText.setBackground(bgon);
        labelText.setTextColor(Color.WHITE);

        pxval = DimenUtil.dp2px(5);
        labelText.setPadding(pxval, 0, pxval, 0);
        labelText.setVisibility(GONE);

        addView(labelText);
    }

    /**
     * Both images become visible whenever either URL is non-empty, so with only one URL set the
     * other image view still gets its empty value passed to the loader.
     */
    public void setContent(String leftLogo, String rightLogo) {
        if (TextUtils.isEmpty(leftLogo) && TextUtils.isEmpty(rightLogo)) {
            rightImage.setVisibility(GONE);
            leftImage.setVisibility(GONE);
            labelText.setVisibility(VISIBLE);
        } else {
            labelText.setVisibility(GONE);
            rightImage.setVisibility(VISIBLE);
            leftImage.setVisibility(VISIBLE);

            ImageLoadUtils.load(leftLogo, leftImage);
            ImageLoadUtils.load(rightLogo, rightImage);
        }
    }
}
