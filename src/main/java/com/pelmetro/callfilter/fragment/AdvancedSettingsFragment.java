/*
 * Builds the advanced settings screen as a list of SettingItem rows, reading and writing each
 * option through the SettingsStore singleton. A nested adapter decides which rows exist from
 * device capability checks and draws each row's checkbox or right-hand text from stored values.
 * One click listener sends each row to a checkbox toggle, a choice dialog, a sub-screen or the
 * subscription flow. Arguments read on resume can scroll to a named row and switch the lock screen
 * on, and are removed once used. Lock-screen changes go through setLockScreenEnabled, and turning
 * it off first needs confirmation in a warning dialog.
 */
package com.pelmetro.callfilter.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.PermissionRequest;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.ReceiverManager;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.page.TitledPage;
import com.pelmetro.callfilter.dialog.ChoiceDialog;
import com.pelmetro.callfilter.dialog.WarningDialog;
import com.pelmetro.callfilter.service.UpdateService;
import com.pelmetro.callfilter.util.ActivityUtils;
import com.pelmetro.callfilter.util.DeviceUtils;
import com.pelmetro.callfilter.util.DeviceVersion;
import com.pelmetro.callfilter.util.PermissionUtils;
import com.pelmetro.callfilter.util.ToastUtils;
import com.pelmetro.callfilter.view.widget.Checkbox;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import com.pelmetro.callfilter.widget.AdPolicy;
import com.pelmetro.callfilter.widget.CountdownTimer;
import com.pelmetro.callfilter.widget.InternalBrowserUrlSpan;
import com.pelmetro.callfilter.widget.analytics.Analytics;
import com.pelmetro.callfilter.widget.analytics.ScreenTracker;
import com.pelmetro.callfilter.widget.prefs.PrefStore;
import com.pelmetro.callfilter.widget.settings.SettingItem;
import com.pelmetro.callfilter.widget.settings.SettingsListAdapter;
import com.pelmetro.callfilter.widget.settings.SettingsStore;

public class AdvancedSettingsFragment extends Fragment implements SingleFragmentActivity.FragmentSpec, TitledPage {
	private static final String LOG_TAG = AdvancedSettingsFragment.class.getSimpleName();

	/**
	 * Set from the "extra_from_cs_1st_tutorial" argument in onResume and read in
	 * setLockScreenEnabled.
	 */
	private boolean fromCsTutorial = false;
	/**
	 * Set by either "learn more" path in the disable warning, then read when the user confirms, to
	 * pick which analytics label is logged.
	 */
	private boolean learnMoreClicked = false;

