/*
 * Lays out a vertical stack of ImageViews from a list of URLs. A single image spans the grid width
 * minus the side padding; several images are split into rows of at most maxColumn equal-width
 * cells. setImages stores the URLs and aspect ratio and rebuilds all children. margin, hpadding
 * and maxColumn are read only during that rebuild, so they must be set before setImages to take
 * effect.
 */
package com.elrevia.mobads.plugin.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;

import java.util.List;

public class ImageGridView extends LinearLayout {
    private List<String> imageUrls;
    /**
     * Height-to-width ratio from setImages; it stays null until a positive width and height
     * arrive, and once set it is kept by later calls that pass no valid size.
     */
    private Float aspectRatio;
    private int margin;
    private int hpadding;
    private int maxColumn = 2;

    public ImageGridView(Context context) {
        super(context);
        init();
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    private void layoutImages(int gridWidth) {
        // Old children are cleared first so repeated calls never stack images; a null list, or one
        // whose entries are all empty, leaves the grid blank.
        removeAllViews();
        if (isAllEmpty(imageUrls)) {
            return;
        }

        if(gridWidth <= 0) {
            gridWidth = ScreenUtils.getScreenWidth();
        }

        if (imageUrls.size() == 1) {
            // Single image: with gridWidth 1080 and hpadding 30 the view is 1020 wide and, with no
            // ratio, 510 high.
            int imageViewWidth = gridWidth - hpadding * 2;
            int height = imageViewWidth / 2;
            if (null != aspectRatio) {
                height = (int) (imageViewWidth * aspectRatio);
            }
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams params = new LayoutParams(imageViewWidth, height);
            params.leftMargin = hpadding;
            params.rightMargin = hpadding;
            addView(imageView, params);
            ImageLoadUtils.load(imageUrls.get(0), imageView, imageViewWidth, height);
        } else {
            LinearLayout rowLayout = null;
            for (String imgUrl : imageUrls) {
                // A new row starts on the first URL and whenever the current row already holds
                // maxColumn images; empty entries still get a cell.
                if (null == rowLayout || rowLayout.getChildCount() >= maxColumn) {
                    rowLayout = new LinearLayout(getContext());
                    addView(rowLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // Each cell shares the space left after both side paddings and the gaps between
                // cells: gridWidth 1080, hpadding 30, margin 20 and maxColumn 2 give (1080 - 80) /
                // 2 = 500.
                int imageViewWidth = (int) ((gridWidth - (hpadding * 2 + (maxColumn - 1) * margin)) / (float) maxColumn);
                int imageViewHeight = imageViewWidth;
                if (null != aspectRatio) {
                    imageViewHeight = (int) (imageViewWidth * aspectRatio);
                }
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LayoutParams lp = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight);
                lp.width = imageViewWidth;
                // Every cell but the last in a row gets a margin gap on its right, the first is
                // indented by hpadding and the last is closed by hpadding, so a full row of two
                // adds up to 30 + 500 + 20 + 500 + 30 = 1080.
                if (rowLayout.getChildCount() < maxColumn - 1) {
                    lp.rightMargin = margin;
                }
                if (rowLayout.getChildCount() == 0) {
                    lp.leftMargin = hpadding;
                }
                if (rowLayout.getChildCount() == maxColumn - 1) {
                    lp.rightMargin = hpadding;
                }
                rowLayout.addView(imageView, lp);

                ImageLoadUtils.load(imgUrl, imageView, imageViewWidth, imageViewHeight);
            }
        }
    }

    private static boolean isAllEmpty(List<String> imageUrls) {
        if (null != imageUrls && !imageUrls.isEmpty()) {
            for (String s : imageUrls) {
                if (!TextUtils.isEmpty(s)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setImages(List<String> imageUrls, int width, int height, int gridWidth) {
        this.imageUrls = imageUrls;
        if (width > 0 && height > 0) {
            aspectRatio = height / (float) width;
        }
        layoutImages(gridWidth);
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setMaxColumn(int maxColumn) {
        this.maxColumn = maxColumn;
    }

    public void setHpadding(int hpadding) {
        this.hpadding = hpadding;
    }
}
