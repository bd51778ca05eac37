/*
 * One click sends the stop action to BlockCallNotifyService through
 * BaseForegroundService.startService, with the debug activity as context.
 */
package com.pelmetro.utils;

import android.content.Intent;
import android.view.View;

import com.pelmetro.callfilter.call.BlockCallNotifyService;
import com.pelmetro.callfilter.service.BaseForegroundService;

/** Debug tool: takes down the blocked-call dialog and notification that {@link TestBlockListener} showed. */
public class StopTestBlockListener implements View.OnClickListener {
	private final DebugActivity activity;

	public StopTestBlockListener(DebugActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("com.pelmetro.callfilter.stop_block_notify");
		// setClass makes the intent explicit, so only BlockCallNotifyService receives the stop
		// action.
		intent.setClass(activity, BlockCallNotifyService.class);
		BaseForegroundService.startService(activity, intent);
	}
}
