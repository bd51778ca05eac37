package com.pelmetro.exceptionreporter;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Close" on the crash dialog: closes the dialog and ends the invisible reporter activity with it.
 */
public class CloseListener implements DialogInterface.OnClickListener
{
	private final Activity activity;

	public CloseListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.finish();
	}
}
