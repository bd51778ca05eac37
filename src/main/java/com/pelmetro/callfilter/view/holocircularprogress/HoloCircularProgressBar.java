/*
 * Draws a progress ring as a custom view. Both stroke paints share one bounds rectangle that
 * onDraw rebuilds from the current size, and each setter only stores its value and invalidates.
 */
package com.pelmetro.callfilter.view.holocircularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 1, drawn over a ring
 * in the background colour.
 */
public class HoloCircularProgressBar extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress = 0f;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Eight density-independent pixels in pixels, so 16 px at density 2; both rings use it and
        // overlap exactly.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.WHITE);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Stored without clamping; onDraw sweeps 360 times this value, so 0.25 draws a quarter ring.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the square is inset by half the stroke to stay
        // inside the view: a 200x100 view with a 16 px stroke gets bounds 58,8 to 142,92.
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(bounds, 0, 360, false, backgroundPaint);
        // Minus 90 starts at the top, since zero points to three o'clock and angles grow
        // clockwise.
        canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
    }
}
