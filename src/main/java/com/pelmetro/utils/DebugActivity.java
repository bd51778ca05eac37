/*
 * Debug screen that inflates the debug_tool layout, attaches listeners built with this activity to
 * its test-block and stop-test-block buttons, and looks up the phone number field.
 */
package com.pelmetro.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.pelmetro.callfilter.R;

public class DebugActivity extends Activity
{
	private Button testBlockButton;
	private Button stopTestBlockButton;
	/**
	 * Package-private and set only in onCreate, so it is null before then.
	 */
	EditText phoneNumberEditText;
	
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  		setContentView(R.layout.debug_tool);
   		
   		context = this;
  		testBlockButton=(Button) findViewById(R.id.btnTestBlock);
  		testBlockButton.setOnClickListener(new TestBlockListener(this));
  		
  		stopTestBlockButton=(Button) findViewById(R.id.btnStopTestBlock);
  		stopTestBlockButton.setOnClickListener(new StopTestBlockListener(this));
  		
  		phoneNumberEditText = (EditText) findViewById(R.id.editPhoneNumber);
	}
	
}
