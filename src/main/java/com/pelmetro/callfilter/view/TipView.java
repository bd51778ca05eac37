package com.pelmetro.callfilter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelmetro.callfilter.R;

import app.compat.DisplayUtils;

/**
 * Tip bubble with a title, a message and an arrow on its top or bottom edge. Without an anchor the
 * arrow sits at the start, centre or end of that edge (ArrowGravity). With an anchor (a view, or a
 * point in window coordinates) the bubble is moved so that the arrow's tip touches the anchor: below
 * it for a top arrow, above it for a bottom arrow, and sideways so that the arrow keeps its gravity
 * place, as far as the parent's width allows.
 */
public class TipView extends LinearLayout {

    public enum ArrowPosition {
        TOP,
        BOTTOM
    }

    public enum ArrowGravity {
        START,
        CENTER,
        END
    }

    private final TextView titleView;
    private final TextView messageView;
    /**
     * Fills the bubble and its arrow.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bubblePath = new Path();
    private final RectF bubbleRect = new RectF();

    private final int arrowWidth;
    private final int arrowHeight;
    private final int cornerRadius;
    private final int contentPadding;

    private ArrowPosition arrowPos = ArrowPosition.TOP;
    private ArrowGravity arrowGravity = ArrowGravity.CENTER;
    private View anchorView = null;
    private Point anchorPos = null;

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A LinearLayout skips onDraw by default, and onDraw paints the bubble.
        setWillNotDraw(false);

        arrowWidth = DisplayUtils.dpToPx(context, 16);
        arrowHeight = DisplayUtils.dpToPx(context, 8);
        cornerRadius = DisplayUtils.dpToPx(context, 6);
        contentPadding = DisplayUtils.dpToPx(context, 12);

        paint.setColor(ResourcesCompat.getColor(getResources(), R.color.tip_view_background, null));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.ui_text_primary, null));
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.ui_text_secondary, null));
        messageView.setVisibility(GONE);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        updatePadding();
    }

    /**
     * The arrow's edge gets the arrow's height on top of the content padding.
     */
    private void updatePadding() {
        // The arrow's side gets 12dp plus 8dp, that is 20dp. The other sides get 12dp.
        setPadding(contentPadding,
                contentPadding + (arrowPos == ArrowPosition.TOP ? arrowHeight : 0),
                contentPadding,
                contentPadding + (arrowPos == ArrowPosition.BOTTOM ? arrowHeight : 0));
    }

    public void setArrowAnchorView(View anchorView) {
        this.anchorView = anchorView;
        this.anchorPos = null;
        // A layout pass moves the bubble, and a redraw moves the arrow. Each anchor setter clears
        // the other anchor.
        requestLayout();
        invalidate();
    }

    public void setArrowAnchorPos(Point point) {
        // Copied, so later changes to the caller's Point do not move the tip.
        this.anchorPos = point == null ? null : new Point(point);
        this.anchorView = null;
        requestLayout();
        invalidate();
    }

    public void setArrowPos(ArrowPosition position) {
        this.arrowPos = position;
        updatePadding();
        invalidate();
    }

    public void setArrowGravity(ArrowGravity arrowGravity) {
        this.arrowGravity = arrowGravity;
        requestLayout();
        invalidate();
    }

    public void setTipTitle(String title) {
        setText(titleView, title);
    }

    public void setTipTitle(int resid) {
        setText(titleView, getContext().getString(resid));
    }

    public void setTipMessage(int resid) {
        setText(messageView, getContext().getString(resid));
    }

    public void setTipMessage(String message) {
        setText(messageView, message);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Empty or null text hides the view, so it takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * The arrow's x in this view when nothing anchors it, from the gravity.
     */
    private float gravityArrowX(int width) {
        // START and END sit 6dp plus 16dp, that is 22dp, in from the edge.
        float inset = cornerRadius + arrowWidth;
        switch (arrowGravity) {
            case START:
                return inset;
            case END:
                return width - inset;
            default:
                return width / 2f;
        }
    }

    /**
     * The anchor in the parent's coordinates: the middle of the anchor view's bottom edge for a
     * top arrow, of its top edge for a bottom arrow; or the anchor point. Null without an anchor.
     */
    private Point anchorInParent() {
        // Without a View parent there is no frame to place in, so the view is treated as
        // unanchored.
        if (!(getParent() instanceof View)) {
            return null;
        }
        int ax;
        int ay;
        if (anchorView != null) {
            int[] loc = new int[2];
            // Window coordinates. anchorPos must use them too, since the parent's window offset is
            // subtracted below.
            anchorView.getLocationInWindow(loc);
            ax = loc[0] + anchorView.getWidth() / 2;
            // The tip of a top arrow touches the anchor's bottom edge.
            ay = loc[1] + (arrowPos == ArrowPosition.TOP ? anchorView.getHeight() : 0);
        } else if (anchorPos != null) {
            ax = anchorPos.x;
            ay = anchorPos.y;
        } else {
            return null;
        }
        int[] parentLoc = new int[2];
        ((View) getParent()).getLocationInWindow(parentLoc);
        return new Point(ax - parentLoc[0], ay - parentLoc[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Point anchor = anchorInParent();
        if (anchor == null) {
            setTranslationX(0);
            setTranslationY(0);
            return;
        }
        int parentWidth = ((View) getParent()).getWidth();
        // Puts the gravity x on the anchor. For example, anchor x 300, width 200 and CENTER give
        // left 200.
        float left = anchor.x - gravityArrowX(getWidth());
        // Kept inside the parent where it fits.
        left = Math.max(0, Math.min(left, parentWidth - getWidth()));
        // Translation moves the bubble without changing its layout position, which getLeft keeps.
        setTranslationX(left - getLeft());
        // With a bottom arrow, the bubble ends at the anchor.
        float top = arrowPos == ArrowPosition.TOP ? anchor.y : anchor.y - getHeight();
        setTranslationY(top - getTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        float arrowX = gravityArrowX(width);
        Point anchor = anchorInParent();
        if (anchor != null) {
            // After clamping, the arrow follows the real anchor rather than its gravity place.
            // getLeft plus translation is the left edge in the parent.
            arrowX = anchor.x - (getLeft() + getTranslationX());
        }
        float half = arrowWidth / 2f;
        // Keeps the arrow base off the rounded corners. For example, width 200 with radius 6 and
        // half 8 keeps x in 14 to 186.
        arrowX = Math.max(cornerRadius + half, Math.min(arrowX, width - cornerRadius - half));

        // Clears the path and keeps its storage for the next frame.
        bubblePath.rewind();
        if (arrowPos == ArrowPosition.TOP) {
            bubbleRect.set(0, arrowHeight, width, height);
            bubblePath.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CW);
            // The triangle overlaps the rectangle's edge and uses the same paint, so both fill as
            // one shape.
            bubblePath.moveTo(arrowX - half, arrowHeight);
            bubblePath.lineTo(arrowX, 0);
            bubblePath.lineTo(arrowX + half, arrowHeight);
        } else {
            bubbleRect.set(0, 0, width, height - arrowHeight);
            bubblePath.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CW);
            bubblePath.moveTo(arrowX - half, height - arrowHeight);
            bubblePath.lineTo(arrowX, height);
            bubblePath.lineTo(arrowX + half, height - arrowHeight);
        }
        bubblePath.close();
        canvas.drawPath(bubblePath, paint);

        // Children are drawn after onDraw, so the text lies above the bubble.
        super.onDraw(canvas);
    }
}
