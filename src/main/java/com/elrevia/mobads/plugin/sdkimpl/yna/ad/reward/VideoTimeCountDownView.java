/*
 * A centred white TextView inside a FrameLayout shows integers animated linearly from startValue
 * to endValue over duration milliseconds. Callers set the range and duration, then call start.
 * Each frame writes the current value and the time left back into the fields, so stop followed by
 * start resumes from where it stopped. Once release has run, start and stop do nothing.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.reward;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 倒数面板 可以设置倒数秒数
 */
public class VideoTimeCountDownView extends FrameLayout {
    /**
     * 初始时间
     */
    private long initialDuration;
    /**
     * 时间范围
     */
    private int startValue;
    private int endValue;
    /**
     * 倒数周期
     */
    private long duration;

    public TextView countText;

    /**
     * 动画
     */
    private ValueAnimator animator;

    /**
     * 监听器
     */
    private CountDownListener listener;

    public VideoTimeCountDownView(Context context) {
        super(context);
        initViews();
    }

    public VideoTimeCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoTimeCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化面板
     */
    private void initViews() {

        //TextView
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        countText = new TextView(getContext());
        countText.setTextColor(Color.WHITE);
        countText.setTextSize(14);
        countText.setLayoutParams(layoutParams);
        addView(countText);
    }

    /**
     * 开始倒计时
     */
    public void start() {

        if (released) {
            return;
        }

        try {

            // 如果计时动画在运行 则返回
            if (animator != null) {
                // A second start while the animation runs is ignored; stop must clear the animator
                // first.
                return;
            }

            // Keeps the run's full length so the update listener can compute the time left as this
            // minus the elapsed play time.
            initialDuration = duration;

            // 创建计时动画
            animator = ValueAnimator.ofInt(startValue, endValue);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object o = animation.getAnimatedValue();
                    if (o instanceof Integer) {
                        int value = (int) o;
                        // Saving progress here lets a later start continue. With range 5 to 0 and
                        // 5000 ms, stopping at 2000 ms leaves startValue at 3 and duration at
                        // 3000, so the next run animates 3 to 0 over 3000 ms.
                        startValue = value;
                        duration = initialDuration - animation.getCurrentPlayTime();
                        countText.setText(value + "");
                        // The listener is read on each frame, so a listener set after start still
                        // receives the callback.
                        if (value <= endValue && listener != null) {
                            listener.onCountDown();
                        }
                    }
                }
            });
            animator.start();
        } catch (Throwable e) {
        }
    }

    /**
     * 设置秒数范围
     */
    public void setRange(int start, int end) {
        startValue = start;
        endValue = end;
    }

    /**
     * 停止倒计时
     */
    public void stop() {

        if (released) {
            return;
        }

        try {
            // 如果计时动画不存在 则返回
            if (animator == null) {
                return;
            }

            // 取消计时动画
            animator.cancel();
            // Clearing the reference is what allows start to build a new animator.
            animator = null;
        } catch (Throwable e) {
        }
    }

    /**
     * Once true, start and stop return at once; nothing resets it.
     */
    private boolean released = false;

    /**
     * 建议不再使用控件时调用该函数
     */
    public void release() {
        // stop runs before the flag is set, because stop itself returns early once released is
        // true.
        stop();
        released = true;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }


    /**
     * 倒计时监听器
     */
    public interface CountDownListener {
        void onCountDown();
    }
}
