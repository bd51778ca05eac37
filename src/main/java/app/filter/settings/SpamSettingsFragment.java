/*
 * Shows the spam-filter settings screen as a ListView whose rows come from SettingsListAdapter,
 * with each row's right-hand label or switch read back from AppSettings or CallUtils whenever the
 * row is drawn. Tapping a row opens another SingleFragmentActivity page, flips a boolean setting
 * in place, or opens a dialog whose selection writes to AppSettings and then calls
 * notifyDataSetChanged so the labels re-read the new value. listView is set in onCreateView, and
 * the selection listeners check it before saving. A local broadcast receiver, registered in
 * onStart and unregistered in onStop, redraws the list when a database update finishes.
 */
package app.filter.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.activity.SystemSettingsResultActivity;
import com.pelmetro.callfilter.dialog.SystemSettingsHintDialog;
import com.pelmetro.callfilter.util.DailyCallReport;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import com.pelmetro.callfilter.view.widget.SwitchCompat;

import app.dialog.AutoDbUpdateDialog;
import app.dialog.DetailDialog;
import app.dialog.EmailInputDialog;
import app.dialog.RadioListDialog;

import app.compat.AppInfo;
import app.compat.AppLogger;
import app.compat.AppUtils;
import app.compat.CallUtils;
import app.compat.CompatFacade;
import app.compat.PermissionHelper;
import app.compat.SdkVersion;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.helpers.DeviceEnvironment;
import app.billing.ConnectivityUtils;
import app.analytics.Analytics2;
import app.analytics.Analytics3;
import app.list.AppSettings;
import app.list.ItemListAdapter;
import app.list.MenuItem2;

import app.dialog2.BaseEmailDialog;

public class SpamSettingsFragment extends Fragment implements SingleFragmentActivity.TitledFragmentHost {

	/**
	 * Stays null until onCreateView runs. The dialog listeners and onResume return early while it
	 * is null, and the save helpers dereference it, so they need it set.
	 */
	public ListView listView = null;

