/*
 * A RelativeLayout that slides vertically between a top (expanded) and a bottom (collapsed)
 * translationY, following the user's drag and snapping to one end on release. Touches pass through
 * dispatchTouchEvent into a GestureDetector. Its callbacks move the view in handleScroll and set
 * the direction and tap flags that animateToPosition uses to choose the target and curve. onLayout
 * takes the bounds from the ViewEventListener, derives the snap speed and maps the clickable view
 * into local coordinates.
 */
package com.evberia.adsdk.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

/** 能夠透過滑動而顯示不同狀態的RelativeLayout
 **/
public class MovableRelativeLayout extends RelativeLayout {
    private final static String TAG = MovableRelativeLayout.class.getSimpleName();

    // View事件監聽器
    public static interface ViewEventListener {
        /** Returns the top and bottom translationY values that the view moves between,
         * as an array of two integers: [top][bottom].
         */
        public int[] getTranslationRange(View view);

        /** 當view範圍改變時呼叫 */
        public void onTranslationChanged(int current, int end);

        /** 當view狀態變換時呼叫 */
        public void onExpandedChanged(boolean expanded);
    }

    /**
     * Supplies the bounds in onLayout and receives position and state callbacks; without one the
     * bounds default to 0 and 60% of the height.
     */
    private ViewEventListener viewEventListener = null;

    private int translationRange = 0;
    private int topTranslationY = 0;
    private int bottomTranslationY = 0;
    /**
     * Set as soon as animateToPosition is called, so toggle goes by the target rather than the
     * reached position.
     */
    private boolean expanded = false;
    /**
     * Direction of the last non-zero drag step; on release the view snaps up if movingUp, down if
     * movingDown, and stays put if neither is set.
     */
    private boolean movingUp = false;
    private boolean movingDown = false;
    private GestureDetector gestureDetector = null;
    private View.OnClickListener clickListener = null;
    /**
     * Bounds of clickableView in this layout's own coordinates, comparable with
     * MotionEvent.getX/getY; while null, taps do nothing.
     */
    private Rect clickableRect = null;
    private View clickableView = null;
    /**
     * True from a down inside clickableRect until release; moves of such a gesture are kept from
     * the children.
     */
    private boolean clickableTouched = false;
    /**
     * Set by onSingleTapUp and cleared on each down; a tapped release skips snapping.
     */
    private boolean tapped = false;
    private boolean touchDown = false;
    private int lastY = 0;
    /**
     * Snap speed in pixels per second, used to shorten drag-release animations.
     */
    private float speed = 1000f;//預設速度
    private boolean manualScrollable = false;

