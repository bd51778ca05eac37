/*
 * Runs a short arrow animation on views inside the inflated phone frame, then switches to an end
 * state. setPageActive(true) starts a java.util.Timer whose task runs every 200 ms on the timer's
 * own thread and posts frameTicker to the Handler made in inflateImages, so view changes happen on
 * that Handler's thread. frameTicker moves the six arrows through a four-step cycle twice, then
 * swaps in the end state and cancels the timer. setPageActive(false) cancels the timer and
 * restores the starting look, while onStop only cancels it.
 */
package com.pelmetro.callfilter.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.fragment.base.IntroBaseFragment;

import java.util.Timer;
import java.util.TimerTask;

public class IntroSecondPageFragment extends IntroBaseFragment {
    Handler handler = null;
    int frameIndex = 0;
    boolean pageActive = false;
    /**
     * Set only at the end of inflateImages, after every view field below has been assigned, so it
     * guards all view access.
     */
    boolean contentInflated = false;
    Timer timer = null;
    View titleView = null;
    View phoneFrame = null;
    View spamCallEnd = null;
    View leftArrow1 = null;
    View leftArrow2 = null;
    View leftArrow3 = null;
    View rightArrow1 = null;
    View rightArrow2 = null;
    View rightArrow3 = null;

    @Override
    protected int getTitleRes() {
        return R.string.intro_second_page_primary_title;
    }

    @Override
    protected int getSubtitleRes() {
        return R.string.intro_second_page_secondary_title;
    }


    @Override
    public void onStop() {
        super.onStop();
        stopAnimation();
    }

    private Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            if(contentInflated) {
                // frame is the step in the four-step arrow cycle, read before frameIndex advances.
                int frame = frameIndex++ % 4;
                // Ticks 1 to 8 leave frameIndex at 1 to 8 and draw steps 0,1,2,3,0,1,2,3. Tick 9
                // sets it to 9 and changes nothing, leaving a pause with the arrows still shown.
                // Tick 10 sets it to 10 and shows the end state about 2 seconds after the start.
                if(frameIndex > 8) {
                    if (frameIndex == 10) {
                        stopAnimation();
                        titleView.setVisibility(View.GONE);
                        phoneFrame.setBackgroundResource(R.drawable.intro_3_phoneframe);
                        spamCallEnd.setVisibility(View.VISIBLE);
                        // Shrinks the view from 1.28 times its size to normal around its centre
                        // over 500 ms, and fillAfter keeps the final scale once the animation
                        // ends.
                        Animation scaleUp = new ScaleAnimation(1.28f, 1, 1.28f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleUp.setDuration(500);
                        scaleUp.setFillAfter(true);
                        scaleUp.setInterpolator(new AnticipateInterpolator(0.0f));
                        spamCallEnd.startAnimation(scaleUp);
                        leftArrow1.setVisibility(View.INVISIBLE);
                        leftArrow2.setVisibility(View.INVISIBLE);
                        leftArrow3.setVisibility(View.INVISIBLE);
                        rightArrow1.setVisibility(View.INVISIBLE);
                        rightArrow2.setVisibility(View.INVISIBLE);
                        rightArrow3.setVisibility(View.INVISIBLE);
                    }
                }
                else if (frame == 0) {
                    leftArrow1.setVisibility(View.INVISIBLE);
                    leftArrow2.setVisibility(View.INVISIBLE);
                    leftArrow3.setVisibility(View.INVISIBLE);
                    rightArrow1.setVisibility(View.INVISIBLE);
                    rightArrow2.setVisibility(View.INVISIBLE);
                    rightArrow3.setVisibility(View.INVISIBLE);
                }
                else if (frame == 1) {
                    leftArrow1.setVisibility(View.VISIBLE);
                    leftArrow2.setVisibility(View.INVISIBLE);
                    leftArrow3.setVisibility(View.INVISIBLE);
                    rightArrow1.setVisibility(View.INVISIBLE);
                    rightArrow2.setVisibility(View.INVISIBLE);
                    rightArrow3.setVisibility(View.VISIBLE);
                }
                else if (frame == 2) {
                    leftArrow2.setVisibility(View.VISIBLE);
                    rightArrow2.setVisibility(View.VISIBLE);
                }
                else if (frame == 3){
                    leftArrow3.setVisibility(View.VISIBLE);
                    rightArrow1.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void stopAnimation() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        frameIndex = 0;

    }

    @Override
    protected void inflateImages(LayoutInflater inflater, ViewGroup inner) {
        handler = new Handler();
        View content = inflater.inflate(R.layout.intro_second_page_inner_content_layout,inner, true);
        phoneFrame = content.findViewById(R.id.second_phone_frame);
        leftArrow1 = phoneFrame.findViewById(R.id.left_arrow_1);
        leftArrow2 = phoneFrame.findViewById(R.id.left_arrow_2);
        leftArrow3 = phoneFrame.findViewById(R.id.left_arrow_3);
        rightArrow1 = phoneFrame.findViewById(R.id.right_arrow_1);
        rightArrow2 = phoneFrame.findViewById(R.id.right_arrow_2);
        rightArrow3 = phoneFrame.findViewById(R.id.right_arrow_3);
        spamCallEnd = phoneFrame.findViewById(R.id.spam_call_end);
        titleView = phoneFrame.findViewById(R.id.title);
        contentInflated = true;
    }

    @Override
    protected boolean shouldShowOnStart() {
        return pageActive;
    }

    @Override
    public void setPageActive(boolean active) {
        pageActive = active;
        if(active) {
            // An existing timer is kept, so activating again never stacks a second schedule.
            if(timer == null) {
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks that arrive after deactivation, or before inflateImages has
                        // created the Handler, are dropped.
                        if(pageActive) {
                            if(handler != null)
                            handler.post(frameTicker);
                        }
                    }
                };
                // 000 is an octal literal for 0, so the first tick is immediate and later ticks
                // come every 200 ms.
                timer.scheduleAtFixedRate(timerTask, 000, 200);
            }
        }
        else
        {
            stopAnimation();
            if(contentInflated) {
                // Restores the starting look: the end image is hidden with its scale cleared, the
                // title returns, the phone background resets and no arrows show, so the next
                // activation replays from the start.
                spamCallEnd.clearAnimation();
                spamCallEnd.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                phoneFrame.setBackgroundResource(R.drawable.intro_2_spamcall2);
                leftArrow1.setVisibility(View.INVISIBLE);
                leftArrow2.setVisibility(View.INVISIBLE);
                leftArrow3.setVisibility(View.INVISIBLE);
                rightArrow1.setVisibility(View.INVISIBLE);
                rightArrow2.setVisibility(View.INVISIBLE);
                rightArrow3.setVisibility(View.INVISIBLE);
            }
        }
    }
}
