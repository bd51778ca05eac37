/*
 * Plays a frame animation on one image view while switching a caption between two strings, through
 * the hooks populateImageContainer, shouldAnimate and setPageSelected. setPageSelected(true) posts
 * frameTicker to the Handler made in populateImageContainer. Each tick shows the next id from
 * frameImages and reposts itself after 50 or 70 ms, until intro_3_23 appears. Reaching that frame,
 * or deselecting the page, runs stopAnimation, which drops pending ticks and resets the shared
 * frameIndex to 0. Deselecting also restores the first frame and the incoming caption.
 */
package com.pelmetro.callfilter.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import app.intro.IntroPageFragment;

public class IntroThirdPageFragment extends IntroPageFragment {
    Handler handler = null;
    View imageView = null;
    TextView titleView = null;
    int frameIndex = 0;
    boolean pageActive = false;

    /**
     * The array holds 54 entries. Indices 13 to 26 and 34 to 47 are two runs of intro_3_7 to
     * intro_3_20, and intro_3_23 appears only at index 53, the last.
     */
    int[] frameImages = new int[] {
            R.drawable.intro_3_1,
            R.drawable.intro_3_2,
            R.drawable.intro_3_3,
            R.drawable.intro_3_4,
            R.drawable.intro_3_5,
            R.drawable.intro_3_6,
            R.drawable.intro_3_3,
            R.drawable.intro_3_6,
            R.drawable.intro_3_6,
            R.drawable.intro_3_6,
            R.drawable.intro_3_6,
            R.drawable.intro_3_6,
            R.drawable.intro_3_6,
            R.drawable.intro_3_7,
            R.drawable.intro_3_8,
            R.drawable.intro_3_9,
            R.drawable.intro_3_10,
            R.drawable.intro_3_11,
            R.drawable.intro_3_12,
            R.drawable.intro_3_13,
            R.drawable.intro_3_14,
            R.drawable.intro_3_15,
            R.drawable.intro_3_16,
            R.drawable.intro_3_17,
            R.drawable.intro_3_18,
            R.drawable.intro_3_19,
            R.drawable.intro_3_20,
            R.drawable.intro_3_21,
            R.drawable.intro_3_21,
            R.drawable.intro_3_21,
            R.drawable.intro_3_21,
            R.drawable.intro_3_21,
            R.drawable.intro_3_21,
            R.drawable.intro_3_22,
            R.drawable.intro_3_7,
            R.drawable.intro_3_8,
            R.drawable.intro_3_9,
            R.drawable.intro_3_10,
            R.drawable.intro_3_11,
            R.drawable.intro_3_12,
            R.drawable.intro_3_13,
            R.drawable.intro_3_14,
            R.drawable.intro_3_15,
            R.drawable.intro_3_16,
            R.drawable.intro_3_17,
            R.drawable.intro_3_18,
            R.drawable.intro_3_19,
            R.drawable.intro_3_20,
            R.drawable.intro_3_21,
            R.drawable.intro_3_21,
            R.drawable.intro_3_21,
            R.drawable.intro_3_21,
            R.drawable.intro_3_21,
            R.drawable.intro_3_23
    };

    @Override
    public int getPrimaryTitleRes() {
        return R.string.intro_third_page_primary_title;
    }

    @Override
    public int getSecondaryTitleRes() {
        return R.string.intro_third_page_secondary_title;
    }


    @Override
    public void onStop() {
        super.onStop();
        stopAnimation();
    }

    private Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            if(imageView != null && titleView != null) {
                // The frame id is read before frameIndex advances, so frameIndex then points at
                // the next frame.
                int frame = frameImages[frameIndex++ % frameImages.length];
                imageView.setBackgroundResource(frame);
                // The end is detected by drawable id, not by position, so any earlier copy of
                // intro_3_23 would end the run there. After it, the image stays and the caption
                // shows the dnd string.
                if(frame == R.drawable.intro_3_23) {
                    titleView.setText(R.string.intro_third_page_image_title_dnd);
                    stopAnimation();
                }
                else {
                    titleView.setText(R.string.intro_third_page_image_title_incoming);
                    int localIndex = frameIndex % frameImages.length;
                    // localIndex is the index of the frame shown next, so the delay sets how long
                    // the current frame stays. After index 12 it is 13 and the wait is 50 ms, and
                    // after index 26 it is 27 and the wait is 70 ms, so the two runs play faster.
                    if(localIndex >= 13 && localIndex <=26 || localIndex >= 34 && localIndex <=47 || localIndex >= 55 && localIndex <= 68) {
                        handler.postDelayed(frameTicker, 50);
                    }
                    else
                        handler.postDelayed(frameTicker, 70);
                }
            }
        }
    };

    private void stopAnimation() {
        handler.removeCallbacksAndMessages(null);
        frameIndex = 0;
    }

    @Override
    public void populateImageContainer(LayoutInflater inflater, ViewGroup inner) {
        handler = new Handler();
        View content = inflater.inflate(R.layout.intro_third_page_inner_content_layout,inner, true);
        imageView = content.findViewById(R.id.call_switch_image);
        titleView = (TextView)content.findViewById(R.id.title);
        // The caption is chosen from the same frame id, so the image and text match when the view
        // is built.
        int currentFrame = frameImages[frameIndex % frameImages.length];
        imageView.setBackgroundResource(currentFrame);
        if(currentFrame == R.drawable.intro_3_23)
            titleView.setText(R.string.intro_third_page_image_title_dnd);
        else
            titleView.setText(R.string.intro_third_page_image_title_incoming);
    }

    @Override
    public boolean shouldAnimate() {
        return pageActive;
    }

    @Override
    public void setPageSelected(boolean active) {
        pageActive = active;
        if(imageView != null && titleView != null) {
            if (active) {
                // Posted without delay, so the first frame change comes on the next pass of the
                // Handler's queue.
                handler.post(frameTicker);
            } else {
                stopAnimation();
                if (imageView != null) {
                    // Going back to frame 0 with the incoming caption gives the next selection a
                    // matching starting point.
                    imageView.setBackgroundResource(frameImages[0]);
                    titleView.setText(R.string.intro_third_page_image_title_incoming);
                }
            }
        }
    }
}
