/*
 * A LinearLayout that hosts a call dialog and interprets touches itself. A mostly horizontal drag
 * slides and fades the view; when it is released far enough or flung, the view animates off to the
 * side, collapses its height and reports the dismissal to a DragHandler. A mostly vertical drag is
 * reported to a DragCallback as a distance. Until a gesture is classified, touches are also
 * forwarded to an inner layout found by resource name. setup must be called before any touch
 * arrives, because the touch path uses draggedView and dragHandler without null checks.
 */
package com.evberia.whoscallsdk.service;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evberia.whoscallsdk.Utils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class CallDialogLinearLayout extends LinearLayout {

    /**
     * Receives the vertical distance from the down point on each vertical move, and a notice at
     * each touch down.
     */
    public interface DragCallback {
        void onDrag(float distance);
        void onDragStart();
    }

    /**
     * Horizontal distance of the current drag, added to each event's x. It is reset to 0 when the
     * gesture ends.
     */
    public float translationX;
    public int mainHeight;
    public DragCallback dragCallbacks;
    public long animDuration;
    public float downRawX, downRawY;
    /**
     * Gesture state. Once a gesture is decided, only one of dragging and verticalScroll stays set.
     * touching keeps a gesture alive after the finger leaves the main band.
     */
    public boolean dragging, verticalScroll, touching;
    /**
     * viewWidth starts at 1 as a not-yet-measured marker. The first touch that reaches the gesture
     * logic replaces it with draggedView's width.
     */
    public int touchSlop, minFlingVelocity, maxFlingVelocity, viewWidth = 1;
    public View draggedView;
    public Object dragData;
    public DragHandler dragHandler;
    public VelocityTracker velocityTracker;
    public int dragDirection;

    /**
     * canStartDrag is asked at each touch down. Returning false leaves velocityTracker null, which
     * turns off move and up handling for that gesture.
     */
    public interface DragHandler {
        public boolean canStartDrag(Object dragData);
        public void onSwipeDismissed(View draggedView, Object dragData);
    }

    public CallDialogLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Rect();
    }

    /**
     * Height of the top band, in this view's coordinates, that takes part in gestures.
     */
    public void setInternalMainHeight(int Height)
    {
        mainHeight = Height;
    }

    public View innerLayout = null;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Touches below the band or at y <= 0 go to normal child dispatch and are consumed, unless
        // a gesture is already in progress.
        if((event.getY() <= 0 || event.getY() > mainHeight) && !touching) {
            super.dispatchTouchEvent(event);
            return true;
        }

        // Until the gesture is classified, a copy shifted into innerLayout's coordinates is sent
        // to it so its children still respond. The original event stays unshifted for the logic
        // below.
        if(!dragging && !verticalScroll)
        {
            if(innerLayout == null) {
                innerLayout = findViewById(Utils.getResIdByName(getContext(), "id", "rl_calldialog"));
            }
            MotionEvent innerTouch = MotionEvent.obtain(event);
            innerTouch.offsetLocation(-innerLayout.getLeft(), -innerLayout.getTop());
            innerLayout.dispatchTouchEvent(innerTouch);
            innerTouch.recycle();
        }
        // Adds the drag offset to x, so the positions given to the velocity tracker follow the
        // finger instead of staying fixed to the moving view.
        event.offsetLocation(translationX, 0);
        if (viewWidth < 2) {
            viewWidth = draggedView.getWidth();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_OUTSIDE:
                return false;

            case MotionEvent.ACTION_DOWN: {
                touching = true;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                if (dragHandler.canStartDrag(dragData)) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Dims the inner layout for the duration of the touch; each end of a tracked
                // gesture restores full alpha.
                if(dragCallbacks != null) {
                    dragCallbacks.onDragStart();
                    ViewHelper.setAlpha(innerLayout, 0.9f);
                }
                return true;
            }

            case MotionEvent.ACTION_CANCEL: {
                touching = false;
                if (velocityTracker != null) {
                    ViewPropertyAnimator.animate(draggedView)
                            .translationX(0).alpha(1)
                            .setDuration(animDuration)
                            .setListener(null);
                    velocityTracker.recycle();
                    velocityTracker = null;
                    translationX = 0;
                    downRawX = 0;
                    downRawY = 0;
                    dragging = false;
                    verticalScroll = false;
                    ViewHelper.setAlpha(innerLayout, 1f);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                touching = false;
                if (velocityTracker == null) {
                    break;
                }

                // Distance dismissal needs more than three quarters of the width in integer math:
                // width 400 gives a threshold of 300 px. Otherwise a fling counts when its x
                // speed, in pixels per second, is within the configured range and exceeds the y
                // speed.
                float deltaX = event.getRawX() - downRawX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                if (Math.abs(deltaX) > viewWidth * 3 / 4 && dragging) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && absVelocityY < absVelocityX && dragging) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                // On dismissal the view slides a full width toward the swipe side while fading
                // out, then collapses through finishDismiss. A drag that does not qualify springs
                // back.
                if (dismiss) {
                    CallDialogLinearLayout layout = this;
                    // dismiss
                    ViewPropertyAnimator.animate(draggedView).translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(animDuration)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    finishDismiss(layout);
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                } else if (dragging) {
                    // cancel
                    ViewPropertyAnimator.animate(draggedView)
                            .translationX(0).alpha(1)
                            .setDuration(animDuration)
                            .setListener(null);
                }
                // State is reset for every released gesture that had a tracker, whether or not it
                // dismissed.
                velocityTracker.recycle();
                velocityTracker = null;
                translationX = 0;
                downRawX = 0;
                downRawY = 0;
                dragging = false;
                verticalScroll = false;
                ViewHelper.setAlpha(innerLayout, 1f);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }

                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downRawX;
                float deltaY = event.getRawY() - downRawY;
                // A drag starts when horizontal travel passes touchSlop and vertical travel is
                // under half of it. dragDirection stores the slop with the drag's sign so the view
                // does not jump: with slop 16 and deltaX 40, the view moves 24 px.
                if (!verticalScroll && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    dragging = true;
                    dragDirection = deltaX > 0 ? touchSlop : -touchSlop;
                    if (draggedView.getParent() == null){
                        return false;
                    }
                    // Keeps the parent from intercepting the gesture, and sends the view a cancel
                    // so its own touch handling stops.
                    draggedView.getParent().requestDisallowInterceptTouchEvent(true);
                    // Cancel the view's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    draggedView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }else if(Math.abs(deltaY) > touchSlop && Math.abs(deltaX) < Math.abs(deltaY) / 2){
                    verticalScroll = true;
                    ViewHelper.setAlpha(innerLayout, 0.9f);
                }
                // Dragging overrides a vertical flag set by a later move. Alpha falls linearly and
                // reaches 0 at about 83% of the width: width 500 and deltaX 250 give 1 - 0.6 =
                // 0.4.
                if (dragging) {
                    verticalScroll = false;
                    translationX = deltaX;
                    ViewHelper.setTranslationX(draggedView, deltaX - dragDirection);
                    ViewHelper.setAlpha(draggedView, Math.max(0, Math.min(1, 1 - 1.2f * Math.abs(deltaX) / viewWidth)));
                    return true;
                } else if (verticalScroll) {
                    dragging = false;

                    // Vertical moves only report deltaY to the callback and never move this view.
                    if (dragCallbacks != null) {
                        dragCallbacks.onDrag(deltaY);
                    }

                    return true;
                }
                break;
            }
        }
        return false;
    }

    public void setup(Object data, DragHandler handler) {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        // The minimum fling speed is 16 times the system minimum, so a system value of 50 becomes
        // 800 px/s.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() << 4;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animDuration = getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        draggedView = this;
        dragData = data;
        dragHandler = handler;
        touching = false;

        if(innerLayout == null) {
            innerLayout = findViewById(Utils.getResIdByName(getContext(), "id", "rl_calldialog"));
        }
    }

    private void finishDismiss(CallDialogLinearLayout givenLayout) {
        givenLayout.animateCollapse();
    }

    /**
     * Shrinks draggedView's layout height to 1 px over animDuration, then notifies the handler.
     * Afterwards it restores alpha, translation and the original height, so the same view can be
     * shown again.
     */
    public final void animateCollapse() {
        final ViewGroup.LayoutParams params = draggedView.getLayoutParams();
        final int height = draggedView.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(height, 1).setDuration(animDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dragHandler.onSwipeDismissed(draggedView, dragData);
                // Reset view presentation
                ViewHelper.setAlpha(draggedView, 1f);
                ViewHelper.setTranslationX(draggedView, 0f);
                params.height = height;
                draggedView.setLayoutParams(params);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                draggedView.setLayoutParams(params);
            }
        });
        animator.start();
    }

    public void setDragCallbacks(DragCallback callbacks) {
        dragCallbacks = callbacks;
    }
}