	/**
	 * Redraws the rows when the update_database_finished action arrives so each row re-reads its
	 * label. It ignores other actions, a detached fragment and a list without an adapter.
	 */
	public BroadcastReceiver databaseUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			if (getActivity() == null)
				return;
			if (!"callfilter.action.update_database_finished".equals(intent.getAction()))
				return;
			if (listView == null || listView.getAdapter() == null)
				return;
			((SettingsListAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	};

	/**
	 * Dispatches on the MenuItem2 at the tapped position. Rows with no case here, such as
	 * SPAM_BLOCK_SETTING, DB_OPTIONS or MANAGE_BLOCK_LIST, do nothing when tapped.
	 */
	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MenuItem2 item = (MenuItem2) parent.getAdapter().getItem(position);
			if (item == null)
				return;
			switch (item) {
			case BLOCK_LIST:
				SingleFragmentActivity.startActivity2(getActivity(), 2);
				break;
			case EXCEPTION_LIST:
				SingleFragmentActivity.startActivity2(getActivity(), 3);
				break;
            case ROAMING_WHITELIST:
                SingleFragmentActivity.startActivity2(getActivity(), 15);
                break;
			case SPAM_ACTION:
			case SPAM_ACTION_IN_ROAM:
				showSpamActionDialog(item);
				break;
			case SPAM_FILTER_LEVEL:
				showSpamFilterLevelDialog(item);
				break;
			case IGNORE_CONTACT:
				// Toggles the setting only when every contacts permission is already granted.
				// Otherwise it requests the missing ones, and permissionLauncher turns the setting
				// on if all of them are granted.
				String[] permissions = PermissionHelper.filterMissingPermissions(CompatFacade.getContactsPermissions());
				if (permissions.length == 0) {
					// Flips the stored value and sets the tapped row's switch directly instead of
					// redrawing the list. For example, a stored false becomes true, the switch is
					// checked and true is saved.
					boolean ignoresContact = !AppSettings.getInstance().getBool("ignoreContact");
					((SwitchCompat) view.findViewById(R.id.right_switch_button))
							.setChecked(ignoresContact);
					AppSettings.getInstance().putBoolean2("ignoreContact", ignoresContact);

				} else {
					requestContactPermissionsNow(permissions);
				}
				break;
			case BLOCK_PRIVATE_NUMBER:
				if (getContext() != null) {
					SingleFragmentActivity.startActivity2(getContext(), 13);
				}
				break;
			case AUTO_UPDATE_DB_DURATION:
				showAutoUpdateDurationDialog(item);
				break;
			case UPDATE_DB_ONLY_WIFI:
				// Same in-place toggle as IGNORE_CONTACT, without a permission check.
				boolean updatesOverWifi = !AppSettings.getInstance().getBool("updateDbOverWifi");
				((SwitchCompat) view.findViewById(R.id.right_switch_button))
						.setChecked(updatesOverWifi);
				AppSettings.getInstance().putBoolean2("updateDbOverWifi", updatesOverWifi);
				break;
			case EMAIL_REPORT:
				showEmailReportDialog();
				break;
			case SET_DEFAULT_PHONE_APP:
				showDefaultPhoneAppDialog();
				break;
			case SET_DEFAULT_CALLER_ID_APP:
				showDefaultCallerIdAppDialog();
				break;
			case IDD:
				showIddSettingDialog(item);
				break;
			case BACKUP_RESTORE_LIST:
				String[] storagePermissions = PermissionHelper.filterMissingPermissions(CompatFacade.getStoragePermissions());
				// On N and later with storage permissions missing, it requests them with request
				// code 0 and returns without opening the backup page.
				if (CompatFacade.isAtLeastN() && storagePermissions.length != 0) {
					requestPermissions(storagePermissions, 0);
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), SingleFragmentActivity.class);
				intent.putExtra("extra_fragment_type", 14);
				startActivity(intent);
			default:
				break;

			}
		}
	};

	@Override
	public int getTitleRes2() {
		return R.string.call_filter_page_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Attaches a new SettingsListAdapter each time the view is created, so listView points at
		// the list of the latest view.
		View view = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(new SettingsListAdapter(getActivity(), this));
		listView.setOnItemClickListener(itemClickListener);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listView == null)
			return;
		// If any contacts permission is missing on resume, ignoreContact is forced off before the
		// redraw, so the switch never shows it on without the permission.
		String[] permission = PermissionHelper.filterMissingPermissions(CompatFacade
				.getContactsPermissions());
		if (permission.length != 0) {
			AppSettings.getInstance().putBoolean2("ignoreContact", false);
		}
		// Redraws on every resume so values read from system state, such as which call roles are
		// held, are read again.
		SettingsListAdapter adapter = (SettingsListAdapter) listView.getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with the unregister in onStop, so the receiver runs only while
		// the fragment is started.
		IntentFilter filter = new IntentFilter();
		filter.addAction("callfilter.action.update_database_finished");
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		if (manager != null) {
			manager.registerReceiver(databaseUpdateReceiver, filter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		if (manager != null) {
			manager.unregisterReceiver(databaseUpdateReceiver);
		}
		AppUtils.startBackgroundServices(getActivity());
	}

	@Override
	public boolean isHomeAsUpEnabled() {
		return true;
	}

	/**
	 * Fixes the row order in loadItems and fills each row from AppSettings or CallUtils in
	 * getView. It keeps no copy of the values, so notifyDataSetChanged is enough to show a change.
	 */
	public static final class SettingsListAdapter extends ItemListAdapter {

		/**
		 * The array given to loadItems; its keys are row positions starting at 0.
		 */
		public SparseArray<MenuItem2> itemTypes = null;
		/**
		 * Opens the FAQ page. showAutoUpdateDurationDialog hands it to AutoDbUpdateDialog as the
		 * manual-update listener.
		 */
		public View.OnClickListener helpClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openWebPage(context, context.getString(R.string.faq_link), MenuItem2.ABOUT_HELP_FAQ.getTitleRes(), false);
			}
		};

		/**
		 * Opened from the email row's detail icon. The second argument is true when the app is not
		 * permitted.
		 */
		public View.OnClickListener emailDetailClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DetailDialog(context,
						!DeviceEnvironment.isAppPermitted()).show();
			}
		};

		public SettingsListAdapter(Context context, SpamSettingsFragment frag) {
			super(context);
		}

		@Override
		public void loadItems(SparseArray<MenuItem2> items) {
			itemTypes = items;
			// Keys 0 through 6 are fixed rows added on every device.
			items.append(0, MenuItem2.SPAM_BLOCK_SETTING);
			itemTypes.append(1, MenuItem2.SPAM_ACTION);
			itemTypes.append(2, MenuItem2.SPAM_ACTION_IN_ROAM);
			itemTypes.append(3, MenuItem2.SPAM_FILTER_LEVEL);
			itemTypes.append(4, MenuItem2.IGNORE_CONTACT);
			itemTypes.append(5, MenuItem2.BLOCK_PRIVATE_NUMBER);
			itemTypes.append(6, MenuItem2.EMAIL_REPORT);
			// Optional rows take the next free key, so positions stay contiguous. With both role
			// rows present, IDD lands at 9 and BACKUP_RESTORE_LIST at 17; with neither, they land
			// at 7 and 15.
			int index = 7;
			if (CallUtils.canUseCallScreening()) {
				itemTypes.append(index++, MenuItem2.SET_DEFAULT_CALLER_ID_APP);
			}
			if (CallUtils.hasDialerRole()) {
				itemTypes.append(index++, MenuItem2.SET_DEFAULT_PHONE_APP);
			}
			itemTypes.append(index++, MenuItem2.IDD);
			itemTypes.append(index++, MenuItem2.DB_OPTIONS);
			itemTypes.append(index++, MenuItem2.AUTO_UPDATE_DB_DURATION);
			itemTypes.append(index++, MenuItem2.UPDATE_DB_ONLY_WIFI);

			itemTypes.append(index++, MenuItem2.MANAGE_BLOCK_LIST);
			itemTypes.append(index++, MenuItem2.BLOCK_LIST);
			itemTypes.append(index++, MenuItem2.EXCEPTION_LIST);
            itemTypes.append(index++, MenuItem2.ROAMING_WHITELIST);
			itemTypes.append(index++, MenuItem2.BACKUP_RESTORE_LIST);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			MenuItem2 item = (MenuItem2) getItem(position);
			// A recycled view is reused without reinflating, so its layout is the one from the
			// item that first created it.
			if (view == null) {
				view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(item.getLayoutRes(), parent, false);
			}
			TextView textView = (TextView) view.findViewById(R.id.left_text);
			if (textView != null) {
				textView.setText(item.getTitleRes());
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.detail_symbol);
			if (imageView != null) {
				// Only the email report row shows the detail icon. Every other row sets it to
				// GONE, which also clears it on reused views.
				if (item == MenuItem2.EMAIL_REPORT) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(emailDetailClickListener);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}

			switch (item) {
			case SPAM_ACTION:
			case SPAM_ACTION_IN_ROAM:
				TextView txtView = (TextView) view.findViewById(R.id.right_text);
				if (txtView != null) {
					// The boolean selects the roaming label for SPAM_ACTION_IN_ROAM and the normal
					// one for SPAM_ACTION.
					txtView.setText(AppSettings.getInstance().getSpamActionLabel(
							item == MenuItem2.SPAM_ACTION_IN_ROAM));
				}
				break;
			case SPAM_FILTER_LEVEL:
				TextView levelTxtView = (TextView) view.findViewById(R.id.right_text);
				if (levelTxtView != null) {
					levelTxtView.setText(AppSettings.getInstance().getSpamFilterLabel());
				}
				break;
			case IGNORE_CONTACT:
				boolean ignoreContact = AppSettings.getInstance().getBool("ignoreContact");
				((SwitchCompat) view.findViewById(R.id.right_switch_button))
						.setChecked(ignoreContact);
				break;
			case BLOCK_PRIVATE_NUMBER:
				TextView priTxtView = (TextView) view.findViewById(R.id.right_text);
				if (priTxtView != null) {
					priTxtView.setText(AppSettings.getInstance().getBlockPrivateLabel());
				}
				break;
			case AUTO_UPDATE_DB_DURATION:
				TextView tv = (TextView) view.findViewById(R.id.right_text);
				if (tv != null) {
					tv.setText(AppSettings.getInstance().getAutoUpdatePeriodLabel());
				}
				break;
			case UPDATE_DB_ONLY_WIFI:
				boolean updateOverWiFi = AppSettings.getInstance().getBool("updateDbOverWifi");
				((SwitchCompat) view.findViewById(R.id.right_switch_button))
						.setChecked(updateOverWiFi);
				break;
			case EMAIL_REPORT:
				TextView emailTextView = (TextView) view.findViewById(R.id.right_text);
				if (emailTextView != null) {
					// Shows enabled or disabled from the dailyCallReport flag alone, not from
					// whether an address is stored.
					if (AppSettings.getInstance().getBool("dailyCallReport")) {
						emailTextView.setText(R.string.already_enabled);
					} else {
						emailTextView.setText(R.string.already_disabled);
					}
				}
				break;
			case SET_DEFAULT_PHONE_APP:
				TextView phonePackageTextview = (TextView) view
						.findViewById(R.id.right_text);
				if (phonePackageTextview != null) {
					// Read from the held-role state on every draw, so a role change shows up at
					// the next redraw.
					phonePackageTextview.setText(CallUtils.INSTANCE.isDialerRoleHeld() ? R.string.already_enabled
							: R.string.already_disabled);
				}
				break;
			case SET_DEFAULT_CALLER_ID_APP:
				TextView callerPackageTextview = (TextView) view
						.findViewById(R.id.right_text);
				if (callerPackageTextview != null) {
					callerPackageTextview.setText(CallUtils.INSTANCE.isCallScreeningRoleHeld()
							? R.string.already_enabled : R.string.already_disabled);
				}
				break;
			case IDD:
				TextView iddConfigTextView = (TextView) view.findViewById(R.id.right_text);
				if (iddConfigTextView != null) {
					iddConfigTextView.setText(AppSettings.getInstance().getIddLabel());
				}
				break;
			default:
				break;

			}
			((ListItemLayout)view).setDividerEnalbe(item.isEnabled());
			return view;
		}
	}

	/**
	 * When DeviceEnvironment.isAppPermitted() is false, DetailDialog is shown instead of the
	 * editor. Otherwise the dialog opens with the stored flag and address. On confirm, enabling
	 * schedules the daily report, then both values are saved and the list is redrawn so the row
	 * label updates.
	 */
	public final void showEmailReportDialog() {
		final FragmentActivity activity = getActivity();
		if (activity == null)
			return;
		if (!DeviceEnvironment.isAppPermitted()) {
			Analytics2.logFlurryEvent("50_emailClick", "50_popEmailDetail");
			new DetailDialog(activity, true).show();
			return;
		}
		boolean reportEnabled = AppSettings.getInstance().getBool("dailyCallReport");
		String reportEmail = AppSettings.getInstance().getString("dailyCallReportMail");
		EmailInputDialog dlg = new EmailInputDialog(activity, reportEnabled, reportEmail);
		dlg.setListener(new BaseEmailDialog.ConfirmListener() {

			@Override
			public void onConfirm(boolean bEnable, String email) {
				if (bEnable) {
					DailyCallReport.scheduleDailyReport();
					Analytics2.logFlurryEvent("50_emailClick", "True");
				} else {
					Analytics2.logFlurryEvent("50_emailClick", "False");
				}
				// Both values are written even when disabling, so the address is still there the
				// next time the dialog opens. A null email is stored as an empty string, and other
				// values are stored trimmed.
				AppSettings.getInstance()
						.putBoolean2("dailyCallReport", bEnable);
				AppSettings.getInstance().putString2(
						"dailyCallReportMail",
						email == null ? "" : email.trim());
				((SettingsListAdapter) (listView.getAdapter())).notifyDataSetChanged();
			}
		});
		dlg.show();
	}

    /**
     * Gated by DeviceEnvironment.isAppEnabled(). The rows map to idd_block true and false, and the
     * current label picks the preselected row. If the label matches neither entry, no dialog is
     * shown.
     */
    public final void showIddSettingDialog(MenuItem2 item) {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (!DeviceEnvironment.isAppEnabled()) {
            Analytics2.logFlurryEvent("50_emailClick", "50_popEmailDetail");
            new DetailDialog(activity, true).show();
            return;
        }
        final int[] values = {R.string.IDD_setting_on, R.string.IDD_setting_off};
        final Boolean[] selections = {Boolean.TRUE, Boolean.FALSE};
        // indexOfInt looks the current label resource up in values. For example, a label equal to
        // IDD_setting_off gives 1, which preselects the second row.
        int idx = AppUtils.indexOfInt(values, AppSettings.getInstance().getIddLabel());
        if (idx < 0) {
            return;
        }
        final RadioListDialog dialog = new RadioListDialog(activity);
        dialog.setTitle(item.getTitleRes());
        dialog.setItems(values);
        dialog.setSelectedIndex(idx);
        // Close-on-confirm is off so the listener decides when to dismiss, and it dismisses only
        // after a valid save.
        dialog.setCloseOnConfirm(false);
        dialog.setSelectionListener(new RadioListDialog.SelectionListener() {
            @Override
            public void onSelected(int position) {
                if (listView == null)
                    return;
                if (position < 0 || position >= selections.length)
                    return;
                // selections runs parallel to values, so position 0 stores true and position 1
                // stores false.
                saveBooleanAndRefreshList("idd_block", selections[position]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Whether the call-screening role is already held selects all four texts and what the second
     * (positive) button does. When held, it asks CallUtils to request the role without a request
     * code; otherwise it opens SystemSettingsResultActivity for the role with code 1.
     */
    public final void showDefaultCallerIdAppDialog() {
        final boolean isDisabling = CallUtils.INSTANCE.isCallScreeningRoleHeld();
        int title = isDisabling ? R.string.default_phone_app_disable_title :
                    R.string.default_caller_id_app_enable_title;

        int content = isDisabling ?
                R.string.default_caller_id_app_disable_content :
                R.string.default_caller_id_app_enable_content;

        int positiveRes = isDisabling ? R.string.default_phone_app_disable_yes
                : R.string.default_phone_app_enable_setup;

        int negativeRes = isDisabling ? R.string.default_phone_app_disable_no
                : R.string.default_phone_app_enable_cancel;

        showHintDialog(title, content, positiveRes, negativeRes,
                false, new SystemSettingsHintDialog.HintListener() {
					// The first button carries the negative text and only records the choice
					// through Analytics3.
					@Override
					public void onFirstButtonClick() {
						Analytics3.trackDefaultCallerId(0, 1);
					}

					@Override
					public void onSecondButtonClick() {
						if (isDisabling) {
                            CallUtils.INSTANCE.requestRoleWithoutCode(getActivity(),
                                    "android.app.role.CALL_SCREENING");
							return;
						} else {
							SystemSettingsResultActivity.startForRole(getActivity(), "android.app.role.CALL_SCREENING", 1);
						}
					}
				});
    }

	public final void showDefaultPhoneAppDialog() {
        // Same flow as showDefaultCallerIdAppDialog, applied to the dialer role.
        final boolean isDisabling = CallUtils.INSTANCE.isDialerRoleHeld();
        int title = isDisabling ? R.string.default_phone_app_disable_title :
                    R.string.default_phone_app_enable_title;
		// The content text is picked in three tiers for each direction: the _v2 text when call
		// screening is usable, else the plain text on Nougat or later, else the _6 text. For
		// example, not holding the role on a Nougat device without call screening gives
		// default_phone_app_enable_content.
		int content = isDisabling
                ? (CallUtils.canUseCallScreening() ? R.string.default_phone_app_disable_content_v2
				    : (SdkVersion.isNougatOrLater() ? R.string.default_phone_app_disable_content
						    : R.string.default_phone_app_disable_content_6)) :
	            (CallUtils.canUseCallScreening() ? R.string.default_phone_app_enable_content_v2
                : (SdkVersion.isNougatOrLater() ? R.string.default_phone_app_enable_content
				        : R.string.default_phone_app_enable_content_6));
		int positiveRes = isDisabling
				? R.string.default_phone_app_disable_yes
				: R.string.default_phone_app_enable_setup;
		int negativeRes = isDisabling
				? R.string.default_phone_app_disable_no
				: R.string.default_phone_app_enable_cancel;
		showHintDialog(title, content, positiveRes, negativeRes,
                false, new SystemSettingsHintDialog.HintListener() {
					@Override
					public void onFirstButtonClick() {
						Analytics3.trackDefaultPhone(0, 1);
					}

					@Override
					public void onSecondButtonClick() {
						if (isDisabling) {
                            CallUtils.INSTANCE.requestRoleWithoutCode(getActivity(),
                                    "android.app.role.DIALER");
							return;
						} else {
							SystemSettingsResultActivity.startForRole(getActivity(), "android.app.role.DIALER", 1);
						}
					}
				});
	}

	/**
	 * The label and action arrays run in parallel, so the chosen row's index picks the stored
	 * string; for example, row 2 stores "old-mute". The fourth row is added only when the
	 * SdkVersion check below passes.
	 */
	public final void showSpamActionDialog(final MenuItem2 item) {
		FragmentActivity activity = getActivity();
		if (activity == null)
			return;
		int[] spamType;
		final String[] spamCallAction;

		if (SdkVersion.isNonHtcPreLollipop()) {
			spamType = new int[] {
					R.string.bl_settings_spam_action_none,
					R.string.bl_settings_spam_aciont_block_call,
					R.string.bl_settings_spam_action_mute,
					R.string.bl_settings_spam_action_answer_drop,
			};

			spamCallAction = new String[] {
					"none",
					"new-drop", "old-mute",
					"hs-accept-drop",
			};
		} else {
			spamType = new int[] {
					R.string.bl_settings_spam_action_none,
					R.string.bl_settings_spam_aciont_block_call,
					R.string.bl_settings_spam_action_mute, };

			spamCallAction = new String[] {
					"none",
					"new-drop", "old-mute",
			};
		}
		boolean isRoaming = (item == MenuItem2.SPAM_ACTION_IN_ROAM);

		// The current label locates the preselected row. If that label is not among spamType, no
		// dialog is shown.
		int idx = AppUtils.indexOfInt(spamType,
				AppSettings.getInstance().getSpamActionLabel(isRoaming));
		if (idx < 0) {
			return;
		}
		// Roaming and normal actions use separate keys, matching the boolean passed to
		// getSpamActionLabel.
		final String prefKey = isRoaming
				? "roamingaction"
				: "normalaction";
		final RadioListDialog dialog = new RadioListDialog(activity);
		dialog.setTitle(item.getTitleRes());
		dialog.setItems(spamType);
		dialog.setSelectedIndex(idx);
		// Left open on confirm because SpamActionSelectListener may defer saving to a permission
		// callback, which dismisses the dialog itself.
		dialog.setCloseOnConfirm(false);
		dialog.setSelectionListener(new SpamActionSelectListener(this, spamCallAction, prefKey, dialog));
		dialog.show();
	}

	/**
	 * Rows map high, mid and low to levels 1, 2 and 3, stored as spamFilterLevel. Close-on-confirm
	 * stays at the dialog default here, and the listener does not dismiss.
	 */
	public final void showSpamFilterLevelDialog(final MenuItem2 item) {
		FragmentActivity activity = getActivity();
		if (activity == null)
			return;

		final int[] values = {
				R.string.bl_settings_spam_filter_value_high,
				R.string.bl_settings_spam_filter_value_mid,
				R.string.bl_settings_spam_filter_value_low,
		};
		final int[] selections = {
				1, 2, 3,
		};

		int idx = AppUtils.indexOfInt(values, AppSettings.getInstance().getSpamFilterLabel());
		if (idx < 0) {
			return;
		}

		RadioListDialog dialog = new RadioListDialog(activity);
		dialog.setTitle(item.getTitleRes());
		dialog.setItems(values);
		dialog.setSelectedIndex(idx);
		dialog.setSelectionListener(new RadioListDialog.SelectionListener() {
			@Override
			public void onSelected(int position) {
				if (listView == null)
					return;
				if (position < 0 || position >= selections.length)
					return;
				AppSettings.getInstance().putInt2("spamFilterLevel",
						selections[position]);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	// 모든 권한이 허용된 경우에만 연락처 무시를 켠다
	public final ActivityResultLauncher<String[]>
        permissionLauncher = registerForActivityResult(new RequestMultiplePermissions(), result -> {
		AppLogger.logInfo("activityResultLauncher", "" + result.toString());
		// Starts at true and ANDs in each result, so one denial leaves ignoreContact unchanged. An
		// empty result map also counts as all granted.
		Boolean allGranted = Boolean.TRUE;
		for (final Boolean granted : result.values()) {
			allGranted = allGranted && granted;
		}
		if (allGranted) {
			AppSettings.getInstance().putBoolean2("ignoreContact", true);
		}
	});

	/**
	 * Only launches the request. The setting changes in permissionLauncher's callback, and the
	 * row's switch is not touched here.
	 */
	public final void requestContactPermissionsNow(final String[] permissions) {
		permissionLauncher.launch(permissions);
	}

	public final void showAutoUpdateDurationDialog(MenuItem2 item) {
		FragmentActivity activity = getActivity();
		if (activity == null)
			return;

		final int[] values;
		final int[] selections;
		// When AppInfo.isGooglePlay() is true the first row is once a day (1); otherwise it is
		// once a week (3). Both variants share smart update (2) and disable (0) in rows 1 and 2.
		if (AppInfo.isGooglePlay()) {
			values = new int[] {
					R.string.bl_settings_auto_db_update_once_a_day,
					R.string.bl_settings_auto_db_update_smart_update,
					R.string.bl_settings_auto_db_update_disable,
			};
			selections = new int[] {
					1, 2,
					0,
			};
		} else {
			values = new int[] {
					R.string.bl_settings_auto_db_update_once_a_week,
					R.string.bl_settings_auto_db_update_smart_update,
					R.string.bl_settings_auto_db_update_disable,
			};
			selections = new int[] {
					3, 2,
					0,
			};
		}

		int idx = AppUtils.indexOfInt(values,
				AppSettings.getInstance().getAutoUpdatePeriodLabel());
		// An unmatched label falls back to the first row instead of cancelling, unlike the other
		// dialogs.
		if (idx < 0) {
			idx = 0;
		}

		final RadioListDialog dialog = new RadioListDialog(activity);
		dialog.setTitle(item.getTitleRes());
		dialog.setItems(values);
		dialog.setSelectedIndex(idx);
		dialog.setSelectionListener(new RadioListDialog.SelectionListener() {
			@Override
			public void onSelected(int position) {
				if (listView == null)
					return;
				if (position < 0 || position >= selections.length)
					return;
				int period = selections[position];
				// Choosing smart update (period 2) while DeviceEnvironment.isAppActivated() is
				// false and there is no connection shows AutoDbUpdateDialog instead of saving,
				// wired to the adapter's FAQ listener. The previous period stays stored.
				if (period == 2) {
					if (!DeviceEnvironment.isAppActivated()
							&& !ConnectivityUtils.isConnected(getActivity())) {
						if (listView.getAdapter() instanceof SettingsListAdapter) {
							View.OnClickListener clickListener = ((SettingsListAdapter) listView.getAdapter()).helpClickListener;
							AutoDbUpdateDialog updateDialog = new AutoDbUpdateDialog(getActivity());
							updateDialog.setManualUpdateListener(clickListener);
							updateDialog.show();
						}
						return;
					}
				}
				AppSettings.getInstance().putInt2("autoUpdatePeriod", period);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		});

		dialog.show();
	}

	/**
	 * Writes through AppSettings before the redraw, so the rows read the new value. Needs listView
	 * set, and the IDD listener checks that first.
	 */
	public final void saveBooleanAndRefreshList(String key, boolean enable) {
		AppSettings.getInstance().putBoolean2(key, enable);
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Used by SpamActionSelectListener and SpamActionConfirmCallback. The value is saved before
	 * notifyDataSetChanged, so the spam-action label reflects it.
	 */
	public final void saveStringAndRefreshList(String key, String value) {
		AppSettings.getInstance().putString2(key, value);
		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * yesButtonText goes to the second button and noButtonText to the first, so callers put the
	 * action in onSecondButtonClick.
	 */
	public final void showHintDialog(int title, int detail, int yesButtonText, int noButtonText,
								boolean needDismiss, SystemSettingsHintDialog.HintListener clickListener) {
		SystemSettingsHintDialog customDialog = new SystemSettingsHintDialog(
				getActivity());
		customDialog.setListener(clickListener);
		customDialog.setTitle(getString(title));
		customDialog.setMessage(getString(detail));
		customDialog.setSecondButtonText(getString(yesButtonText));
		customDialog.setFirstButtonText(getString(noButtonText));
		customDialog.show();

	}

}