	/**
	 * Null until onCreateView runs, which is why the choice-dialog callbacks check it before
	 * touching the adapter.
	 */
	private ListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_container_with_listview, container, false);

		listView = (ListView) view.findViewById(R.id.listview);

		// The adapter reads the activity's context at construction, so the view must be created
		// while the fragment is attached.
		listView.setAdapter(new SettingsAdapter(getActivity()));
		listView.setOnItemClickListener(itemClickListener);
		// Multiple choice mode lets the adapter read a per-row checked state through
		// isItemChecked, which getView uses as the checkbox default before item-specific values
		// override it.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each recognised key is removed after it is read, so an argument acts on one resume only
		// and is not replayed when the screen returns from another activity.
		final Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("extra_from_cs_1st_tutorial")) {
				fromCsTutorial = args.getBoolean("extra_from_cs_1st_tutorial", false);
				args.remove("extra_from_cs_1st_tutorial");
			}

			if (args.containsKey("extra_scoll_to_setting")) {
				String targetSetting = args.getString("extra_scoll_to_setting");
				args.remove("extra_scoll_to_setting");
				// valueOf throws if the string names no SettingItem constant. A row that
				// populateItems skipped on this device gives indexOf a negative result, and then
				// nothing is scrolled or enabled.
				if (!TextUtils.isEmpty(targetSetting) && listView.getAdapter() instanceof SettingsListAdapter) {
					final int position = ((SettingsListAdapter) listView.getAdapter())
							.indexOf(SettingItem.valueOf(targetSetting));
					if (position >= 0) {
						if (args.containsKey("extra_auto_enable_setting")) {
							int targetSettingValue = args.getInt("extra_auto_enable_setting");
							// Auto-enable applies only when the value is exactly 1 and the target
							// row is the lock-screen one. It does the same two writes as the
							// direct enable path in toggleLockScreen.
							if (targetSettingValue == 1
									&& SettingItem.ADV_SHOW_LOCKSCREEN.name().equals(targetSetting)) {
								setLockScreenEnabled(true);
								SettingsStore.getInstance().putBoolean("enableRealTimeProtect", true);
							}
						}
						// The scroll is delayed by 500 ms so it runs after the list has laid out
						// its rows, not during the resume pass.
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.smoothScrollToPosition(position);
							}
						}, 500);
					}
				}
			} else {
				// 重新显示时刷新列表
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs on every stop, including when the user leaves for a sub-screen opened from this
		// list.
		ActivityUtils.handleSettingsStop(getActivity());
	}

	/**
	 * Asks for the overlay permission without a rationale and as non-mandatory. The result is
	 * subscribed to but not acted on here, so the blocked-call row stays unchanged until the user
	 * taps it again.
	 */
	@Override
	public void requestOverlayPermission() {
		((PermissionRequest.Builder) PermissionRequest.with(getActivity())
			.setPermissions(new String[] { Manifest.permission.SYSTEM_ALERT_WINDOW })
			.setShowRationale(false)
			.setMandatory(false))
			.request()
			.subscribe();
	}

	/**
	 * Refreshes only when the list holds this file's SettingsAdapter, so getView re-reads the
	 * stored values.
	 */
	private void refreshAdapter() {
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof SettingsAdapter) {
			((SettingsAdapter) adapter).notifyDataSetChanged();
		}
	}

	/**
	 * Stores the flag as an int (1 or 0) and refreshes the list before switching the
	 * charging-screen components. The row then shows the new state even if a later step is slow.
	 */
	private void setLockScreenEnabled(boolean enable) {
		SettingsStore.getInstance().putInt("showChargingScreen", enable ? 1 : 0);
		refreshAdapter();
		if (enable) {
			ActivityUtils.enableChargingScreen(getActivity());
			if (DeviceVersion.isChargingScreenSupported()) {
				// Receivers are toggled only where the device supports the charging screen, the
				// same check that decides whether populateItems shows the row.
				ReceiverManager.enableReceivers("ChargingScreenReceivers");
			}
		} else {
			ActivityUtils.disableChargingScreen(getActivity());
			if (DeviceVersion.isChargingScreenSupported()) {
				ReceiverManager.disableReceivers("ChargingScreenReceivers");
			}
		}

		if (fromCsTutorial) {
		}
	}

	/**
	 * Reads the current state from the store rather than from the checkbox. A missing
	 * "showChargingScreen" key counts as off, so the first tap enables without a warning.
	 */
	private void toggleLockScreen(View checkableView) {
		final Checkbox checkbox = (Checkbox) checkableView.findViewById(R.id.right_box);
		boolean isLockscreenSwitchOn = false;
		if (SettingsStore.getInstance().contains("showChargingScreen")) {
			isLockscreenSwitchOn = SettingsStore.getInstance().getInt("showChargingScreen") == 1;
		}
		final boolean needShowWarningDialog = isLockscreenSwitchOn;

		// On devices with ad policy active or without the full feature set, the tap only flips the
		// stored int and redraws. No dialog, toast or receiver change happens. Example: stored 1
		// becomes 0.
		boolean switchControlled = AdPolicy.isActive() || !DeviceUtils.isFullFeatureSet();

		if (switchControlled) {
			boolean enabled = !isLockscreenSwitchOn;
			SettingsStore.getInstance().putInt("showChargingScreen", enabled ? 1 : 0);
			refreshAdapter();
			return;
		}

		// Turning the switch off needs confirmation, but turning it on goes straight to the else
		// branch.
		if (needShowWarningDialog) {
			final WarningDialog warningDialog = new WarningDialog(getContext());
			final String learnMoreWord = getString(R.string.adv_settings_disable_lockscreen_real_time_protect_word);
			final String warningMessage = getString(R.string.adv_settings_disable_lockscreen_msg, learnMoreWord);
			// The clickable span covers the learnMoreWord inside the formatted message. Example:
			// with a 10-character word starting at index 25, the span covers 25 to 35.
			final int startIndex = warningMessage.indexOf(learnMoreWord);

			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(warningMessage);
			builder.setSpan(new InternalBrowserUrlSpan(getString(R.string.version_vs_link), false) {
				@Override
				public void onClick(View widget) {
					Analytics.logEvent("50_ls_disable_warn_shown", "click_text_link");

					Bundle b = new Bundle();
					b.putString("page", "settings_dialog_wording");
					ScreenTracker.logEvent(getActivity(), "Cs_Intro_Learn_More", b);

					// Marks the link as used before opening the page, then dismisses the warning.
					// The lock screen stays on in this path.
					learnMoreClicked = true;
					super.onClick(widget);
					warningDialog.dismiss();
				}
			}, startIndex, startIndex + learnMoreWord.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			warningDialog.setMessage(builder);
			warningDialog.setSecondaryButtonText(R.string.know_more);
			// The secondary "know more" button opens the same page through a browser intent. It
			// also sets learnMoreClicked, but the dialog is left to its own handling.
			warningDialog.setSecondaryButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					if (DialogInterface.BUTTON_POSITIVE == button) {
						learnMoreClicked = true;

						Analytics.logEvent("50_ls_disable_warn_shown", "click_button");

						Bundle b = new Bundle();
						b.putString("page", "settings_dialog_button");
						ScreenTracker.logEvent(getActivity(), "Cs_Intro_Learn_More", b);

						Intent intent = ActivityUtils.buildBrowserIntent(getContext(), getString(R.string.version_vs_link), 0,
								false, false, false);
						getContext().startActivity(intent);
					}
				}
			});

			warningDialog.setPrimaryButtonText(R.string.ok);
			warningDialog.setPrimaryButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					if (DialogInterface.BUTTON_POSITIVE == button) {
						// The label records whether the user read more before disabling.
						if (learnMoreClicked) {
							Analytics.logEvent("50_ls_disable_warn_shown", "disable_after_more");
						} else {
							Analytics.logEvent("50_ls_disable_warn_shown", "disable_directly");
						}

						Bundle b = new Bundle();
						b.putString("page", "settings");
						ScreenTracker.logEvent(getActivity(), "Cs_Intro_Confirm_Disable", b);

						// Real-time protection is cleared together with the lock screen. The
						// checkbox captured from the clicked row is unchecked at once, and
						// setLockScreenEnabled then stores 0 and redraws.
						SettingsStore.getInstance().putBoolean("enableRealTimeProtect", false);
						checkbox.setChecked(false);
						setLockScreenEnabled(false);
					}
				}
			});
			// Cancelling only logs an event. The stored state and the checkbox stay as they were.
			warningDialog.setCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Analytics.logEvent("50_ls_disable_warn_shown", "cancel");
				}
			});
			warningDialog.showDialog();
		} else {
			// Enabling sets real-time protection as well, matching the auto-enable path in
			// onResume, and then shows a long toast.
			SettingsStore.getInstance().putBoolean("enableRealTimeProtect", true);
			setLockScreenEnabled(true);
			ToastUtils.show(getContext(), R.string.adv_settings_enable_lockscreen_msg, Toast.LENGTH_LONG);
		}
	}

	/**
	 * 點擊來電顯示設定時跳出的dialog
	 * */
	private void showIncomingCdDialog(SettingItem settingItem) {
		final FragmentActivity ctx = getActivity();
		if (ctx != null) {
			final int[] options = { R.string.adv_settings_incoming_cd_online_offline,
					R.string.adv_settings_incoming_cd_offline, R.string.adv_settings_incoming_cd_donot_show, };

			final String[] optionValues = { "online_offline", "offline_only", "no_dialog" };

			// The current rule comes back as display text, so its position is found by matching
			// against the option labels, not against optionValues.
			String currOption = SettingsStore.getInstance().getCallDialogRuleText();
			final int selectedIndex = ActivityUtils.indexOfLabel(options, currOption);
			// If the stored text matches no label, selectedIndex is negative and no dialog is
			// shown.
			if (selectedIndex >= 0) {
				ChoiceDialog dialog = new ChoiceDialog(ctx);
				dialog.setTitleRes(settingItem.getTitleRes());
				dialog.setOptions(options);
				dialog.setSelectedIndex(selectedIndex);
				dialog.setOnOptionSelectedListener(new ChoiceDialog.OnOptionSelectedListener() {
					@Override
					public void onOptionSelected(int selectedOptionIndex) {
						if (listView == null) {
							return;
						}
						// Rejects indices outside optionValues so a bad callback value cannot
						// index past the array.
						if (selectedOptionIndex < 0 || selectedOptionIndex >= optionValues.length) {
							return;
						}
						// The value is stored at the same position as the chosen label. Example:
						// picking the second option stores "offline_only". The list is then
						// redrawn so the row's right text updates.
						SettingsStore.getInstance().putString("calldailogDisplayRule", optionValues[selectedOptionIndex]);
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
					}
				});
				dialog.showDialog();
			}
		}
	}

	/**
	 * 點擊全部阻擋設定時跳出的dialog
	 * */
	private void showBlockAllDialog(SettingItem settingItem) {
		final FragmentActivity ctx = getActivity();
		if (ctx != null) {
			final int[] options = { R.string.adv_settings_block_all_off, R.string.adv_settings_block_all_all,
					R.string.adv_settings_block_all_roam

			};

			final String[] optionValues = { "off", "all", "inRoam" };

			String currOption = SettingsStore.getInstance().getString("blockAll");
			// Unlike the call-dialog case, "blockAll" is stored as a raw value, so the match is
			// made against optionValues directly.
			final int selectedIndex = ActivityUtils.indexOfValue(optionValues, currOption);
			if (selectedIndex >= 0) {
				ChoiceDialog dialog = new ChoiceDialog(ctx);
				dialog.setTitleRes(settingItem.getTitleRes());
				dialog.setOptions(options);
				dialog.setSelectedIndex(selectedIndex);
				dialog.setOnOptionSelectedListener(new ChoiceDialog.OnOptionSelectedListener() {
					@Override
					public void onOptionSelected(int selectedOptionIndex) {
						if (listView == null) {
							return;
						}
						if (selectedOptionIndex < 0 || selectedOptionIndex >= optionValues.length) {
							return;
						}
						SettingsStore.getInstance().putString("blockAll", optionValues[selectedOptionIndex]);
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
					}
				});
				dialog.showDialog();
			}
		}
	}

	/**
	 * Shows the language choice, preselected by matching the current language text against the
	 * option labels.
	 */
	private void showLanguageDialog(SettingItem settingItem) {
		final FragmentActivity ctx = getActivity();
		if (ctx != null) {
			final int[] options = { R.string.adv_settings_language_auto_detect,
					R.string.adv_settings_language_english, R.string.adv_settings_language_zh_tw,
					R.string.adv_settings_language_zh_cn, };

			// The stored code is the entry at the same position, not the index. Example: the third
			// option (index 2) stores "5".
			final String[] optionValues = { "0", "1", "5", "3", };

			String currSelection = SettingsStore.getInstance().getLanguageText();
			final int selectedIndex = ActivityUtils.indexOfLabel(options, currSelection);
			if (selectedIndex >= 0) {
				ChoiceDialog dialog = new ChoiceDialog(ctx);
				dialog.setTitleRes(settingItem.getTitleRes());
				dialog.setOptions(options);
				dialog.setSelectedIndex(selectedIndex);
				dialog.setOnOptionSelectedListener(new ChoiceDialog.OnOptionSelectedListener() {
					@Override
					public void onOptionSelected(int selectedOptionIndex) {
						if (listView == null) {
							return;
						}
						if (selectedOptionIndex < 0 || selectedOptionIndex >= optionValues.length) {
							return;
						}
						// Picking the option that is already selected does nothing. Any other pick
						// stores its code, restarts the app and requests an update, without
						// redrawing this list.
						if (selectedIndex != selectedOptionIndex) {
							SettingsStore.getInstance().putString("lang", optionValues[selectedOptionIndex]);
							restartApp();
							UpdateService.requestUpdate(getActivity());
						}
					}
				});
				dialog.showDialog();
			}
		}
	}

	/**
	 * 重启整个应用
	 */
	private void restartApp() {
		// Restarts only on full-feature-set devices. Elsewhere the new language code is stored but
		// nothing is relaunched.
		if (DeviceUtils.isFullFeatureSet()) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MainActivity.class);
			// NEW_TASK with CLEAR_TASK drops the existing task, including this screen, and starts
			// MainActivity as its new root.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

			// After the relaunch, the schedule-day and timer modes that are still on are sent
			// again as actions, so they are re-applied in the new task.
			if (SettingsStore.getInstance().getBoolean("scheduleDayEnable")) {
				ActivityUtils.sendAction(getActivity(), "com.pelmetro.callfilter.enalbe_schedule_day_mode",
						true);
			}

			if (CountdownTimer.getInstance().isRunning()) {
				ActivityUtils.sendAction(getActivity(), "com.pelmetro.callfilter.enalbe_timer_mode",
						true);
			}
		}
	}

	/**
	 * Casts each clicked row to SettingItem. Checkbox rows toggle the view first and then store
	 * its new checked state, so the store matches what the user sees.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			SettingItem item = (SettingItem) parent.getAdapter().getItem(position);
			switch (item) {
			case INCOMING_CD:
				showIncomingCdDialog(item);
				break;
			case BLOCKED_CD:
				// Without overlay permission the tap only requests it. The box stays unchanged and
				// "showBlockDialog" is not written.
				if (!PermissionUtils.canDrawOverlays()) {
					requestOverlayPermission();
					break;
				}
				final Checkbox cb = (Checkbox) view.findViewById(R.id.right_box);
				cb.toggle();
				SettingsStore.getInstance().putBoolean("showBlockDialog", cb.isChecked());
				break;
			case UNKNOWN_CED:
				final Checkbox ced = (Checkbox) view.findViewById(R.id.right_box);
				ced.toggle();
				SettingsStore.getInstance().putBoolean("showCED", ced.isChecked());
				break;
			case NOTIFY_IF_BLOCKED_CALL:
				final Checkbox shownotify = (Checkbox) view.findViewById(R.id.right_box);
				shownotify.toggle();
				SettingsStore.getInstance().putBoolean("shownotify", shownotify.isChecked());
				break;
			// Sub-screens open in SingleFragmentActivity, with the screen chosen by the int in
			// "extra_fragment_type".
			case BLOCK_CATEGORY: {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						SingleFragmentActivity.class);
				intent.putExtra("extra_fragment_type",
						4);
				startActivity(intent);
				break;
			}
			case BLOCK_INDUSTRY: {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						SingleFragmentActivity.class);
				intent.putExtra("extra_fragment_type",
						5);
				startActivity(intent);
				break;
			}
			case BLOCK_ON_FLIP: {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						SingleFragmentActivity.class);
				intent.putExtra("extra_fragment_type",
						12);
				startActivity(intent);
				break;
			}
			case BLOCK_ALL:
				showBlockAllDialog(item);
				break;
			case REMOVE_BLOCKED_CALLS:
				final Checkbox cb_rm = (Checkbox) view.findViewById(R.id.right_box);
				cb_rm.toggle();
				SettingsStore.getInstance().putBoolean("remove", cb_rm.isChecked());
				break;
			case ADV_SHOW_LOCKSCREEN:
				toggleLockScreen(view);
				break;
			case ADV_REPORT_OPTTIONS: {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						SingleFragmentActivity.class);
				intent.putExtra("extra_fragment_type",
						17);
				startActivity(intent);
				break;
			}
			case MORE_ADVANCED_OPTIONS: {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						SingleFragmentActivity.class);
				intent.putExtra("extra_fragment_type",
						11);
				startActivity(intent);
				break;
			}
			case LANGUAGE:
				showLanguageDialog(item);
				break;
			case SUBSCRIBE:
				// Logs the click before opening the subscription flow, with this screen as the
				// source.
				Analytics.logEvent("50_clickGetPro", "50_inAdv");
				ActivityUtils.openSubscription((Context) getActivity());
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Static so it holds no reference to the fragment. It reaches its state only through the
	 * singletons and the context kept by SettingsListAdapter.
	 */
	private static final class SettingsAdapter extends SettingsListAdapter {
		public SettingsAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public void populateItems(SparseArray<SettingItem> settingItems) {
			settingItems.append(0, SettingItem.ADVANCED_BLOCK_AND_NOTIFY_SETTING);
			settingItems.append(1, SettingItem.INCOMING_CD);
			settingItems.append(2, SettingItem.BLOCKED_CD);
			int i = 3;
			if (!DeviceVersion.isCedUnsupported()) {
				settingItems.append(i++, SettingItem.UNKNOWN_CED);
			}
			settingItems.append(i++, SettingItem.NOTIFY_IF_BLOCKED_CALL);
			settingItems.append(i++, SettingItem.SEPARATOR);
			settingItems.append(i++, SettingItem.ADVANCED_BLOCK_SETTING);
			settingItems.append(i++, SettingItem.BLOCK_CATEGORY);
			if (DeviceUtils.isFullFeatureSet()) {
				settingItems.append(i++, SettingItem.BLOCK_INDUSTRY);
			}
			settingItems.append(i++, SettingItem.BLOCK_ON_FLIP);
			settingItems.append(i++, SettingItem.BLOCK_ALL);
			settingItems.append(i++, SettingItem.SEPARATOR);
			settingItems.append(i++, SettingItem.ADVCEND_SETTING);
			if (DeviceUtils.isFullFeatureSet()) {
				settingItems.append(i++, SettingItem.ADV_REPORT_OPTTIONS);
			}
			if (DeviceVersion.isChargingScreenSupported()) {
				settingItems.append(i++, SettingItem.ADV_SHOW_LOCKSCREEN);
			}
			settingItems.append(i++, SettingItem.MORE_ADVANCED_OPTIONS);
			if (DeviceUtils.isFullFeatureSet()) {
				settingItems.append(i++, SettingItem.LANGUAGE);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SettingItem item = (SettingItem) getItem(position);
			View v = null;

			// A recycled view is reused as is. Only a fresh view is inflated from the item's own
			// layout.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(item.getLayoutRes(), parent, false);
			} else {
				v = convertView;
			}

			TextView text = (TextView) v.findViewById(R.id.left_text);
			if (text != null) {
				text.setText(item.getTitleRes());
			}

			final Checkbox cb = (Checkbox) v.findViewById(R.id.right_box);
			if (cb != null) {
				// The list's checked state is only the default. The switch below overwrites it for
				// the rows whose value lives in SettingsStore.
				boolean checked = ((ListView) parent).isItemChecked(position);
				cb.setChecked(checked);
			}

			((ListItemLayout) v).setDividerEnalbe(item.hasDivider());

			switch (item) {
			case ADV_SHOW_LOCKSCREEN:
				if (cb != null) {
					// The lock-screen box can be used only after the tutorial pref is set or once
					// a value has been stored. It shows checked for any stored value above 0.
					cb.setEnabled(
							PrefStore.getInstance().getBoolean("prefCSTutorialDisplayed") || SettingsStore.getInstance().contains(
									"showChargingScreen"));
					cb.setChecked(SettingsStore.getInstance().getInt("showChargingScreen") > 0);
				}
				break;
			case INCOMING_CD:
				TextView rightText = (TextView) v.findViewById(R.id.right_text);
				if (rightText != null) rightText.setText(SettingsStore.getInstance().getCallDialogRuleText());
				break;
			case BLOCK_ALL:
				TextView rightText2 = (TextView) v.findViewById(R.id.right_text);
				if (rightText2 != null) {
					rightText2.setText(SettingsStore.getInstance().getBlockAllText());
				}
				break;
			case LANGUAGE: {
				TextView rightText1 = (TextView) v.findViewById(R.id.right_text);
				if (rightText1 != null) {
					rightText1.setText(SettingsStore.getInstance().getLanguageText());
				}
			}
			break;
			case BLOCKED_CD: {
				if (cb != null) {
					cb.setChecked(SettingsStore.getInstance().getBoolean("showBlockDialog"));
				}
			}
			break;
			case UNKNOWN_CED:
				if (cb != null) {
					cb.setChecked(SettingsStore.getInstance().getBoolean("showCED"));
				}
				break;
			case REMOVE_BLOCKED_CALLS:
				if (cb != null) {
					cb.setChecked(SettingsStore.getInstance().getBoolean("remove"));
				}
				break;
			// This case has no break, but the next label only breaks, so the fall-through has no
			// effect.
			case NOTIFY_IF_BLOCKED_CALL:
				if (cb != null) {
					cb.setChecked(SettingsStore.getInstance().getBoolean("shownotify"));
				}
			case ADVANCED_BLOCK_SETTING:
			default:
				break;
			}

			return v;
		}
	}

	/**
	 * Title string for the TitledPage host. isTitleVisible always returns true, so the title is
	 * always shown.
	 */
	@Override
	public int getTitleResId() {
		return R.string.adv_settings_page_title;
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}
}
