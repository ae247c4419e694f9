/*
 * Builds an icon-style ad card in code: a centred column with an image on top and a white strip
 * holding title and description text, with an ad badge and a padded close button laid over it. The
 * constructor fixes all sizes and styles. setCloseListener routes clicks on the close area to the
 * caller.
 */
package com.elrevia.mobads.plugin.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.sdkimpl.ResourceIds;

public class MaterialTextIcon extends FrameLayout {
    private final ImageView iconImage;
    private final TextView titleText;
    private final TextView descText;
    private final AdFlagView adFlag;
    private final FrameLayout closeContainer;

    public MaterialTextIcon(Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The column wraps its content and is centred in the frame, while its own gravity centres
        // the icon and the text strip horizontally inside it.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(layoutParams);

        iconImage = new ImageView(context);
        // FIT_XY stretches the drawable to fill the view's bounds without keeping its proportions.
        iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(iconImage);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleLayout.setBackgroundColor(Color.WHITE);
        layout.addView(titleLayout);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only a 5dp left padding, so the texts are inset from the strip's left edge and nowhere
        // else.
        textLayout.setPadding(DimenUtil.dp2px(5), 0, 0, 0);
        titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(16);
        textLayout.addView(titleText);
        descText = new TextView(context);
        descText.setTextSize(12);
        textLayout.addView(descText);
        titleLayout.addView(textLayout);

        adFlag = new AdFlagView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        adFlag.setLayoutParams(params);

        // The container, not the button, takes the click listener. Its padding of 8dp on the left
        // and bottom and 5dp on the top and right widens the touch area around the 20dp button to
        // 33dp by 33dp.
        closeContainer = new FrameLayout(context);
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        closeContainer.setLayoutParams(params);
        int pxval5 = DimenUtil.dp2px(5);
        int pxval8 = DimenUtil.dp2px(8);
        closeContainer.setPadding(pxval8, pxval5, pxval5, pxval8);

        ImageView closeButton = new ImageView(getContext());
        closeButton.setBackgroundResource(R.drawable.srsc_ad_sdk_close_bg);
        closeButton.setImageResource(ResourceIds.getCloseDrawableId(getContext()));
        int dp20 = DimenUtil.dp2px(20);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(dp20, dp20);
        closeButton.setLayoutParams(buttonParams);
        closeContainer.addView(closeButton);

        // Order matters in the FrameLayout: adFlag and closeContainer are drawn above the content
        // column, at the bottom-right and top-right.
        addView(layout);
        addView(adFlag);
        addView(closeContainer);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeContainer.setOnClickListener(listener);
    }
}
