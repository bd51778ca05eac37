/*
 * Shows a dialog after a call for the number in the "pn" extra, with buttons to add it as a
 * contact, report it, block it or stop these dialogs. It closes itself after fifteen one-second
 * ticks. run() reposts itself on contentView until the count is reached. The overridden
 * startActivity drops those posted ticks when the stop-count link is tapped. Cancelling the
 * dialog, by timer, button or back key, reaches onCancel, which finishes the activity.
 */
package com.pelmetro.callfilter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.regex.Pattern;

public class AfterCallActivity extends Activity implements
		DialogInterface.OnCancelListener, OnClickListener, Runnable {
	AlertDialog dialog;
	private View contentView;
	private int tickCount = 0;

	@SuppressLint({ "InflateParams", "ShowToast" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the dialog appear over the lock screen and keeps the screen on while the countdown
		// runs.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		LayoutInflater factory = getLayoutInflater();
		View view = contentView = factory.inflate(R.layout.aftercallalertview,
				null);

		TextView tv = (TextView) view.findViewById(R.id.textView1);
		tv.setText(getIntent().getStringExtra("pn"));

		int[] btns = { R.id.button1, R.id.button2, R.id.button3, R.id.button4 };
		for (int i = 0; i < btns.length; i++) {
			((Button) view.findViewById(btns[i])).setOnClickListener(this);
		}

		((CheckedTextView) view.findViewById(R.id.checkbox1))
				.setOnClickListener(this);

		TextView link = ((TextView) view.findViewById(R.id.textView2));
		CharSequence ss = link.getText();
		// The layout text holds a "^" placeholder. Replacing it with the stop-count string lets
		// the Linkify pattern below match exactly that text.
		ss = ss.toString().replace("^", getString(R.string.aca_stopcount));
		link.setText(ss);

		Pattern linkTextPattern = Pattern
				.compile(getString(R.string.aca_stopcount));
		Linkify.addLinks(link, linkTextPattern, "http://skcf/aca/stopcount");

		// The dialog is cancelable, so the back key also goes through onCancel and closes the
		// activity.
		dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setView(view)
				.setCancelable(true).setOnCancelListener(this).show();

		// close when user doesn't touch for 15 secs
		view.postDelayed(this, 1000);
	}

	@Override
	public void startActivity(Intent intent) {
		// A view intent for the stop-count link only removes the pending tick, so the countdown
		// stops and no browser opens. Every other intent, including the contact insert and the
		// report and block screens, is started normally.
		if (intent.getAction() != null
				&& intent.getAction().equals(Intent.ACTION_VIEW)
				&& intent.getDataString().startsWith("http://skcf/aca/stopcount")) {
			contentView.removeCallbacks(this);
		} else { // original call
			super.startActivity(intent);
		}
	}

	public void finish() {
		super.finish();
	}

	@Override
	public void onCancel(DialogInterface di) {
		finish();
	}

	@Override
	public void onClick(View v) {
		dialog.getWindow().getDecorView().removeCallbacks(this);
		switch (v.getId()) {
		case R.id.button1:
			// Add contact
			SharedPreferences prefs = getSharedPreferences("SKCallFilter", 0);
			// Before the contact editor opens, the "usewlcontacts" preference is turned on if it
			// was off. It is never turned back off here.
			boolean useWLContacts = prefs.getBoolean("usewlcontacts", false);
			if (!useWLContacts) {
				// not use whitelist contacts, turn on usewlcontacts
				prefs.edit().putBoolean("usewlcontacts", true).commit();
			}

			// Opens the system contact editor with the number prefilled through the "phone" extra.
			// It goes through the overridden startActivity and passes, because its action is not
			// ACTION_VIEW.
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType("vnd.android.cursor.dir/contact");
			intent.putExtra("phone", getIntent().getStringExtra("pn"));
			startActivity(intent);
			break;
		case R.id.button2:// report
			Intent mainIntent = new Intent(this, MainApp.class);
			mainIntent.putExtra("reportnumber", getIntent()
					.getStringExtra("pn"));
			startActivity(mainIntent);
			break;
		case R.id.button3: // block
			// Opens the list editor with "ccat" -1 and the number prefilled. The button id is the
			// request code. The method returns so the dialog stays open until onActivityResult
			// reports success.
			Intent wlintent = new Intent(this, WhiteListActivity.class);
			wlintent.putExtra("ccat", -1);
			wlintent.putExtra("title", getString(R.string.sa_bl));
			wlintent.putExtra("prefill", getIntent().getStringExtra("pn"));
			wlintent.putExtra("autodismiss", true);
			startActivityForResult(wlintent, v.getId());
			return;
		case R.id.checkbox1: // don't show
			SharedPreferences prefs1 = getSharedPreferences("SKCallFilter", 0);
			// Stores "noaftercall" at once. The confirmation dialog is not cancelable, so only its
			// OK button, handled by DisableAfterCallListener, ends it.
			prefs1.edit().putBoolean("noaftercall", true).commit();

			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.app_name)
					.setMessage(R.string.aca_disabled)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DisableAfterCallListener(this)).show();
			return; // skip dialog.cancel
		// Any unrecognised view falls through to the cancel button's case and simply closes the
		// dialog.
		default:
		case R.id.button4: // cancel

			break;
		}
		dialog.cancel();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK closes the dialog. A cancelled block screen leaves it showing.
		if (resultCode == RESULT_OK) {
			dialog.cancel();
		}
	}

	@Override
	public void run() {
		tickCount++;

		// Ticks are posted 1000 ms apart starting in onCreate, so the fifteenth tick, about 15
		// seconds in, cancels the dialog.
		if (tickCount >= 15) {
			dialog.cancel();
		} else {
			contentView.postDelayed(this, 1000);
		}
	}
}
