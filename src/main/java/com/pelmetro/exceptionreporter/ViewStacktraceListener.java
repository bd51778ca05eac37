package com.pelmetro.exceptionreporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * "View Stacktrace" on the crash dialog: reads the dump file named by the "dumpfile" extra and
 * shows its text in a second dialog, whose "Close" ends the reporter activity.
 */
public class ViewStacktraceListener implements DialogInterface.OnClickListener
{
	private final Activity activity;
	private final Bundle bundle;

	public ViewStacktraceListener(Activity activity, Bundle bundle)
	{
		this.activity = activity;
		this.bundle = bundle;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String path = bundle.getString("dumpfile");
		String text;
		try
		{
			text = readFile(new File(path));
		}
		catch (IOException e)
		{
			// The dump could not be read back: say so, with the place it should be.
			text = "Unable to read " + path + ": " + e.getMessage();
		}

		// This second dialog, not the first, ends the activity through its Close.
		new AlertDialog.Builder(activity)
			.setTitle("Stacktrace")
			.setMessage(text)
			.setPositiveButton("Close", new CloseListener(activity))
			.show();
	}

	private static String readFile(File file) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Lines are rejoined with '\n', so every line, the last included, ends with one.
				sb.append(line).append('\n');
			}
		}
		finally
		{
			// Closed in finally, so a failed read doesn't leave the file open.
			reader.close();
		}
		return sb.toString();
	}
}
