/*
 * Builds the quiet-mode settings page as one list: a schedule row, a countdown-timer row and three
 * call-privacy rows, each drawn by OptionListAdapter in the MenuItem2 order set in loadItems. The
 * schedule and timer rows each get one view holder, built the first time the row is drawn and kept
 * afterwards with its own listeners and in-progress edits. Settings are read from and written to
 * AppSettings. The timer uses the shared CountdownTimer singleton, and changes are announced to
 * the rest of the app through AppUtils.sendBroadcast. The fragment attaches the timer holder's
 * tick listener in onStart, detaches it in onStop, and listens locally for schedule changes so it
 * can redraw the list.
 */
package com.pelmetro.callfilter.fragment;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import app.dialog.RadioListDialog;
import app.dialog2.BaseDialog;
import com.pelmetro.callfilter.fragment.base.AdsBaseFragment;
import app.permission.PermissionResultCallback;
import pager.PageSelectable;
import com.pelmetro.callfilter.listener.TutorialDismissListener;
import app.compat.AppUtils;
import app.compat.QuietModePermissionHelper;
import app.compat.ZenModeHelper;
import app.compat.ClockUtils;
import com.pelmetro.callfilter.view.widget.Checkbox;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import com.pelmetro.callfilter.view.widget.SwitchCompat;
import app.helpers.DeviceEnvironment;
import app.list.MenuItem2;
import app.list.ItemListAdapter;
import app.list.AppSettings;
import com.pelmetro.callfilter.widget.QuietModeManager;
import com.pelmetro.callfilter.widget.CountdownTimer;
import app.analytics.Analytics2;
import com.pelmetro.callfilter.widget.TutorialPopup;

import java.util.Calendar;

public class QuietModeFragment extends AdsBaseFragment implements PageSelectable {

	private final static String TAG = QuietModeFragment.class.getSimpleName();

	/**
	 * Built only while the tutorial flag is unset and stays null otherwise, so setPageSelected
	 * then has nothing to show.
	 */
	private TutorialPopup tutorialPopup = null;

	private ListView listView = null;

	/**
	 * Last hour and minute text entered for the timer. They are static, so they outlive any one
	 * holder or fragment instance. updateCountdownText copies them back into the picker when no
	 * countdown runs. Both are null until a set button is pressed.
	 */
	static private String savedHour;
	static private String savedMinute;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
		// The banner is added only when DeviceEnvironment.isAppPermitted returns false.
		if (!DeviceEnvironment.isAppPermitted()) {
			initBanner((ViewGroup) view.findViewById(R.id.fragment_main_container));
		}

		listView = (ListView) view.findViewById(R.id.listview);

