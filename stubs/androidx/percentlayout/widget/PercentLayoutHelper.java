/*
 * Stand-in for androidx percentlayout's PercentLayoutHelper (android.support.percent in the older
 * sources), which no registry here serves. It keeps the part the app uses: a child's top margin
 * given as a fraction of the parent's height ("layout_marginTopPercent", e.g. 40%).
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PercentLayoutHelper {

    /** Layout params of a percent layout: they carry the child's percentages. */
    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** A child's percentages; a negative value is unset. */
    public static class PercentLayoutInfo {
        public float topMarginPercent = -1f;

        /** Sets the pixel top margin from the percentage of the parent's height. */
        public void fillMarginLayoutParams(ViewGroup.MarginLayoutParams params, int parentHeight) {
            if (topMarginPercent >= 0) {
                params.topMargin = Math.round(parentHeight * topMarginPercent);
            }
        }
    }

    /**
     * Reads the percentages from a child's layout attributes; null when it sets none.
     */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        int attrId = context.getResources().getIdentifier("layout_marginTopPercent", "attr", context.getPackageName());
        if (attrs == null || attrId == 0) {
            return null;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, new int[] { attrId });
        try {
            float value = array.getFraction(0, 1, 1, -1f);
            if (value < 0) {
                return null;
            }
            PercentLayoutInfo info = new PercentLayoutInfo();
            info.topMarginPercent = value;
            return info;
        } finally {
            array.recycle();
        }
    }

    /**
     * Before the host measures its children: turns each child's percentages into pixels of the
     * host's height (when the measure spec gives one).
     */
    public static void adjustChildren(ViewGroup host, int widthMeasureSpec, int heightMeasureSpec) {
        // Only the top margin is handled, and widthMeasureSpec is ignored, while the library's
        // helper also sets widths and the other margins from it.
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED || height <= 0) {
            return;
        }
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams && params instanceof ViewGroup.MarginLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillMarginLayoutParams((ViewGroup.MarginLayoutParams) params, height);
                }
            }
        }
    }
}
