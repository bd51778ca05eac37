/*
 * Plays a one-shot frame animation on a single view by swapping its background through the
 * drawable ids in frameImages. setPageActive(true) starts frameTicker on the Handler created in
 * inflateImages. The ticker reposts itself every 15 ms until the last frame has been shown.
 * setPageActive(false) and onStop cancel the run, and stopAnimation resets the shared frameIndex
 * to 0.
 */
package com.pelmetro.callfilter.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.fragment.base.IntroBaseFragment;

import java.util.Timer;

public class IntroForthPageFragment extends IntroBaseFragment {
    Handler handler = null;
    View frameView = null;
    int frameIndex = 0;
    boolean pageActive = false;
    Timer timer = null;

    /**
     * The array holds 65 entries, and a repeated id keeps its image up for extra ticks. For
     * example, intro_4_25 is listed 21 times and stays for about 315 ms, and a full pass lasts at
     * least 975 ms.
     */
    int[] frameImages = new int[] {
            R.drawable.intro_4_1,
            R.drawable.intro_4_1,
            R.drawable.intro_4_2,
            R.drawable.intro_4_2,
            R.drawable.intro_4_3,
            R.drawable.intro_4_3,
            R.drawable.intro_4_4,
            R.drawable.intro_4_4,
            R.drawable.intro_4_5,
            R.drawable.intro_4_5,
            R.drawable.intro_4_6,
            R.drawable.intro_4_6,
            R.drawable.intro_4_7,
            R.drawable.intro_4_7,
            R.drawable.intro_4_8,
            R.drawable.intro_4_8,
            R.drawable.intro_4_8,
            R.drawable.intro_4_8,
            R.drawable.intro_4_8,
            R.drawable.intro_4_8,
            R.drawable.intro_4_8,
            R.drawable.intro_4_8,
            R.drawable.intro_4_8,
            R.drawable.intro_4_8,
            R.drawable.intro_4_9,
            R.drawable.intro_4_10,
            R.drawable.intro_4_11,
            R.drawable.intro_4_12,
            R.drawable.intro_4_13,
            R.drawable.intro_4_14,
            R.drawable.intro_4_15,
            R.drawable.intro_4_16,
            R.drawable.intro_4_17,
            R.drawable.intro_4_18,
            R.drawable.intro_4_19,
            R.drawable.intro_4_20,
            R.drawable.intro_4_21,
            R.drawable.intro_4_22,
            R.drawable.intro_4_23,
            R.drawable.intro_4_24,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_25,
            R.drawable.intro_4_26,
            R.drawable.intro_4_27,
            R.drawable.intro_4_28,
            R.drawable.intro_4_29
    };

    @Override
    protected int getTitleRes() {
        return R.string.intro_forth_page_primary_title;
    }

    @Override
    protected int getSubtitleRes() {
        return R.string.intro_forth_page_secondary_title;
    }


    @Override
    public void onStop() {
        super.onStop();
        stopAnimation();
    }

    private Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            if(frameView != null) {
                // Shows the frame at frameIndex and then advances the index, while the modulo
                // keeps the read inside the array.
                frameView.setBackgroundResource(frameImages[frameIndex++ % frameImages.length]);
            }
            // After frameImages[64] is shown, frameIndex is 65, which equals the length. The run
            // stops there, leaving the last image on screen and resetting the index to 0.
            if(frameIndex == frameImages.length) {
                stopAnimation();
            }
            else {
                handler.postDelayed(frameTicker, 15);
            }
        }
    };

    private void stopAnimation() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        // Removing every pending frameTicker post means a later start begins at frame 0 with no
        // older chain still running.
        handler.removeCallbacksAndMessages(null);
        frameIndex = 0;
    }

    @Override
    protected void inflateImages(LayoutInflater inflater, ViewGroup inner) {
        // The Handler is bound to the thread that calls inflateImages, and every tick runs on that
        // thread.
        handler = new Handler();
        inner.setBackgroundResource(R.drawable.intro_3_phoneframe);
        View content = inflater.inflate(R.layout.intro_forth_page_inner_content_layout,inner, true);
        frameView = content.findViewById(R.id.mail_switch_view);
        // Shows the frame at the current index, which is frame 0 unless a run is in progress, so
        // the view is not blank before the first tick.
        frameView.setBackgroundResource(frameImages[frameIndex % frameImages.length]);
    }

    @Override
    protected boolean shouldShowOnStart() {
        return pageActive;
    }

    @Override
    public void setPageActive(boolean active) {
        pageActive = active;
        // Before inflateImages there is no view to animate, so only the flag is stored.
        if(frameView != null) {
            if (active) {
                handler.postDelayed(frameTicker, 15);
            } else {
                stopAnimation();
                if (frameView != null) {
                    // Resets the picture to the first frame so the next activation starts from a
                    // matching image.
                    frameView.setBackgroundResource(frameImages[0]);
                }
            }
        }
    }
}
