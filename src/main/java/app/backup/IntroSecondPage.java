/*
 * Animates a phone-frame illustration on an intro page while that page is selected.
 * setPageSelected(true) starts a java.util.Timer that posts stepRunnable every 200 ms to the
 * Handler made in populateImageContainer, so the view changes run on that handler's thread rather
 * than on the timer thread. stepRunnable takes the six arrows through two four-step cycles, then
 * on the tenth tick swaps in the end-call view with a scale animation and stops the timer.
 * Deselecting the page stops the timer and puts every view back in its starting state. viewReady
 * guards both the runnable and the reset until the views have been found.
 */
package app.backup;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;

import com.pelmetro.callfilter.R;

import java.util.Timer;
import java.util.TimerTask;

import app.intro.IntroPageFragment;

public class IntroSecondPage extends IntroPageFragment {

    public Handler handler = null;
    /**
     * Counts the timer ticks handled by stepRunnable; stopTimer resets it to 0.
     */
    public int step = 0;
    /**
     * Mirrors the page's selection; the timer task checks it so that ticks arriving after
     * deselection post nothing.
     */
    public boolean animating = false;
    /**
     * Set once populateImageContainer has looked up all the views.
     */
    public boolean viewReady = false;

    // Timer for updating image
    public Timer timer = null;

    // Views that would be animated
    public View titleView = null;
    public View phoneFrame = null;
    public View spamCallEndView = null;
    public View leftArrow1 = null;
    public View leftArrow2 = null;
    public View leftArrow3 = null;
    public View rightArrow1 = null;
    public View rightArrow2 = null;
    public View rightArrow3 = null;

    public IntroSecondPage() {

    }

    @Override
    public int getPrimaryTitleRes() {
        return R.string.intro_second_page_primary_title;
    }

    @Override
    public int getSecondaryTitleRes() {
        return R.string.intro_second_page_secondary_title;
    }

    @Override
    public void populateImageContainer(LayoutInflater inflater, ViewGroup container) {
        handler = new Handler();
        phoneFrame = inflater.inflate(R.layout.intro_second_page_inner_content_layout, container, true)
                .findViewById(R.id.second_phone_frame);

        leftArrow1 = phoneFrame.findViewById(R.id.left_arrow_1);
        leftArrow2 = phoneFrame.findViewById(R.id.left_arrow_2);
        leftArrow3 = phoneFrame.findViewById(R.id.left_arrow_3);
        rightArrow1 = phoneFrame.findViewById(R.id.right_arrow_1);
        rightArrow2 = phoneFrame.findViewById(R.id.right_arrow_2);
        rightArrow3 = phoneFrame.findViewById(R.id.right_arrow_3);
        spamCallEndView = phoneFrame.findViewById(R.id.spam_call_end);
        titleView = phoneFrame.findViewById(butterknife.R.id.title);

        viewReady = true;
    }

    public Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewReady == false) {
                return;
            }

            // stepNow is the tick number counted from 0; from here on, step is one ahead of it.
            int stepNow = step++;
            int stepInCycle = stepNow % 4;
            // Ticks 0 to 7 (step 1 to 8) run two arrow cycles. Tick 8 does nothing, which leaves a
            // pause of one interval. Tick 9 makes step 10 and shows the end state, about 1.8 s
            // after the timer starts.
            if (step > 8) {
                if (step == 10) {
                    // Stopping first means no further ticks are scheduled, and step returns to 0
                    // for the next selection.
                    stopTimer();
                    titleView.setVisibility(View.GONE);
                    phoneFrame.setBackgroundResource(R.drawable.intro_3_phoneframe);
                    spamCallEndView.setVisibility(View.VISIBLE);
                    // Shrinks the view from 1.28 times its size to normal about its centre, and
                    // fillAfter keeps the final scale. With tension 0 the anticipate curve reduces
                    // to t cubed, so the shrink starts slowly and speeds up without any backward
                    // overshoot.
                    Animation anim = new ScaleAnimation(1.28f, 1.f, 1.28f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(500);
                    anim.setFillAfter(true);
                    anim.setInterpolator(new AnticipateInterpolator(0.f));
                    spamCallEndView.startAnimation(anim);

                    leftArrow1.setVisibility(View.INVISIBLE);
                    leftArrow2.setVisibility(View.INVISIBLE);
                    leftArrow3.setVisibility(View.INVISIBLE);
                    rightArrow1.setVisibility(View.INVISIBLE);
                    rightArrow2.setVisibility(View.INVISIBLE);
                    rightArrow3.setVisibility(View.INVISIBLE);
                }
                return;
            }

            // Within a cycle, step 0 hides all arrows, 1 shows leftArrow1 and rightArrow3, 2 adds
            // leftArrow2 and rightArrow2, and 3 adds leftArrow3 and rightArrow1, so all six are
            // visible at the end. Steps 2 and 3 only add arrows, so they rely on the earlier steps
            // having run.
            if (stepInCycle == 0) {
                leftArrow1.setVisibility(View.INVISIBLE);
                leftArrow2.setVisibility(View.INVISIBLE);
                leftArrow3.setVisibility(View.INVISIBLE);
                rightArrow1.setVisibility(View.INVISIBLE);
                rightArrow2.setVisibility(View.INVISIBLE);
                rightArrow3.setVisibility(View.INVISIBLE);
            } else if (stepInCycle == 1) {
                leftArrow1.setVisibility(View.VISIBLE);
                leftArrow2.setVisibility(View.INVISIBLE);
                leftArrow3.setVisibility(View.INVISIBLE);
                rightArrow1.setVisibility(View.INVISIBLE);
                rightArrow2.setVisibility(View.INVISIBLE);
                rightArrow3.setVisibility(View.VISIBLE);
            } else if (stepInCycle == 2) {
                leftArrow2.setVisibility(View.VISIBLE);
                rightArrow2.setVisibility(View.VISIBLE);
            } else if (stepInCycle == 3) {
                leftArrow3.setVisibility(View.VISIBLE);
                rightArrow1.setVisibility(View.VISIBLE);
            }


        }
    };

    @Override
    public boolean shouldAnimate() {
        return animating;
    }

    @Override
    public void setPageSelected(boolean pageSelected) {
        animating = pageSelected;
        if (pageSelected) {
            // Start timer
            if (timer == null) {
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the timer thread, so the view work is handed to the
                        // handler; the checks skip ticks that arrive after deselection or before
                        // the handler exists.
                        if (animating && handler != null) {
                            handler.post(stepRunnable);
                        }
                    }
                };
                // The first tick fires at once and later ones every 200 ms, measured from the
                // schedule rather than from the end of the previous tick.
                timer.scheduleAtFixedRate(task, 0L, 200L);
            }
        } else {
            // Stop TimerTask
            stopTimer();

            // If the views were never found, there is nothing to reset.
            if (!viewReady) {
                return;
            }
            // Removes the scale animation and its kept end state before the view is hidden.
            spamCallEndView.clearAnimation();
            spamCallEndView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            // Restores the starting image, which the end state replaces with intro_3_phoneframe.
            phoneFrame.setBackgroundResource(R.drawable.intro_2_spamcall2);
            leftArrow1.setVisibility(View.INVISIBLE);
            leftArrow2.setVisibility(View.INVISIBLE);
            leftArrow3.setVisibility(View.INVISIBLE);
            rightArrow1.setVisibility(View.INVISIBLE);
            rightArrow2.setVisibility(View.INVISIBLE);
            rightArrow3.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Cancelling the timer stops future ticks, and resetting step makes the next run begin with
     * the first cycle.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        step = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the ticks when the fragment stops.
        stopTimer();
    }

}
