/*
 * Cycles a two-image intro slideshow while its page is selected, and opens a purchase screen from
 * a button. A java.util.Timer fires on its own thread every 3 seconds after a 2 second delay and
 * posts updateTask to a Handler, which advances the ImageSwitcher. The visible flag, set through
 * setPageSelected, gates both steps and decides whether a timer exists. onStop drops the timer,
 * and onStart re-applies the stored flag to restart it.
 */
package com.pelmetro.callfilter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.pelmetro.callfilter.R;
import pager.PageSelectable;
import app.intro.RealmFragment;
import app.compat.AppUtils;
import app.analytics.Analytics2;

import java.util.Timer;
import java.util.TimerTask;

public class QuietModeUnsubscribeIntroFragment extends RealmFragment implements PageSelectable {

	private ImageSwitcher imageSwitcher;
	/**
	 * Slide animations are attached only when advancing, so the first image set in onCreateView
	 * appears without a slide.
	 */
	Animation inAnimation = null, outAnimation = null;
	private static final int[] introImages = {R.drawable.quietmode_intro_1, R.drawable.quietmode_intro_2};
	
	/**
	 * Counts every advance and is never reset; showNextImage takes it modulo the array length.
	 */
	private int imageIndex = 0;
	private Handler handler;
	private Timer timer;
	private boolean visible = false;
	/**
	 * Checks visible again because the page can be deselected between posting and running.
	 */
	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			if (visible) {
				showNextImage();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_quiet_mode_unsubscribe_layout, container, false);

		imageSwitcher = (ImageSwitcher) rootView.findViewById(R.id.imageswitcher);
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				ImageView imageView = new ImageView(getActivity());
				imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				return imageView;
			}
		});

		inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_r2l_in);
		outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_r2l_out);

		imageSwitcher.setImageResource(introImages[0]);

		// Created on the thread running onCreateView, so timer callbacks from the background Timer
		// thread change the views on that thread.
		handler = new Handler();

		
		rootView.findViewById(R.id.get_kuma_pro_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Analytics2.logFlurryEvent("50_clickGetPro", "50_quietMode");
				AppUtils.openFragmentActivity((Context) getActivity());
			}			
			
		});
		
		
		return rootView;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Re-applies the last known selection, restarting the timer that onStop cancelled if the
		// page is still selected.
		setPageSelected(visible);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	private void showNextImage() {
		if (imageSwitcher != null) {
			imageIndex++;
			// With two images, index 1 picks the second image, 2 the first again, 3 the second,
			// and so on.
			final int imageToUse = imageIndex % introImages.length;
			imageSwitcher.setInAnimation(inAnimation);
			imageSwitcher.setOutAnimation(outAnimation);
			imageSwitcher.setImageResource(introImages[imageToUse]);
		}
	}

	@Override
	public void setPageSelected(boolean visible) {
		this.visible = visible;
		// Before onCreateView has run there is no switcher, so only the flag is stored and onStart
		// applies it later.
		if (imageSwitcher != null) {
			if (visible) {
				// Only one timer is kept, so repeated selection calls do not stack extra
				// schedules.
				if (timer == null) {
					timer = new Timer();
					final TimerTask task = new TimerTask() {

						@Override
						public void run() {
							if (QuietModeUnsubscribeIntroFragment.this.visible) {
								handler.post(updateTask);
							}
						}
					};
					// Switch to the next intro image every 3 seconds, starting after 2 seconds
					timer.scheduleAtFixedRate(task, 2000, 3000);
				}
			} else {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		}
	}

}