		// The adapter must exist before onStart, which starts its timer holder. onResume also uses
		// it without a null check.
		adapter = new OptionListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);

		// The popup is only prepared here and is shown when the page becomes selected. Dismissing
		// it stores the flag, so later view creations skip building it.
		if (!AppSettings.getInstance().getBool("isQMTutorShowed")) {
			tutorialPopup = new TutorialPopup(getActivity());
			tutorialPopup.setOnDismissListener(new TutorialDismissListener() {

				@Override
				public void onDismiss() {
					AppSettings.getInstance().putBoolean2("isQMTutorShowed", true);
				}
			});
		}

		// Quiet mode is set off in QuietModeManager every time the view is created.
		QuietModeManager.getInstance().setQuietMode(false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registered here and unregistered in onStop, both with the application context, so the
		// receiver only runs while the fragment is started.
		LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(scheduleChangeReceiver,
				new IntentFilter("com.pelmetro.callfilter.quietmode_scheudule_mode_changed"));

		// The timer holder exists only after its row has been drawn once, so on the first start
		// this does nothing and the refresh in getView covers that case.
		if (adapter != null) {
			adapter.startTimer();
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		// Pairs with the registration in onStart. The tick listener is also removed, so a running
		// countdown stops updating views that are off screen.
		LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(scheduleChangeReceiver);

		if (adapter != null) {
			adapter.stopTimer();
		}
	}

	/**
	 * Holds the views and handlers of the countdown-timer row. The hour and minute text views
	 * double as the editable duration: the plus, clear and set buttons all work by reading and
	 * writing that text, and getTotalMillis turns it back into milliseconds.
	 */
	private static final class TimerViewHolder {

		View rootView = null;
		TextView titleView = null;
		TextView subtitleView = null;
		View titleGroup = null;
		ImageView leftIcon = null;
		ImageView centerIcon = null;

		View detailView = null;

		View plus10MinButton = null;
		View plus30MinButton = null;
		View plus1HourButton = null;

		View countdownView = null;
		TextView countdownHour = null;
		TextView countdownMinute = null;

		View clearButton = null;

		SwitchCompat timerSwitch = null;
		View timerSetButton = null;

		Context context = null;
		Toast toast = null;

		/**
		 * Binds every control once. The switch starts checked only if the shared countdown is
		 * already running, and in that case the tick listener is attached straight away.
		 */
		public TimerViewHolder(Context ctx, View root) {
			context = ctx;

			rootView = root;
			rootView.setOnClickListener(detailToggleListener);

			titleView = (TextView) root.findViewById(R.id.center_title);
			subtitleView = (TextView) root.findViewById(R.id.center_subtitle);
			titleGroup = root.findViewById(R.id.title_group);

			leftIcon = (ImageView) root.findViewById(R.id.left_icon);
			centerIcon = (ImageView) root.findViewById(R.id.center_icon);

			detailView = (View) root.findViewById(R.id.detail_setting_view);

			plus10MinButton = root.findViewById(R.id.plus_10min_btn);
			plus10MinButton.setOnClickListener(plusClickListener);
			plus30MinButton = root.findViewById(R.id.plus_30min_btn);
			plus30MinButton.setOnClickListener(plusClickListener);
			plus1HourButton = root.findViewById(R.id.plus_1hour_btn);
			plus1HourButton.setOnClickListener(plusClickListener);

			countdownHour = (TextView) root.findViewById(R.id.countdown_hour);
			countdownMinute = (TextView) root
					.findViewById(R.id.countdown_minute);

			clearButton = root.findViewById(R.id.clear_countdown_button);
			clearButton.setOnClickListener(clearClickListener);

			countdownView = root.findViewById(R.id.countdown_time_view);

			timerSwitch = (SwitchCompat) root.findViewById(R.id.simple_view)
					.findViewById(R.id.right_switch_button);
			timerSwitch.setChecked(CountdownTimer.getInstance().isRunning());
			timerSwitch.setOnClickListener(switchClickListener);

			timerSetButton = root.findViewById(R.id.timer_set_button);
			timerSetButton.setOnClickListener(setClickListener);

			if (CountdownTimer.getInstance().isRunning()) {
				CountdownTimer.getInstance().addListener(timerListener);
			}
		}

		/**
		 * Turning on with a zero duration and no running countdown only logs and toasts. Turning
		 * on with a positive duration starts the countdown if none runs and broadcasts. Turning
		 * off just broadcasts false and toasts; it does not cancel the countdown here.
		 */
		private void applyTimerMode(boolean enable) {
			long startMillis;
			if (getTotalMillis() > 0 || CountdownTimer.getInstance().isRunning() || !enable) {
				if (!CountdownTimer.getInstance().isRunning() && enable) {
					startMillis = getTotalMillis();
					if (startMillis <= 0) {
						return;
					}
					CountdownTimer.getInstance().addListener(timerListener);

					// The picker is zeroed before starting, so the following updateCountdownText
					// finds the timer running and shows the live countdown instead of the entered
					// duration.
					countdownHour.setText("00");
					countdownMinute.setText("00");

					// Example: hour text "01" and minute "30" start the countdown from 5,400,000
					// ms.
					CountdownTimer.getInstance().start(startMillis, 1000L);
					updateCountdownText();
				}
				AppUtils.sendBroadcast(context, "com.pelmetro.callfilter.enalbe_timer_mode",
						enable);
			}

			if (enable) {
				Analytics2.logFlurryEvent("50_enableTimerMode", "True");
				showToast(R.string.toast_quietmode_timer_on);
			} else {
				Analytics2.logFlurryEvent("50_enableTimerMode", "False");
				showToast(R.string.toast_quietmode_timer_off);
			}
		}

		/**
		 * Cancelling the previous toast first makes rapid taps replace the message instead of
		 * queueing several.
		 */
		private void showToast(int resId) {
			if (toast != null)
				toast.cancel();

			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
			toast.show();
		}

		/**
		 * Sets the icons from the current panel visibility, then redraws the countdown text. It
		 * runs on every getView and when the countdown finishes or is cancelled.
		 */
		public void refresh() {
			leftIcon.setImageResource(R.drawable.quietmode_timer_icon);

			if (detailView.getVisibility() == View.VISIBLE) {
				centerIcon
						.setImageResource(R.drawable.quietmode_dropdown_open_icon);
			} else {
				centerIcon.setImageResource(R.drawable.quietmode_dropdown_icon);
			}
			updateCountdownText();
		}

		/**
		 * Reached from the fragment's onStart through the adapter, and paired with stop from
		 * onStop.
		 */
		public void start() {
			refresh();
			CountdownTimer.getInstance().addListener(timerListener);
		}

		public void stop() {
			CountdownTimer.getInstance().removeListener(timerListener);
		}

		/**
		 * Ticks only update the subtitle. Finish and cancel run a full refresh, which finds the
		 * timer stopped and resets the title, subtitle and switch.
		 */
		private CountdownTimer.Listener timerListener = new CountdownTimer.Listener() {

			@Override
			public void onTick(long millis) {
				showCountdown(millis);
			}

			@Override
			public void onFinish() {
				refresh();
			}

			@Override
			public void onCancel() {
				refresh();
			}
		};

		/**
		 * Adds 10, 30 or 60 minutes to the duration shown in the picker, not to a running
		 * countdown.
		 */
		private View.OnClickListener plusClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View btn) {

				long addMillis = 0;
				if (btn == plus10MinButton) {
					addMillis = 600000L;
				} else if (btn == plus30MinButton) {
					addMillis = 1800000L;
				} else if (btn == plus1HourButton) {
					addMillis = 3600000L;
				}

				addMillis += getTotalMillis();
				// The countdown is capped at one day
				if (addMillis >= 86400000L) {
					// Example: 23:40 shown plus the 30-minute button is 85,200,000 + 1,800,000 =
					// 87,000,000 ms, past the cap, so the picker reads 24:00, which getTotalMillis
					// later reads back as exactly 86,400,000 ms.
					countdownHour.setText(String.format("24"));
					countdownMinute.setText(String.format("00"));

					return;
				}

				countdownHour.setText(String.format("%02d", ClockUtils.getHours(addMillis)));
				countdownMinute.setText(String.format("%02d", ClockUtils.getMinutes(addMillis)));

			}
		};

		private View.OnClickListener detailToggleListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDetails();
			}
		};

		/**
		 * Only resets the picker to 00:00; a running countdown keeps going.
		 */
		private View.OnClickListener clearClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				countdownHour.setText("00");
				countdownMinute.setText("00");
			}
		};

		/**
		 * The click has already flipped the switch when this runs. If the permission helper
		 * returns true, the flip is undone; on grant, a zen rule is added and the same click is
		 * replayed. Otherwise switching on never starts a countdown here: the panel opens with a
		 * warning and the switch goes back off. Switching off calls applyTimerMode(false).
		 */
		private View.OnClickListener switchClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean checked = timerSwitch.isChecked();

				// A confirm dialog was shown instead, so the switch is put back
				if (new QuietModePermissionHelper().requestQuietModePermission(context,
						new PermissionResultCallback() {

							@Override
							public void onGranted() {
								ZenModeHelper.addZenRule(context);

								if (v != null) {
									onClick(v);
								}
							}

							@Override
							public void onDenied() {
							}
						})) {
					timerSwitch.setChecked(!checked);
				} else {

					if (checked) {
						showDetailsWithWarning();
						timerSwitch.setChecked(false);
						showToast(R.string.quietmode_schedule_timer_unset_warn_msg2);
					} else {
						applyTimerMode(false);
					}
				}
			}
		};

		/**
		 * If the permission helper returns true, the entered hour and minute are stored in the
		 * static fields so they are still there when the click is replayed after the grant.
		 * Otherwise a zero duration only shows a warning. A positive duration starts the
		 * countdown, turns the switch on, broadcasts through applyTimerMode(true) and closes the
		 * panel.
		 */
		private View.OnClickListener setClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (new QuietModePermissionHelper().requestQuietModePermission(context,
						new PermissionResultCallback() {

							@Override
							public void onGranted() {
								if (v != null) {
									onClick(v);
								}
							}

							@Override
							public void onDenied() {
							}
						})) {
					savedHour = countdownHour.getText().toString();
					savedMinute = countdownMinute.getText().toString();
				} else {
					long startMillis = getTotalMillis();
					if (startMillis <= 0) {
						showToast(R.string.quietmode_schedule_timer_unset_warn_msg);
						return;
					}

					CountdownTimer countdownTimer = CountdownTimer.getInstance();
					countdownTimer.addListener(timerListener);

					countdownHour.setText("00");
					countdownMinute.setText("00");

					// Read after zeroing, so both become "00", and updateCountdownText shows an
					// empty picker once this countdown ends.
					savedHour = countdownHour.getText().toString();
					savedMinute = countdownMinute.getText().toString();
					countdownTimer.start(startMillis, 1000L);
					updateCountdownText();

					if (timerSwitch != null) {
						if (!timerSwitch.isChecked()) {
							timerSwitch.setChecked(true);
						}

						// The countdown is already running by now, so applyTimerMode skips
						// starting another and only broadcasts and toasts.
						applyTimerMode(true);
					}

					toggleDetails();
				}
			}
		};

		/**
		 * Example: hour "02" and minute "15" give 7,200,000 + 900,000 = 8,100,000 ms. An empty or
		 * non-digit field adds nothing, so an empty picker yields 0.
		 */
		private long getTotalMillis() {
			long startMillis = 0;
			String minuteString = countdownMinute.getText().toString();
			String hourString = countdownHour.getText().toString();

			if (!TextUtils.isEmpty(minuteString) && TextUtils.isDigitsOnly(minuteString)) {
				startMillis += Long.parseLong(minuteString)
						* 60000L;
			}
			if (!TextUtils.isEmpty(hourString) && TextUtils.isDigitsOnly(hourString)) {
				startMillis += Long.parseLong(hourString) * 3600000L;
			}
			return startMillis;
		}

		/**
		 * Two display states, chosen by whether the shared countdown runs. When idle, it shows a
		 * fixed title and a zero subtitle, refills the picker from savedHour and savedMinute, and
		 * forces the switch off. When running, the title shows the clock time the countdown ends,
		 * the subtitle shows the time left, and the switch is forced on.
		 */
		private void updateCountdownText() {
			if (!CountdownTimer.getInstance().isRunning()) {
				titleView.setText(R.string.quietmode_settings_set_timer);
				subtitleView.setText("00:00:00");
				String savedHourString = "00";
				// A saved "00" is treated the same as having no saved value.
				if (savedHour != null && !savedHour.equals("00")) {
					savedHourString = savedHour;
				}
				countdownHour.setText(savedHourString);

				String savedMinuteString = "00";
				if (savedMinute != null && !savedMinute.equals("00")) {
					savedMinuteString = savedMinute;
				}
				countdownMinute.setText(savedMinuteString);
				if (timerSwitch.isChecked()) {
					timerSwitch.setChecked(false);
				}
			} else {
				long leftMillis = CountdownTimer.getInstance().getRemainingMillis();
				long currTimeMillis = Calendar.getInstance().getTimeInMillis();
				// The end moment is now plus the remaining time, less the offset from ClockUtils.
				// Taking it modulo 86 400 000 keeps only the time of day. For example, 2 h left at
				// 23:00 reads as 01:00.
				long exitTimeMillis = currTimeMillis + leftMillis
						- ClockUtils.getTodayStartMillis();
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(context.getString(R.string.until))
						.append(" ").append(ClockUtils.formatMillisAsTime(exitTimeMillis % 86400000L));
				titleView.setText(stringBuilder.toString());
				showCountdown(leftMillis);

				if (!timerSwitch.isChecked()) {
					timerSwitch.setChecked(true);
				}
			}
		}

		/**
		 * Each part is zero-padded with %02d first, so the %2s slots add no padding.
		 */
		private void showCountdown(long millis) {

			String hourString = String.format("%02d", ClockUtils.getHours(millis));
			String minuteString = String.format("%02d", ClockUtils.getMinutes(millis));
			String secondString = String.format("%02d", ClockUtils.getSeconds(millis));

			subtitleView.setText(String.format("%2s:%2s:%2s", hourString,
					minuteString, secondString));
		}

		/**
		 * Flips the detail panel and keeps the arrow icon in step with it, using the same icon
		 * pairing as refresh.
		 */
		private void toggleDetails() {
			if (detailView.getVisibility() == View.VISIBLE) {
				detailView.setVisibility(View.GONE);
				centerIcon.setImageResource(R.drawable.quietmode_dropdown_icon);
			} else {
				detailView.setVisibility(View.VISIBLE);
				centerIcon
						.setImageResource(R.drawable.quietmode_dropdown_open_icon);
			}
		}

		/**
		 * Only ever opens the panel, never closes it, then shows the warning that no duration is
		 * set.
		 */
		private void showDetailsWithWarning() {
			if (detailView.getVisibility() != View.VISIBLE) {
				detailView.setVisibility(View.VISIBLE);
				centerIcon.setImageResource(R.drawable.quietmode_dropdown_open_icon);
			}

			showToast(R.string.quietmode_schedule_timer_unset_warn_msg);
		}

	}

	/**
	 * Lets the schedule holder tell the adapter that settings were saved; the adapter answers by
	 * redrawing the list.
	 */
	private static interface OnScheduleChangedListener {
		void onScheduleChanged(View rootView, View TriggerView);
	}

	/**
	 * Holds the schedule row: start and end times, seven day boxes and an on/off switch. Picked
	 * times live in startMillis and endMillis until the set button saves them, together with the
	 * chosen days, to AppSettings. The switch stores scheduleDayEnable and applies or announces
	 * the schedule.
	 */
	private static final class ScheduleViewHolder {
		View rootView = null;
		TextView titleView = null;
		TextView subtitleView = null;
		View titleGroup = null;

		ImageView leftIcon = null;
		ImageView centerIcon = null;

		View scheduleSetButton = null;

		View detailView = null;

		OnScheduleChangedListener changeListener = null;
		TextView startLabel = null;
		TextView startTimeView = null;

		TextView endLabel = null;
		TextView endTimeView = null;

		SwitchCompat daySwitch = null;
		Context context = null;
		Toast toast = null;

		/**
		 * A value of -1 means not loaded yet. refresh fills both from AppSettings, and the time
		 * pickers fall back to the stored value while they are negative. Values are milliseconds
		 * since midnight, so 22:30 is 81,000,000.
		 */
		long startMillis = -1;
		long endMillis = -1;

		/**
		 * Sunday first. This order must match ClockUtils.DAY_FLAGS index for index, since each box
		 * is paired with the flag at the same position.
		 */
		private int[] dayButtonIds = new int[] { R.id.sun_button,
				R.id.mon_button, R.id.tue_button, R.id.wed_button,
				R.id.thu_button, R.id.fri_button, R.id.sat_button, };

		/**
		 * Both time groups use the same inner ids, so each label and value is looked up inside its
		 * own group container. The switch state is set before its listener is attached, so this
		 * first setChecked triggers no permission check or broadcast.
		 */
		public ScheduleViewHolder(Context ctx, View root,
				OnScheduleChangedListener listener) {
			context = ctx;

			rootView = root;
			rootView.setOnClickListener(headerClickListener);

			titleView = (TextView) root.findViewById(R.id.center_title);
			subtitleView = (TextView) root.findViewById(R.id.center_subtitle);
			titleGroup = root.findViewById(R.id.title_group);

			leftIcon = (ImageView) root.findViewById(R.id.left_icon);
			centerIcon = (ImageView) root.findViewById(R.id.center_icon);

			detailView = (View) root.findViewById(R.id.detail_setting_view);

			scheduleSetButton = root.findViewById(R.id.schedule_set_button);
			scheduleSetButton.setOnClickListener(scheduleSetClickListener);

			View timeContainer = root.findViewById(R.id.start_time_group);
			startLabel = (TextView) timeContainer
					.findViewById(R.id.schedule_time_title);
			startTimeView = (TextView) timeContainer
					.findViewById(R.id.schedule_time_content);

			startLabel.setText(R.string.start);

			timeContainer = root.findViewById(R.id.end_time_group);
			endLabel = (TextView) timeContainer
					.findViewById(R.id.schedule_time_title);
			endTimeView = (TextView) timeContainer
					.findViewById(R.id.schedule_time_content);

			endLabel.setText(R.string.end);

			changeListener = listener;
			daySwitch = (SwitchCompat) root.findViewById(R.id.simple_view)
					.findViewById(R.id.right_switch_button);
			daySwitch.setChecked(AppSettings.getInstance().getBool(
					"scheduleDayEnable"));

			daySwitch.setOnCheckedChangeListener(dayCheckedListener);
		}

		/**
		 * Reloads everything from AppSettings on each getView, so unsaved picker edits in
		 * startMillis and endMillis are replaced whenever the list redraws.
		 */
		public void refresh() {

			leftIcon.setImageResource(R.drawable.quietmode_schedule_icon);

			daySwitch.setChecked(AppSettings.getInstance().getBool(
					"scheduleDayEnable"));
			startMillis = AppSettings.getInstance().getLong(
					"weekDayTimeStart");
			endMillis = AppSettings.getInstance().getLong(
					"weekDayTimeEnd");

			titleView.setText(ClockUtils.formatTimeRange(startMillis, endMillis));

			startTimeView.setText(ClockUtils.formatMillisAsTime(startMillis));
			// Setting the click listeners on every refresh just replaces the same listeners each
			// time.
			startTimeView.setOnClickListener(startTimeClickListener);
			endTimeView.setText(ClockUtils.formatMillisAsTime(endMillis));
			endTimeView.setOnClickListener(endTimeClickListener);

			int days = AppSettings.getInstance().getInt(
					"weekDayStatus");
			// A stored 0 means no days are set. It is replaced by 0x3E and saved, so the row
			// always shows at least one day.
			if (days == 0) {
				AppSettings.getInstance().putInt2(
						"weekDayStatus", 0x3E);
				days = 0x3E;
			}
			subtitleView.setText(ClockUtils.formatDays(context, days));
			// Day boxes are synced only while the panel is open; toggleDays syncs them when it
			// opens.
			if (detailView.getVisibility() == View.VISIBLE) {
				centerIcon
						.setImageResource(R.drawable.quietmode_dropdown_open_icon);
				updateDayChecks();
			} else {
				centerIcon.setImageResource(R.drawable.quietmode_dropdown_icon);
			}
		}

		private void showToast(int resId) {
			if (toast != null)
				toast.cancel();

			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
			toast.show();
		}

		private View.OnClickListener headerClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDays();
			}
		};

		/**
		 * When the permission helper returns true, nothing happens now; on grant, a zen rule is
		 * added and the click is replayed. Otherwise it builds the day mask from the boxes and
		 * refuses an empty mask with a warning. A non-empty mask is saved with the times, then the
		 * switch is turned on, the switch handler is run directly, the panel is closed and the
		 * adapter is notified.
		 */
		private View.OnClickListener scheduleSetClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (new QuietModePermissionHelper().requestQuietModePermission(context,
						new PermissionResultCallback() {

							@Override
							public void onGranted() {
								if (context != null) {
									ZenModeHelper.addZenRule(context);
								}
								onClick(v);
							}

							@Override
							public void onDenied() {
							}
						})) {
				} else {

					// Bit i of the mask comes from box i of dayButtonIds and flag i of
					// ClockUtils.DAY_FLAGS, so dayButtonIds must be at least as long as DAY_FLAGS.
					int weekDayStatus = 0;
					for (int i = 0; i < ClockUtils.DAY_FLAGS.length; i++) {
						weekDayStatus |= isDayChecked(detailView,
								dayButtonIds[i]) ? ClockUtils.DAY_FLAGS[i]
								: 0;
					}
					if (weekDayStatus == 0) {
						showToast(R.string.quietmode_schedule_no_day_chosen_warn_msg);
					} else {
						AppSettings.getInstance().putInt2(
								"weekDayStatus",
										weekDayStatus);

						// Start and end must differ, so the end moves one minute on
						if (startMillis == endMillis) {
							// Example: both at 08:00 (28,800,000) moves the end to 28,860,000,
							// which is 08:01. Both at 23:59 (86,340,000) gives 86,400,000, which
							// wraps to 0, midnight.
							endMillis = (endMillis + 60000L)
									% 86400000L;
						}
						// Negative values are skipped, so a not-yet-loaded -1 is never written.
						if (startMillis >= 0) {
							AppSettings.getInstance().putLong2(
									"weekDayTimeStart",
											startMillis);
						}
						if (endMillis >= 0) {
							AppSettings.getInstance().putLong2(
									"weekDayTimeEnd",
									endMillis);
						}

						// setChecked(true) fires the change listener only if the switch was off.
						// The explicit call makes sure the schedule is applied and broadcast even
						// when it was already on.
						daySwitch.setChecked(true);
						dayCheckedListener.onCheckedChanged(daySwitch,
								daySwitch.isChecked());
						toggleDays();

						if (changeListener != null)
							changeListener.onScheduleChanged(rootView, v);
					}
				}
			}
		};

		/**
		 * Opens a 12-hour time picker seeded from the edited start, or from the stored start while
		 * startMillis is still -1. The chosen time only updates the field; nothing is saved until
		 * the set button.
		 */
		private View.OnClickListener startTimeClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long timeMillis;
				if (startMillis < 0) {
					timeMillis = AppSettings.getInstance().getLong(
							"weekDayTimeStart");
				} else {
					timeMillis = startMillis;
				}

				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Example: 21:15 gives 21 × 3,600,000 + 15 × 60,000 = 76,500,000. int
						// arithmetic suffices, since the largest value, 23:59, is 86,340,000.
						startMillis = hourOfDay * 3600000 + minute
								* 60000;
						startTimeView.setText(ClockUtils.formatMillisAsTime(startMillis));

					}
				}, ClockUtils.getHours(timeMillis),
						ClockUtils.getMinutes(timeMillis), false).show();
			}
		};

		/**
		 * Same flow as the start picker, applied to endMillis and the end field.
		 */
		private View.OnClickListener endTimeClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long timeMillis;
				if (endMillis < 0) {
					timeMillis = AppSettings.getInstance().getLong(
							"weekDayTimeEnd");
				} else {
					timeMillis = endMillis;
				}

				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						endMillis = hourOfDay * 3600000 + minute
								* 60000;
						endTimeView.setText(ClockUtils.formatMillisAsTime(endMillis));
					}
				}, ClockUtils.getHours(timeMillis),
						ClockUtils.getMinutes(timeMillis), false).show();
			}
		};

		/**
		 * Runs for user toggles and for the direct call from the set button. If the permission
		 * helper returns true, the toggle is undone; on grant, a zen rule is added and the switch
		 * is set on. Otherwise the flag is saved. Turning on passes the stored times to
		 * ClockUtils.applySchedule, and either way the new state is broadcast.
		 */
		private CompoundButton.OnCheckedChangeListener dayCheckedListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton button, boolean isChecked) {
				if (new QuietModePermissionHelper().requestQuietModePermission(context,
						new PermissionResultCallback() {

							@Override
							public void onGranted() {
								if (context != null) {
									ZenModeHelper.addZenRule(context);
								}
								if (button != null) {
									button.setChecked(true);
								}

							}

							@Override
							public void onDenied() {
							}
						})) {
					button.setChecked(!isChecked);

				} else {
					AppSettings.getInstance().putBoolean2(
							"scheduleDayEnable", isChecked);

					if (isChecked) {
						Analytics2.logFlurryEvent("50_enableScheduleMode", "True");
						long timeStart = AppSettings.getInstance().getLong(
								"weekDayTimeStart");
						long timeEnd = AppSettings.getInstance().getLong(
								"weekDayTimeEnd");

						ClockUtils.applySchedule(context, timeStart, timeEnd);

						showToast(R.string.toast_quietmode_schedule_on);
					} else {
						Analytics2.logFlurryEvent("50_enableScheduleMode", "False");
						showToast(R.string.toast_quietmode_schedule_off);
					}

					AppUtils.sendBroadcast(context,
							"com.pelmetro.callfilter.enalbe_schedule_day_mode",
							isChecked);
				}
			}
		};

		/**
		 * Opening the panel also resyncs the day boxes from the saved mask.
		 */
		private void toggleDays() {
			if (detailView.getVisibility() == View.VISIBLE) {
				detailView.setVisibility(View.GONE);
				centerIcon.setImageResource(R.drawable.quietmode_dropdown_icon);
			} else {
				detailView.setVisibility(View.VISIBLE);
				centerIcon
						.setImageResource(R.drawable.quietmode_dropdown_open_icon);
				updateDayChecks();
			}
		}

		/**
		 * Reads the saved mask, not the current box states, so unsaved ticks are replaced each
		 * time the panel opens.
		 */
		private void updateDayChecks() {
			int weekDayStatus = AppSettings.getInstance().getInt(
					"weekDayStatus");

			for (int i = 0; i < ClockUtils.DAY_FLAGS.length; i++) {
				setDayChecked(detailView, dayButtonIds[i], weekDayStatus,
						ClockUtils.DAY_FLAGS[i]);
			}
		}

		/**
		 * A missing box counts as unchecked and adds no bit to the mask.
		 */
		private boolean isDayChecked(View view, int dayButtonId) {
			Checkbox box = (Checkbox) view.findViewById(dayButtonId);
			return box != null ? box.isChecked() : false;
		}

		private void setDayChecked(View view, int dayButtonId, int weekDayStatus, int dayFlag) {
			Checkbox box = (Checkbox) view.findViewById(dayButtonId);
			if (box != null) {
				// Example: mask 0b0110 with flag 0b0010 gives a nonzero AND, so that box is
				// checked; with flag 0b0001 the AND is 0 and the box is cleared.
				box.setChecked((weekDayStatus & dayFlag) > 0);
			}
		}

	}

	/**
	 * Reacts only when the broadcast reports the schedule turned off. The list is then redrawn on
	 * the UI thread, and the schedule holder's refresh reloads the switch from AppSettings. Enable
	 * broadcasts are ignored.
	 */
	BroadcastReceiver scheduleChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || !"com.pelmetro.callfilter.quietmode_scheudule_mode_changed".equals(intent.getAction())) {
				return;
			}

			boolean isEnable = intent.getBooleanExtra("extra_is_enable", false);
			if (!isEnable) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	};

	/**
	 * Only the three privacy rows react here. The schedule and timer rows handle taps through
	 * their holders, and title and separator rows do nothing.
	 */
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long arg3) {
			MenuItem2 item = (MenuItem2) adapterView.getAdapter().getItem(
					position);
			switch (item) {
			case QUIETMODE_ALLOW_REPEATED_CALL: {
				// Enable/Disable repeated call
				Checkbox checkbox = (Checkbox) view.findViewById(R.id.right_box);
				// The tapped row's box is toggled first and its new state saved. The list is then
				// redrawn, which also enables or disables the sound row, since that row depends on
				// this flag.
				checkbox.toggle();
				AppSettings.getInstance().putBoolean2("allowRepeatCall",
						checkbox.isChecked());
				((BaseAdapter) listView.getAdapter())
						.notifyDataSetChanged();
			}
				break;
			case QUIETMODE_ALLOW_CALL_FROM: {
				showAllowCallFromDialog(item);
			}
				break;
			case QUIETMODE_SOUND_WHEN_ALLOWED:
				showSoundDialog(item);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created in onCreateView and shared by the lifecycle methods and the receiver.
	 */
	private OptionListAdapter adapter = null;

	/**
	 * Supplies the fixed ten-row list and binds each row from AppSettings in getView. It keeps one
	 * holder for the schedule row and one for the timer row, each built from the first view drawn
	 * for that row.
	 */
	private static final class OptionListAdapter extends ItemListAdapter {

		private ScheduleViewHolder scheduleHolder = null;
		private TimerViewHolder timerHolder = null;
		private final Context context;

		public OptionListAdapter(Context ctx) {
			super(ctx);

            context = ctx;
		}

		public void startTimer() {
			if (timerHolder != null) {
				timerHolder.start();
			}
		}

		public void stopTimer() {
			if (timerHolder != null) {
				timerHolder.stop();
			}
		}

		@Override
		public boolean isEnabled(int position) {
			MenuItem2 item = (MenuItem2) getItem(position);
			return super.isEnabled(position);
		}

		/**
		 * This order is the list order: positions 0 to 9, with the schedule option at 1 and the
		 * timer option at 4.
		 */
		@Override
		public void loadItems(SparseArray<MenuItem2> array) {
			int index = 0;
			array.append(index++, MenuItem2.QUIETMODE_SCHEDULE_TITLE);
			array.append(index++, MenuItem2.QUIETMODE_SCHEDULE_OPTION);
			array.append(index++, MenuItem2.SEPARATOR);
			array.append(index++, MenuItem2.QUIETMODE_TIMER_TITLE);
			array.append(index++, MenuItem2.QUIETMODE_TIMER_OPTION);
			array.append(index++, MenuItem2.SEPARATOR);
			array.append(index++, MenuItem2.QUIETMODE_PRIVACY_OPTION_TITLE);
			array.append(index++, MenuItem2.QUIETMODE_ALLOW_REPEATED_CALL);
			array.append(index++, MenuItem2.QUIETMODE_ALLOW_CALL_FROM);
			array.append(index++, MenuItem2.QUIETMODE_SOUND_WHEN_ALLOWED);
		}

		/**
		 * Inflates the item's own layout only when no view is recycled. Every row gets its title
		 * and divider state, and the holder rows are then refreshed from settings.
		 */
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			MenuItem2 item = (MenuItem2) getItem(index);

			View convert = convertView;
			if (convertView == null) {
				convert = LayoutInflater.from(context).inflate(item.getLayoutRes(), null);
			}

			TextView textView = (TextView) convert.findViewById(R.id.left_text);
			if (textView != null) {
				textView.setText(item.getTitleRes());
			}

			((ListItemLayout) convert).setDividerEnalbe(item.isEnabled());

			// Only the repeated-call row shows the info symbol, which opens the detail dialog.
			// Other rows hide it explicitly, since a recycled view may still show it.
			if (item == MenuItem2.QUIETMODE_ALLOW_REPEATED_CALL) {
				View detailSymbol = convert.findViewById(R.id.detail_symbol);
				if (detailSymbol != null) {
					detailSymbol.setVisibility(View.VISIBLE);
					detailSymbol.setOnClickListener(detailClickListener);
				}
			} else {
				View detailSymbol = convert.findViewById(R.id.detail_symbol);
				if (detailSymbol != null) {
					detailSymbol.setVisibility(View.GONE);
				}
			}

			switch (item) {
			case QUIETMODE_ALLOW_REPEATED_CALL: {
				// Enable repeated call
				Checkbox checkbox = (Checkbox) convert
						.findViewById(R.id.right_box);
				if (checkbox != null) {
					checkbox.setChecked(AppSettings.getInstance().getBool(
							"allowRepeatCall"));
				}

			}
				break;
			case QUIETMODE_ALLOW_CALL_FROM: {
				TextView rightView = (TextView) convert
						.findViewById(R.id.right_text);
				rightView.setText(AppSettings.getInstance().getAllowCallFromText());
			}
				break;
			case QUIETMODE_SOUND_WHEN_ALLOWED:
				TextView rightView = (TextView) convert
						.findViewById(R.id.right_text);
				rightView.setText(AppSettings.getInstance().getSoundWhenAllowedText());

                TextView leftView = (TextView) convert
						.findViewById(R.id.left_text);

				// The sound row is greyed out when neither repeated calls nor any caller group is
				// allowed. This is the same test showSoundDialog uses to decide whether to open.
				if (!AppSettings.getInstance().getBool("allowRepeatCall")
						&& AppSettings.getInstance().getInt(
								"allowCallFrom") == 0) {
					leftView.setEnabled(false);
					rightView.setEnabled(false);
				} else {
					leftView.setEnabled(true);
					rightView.setEnabled(true);
				}
				break;
			case QUIETMODE_SCHEDULE_OPTION:
                // Built once from the first view drawn for this row; later calls only refresh it.
                if (scheduleHolder == null) {
                    scheduleHolder = new ScheduleViewHolder(context, convert,
																new OnScheduleChangedListener() {

																	@Override
																	public void onScheduleChanged(View rootView, View triggerView) {
																		// A saved schedule redraws the whole list.
																		notifyDataSetChanged();
																	}
																});
                }

				scheduleHolder.refresh();
				break;
			case QUIETMODE_TIMER_OPTION:
				if (timerHolder == null) {
					timerHolder = new TimerViewHolder(context, convert);
				}

				timerHolder.refresh();

				break;
			default:
				break;
			}

			return convert;
		}

		private View.OnClickListener detailClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseDialog popupDialog = new BaseDialog(context);
				popupDialog.setContentLayout(R.layout.dialog_repeated_calls_detail_layout);
				popupDialog.show();
			}
		};
	}

	/**
	 * Offers three caller choices, preselecting the one whose label matches
	 * AppSettings.getAllowCallFromText. If none matches, no dialog is shown. The pick is stored as
	 * 0, 1 or 2, and the list is redrawn so the right-hand text and the sound row update.
	 */
	private void showAllowCallFromDialog(MenuItem2 item) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		final int[] options = { R.string.quietmode_settings_allow_calls_from_none,
				R.string.quietmode_settings_allow_calls_from_contact,
				R.string.quietmode_settings_allow_calls_from_favorite };
		final int[] option_values = { 0, 1, 2 };
		int initSelect = AppUtils.indexOfInt(options, AppSettings.getInstance().getAllowCallFromText());

		if (initSelect < 0) {
			return;
		}
		RadioListDialog popupDialog = new RadioListDialog(activity);
		popupDialog.setTitle(item.getTitleRes());
		popupDialog.setItems(options);
		popupDialog.setSelectedIndex(initSelect);
		popupDialog.setSelectionListener(new RadioListDialog.SelectionListener() {

			@Override
			public void onSelected(int selected) {

				// Out-of-range indexes and a missing list view are ignored, leaving the setting
				// unchanged.
				if (listView == null || selected < 0
						|| selected >= option_values.length) {
					return;
				}

				AppSettings.getInstance().putInt2("allowCallFrom",
						option_values[selected]);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		});
		popupDialog.show();

	}

	/**
	 * Opens only when repeated calls are allowed or allowCallFrom is nonzero; otherwise the tap
	 * does nothing. Index 0 stores 1 and index 1 stores 2 under soundWhenAllow.
	 */
	private void showSoundDialog(MenuItem2 item) {
		if (AppSettings.getInstance().getBool("allowRepeatCall")
				|| AppSettings.getInstance().getInt("allowCallFrom") != 0) {

			FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}

			final int options[] = { R.string.quietmode_settings_sound_when_allowed_vibrate,
					R.string.quietmode_settings_sound_when_allowed_follow_system_setting, };

			final int option_values[] = { 1, 2, };

			int initSelect = AppUtils.indexOfInt(options, AppSettings.getInstance().getSoundWhenAllowedText());
			if (initSelect < 0) {
				return;
			}
			RadioListDialog popupDialog = new RadioListDialog(activity);
			popupDialog.setTitle(item.getTitleRes());
			popupDialog.setItems(options);
			popupDialog.setSelectedIndex(initSelect);
			popupDialog
					.setSelectionListener(new RadioListDialog.SelectionListener() {

						@Override
						public void onSelected(int selected) {
							if (listView == null || selected < 0
									|| selected >= option_values.length) {
								return;
							}

							AppSettings.getInstance().putInt2("soundWhenAllow",
									option_values[selected]);
							((BaseAdapter) listView.getAdapter())
									.notifyDataSetChanged();
						}
					});
			popupDialog.show();
		}
	}

    /**
     * While the popup exists it is shown each time the page becomes visible. After it is
     * dismissed, the stored flag stops it from being built at the next view creation.
     */
    @Override
	public void setPageSelected(boolean visible) {
		if (visible) {
			if (tutorialPopup != null) {
				tutorialPopup.show();
			}
		}
	}

    @Override
	public void onResume() {
		// Redrawing every row on resume shows settings changed elsewhere and refreshes both
		// holders.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

}
