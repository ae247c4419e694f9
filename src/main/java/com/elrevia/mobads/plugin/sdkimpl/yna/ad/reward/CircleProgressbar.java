package com.elrevia.mobads.plugin.sdkimpl.yna.ad.reward;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The type Circle progressbar.
 */
public class CircleProgressbar extends AppCompatTextView {

    private int maxProgress = 100;
    private int outLineColor = Color.GRAY;
    private int outLineWidth = 4;
    private int progressColor = Color.WHITE;
    private int progressLineWidth = 6;

    private Paint paint = new Paint();
    private RectF arcRect = new RectF();
    /**
     * Starts full, which matches the default countdown type 2.
     */
    private int progress = maxProgress;
    private RangeListener listener;
    private int progressType = 2;
    private long timeMillis = 0;
    /**
     * The Bounds.
     */
    final Rect bounds = new Rect();

    /**
     * Instantiates a new Circle progressbar.
     *
     * @param context the context
     */
    public CircleProgressbar(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new Circle progressbar.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CircleProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Circle progressbar.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public CircleProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context, attrs);
    }

    /**
     * Assumes maxProgress is at least 0.
     */
    private int clampProgress(int p) {
        if (p > maxProgress) {
            return maxProgress;
        } else if (p < 0) {
            return 0;
        }
        return p;
    }



    private void initPaint(Context context, AttributeSet attrs) {
        paint.setAntiAlias(true);
    }

    /**
     * Type 1 counts up from 0 and type 2 counts down from maxProgress. Any other value leaves
     * progress as it is.
     */
    private void applyProgressType() {
        switch (progressType) {
            case 1:
                progress = 0;
                break;
            case 2:
                progress = maxProgress;
                break;
        }
    }

    /**
     * Cancel tick.
     */
    public void cancelTick() {
        if (tickRunnable != null) {
            removeCallbacks(tickRunnable);
        }
    }

    /**
     * Starts the tick from the progress type's starting value.
     */
    public void start() {
        cancelTick();
        applyProgressType();
        post(tickRunnable);
    }

    /**
     * Sets the listener told of each tick as onRange(tag, progress).
     */
    public void setRangeListener(int tag, RangeListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    /**
     * Gets progress.
     *
     * @return the progress
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Gets progress type.
     *
     * @return the progress type
     */
    public int getProgressType() {
        return progressType;
    }

    /**
     * Gets time millis.
     *
     * @return the time millis
     */
    public long getTimeMillis() {
        return timeMillis;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending tick so the runnable does not keep posting after the view leaves the
        // window.
        cancelTick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.left = 0;
        bounds.right = getWidth();
        bounds.top = 0;
        bounds.bottom = getHeight();
        // draw out circle
        float outCircleRadius = (bounds.height() > bounds.width() ? bounds.width()
                : bounds.height()) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outLineWidth);
        paint.setColor(outLineColor);
        // Strokes are centred on the path, so pulling in by half the width keeps the ring inside
        // the view.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), outCircleRadius - outLineWidth / 2,
                paint);
        // draw text
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so this moves the baseline until the glyphs are centred vertically.
        float centerY = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "", bounds.centerX(), centerY, textPaint);
        // draw progress
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Average of the two line widths. For 6 and 4 the arc sits 5 px inside the bounds. A
        // non-square view gives an oval arc.
        float inset = (progressLineWidth + outLineWidth) / 2f;
        arcRect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom
                - inset);
        // The arc starts at 3 o'clock. Progress 25 of 100 sweeps 90 degrees.
        float sweepAngle = 360 * progress * 1f / maxProgress;
        canvas.drawArc(arcRect, 0, sweepAngle, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The Tick runnable. */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any duplicate post so only one tick is ever queued.
            removeCallbacks(this);
            switch (progressType) {
                case 1:
                    progress++;
                    break;
                case 2:
                    progress--;
                    break;
            }
            // Stepping past either end clamps and stops without notifying. A countdown therefore
            // reports 0 once, then stops one delay later.
            if (progress < 0 || progress > maxProgress) {
                progress = clampProgress(progress);
                return;
            }
            if (listener != null) {
                listener.onRange(tag, progress);
            }
            invalidate();
            // Spreads timeMillis over maxProgress steps: 5000 ms over 100 gives 50 ms. Zero means
            // 500 ms. With timeMillis set, maxProgress must not be 0.
            long delay = timeMillis == 0 ? 500 : timeMillis / maxProgress;
            CircleProgressbar.this.postDelayed(tickRunnable, delay);
        }
    };

    /**
     * Sets max progress.
     *
     * @param maxProgress the max progress
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Resets progress to full whatever the progress type is.
        this.progress = maxProgress;
        invalidate();
    }

    /**
     * Sets out line color.
     *
     * @param outLineColor the out line color
     */
    public void setOutLineColor(int outLineColor) {
        this.outLineColor = outLineColor;
        invalidate();
    }

    /**
     * Sets out line width.
     *
     * @param outLineWidth the out line width
     */
    public void setOutLineWidth(int outLineWidth) {
        this.outLineWidth = outLineWidth;
        invalidate();
    }

    /**
     * Sets progress.
     *
     * @param progress the progress
     */
    public void setProgress(int progress) {
        this.progress = clampProgress(progress);
        invalidate();
    }

    /**
     * Sets progress color.
     *
     * @param progressColor the progress color
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    /**
     * Sets progress line width.
     *
     * @param progressLineWidth the progress line width
     */
    public void setProgressLineWidth(int progressLineWidth) {
        this.progressLineWidth = progressLineWidth;
        invalidate();
    }

    /**
     * Sets progress type.
     *
     * @param progressType the progress type
     */
    public void setProgressType(int progressType) {
        this.progressType = progressType;
        // Changing the type restarts progress from that type's starting value.
        applyProgressType();
        invalidate();
    }

    /**
     * Sets time millis.
     *
     * @param timeMillis the time millis
     */
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
        invalidate();
    }

    private int tag = 0;

}
