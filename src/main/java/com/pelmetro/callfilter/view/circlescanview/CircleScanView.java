package com.pelmetro.callfilter.view.circlescanview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A radar-like circle: a ring (a radial gradient of the ring colours) and, while scanning, a beam
 * (a sweep gradient of the scan colours) that turns once per scan duration. The scale radius
 * shrinks both around the centre (1 = the full view).
 */
public class CircleScanView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Ring fades from transparent at the centre to half-white at the rim.
     */
    private int[] ringColors = { 0x00FFFFFF, 0x80FFFFFF };
    private float[] ringPositions = null;
    /**
     * Beam fades from transparent to opaque white.
     */
    private int[] scanColors = { 0x00FFFFFF, 0xFFFFFFFF };
    private float[] scanPositions = null;

    private int scanDuration = 2000;
    private int repeatCount = 0;
    private float scaleRadius = 1.0f;
    private float angle = 0f;
    private boolean scanning = false;
    private ValueAnimator animator = null;

    public CircleScanView(Context context) {
        super(context);
    }

    public CircleScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Colours of the ring from the centre out, at the given positions (0 to 1), as for a
     * RadialGradient; positions may be null for even spacing.
     */
    public void setRingColors(int[] colors, float[] positions) {
        ringColors = colors;
        ringPositions = positions;
        // Positions, when given, must match colours in length. With fewer than two colours nothing
        // is drawn.
        updateShaders();
        invalidate();
    }

    /**
     * Colours of the beam around the circle, as for a SweepGradient; the last colour leads.
     */
    public void setScanColors(int[] colors, float[] positions) {
        scanColors = colors;
        scanPositions = positions;
        updateShaders();
        invalidate();
    }

    /**
     * Milliseconds for one turn of the beam.
     */
    public void setScanDuration(int millis) {
        // Floor of 1 ms. A running animator keeps its old duration until the next startScan.
        scanDuration = Math.max(1, millis);
    }

    /**
     * Turns after the first one; -1 turns until stopScan.
     */
    public void setRepeatCount(int count) {
        // Read only by the next startScan.
        repeatCount = count;
    }

    public void setScaleRadius(float scale) {
        // Clamped to 0 to 1. At 0 nothing is drawn.
        scaleRadius = Math.max(0f, Math.min(1f, scale));
        updateShaders();
        invalidate();
    }

    /**
     * Starts the beam after the given delay in milliseconds; a scan already running goes on.
     */
    public void startScan(int delayMillis) {
        if (scanning) {
            return;
        }
        // Set before the start delay, so a second call during the delay returns early.
        scanning = true;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(scanDuration);
        // Every negative value maps to INFINITE, so -5 also turns until stopped.
        animator.setRepeatCount(repeatCount < 0 ? ValueAnimator.INFINITE : repeatCount);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(Math.max(0, delayMillis));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Degrees from 0 to 360.
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs on cancel. After the last turn the beam disappears and the ring stays.
                scanning = false;
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops the beam after the given delay in milliseconds; the ring stays.
     */
    public void stopScan(int delayMillis) {
        if (!scanning) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animator != null) {
                    // cancel runs onAnimationEnd, which also clears scanning.
                    animator.cancel();
                    animator = null;
                }
                scanning = false;
                invalidate();
            }
        }, Math.max(0, delayMillis));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both shaders depend on the centre and the radius.
        updateShaders();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled so the animator stops invalidating a detached view.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        scanning = false;
        super.onDetachedFromWindow();
    }

    private float radius() {
        // For example, a 200×300 view at scale 0.5 gives 50.
        return Math.min(getWidth(), getHeight()) / 2f * scaleRadius;
    }

    private void updateShaders() {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        // Zero size before layout, or fewer than two colours, leaves no shader, and onDraw then
        // draws nothing.
        if (r <= 0 || ringColors == null || ringColors.length < 2 || scanColors == null || scanColors.length < 2) {
            ringPaint.setShader(null);
            scanPaint.setShader(null);
            return;
        }
        ringPaint.setShader(new RadialGradient(cx, cy, r, ringColors, ringPositions, Shader.TileMode.CLAMP));
        // The sweep starts at the positive x axis and runs clockwise. onDraw rotates it rather
        // than rebuilding it.
        scanPaint.setShader(new SweepGradient(cx, cy, scanColors, scanPositions));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        if (r <= 0 || ringPaint.getShader() == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, r, ringPaint);
        if (scanning) {
            canvas.save();
            // Rotating the canvas turns the beam without building a new shader each frame.
            canvas.rotate(angle, cx, cy);
            canvas.drawCircle(cx, cy, r, scanPaint);
            canvas.restore();
        }
    }
}
