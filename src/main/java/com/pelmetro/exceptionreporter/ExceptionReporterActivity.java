/*
 * Hides this activity and shows an alert dialog reporting an unhandled exception, built from
 * extras of the launching intent.
 */
package com.pelmetro.exceptionreporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class ExceptionReporterActivity extends Activity
{	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setVisible(false);
		
		// Launchers must add extras: getExtras returns null without any, and a missing key shows
		// as null in the message.
		Bundle bundle = getIntent().getExtras();
		
		
		System.out.println("setup");
		new AlertDialog.Builder(this)
			.setTitle("Sorry!")
			.setMessage(bundle.getString("name") + " has trigger an unhandled exception.\n\nStacktrace has been copied to clipboard, and a copy has also been written to:\n" + bundle.getString("dumpfile") + "\n\nPlease submit to support@reporter.example for support, thanks.")
			.setPositiveButton("Close", new CloseListener(this))
			.setNeutralButton("View Stacktrace", new ViewStacktraceListener(this, bundle))
			.show();;
		

	}
}
