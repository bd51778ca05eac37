package com.pelmetro.callfilter.view.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An icon in a line of text, drawn on the text's baseline and moved down by an offset in pixels
 * (up for a negative offset). The drawable's bounds give its size and horizontal place.
 */
public class IconImageSpan extends ImageSpan {
    private int offset = 0;

    public IconImageSpan(Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BASELINE);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // Saved and restored so the translation doesn't move later drawing.
        canvas.save();
        // the icon sits on the baseline (y), shifted by the offset
        int transY = y - drawable.getBounds().bottom + offset;
        // E.g. baseline 40, bounds bottom 24, offset 2: translated down 18, so the icon's bottom
        // sits at 42.
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
