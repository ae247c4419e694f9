/*
 * A TextureView whose size is computed by a VideoMeasurer from the video size, aspect mode and
 * rotation set on it. Each setter updates the measurer and calls requestLayout, and onMeasure then
 * copies the measurer's result into the view's measured dimensions.
 */
package com.elrevia.mobads.plugin.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class SimpleTextureRenderView extends TextureView {

    private VideoMeasurer measurer;

    public SimpleTextureRenderView(Context context) {
        super(context);
        initMeasurer(context);
    }

    public SimpleTextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMeasurer(context);
    }

    public SimpleTextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMeasurer(context);
    }

    public SimpleTextureRenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initMeasurer(context);
    }

    private void initMeasurer(Context context) {
        // The measurer holds this view only through a WeakReference, so it does not keep the view
        // alive.
        measurer = new VideoMeasurer(this);
    }

    public void setVideoSize(int width, int height) {
        // Non-positive sizes are dropped, leaving the previous video size and layout in place.
        if (width > 0 && height > 0) {
            measurer.setVideoSize(width, height);
            requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
        // Reports this class's name to accessibility services instead of the TextureView name.
        accessibilityEvent.setClassName(SimpleTextureRenderView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName(SimpleTextureRenderView.class.getName());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called; the measurer's numbers are the whole measurement.
        try {
            measurer.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The mode number is read only by VideoMeasurer.measure, which gives 0, 1, 3, 4 and 5 their
     * own handling and treats any other value as a fit that never upscales.
     */
    public void setAspectMode(int aspectMode) {
        measurer.setAspectMode(aspectMode);
        requestLayout();
    }

    /**
     * 设置视频旋转
     */
    public void setVideoRotation(int videoRotation) {
        // The measurer swaps width and height specs for 90 and 270, so the view still fills its
        // parent after rotating. The relayout applies the swap to a view already laid out.
        measurer.setRotation(videoRotation);
        // View.setRotation turns the drawn content about the view's pivot, which defaults to its
        // center.
        setRotation(videoRotation);
        requestLayout();
    }

}
