/*
 * Plays a frame-by-frame animation inside a phone frame while this intro page is selected.
 * populateImageContainer creates the Handler and the frame view and shows the first frame.
 * setPageSelected(true) then posts frameTicker, which swaps the background every 15 ms and reposts
 * itself until the last entry of frameResIds has been shown. stopFrames cancels pending posts and
 * rewinds frameIndex to 0; it runs when the page is deselected, when the fragment stops, and when
 * the run ends. setPageSelected does nothing beyond storing the flag until populateImageContainer
 * has set frameView.
 */
package app.backup;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.callfilter.R;

import java.util.Timer;

import app.intro.IntroPageFragment;

public class IntroFourthPage extends IntroPageFragment {

    /**
     * Created in populateImageContainer; all posting and cancelling of frames goes through it.
     */
    public Handler handler = null;
    public View frameView = null;
    /**
     * Index in frameResIds of the next frame to show; it counts from 0 up to the array length and
     * stopFrames resets it to 0.
     */
    public int frameIndex = 0;
    public boolean pageSelected = false;

    public Timer timer = null;

    // Resource IDs of animation frames
    public int[] frameResIds = {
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

    public IntroFourthPage() {

    }

    @Override
    public int getPrimaryTitleRes() {
        return R.string.intro_forth_page_primary_title;
    }

    @Override
    public int getSecondaryTitleRes() {
        return R.string.intro_forth_page_secondary_title;
    }

    @Override
    public void populateImageContainer(LayoutInflater inflater, ViewGroup container) {
        handler = new Handler();
        container.setBackgroundResource(R.drawable.intro_3_phoneframe);
        frameView = inflater.inflate(R.layout.intro_forth_page_inner_content_layout, container, true)
                .findViewById(R.id.mail_switch_view);
        // The modulo keeps the lookup inside the 65-entry array whatever frameIndex holds;
        // normally this shows the first frame.
        frameView.setBackgroundResource(frameResIds[frameIndex % frameResIds.length]);
    }

    /**
     * Each tick shows one array entry, so a drawable listed several times stays on screen for that
     * many ticks: the ten entries of intro_4_8 hold it for about 150 ms, and the 21 entries of
     * intro_4_25 hold it for about 315 ms.
     */
    public Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            if (frameView != null) {
                // The post-increment shows the current frame and advances the index in one step.
                frameView.setBackgroundResource(frameResIds[frameIndex++ % frameResIds.length]);
            }
            // Worked through: the tick with frameIndex 64 shows the last entry and leaves the
            // index at 65, equal to the length, so the loop stops instead of reposting. That frame
            // stays on screen, and frameIndex returns to 0 for the next selection.
            if (frameIndex == frameResIds.length) {
                stopFrames();
            } else {
                handler.postDelayed(frameTicker, 15);
            }
        }
    };

    @Override
    public boolean shouldAnimate() {
        return pageSelected;
    }

    @Override
    public void setPageSelected(boolean pageSelected) {
        this.pageSelected = pageSelected;
        // Before the views exist there is nothing to animate, so only the flag is kept.
        if (frameView == null) {
            return;
        }
        if (pageSelected) {
            handler.postDelayed(frameTicker, 15);
        } else {
            // Pending ticks are removed first so that none of them replaces the first frame
            // restored just below.
            stopFrames();
            if (frameView != null) {
                frameView.setBackgroundResource(frameResIds[0]);
            }
        }
    }

    /**
     * Clears every pending message on the handler, not just frameTicker, and rewinds the frame
     * counter.
     */
    public final void stopFrames() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        frameIndex = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the frame loop when the fragment stops.
        stopFrames();
    }

}
