/*
 * The divider flag is a public field read at every draw, so writing it directly skips the redraw
 * that setDividerEnalbe triggers.
 */
package com.pelmetro.callfilter.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A horizontal list row that draws a one-pixel divider along its bottom edge unless the divider is
 * turned off.
 */
public class ListItemLayout extends LinearLayout {
    public boolean dividerEnabled = true;
    public final Paint dividerPaint = new Paint();

    public ListItemLayout(Context context) {
        this(context, null);
    }

    public ListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setColor(Color.LTGRAY);
        setWillNotDraw(false);
    }

    public void setDividerEnalbe(boolean enabled) {
        // Invalidates only on a real change, so passing the current value costs no redraw.
        if (dividerEnabled != enabled) {
            dividerEnabled = enabled;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerEnabled) {
            // Drawn after the children, so this bottom one-pixel strip (from height minus 1 to
            // height) covers whatever a child drew there.
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }
}
