package com.pelmetro.utils;

import android.view.View;

import com.pelmetro.callfilter.util.CallInfo;

import app.compat.CallUtils;

/**
 * Debug tool: shows the blocked-call dialog and notification for the number typed in {@link DebugActivity},
 * as a call blocked by the custom block list would.
 */
public class TestBlockListener implements View.OnClickListener {
	private final DebugActivity activity;

	public TestBlockListener(DebugActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CallInfo callInfo = new CallInfo();
		// The number goes in exactly as typed, unformatted and possibly empty.
		callInfo.number = activity.phoneNumberEditText.getText().toString();
		// Shown as blocked by the custom block list, whatever the number.
		callInfo.type = CallInfo.BlockReason.CUSTOM_BLOCK_LIST;
		CallUtils.INSTANCE.blockCall(activity, callInfo);
	}
}
