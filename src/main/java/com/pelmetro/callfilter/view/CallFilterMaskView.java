/*
 * Adds a tip bubble on top of MaskView's dimming mask. The constructors inflate a layout into this
 * view and bind its tip_view child to mTipView, and each setTip method forwards its argument to
 * that TipView. Invalidating the mask also invalidates the tip, so both redraw together.
 */
package com.pelmetro.callfilter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmetro.callfilter.R;

public class CallFilterMaskView extends MaskView {

    @BindView(R.id.tip_view)
    public TipView mTipView;

    public CallFilterMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CallFilterMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children directly, so the bind call
        // that follows can find tip_view; mTipView stays null until it runs.
        inflate(getContext(), R.layout.layout_call_filter_mask_view, this);
        ButterKnife.bind(this, this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        mTipView.invalidate();
        super.invalidate();
    }

    public void setTipAnchorViewPosition(View anchorView) {
        mTipView.setArrowAnchorView(anchorView);
    }

    /**
     * Anchors the arrow at a fixed point instead of at a view, as setTipAnchorViewPosition does.
     */
    public void setTipAnchorPosition(Point point) {
        mTipView.setArrowAnchorPos(point);
    }

    public void setTipArrowPos(TipView.ArrowPosition position) {
        mTipView.setArrowPos(position);
    }

    public void setTipTitle(String title) {
        mTipView.setTipTitle(title);
    }

    public void setTipTitle(int resid) {
        mTipView.setTipTitle(resid);
    }

    public void setTipMessage(int resid) {
        mTipView.setTipMessage(resid);
    }

    public void setTipMessage(String message) {
        mTipView.setTipMessage(message);
    }

    public void setTipArrowGravity(TipView.ArrowGravity arrowGravity) {
        mTipView.setArrowGravity(arrowGravity);
    }
}