    public MovableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGestureDetector(context);
    }

    private void initGestureDetector(Context context) {

        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Per-gesture state is reset on every down so the direction and tap of the
                // previous gesture cannot affect this one.
                lastY = 0;
                movingDown = false;
                movingUp = false;
                tapped = false;

                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {

                tapped = true;

                // A tap counts only inside the clickable rect: with a click listener it is
                // forwarded, otherwise the layout toggles between its two positions.
                if (clickableRect != null) {
                    if (clickableRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        if (clickListener == null) {
                            toggle();
                        } else {
                            clickListener.onClick(MovableRelativeLayout.this);
                        }
                    }
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent start, MotionEvent current, float f1, float f2) {
                handleScroll(start, current);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
            }

            // A fling is handled as one more drag step to the release point; the velocity
            // arguments are not used.
            @Override
            public boolean onFling(MotionEvent start, MotionEvent current, float f1, float f2) {
                handleScroll(start, current);
                return true;
            }
        });
    }

    /**
     * Moves the view by the part of the drag not yet applied: with lastY 40 and a total raw offset
     * of 55, the view moves 15 px down and movingDown is set.
     */
    private void handleScroll(MotionEvent start, MotionEvent current) {
        int dy = (int)((int)Math.floor(current.getRawY()) - (int)Math.floor(start.getRawY()));
        dy = (int)(dy * 1.0f);

        if (dy != lastY) {
            int rawDy = dy - lastY;
            if (rawDy > 0) {
                movingDown = true;
                movingUp = false;
            } else if (rawDy < 0) {
                movingDown = false;
                movingUp = true;
            }

            float nextY = getTranslationY();
            // 超出範圍時減緩移動量
            if (nextY >= (float) bottomTranslationY || nextY <= (float) topTranslationY) {
                rawDy *= 0.3;
            }

            float translationY = nextY + rawDy;
            setTranslationY(translationY);

            if (viewEventListener != null) {
                viewEventListener.onTranslationChanged((int) translationY, translationRange);
            }

            lastY = dy;
        }
    }

    public void setOnViewEventListener(ViewEventListener listener) {
        viewEventListener = listener;
    }

    public void setClickableViewOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setClickableView(View view) {
        clickableView = view;
    }

    public void setManualScrollable(boolean manual) {
        manualScrollable = manual;
    }

    /**
     * Feeds every touch to the gesture detector and decides what the children see; a down cancels
     * any running snap so the finger takes over from the current position.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {

        if (!manualScrollable) {
            return false;
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchDown = true;

            animate().cancel();

            //有寫clickableRect，代表要客制 onSingleTapUp。
            if (clickableRect != null) {
                // A down inside the clickable rect is consumed here and not passed to the
                // children.
                if (clickableRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    gestureDetector.onTouchEvent(motionEvent);
                    clickableTouched = true;
                    return true;
                }
            }

            gestureDetector.onTouchEvent(motionEvent);

        } else {
            //raw event to gesture detector
            gestureDetector.onTouchEvent(motionEvent);

            if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                boolean withheld = clickableTouched;
                clickableTouched = false;

                // A drag release snaps toward the last direction of movement; a tap release falls
                // through to normal dispatch.
                if (!tapped) {
                    if (movingUp) {
                        animateToPosition(true, true);
                    } else if (movingDown) {
                        animateToPosition(false, true);
                    }

                    movingUp = false;
                    movingDown = false;

                    // Children that received this gesture get a copy turned into ACTION_CANCEL, so
                    // a drag that ended over one of them does not count as its click.
                    if (!withheld) {
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }

                    return true;
                }
            }

            if (clickableTouched) {
                return true;
            }
        }

        super.dispatchTouchEvent(motionEvent);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // Integer division steps the speed per 300 px of height: height 900 gives 3 × 1000 =
            // 3000 px/s, and any height under 300 gives 0, replaced by 1000.
            speed = (int)(getHeight() /300) * 1000f;

            if (speed <= 0) {
                speed = 1000f;
            }

            if (viewEventListener != null) {
                int[] range = viewEventListener.getTranslationRange(this);

                // Bounds are taken only from a non-null array of exactly two values; otherwise the
                // previous bounds stay.
                if (range != null) {
                    if (range.length == 2) {
                        topTranslationY = range[0];
                        bottomTranslationY = range[1];
                    }
                }
            } else {
                topTranslationY = 0;
                bottomTranslationY = (int) (getHeight() * 0.6f);
            }

            translationRange = bottomTranslationY - topTranslationY;
            animateToPosition(false, false);
        }

        // Recomputed on every layout pass, not only on changes: the offset is the distance between
        // the two global visible rects, the size the clickable view's full width and height.
        if (clickableView != null) {
            Rect parentRect = new Rect();
            Rect childRect = new Rect();

            getGlobalVisibleRect(parentRect);
            clickableView.getGlobalVisibleRect(childRect);

            int left2 = Math.abs(childRect.left - parentRect.left);
            int top2 = Math.abs(childRect.top - parentRect.top);

            clickableRect = new Rect();
            clickableRect.set(left2, top2, left2 + clickableView.getWidth(), top2 + clickableView.getHeight());
        }
    }

    /**
     * Goes by the expanded flag, so calling it again during an animation reverses toward the other
     * end.
     */
    public void toggle() {
        animateToPosition(!expanded, true);
    }

    public int getBottomTranslationY() {
        return bottomTranslationY;
    }

    public int getTopTranslationY() {
        return topTranslationY;
    }

    /**
     * Cancels any running animation first. If the view is already at the target, it only reports
     * the position. Without animation it jumps and reports onExpandedChanged at once; with
     * animation, animatorListener makes that report at the end.
     */
    private void animateToPosition(boolean isTop, boolean animation) {
        long duration = POSITION_ANIMATION_TIME;
        float translationY = getTranslationY();
        ViewPropertyAnimator viewPropertyAnimator = animate();

        viewPropertyAnimator.cancel();

        if (isTop) {
            if (translationY != topTranslationY) {
                if (animation) {
                    viewPropertyAnimator.translationY(topTranslationY);
                    viewPropertyAnimator.setListener(animatorListener);

                    // Starting past the target, as after a rubber-band pull, or after a tap, the
                    // full 300 ms curve is used; a drag release from inside the range decelerates
                    // for a time matched to speed.
                    if (translationY < topTranslationY) {
                        viewPropertyAnimator.setInterpolator(accelerateInterpolator);
                    } else {
                        if (!tapped) {
                            viewPropertyAnimator.setInterpolator(decelerateInterpolator);

                            // Distance over speed in ms, capped at POSITION_ANIMATION_TIME: 600 px
                            // at 3000 px/s gives 200 ms, while 1200 px would give 400 ms and keeps
                            // 300.
                            long fitDuration = (long) (Math.abs((topTranslationY - getTranslationY()) * 1000f / speed));

                            if (fitDuration <= MovableRelativeLayout.POSITION_ANIMATION_TIME) {
                                duration = fitDuration;
                            }
                        } else {
                            viewPropertyAnimator.setInterpolator(accelerateInterpolator);
                        }
                    }

                    viewPropertyAnimator.setDuration(duration);
                    viewPropertyAnimator.setStartDelay(0);
                    viewPropertyAnimator.start();
                } else {
                    setTranslationY(topTranslationY);

                    if (viewEventListener != null) {
                        viewEventListener.onExpandedChanged(true);
                    }
                }
            }

            if (viewEventListener != null) {
                viewEventListener.onTranslationChanged(topTranslationY, translationRange);
            }

            expanded = true;
        } else {
            if (translationY != bottomTranslationY) {
                if (animation) {
                    viewPropertyAnimator.translationY(bottomTranslationY);
                    viewPropertyAnimator.setListener(animatorListener);

                    if (translationY > bottomTranslationY) {
                        viewPropertyAnimator.setInterpolator(accelerateInterpolator);
                    } else {
                        if (!tapped) {
                            viewPropertyAnimator.setInterpolator(decelerateInterpolator);

                            long fitDuration = (long) (Math.abs((bottomTranslationY - getTranslationY()) * 1000f / speed));

                            if (fitDuration <= MovableRelativeLayout.POSITION_ANIMATION_TIME) {
                                duration = fitDuration;
                            }
                        } else {
                            viewPropertyAnimator.setInterpolator(accelerateInterpolator);
                        }
                    }

                    viewPropertyAnimator.setDuration(duration);
                    viewPropertyAnimator.setStartDelay(0);
                    viewPropertyAnimator.start();
                } else {
                    setTranslationY(bottomTranslationY);

                    if (viewEventListener != null) {
                        viewEventListener.onExpandedChanged(false);
                    }
                }
            }

            if (viewEventListener != null) {
                viewEventListener.onTranslationChanged(bottomTranslationY, translationRange);
            }

            expanded = false;
        }
    }

    /**
     * Reports the expanded state only when the view ends exactly on a bound, then reports the
     * final position.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            float translationY = getTranslationY();

            if (viewEventListener != null) {
                if (translationY == bottomTranslationY) {
                    viewEventListener.onExpandedChanged(false);
                } else if (translationY == topTranslationY) {
                    viewEventListener.onExpandedChanged(true);
                }

                viewEventListener.onTranslationChanged((int) translationY, translationRange);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    /**
     * Interpolators are called on every animation frame, so these overrides double as per-frame
     * position reports while keeping the standard curves.
     */
    private AccelerateDecelerateInterpolator accelerateInterpolator = new AccelerateDecelerateInterpolator() {
        @Override
        public float getInterpolation(float input) {
            if (viewEventListener != null) {
                viewEventListener.onTranslationChanged((int) getTranslationY(), translationRange);
            }

            return super.getInterpolation(input);
        }
    };


    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator() {
        @Override
        public float getInterpolation(float input) {
            if (viewEventListener != null) {
                viewEventListener.onTranslationChanged((int) getTranslationY(), translationRange);
            }

            return super.getInterpolation(input);
        }
    };

    private static final int POSITION_ANIMATION_TIME = 300;
}
