/*
 * Dims the whole view with a translucent fill except inside an escape path, and filters touches so
 * that only those that begin inside a touch region reach normal handling. Callers set the hole
 * with setEscapePath and the touchable area with setTouchEffectRegion. A registered TouchListener
 * is told after each release whether the release count has reached maxTouchCount.
 */
package com.pelmetro.callfilter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.pelmetro.callfilter.R;

public class MaskView extends FrameLayout {

    public Path escapePath = new Path();   // 마스크뷰 효과를 적용 안 할 Region
    public Region touchRegion = new Region();
    public int touchCount = 0;
    /**
     * A value of -1 disables the limit, so every release is reported as within it.
     */
    public int maxTouchCount = 4;

    public Path maskPath = new Path();
    public Paint paint;

    public TouchListener touchListener;

    public void setMaskViewTouchListener(TouchListener maskViewTouchListener) {
        this.touchListener = maskViewTouchListener;
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        // FrameLayout skips onDraw by default, so without this the mask would never be painted.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ResourcesCompat.getColor(getResources(), R.color.mask_color, null));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        maskPath.rewind();
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!escapePath.isEmpty()) {
            maskPath.addPath(escapePath);
        }
        // With EVEN_ODD, points covered by both the full rectangle and the escape path are filled
        // an even number of times and left clear, which cuts the escape shape out of the mask.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(maskPath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touches outside the touch effect region are consumed and ignored
            if (!touchRegion.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // With the default limit of 4, releases one to three call notifyTouchWithinLimit, and
            // the fourth and every later one call notifyTouchOverLimit.
            touchCount += 1;
            if (maxTouchCount == -1) {
                notifyTouchWithinLimit();
            } else {
                if (touchCount >= maxTouchCount) {
                    notifyTouchOverLimit();
                } else {
                    notifyTouchWithinLimit();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public final void notifyTouchOverLimit() {
        if (touchListener != null) {
            touchListener.onTouchOverLimit();
        }
    }

    public final void notifyTouchWithinLimit() {
        if (touchListener != null) {
            touchListener.onTouchWithinLimit();
        }
    }

    public void setMaskTouchOverLimit(int touchCount) {
        this.maxTouchCount = touchCount;
    }

    public void setEscapePath(Path strokeRegion) {
        escapePath.rewind();
        escapePath.addPath(strokeRegion);
        invalidate();
    }

    public void setTouchEffectRegion(Path strokeRegion) {
        RectF r = new RectF();
        strokeRegion.computeBounds(r, true);
        // Clipping to the path's own bounds, truncated to ints, turns the path outline into the
        // pixel area that onTouchEvent tests with contains.
        touchRegion.setPath(strokeRegion,
                new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));

        invalidate();
    }

    public interface TouchListener {

        void onTouchOverLimit();

        void onTouchWithinLimit();
    }
}
