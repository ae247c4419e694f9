/*
 * Shows a full-size splash image with an ad badge in the bottom-right corner and runs a skip
 * countdown while the view is attached to a window. A Handler on the main looper handles one
 * message per second. Each one writes the remaining count into the skip view when that view is a
 * TextView, and calls onCountdownEnd on the listener once the count reaches zero. Clicks on the
 * image go to onImageClick.
 */
package com.elrevia.mobads.plugin.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashView extends RelativeLayout {
    private View skipView;
    private final AdFlagView adFlag;
    /**
     * Seconds left. Starting from 5, the label shows 5, 4, 3, 2, 1, 0, and onCountdownEnd fires
     * about five seconds after attach, on the message that shows 0.
     */
    private int countdown = 5;

    private SplashListener listener;

    public SplashView(Context context) {
        super(context);

        imageView = new ImageView(context);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageClick();
                }
            }
        });
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        adFlag = new AdFlagView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        adFlag.setLayoutParams(params);
        addView(adFlag);
    }

    public void setListener(SplashListener listener) {
        this.listener = listener;
    }

    public void setSkipView(View skipView) {
        this.skipView = skipView;
    }

    private final ImageView imageView;

    // Ticks the skip countdown once per second and notifies the listener when it reaches zero
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (skipView instanceof TextView) {
                ((TextView) skipView).setText("点击跳过 " + countdown);
            }

            if (countdown > 0) {
                countdown -= 1;
                sendEmptyMessageDelayed(1, 1000);
            } else {
                if (listener != null) {
                    listener.onCountdownEnd();
                }
            }
        }
    };

    // The countdown runs while the view is shown.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending ticks are dropped but countdown is not reset, so a later attach resumes from the
        // remaining value; if the count is already at zero, it calls onCountdownEnd at once.
        handler.removeMessages(1);
    }

    public interface SplashListener {
        void onCountdownEnd();
        void onImageClick();
    }
}
