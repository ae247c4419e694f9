/*
 * Computes a view's measured width and height for showing a video, combining the parent's
 * MeasureSpecs with the video's size, an optional sample aspect ratio, a display mode and a
 * rotation. The owning view sets these values, calls measure from onMeasure, then reads
 * getMeasuredWidth and getMeasuredHeight. Those getters return whatever the last measure call
 * stored.
 */
package com.elrevia.mobads.plugin.player;

import android.view.View;

import java.lang.ref.WeakReference;

public final class VideoMeasurer {

    private WeakReference<View> viewRef;//弱引用

    private int videoWidth;
    private int videoHeight;
    /**
     * Sample aspect ratio parts; they correct the video ratio only when both are positive.
     */
    private int sarNum;//分子
    private int sarDen;//分母

    private int measuredWidth;
    private int measuredHeight;

    private int aspectMode = 0;//画面比例
    private int rotation;//视频旋转角度


    public VideoMeasurer(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    public int getMeasuredWidth() {
        return this.measuredWidth;
    }

    /**
     * 设置视频旋转角度
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public int getMeasuredHeight() {
        return this.measuredHeight;
    }

    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rotation == 90 || rotation == 270) {//如果视频角度旋转90、或者270则把宽高作对调处理
            int tmp = heightMeasureSpec;
            heightMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = tmp;
        }
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        // getDefaultSize yields the spec size for EXACTLY and AT_MOST and the video size for
        // UNSPECIFIED; these values are used only while the video size is unknown.
        int defaultWidth = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int defaultHeight = View.getDefaultSize(videoHeight, heightMeasureSpec);
        // Mode 3 skips all fitting and stores width and height as they stand.
        if (aspectMode != 3) {
            if (videoWidth > 0 && videoHeight > 0) {
                int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
                width = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
                height = View.MeasureSpec.getSize(heightMeasureSpec);
                if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.AT_MOST) {
                    float specWidth = width;
                    float specHeight = height;
                    float specAspectRatio = specWidth / specHeight;/*画布宽 除 画布高*/
                    float aspectRatio;
                    // Modes 4 and 5 force 16:9 and 4:3, inverted to 9:16 and 3:4 when rotated a
                    // quarter turn; other modes use the video's own ratio.
                    if (this.aspectMode == 4) {
                        aspectRatio = rotation == 90 || rotation == 270 ? 0.5625F : 1.7777778F;
                    } else if (this.aspectMode == 5) {
                        aspectRatio = rotation == 90 || rotation == 270 ? 0.75F : 1.3333334F;
                    } else {
                        aspectRatio = (float) videoWidth / videoHeight;
                        if (sarNum > 0 && sarDen > 0) {
                            aspectRatio = aspectRatio * sarNum / sarDen;
                        }
                    }
                    boolean wider = aspectRatio > specAspectRatio;
                    switch (this.aspectMode) {
                        // Fit inside: the side that would overflow is shrunk. Example: bounds
                        // 1080x1920 and video 1920x1080 give ratio 1.78 against 0.56, so wider is
                        // true and height becomes 1080 / 1.78 = 607.
                        case 0:
                        case 4:
                        case 5:
                            if (!wider) {
                                width = (int) (specHeight * aspectRatio);
                            } else {
                                height = (int) (specWidth / aspectRatio);
                            }
                            break;
                        // Fill: the side that would fall short is grown past the bounds. The same
                        // example gives width 1920 * 1.78 = 3413 and height 1920.
                        case 1:
                            if (wider) {
                                width = (int) (specHeight * aspectRatio);
                                break;
                            }
                            height = (int) (specWidth / aspectRatio);
                            break;
                        // Any other mode fits inside but never beyond the video's own size; a
                        // 640x360 video in 1080x1920 bounds stays 640x360.
                        default:
                            if (wider) {
                                width = Math.min(videoWidth, width);
                                height = (int) (width / aspectRatio);
                                break;
                            }
                            height = Math.min(videoHeight, height);
                            width = (int) (height * aspectRatio);
                            break;
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                    // Cross-multiplying compares the two ratios in integers and cuts the side that
                    // is too long. Example: 1080x1080 with a 1920x1080 video gives height 1080 *
                    // 1080 / 1920 = 607.
                    if (videoWidth * height < width * videoHeight) {
                        width = videoWidth * height / videoHeight;
                    } else if (videoWidth * height > width * videoHeight) {
                        height = videoHeight * width / videoWidth;
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY) {
                    int scaledHeight = videoHeight * width / videoWidth;
                    // The scaled height is kept unless the height bound is AT_MOST and would be
                    // exceeded; then the bound wins and the ratio is not kept.
                    if (heightMode != View.MeasureSpec.AT_MOST || scaledHeight <= height) {
                        height = scaledHeight;
                    }
                } else if (heightMode == View.MeasureSpec.EXACTLY) {
                    int scaledWidth = videoWidth * height / videoHeight;
                    if (widthMode != View.MeasureSpec.AT_MOST || scaledWidth <= width) {
                        width = scaledWidth;
                    }
                } else {
                    // Neither side is exact: start from the video's own size, shrink width in
                    // proportion if the height limit is smaller, then cap width at its limit and
                    // recompute height from it.
                    int scaledWidth = videoWidth;
                    if (heightMode == View.MeasureSpec.AT_MOST && videoHeight > height) {
                        scaledWidth = scaledWidth * height / videoHeight;
                    } else {
                        height = videoHeight;
                    }
                    if (widthMode == View.MeasureSpec.AT_MOST && scaledWidth > width) {
                        height = videoHeight * width / videoWidth;
                    } else {
                        width = scaledWidth;
                    }
                }
            } else {
                width = defaultWidth;
                height = defaultHeight;
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }

}
