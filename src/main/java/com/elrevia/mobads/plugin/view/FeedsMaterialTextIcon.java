/*
 * Assembles a feed ad card in code: an image grid above a column with title and description text,
 * plus an ad badge and a close button laid over the card. bindData pushes images, logos, texts and
 * close-button visibility into those child views in one call, and setCloseListener routes the
 * button's clicks to the caller.
 */
package com.elrevia.mobads.plugin.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.sdkimpl.ResourceIds;

import java.util.List;

public class FeedsMaterialTextIcon extends FrameLayout {
    private final ImageGridView imageGrid;
    private final TextView titleText;
    private final TextView descText;
    private final AdFlagView adFlag;
    private final ImageView closeButton;

    public FeedsMaterialTextIcon(Context context) {
        super(context);

        // The card fills the parent's width and wraps its content in height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageGrid = new ImageGridView(context);
        imageGrid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(imageGrid);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layout.addView(titleLayout);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        textLayout.addView(titleText);
        descText = new TextView(context);
        textLayout.addView(descText);
        titleLayout.addView(textLayout);

        adFlag = new AdFlagView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        adFlag.setLayoutParams(params);

        closeButton = new ImageView(getContext());
        closeButton.setImageResource(ResourceIds.getCloseDrawableId(getContext()));
        // The close button is a fixed 25dp square, converted to pixels.
        int pxval = DimenUtil.dp2px(25);
        params = new LayoutParams(pxval, pxval);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        closeButton.setLayoutParams(params);

        // Added in this order, so the FrameLayout draws adFlag and closeButton on top of the
        // content column, at the bottom-right and top-right corners set by their gravities.
        addView(layout);
        addView(adFlag);
        addView(closeButton);
    }

    /**
     * width and height only set the image aspect ratio, and only when both are positive; a
     * gridWidth of zero or less makes the grid use the screen width. For example, width 600 and
     * height 400 give cells about 0.667 times as high as they are wide. Title and description are
     * each hidden when empty, so they take no space.
     */
    public void bindData(List<String> imgList, String img, String leftLogo, String rightLogo, String adTitle, String adDesc, int width, int height, boolean showCloseIcon, int gridWidth) {
        imageGrid.setImages(imgList, width, height, gridWidth);
        adFlag.setContent(leftLogo, rightLogo);

        if (TextUtils.isEmpty(adTitle)) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setVisibility(VISIBLE);
            titleText.setText(adTitle);
        }
        if (TextUtils.isEmpty(adDesc)) {
            descText.setVisibility(GONE);
        } else {
            descText.setVisibility(VISIBLE);
            descText.setText(adDesc);
        }

        closeButton.setVisibility(showCloseIcon ? VISIBLE : GONE);
    }

    /**
     * The listener replaces any earlier one, since a view holds a single click listener.
     */
    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
