/*
 * Shows an ImageView that, when corner radii are set and the drawable is a bitmap, paints the
 * bitmap through a shader inside a rounded rectangle, with an optional stroked border. Otherwise
 * it can fill a circle in the view bounds as a background, then draws as a normal ImageView. The
 * paints, the rectangle and the shader are created on the first draw and reused; the shader is
 * rebuilt only when the bitmap changes.
 */
package com.pelmetro.callfilter.ads.flurry;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelmetro.callfilter.R;

import java.util.Arrays;

public class RoundedImageView extends ImageView {
    private int borderColor = Color.TRANSPARENT;
    /**
     * A value of 0 or less, including the default -1, means no border: neither the inset nor the
     * stroke is applied.
     */
    private int borderWidth = -1;
    /**
     * Null until setCornerRadius is called; while null, onDraw takes the plain ImageView path.
     */
    private float[] cornerRadii = null;
    private Paint imagePaint = null;
    private Paint borderPaint = null;
    private Paint circlePaint = null;
    private Path clipPath = new Path();
    private CachedBitmapShader shader = null;
    private RectF rect = null;
    private boolean drawCircleBackground = false;
    private int circleBackgroundColor = Color.TRANSPARENT;

    public RoundedImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initAttributes(context, attributeSet, 0);
    }

    public RoundedImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        initAttributes(context, attributeSet, i);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        if (a != null) {
            try {
                // The attribute indices follow the order of the styleable's entries; the array is
                // recycled even if a read throws.
                circleBackgroundColor = a.getColor(1, Color.TRANSPARENT);
                drawCircleBackground = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
        }
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    public void setDrawCircleBackground(boolean draw) {
        drawCircleBackground = draw;
    }

    public void setCircleBackgroundColor(int color) {
        circleBackgroundColor = color;
    }

    public void setCornerRadius(float radius) {
        if (cornerRadii == null)
            cornerRadii = new float[8];
        // All eight entries, an x and a y radius for each of the four corners, get the same value,
        // so every corner is rounded equally.
        Arrays.fill(cornerRadii, radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadii != null && getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

            // Rebuilt only when the drawable's bitmap is a different object, so redraws of the
            // same image reuse the shader.
            if (shader == null || shader.bitmap != bitmap) {
                shader = new CachedBitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
            }

            if (imagePaint == null) {
                imagePaint = new Paint();
                imagePaint.setAntiAlias(true);
            }

            imagePaint.setShader(shader);

            // Insets the image by the border width, e.g. width 4 on a 100x100 view fills 4 to 96,
            // leaving room for the stroke.
            int offset = (borderWidth > 0) ? borderWidth : 0;
            if (rect == null)
                rect = new RectF();
            rect.set(offset, offset, getWidth() - offset, getHeight() - offset);

            clipPath.reset();
            clipPath.addRoundRect(rect, cornerRadii, Direction.CW);
            // super.onDraw is not called on this path. The shader has no matrix, so the bitmap is
            // painted at its own pixel size from the top-left, and CLAMP stretches its edge pixels
            // beyond it.
            canvas.drawPath(clipPath, imagePaint);

            if (borderWidth > 0) {
                if (borderPaint == null) {
                    borderPaint = new Paint();
                    borderPaint.setStyle(Style.STROKE);
                    borderPaint.setAntiAlias(true);
                }

                borderPaint.setColor(borderColor);
                borderPaint.setStrokeWidth(borderWidth);

                // The border path uses the full bounds, so the stroke is centred on the view's
                // outer edge.
                rect.set(0, 0, getWidth(), getHeight());
                clipPath.reset();
                clipPath.addRoundRect(rect, cornerRadii, Direction.CW);
                canvas.drawPath(clipPath, borderPaint);
            }
        } else {
            if (drawCircleBackground) {
                if (circlePaint == null) {
                    circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    circlePaint.setStyle(Style.FILL);
                }
                circlePaint.setColor(circleBackgroundColor);
                if (rect == null)
                    rect = new RectF();
                rect.set(0, 0, getWidth(), getHeight());
                // A full 360-degree arc over the bounds fills a circle, or an ellipse if the view
                // is not square.
                canvas.drawArc(rect, 0, 360.0f, false, circlePaint);
            }
            super.onDraw(canvas);
        }
    }

    /**
     * Keeps its bitmap so onDraw can tell when the drawable's bitmap has changed.
     */
    static private final class CachedBitmapShader extends BitmapShader {
        private Bitmap bitmap = null;

        public CachedBitmapShader(Bitmap bitmap1, TileMode tileMode, TileMode tileMode2) {
            super(bitmap1, tileMode, tileMode2);
            bitmap = bitmap1;
        }
    }
}
