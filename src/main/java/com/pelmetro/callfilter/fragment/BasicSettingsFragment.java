/*
 * Shows the call-filter settings screen as a list whose rows are bound live from the shared
 * SettingsStore and edited through choice, hint and email dialogs. A row click goes through
 * itemClickListener, which opens another SingleFragmentActivity page, toggles a checkbox row, or
 * opens a dialog. The choice and email dialogs write the chosen value into SettingsStore and then
 * call notifyDataSetChanged, so SettingsAdapter.getView rereads every row. The listView field set
 * in onCreateView is the state these callbacks share, and the choice-dialog callbacks return early
 * while it is null. A local broadcast receiver, registered in onStart and removed in onStop, and a
 * refresh in onResume keep the rows current after database updates and visits to other screens.
 */
package com.pelmetro.callfilter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.whoscallbillinglibrary.billing.BillingVerifier;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.activity.SystemSettingsResultActivity;
import com.pelmetro.callfilter.callback.DialogCallback;
import com.pelmetro.callfilter.dialog.SystemSettingsHintDialog;
import com.pelmetro.callfilter.dialog.EmailReportDialog;
import com.pelmetro.callfilter.dialog.ChoiceDialog;
import com.pelmetro.callfilter.dialog.EmailDetailDialog;
import com.pelmetro.callfilter.dialog.WifiUpdateDialog;
import com.pelmetro.callfilter.dialog.base.EmailReportDialogBase;
import com.pelmetro.callfilter.util.ReportScheduler;
import com.pelmetro.callfilter.util.DeviceVersion;
import com.pelmetro.callfilter.util.DeviceUtils;
import com.pelmetro.callfilter.util.DatabaseUtil;
import com.pelmetro.callfilter.util.RingerModeUtil;
import com.pelmetro.callfilter.util.ConfirmDialogLauncher;
import com.pelmetro.callfilter.util.ActivityUtils;
import com.pelmetro.callfilter.util.DefaultPhoneAppHelper;
import com.pelmetro.callfilter.view.widget.Checkbox;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import com.pelmetro.callfilter.widget.AboutItems;
import com.pelmetro.callfilter.widget.AboutItems.SettingsStore;
import com.pelmetro.callfilter.widget.tracking.Analytics;
import com.pelmetro.callfilter.widget.tracking.SystemSettingsTracker;
import com.pelmetro.callfilter.widget.AdPolicy;

/**
 * Gives its host a title and a home-button flag through SingleFragmentActivity.FragmentSpec, via
 * getTitleResId and isHomeEnabled below.
 */
public class BasicSettingsFragment extends Fragment implements SingleFragmentActivity.FragmentSpec {

    private static final String TAG = BasicSettingsFragment.class.getSimpleName();

    /**
     * Stays null until onCreateView runs. Every dialog callback reaches the adapter through this
     * field, so the choice callbacks check it before touching the list.
     */
    private ListView listView = null;

    /**
     * Maps the tapped row to its action by the SettingItem the adapter holds at that position.
     * Rows with no case here, such as SPAM_BLOCK_SETTING, DB_OPTIONS, MANAGE_BLOCK_LIST and
     * SEPARATOR, do nothing on click.
     */
    final private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final AboutItems.SettingItem settingItem = (AboutItems.SettingItem) parent.getAdapter().getItem(position);
            if (settingItem != null) {
                switch (settingItem) {
                    case BLOCK_LIST:
                        // Opens the host activity with fragment type 2. Each navigating case
                        // passes its own fixed type number in the same way.
                        SingleFragmentActivity.start(getActivity(), 2);
                        break;
                    case EXCEPTION_LIST:
                        SingleFragmentActivity.start(getActivity(), 3);
                        break;
                    // Both spam-action rows share one dialog, which tells them apart by the item
                    // passed in.
                    case SPAM_ACTION:
                        showSpamActionDialog(settingItem);
                        break;
                    case SPAM_ACTION_IN_ROAM:
                        showSpamActionDialog(settingItem);
                        break;
                    case SPAM_FILTER_LEVEL:
                        showSpamFilterLevelDialog(settingItem);
                        break;
                    case EMAIL_REPORT:
                        showEmailReportDialog();
                        break;
                    case AUTO_UPDATE_DB_DURATION:
                        showAutoUpdateDialog(settingItem);
                        break;
                    case UPDATE_DB_ONLY_WIFI: {
                        // The checkbox in the clicked row is toggled first and its new state is
                        // then saved, so the stored flag always matches what the row shows.
                        // getView reads the same "updateDbOverWifi" key when it rebinds.
                        final Checkbox checkbox = (Checkbox) view.findViewById(R.id.right_box);
                        checkbox.toggle();
                        SettingsStore.getInstance().putBoolean("updateDbOverWifi", checkbox.isChecked());
                        break;
                    }
                    case IGNORE_CONTACT: {
                        final Checkbox checkbox = (Checkbox) view.findViewById(R.id.right_box);
                        checkbox.toggle();
                        // Saves under "ignoreContact", the key getView reads to set this row's
                        // checkbox.
                        SettingsStore.getInstance().putBoolean("ignoreContact", checkbox.isChecked());
                        break;
                    }
                    case BLOCK_PRIVATE_NUMBER:
                        if (getContext() != null)
                            SingleFragmentActivity.start(getContext(), 13);
                        break;
                    case ROAMING_WHITELIST:
                        SingleFragmentActivity.start(getActivity(), 15);
                        break;
                    case BACKUP_RESTORE_LIST:
                        // Builds the intent by hand instead of calling
                        // SingleFragmentActivity.start, putting fragment type 14 under the
                        // "extra_fragment_type" extra.
                        final Intent intent = new Intent();
                        intent.setClass(getActivity(), SingleFragmentActivity.class);
                        intent.putExtra("extra_fragment_type", 14);
                        BasicSettingsFragment.this.startActivity(intent);
                        break;
                    case SET_DEFAULT_PHONE_APP:
                        showDefaultPhoneAppDialog();
                        break;
                }
            }
        }
    };

    /**
     * Builds a confirm dialog whose wording depends on whether the app is already the default
     * phone app. If it is, the positive button clears that role; if not, it opens the system
     * settings flow.
     */
    private void showDefaultPhoneAppDialog() {
        // Read once when the dialog is built, so the title, text, buttons and positive action all
        // follow this single value.
        final boolean isDefaultApp = DefaultPhoneAppHelper.INSTANCE.isDefaultPhoneApp();
        int defaultDisableContent = R.string.default_phone_app_disable_content_6;
        int defaultEnableContent = R.string.default_phone_app_enable_content_6;
        // The "_6" content strings are the fallback; only devices where isAboveMarshmallow is true
        // get the other two texts.
        if (DeviceVersion.isAboveMarshmallow()) {
            defaultDisableContent = R.string.default_phone_app_disable_content;
            defaultEnableContent = R.string.default_phone_app_enable_content;
        }
        showHintDialog(isDefaultApp ? R.string.default_phone_app_disable_title : R.string.default_phone_app_enable_title,
                isDefaultApp ? defaultDisableContent : defaultEnableContent,
                isDefaultApp ? R.string.default_phone_app_disable_yes : R.string.default_phone_app_enable_setup,
                isDefaultApp ? R.string.default_phone_app_disable_no : R.string.default_phone_app_enable_cancel,
                false,
                new SystemSettingsHintDialog.HintDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        if (isDefaultApp) {
                            DefaultPhoneAppHelper.INSTANCE.clearDefaultPhoneApp(getActivity());
                        } else {
                            // do set default phone app setting
                            SystemSettingsResultActivity.start(getActivity(), 10001);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        // Tracks the negative button only; the positive paths record nothing here.
                        SystemSettingsTracker.track(0, 1);
                    }
                });
    }

    /**
     * Fills a SystemSettingsHintDialog from four string resource ids and a link flag, then shows
     * it. The listener gets both button clicks.
     */
    private void showHintDialog(final int titleResId, final int contentResId, final int yesResId, final int noResId,
                                final boolean isLinkContent, final SystemSettingsHintDialog.HintDialogListener listener) {
        final SystemSettingsHintDialog hintDialog = new SystemSettingsHintDialog(getActivity());
        hintDialog.setListener(listener);
        hintDialog.setTitleText(getString(titleResId));
        hintDialog.setContentText(getString(contentResId));
        hintDialog.setPositiveText(getString(yesResId));
        hintDialog.setNegativeText(getString(noResId));
        hintDialog.setLinkContent(isLinkContent);
        hintDialog.showDialog();
    }

    /**
     * Offers the spam actions as parallel arrays: the label at index i in valueNames is saved as
     * the string at index i in actionArray. For example, when answer-drop is supported, picking
     * index 3 stores "hs-accept-drop".
     */
    private void showSpamActionDialog(final AboutItems.SettingItem spamActionItem) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        final int[] valueNames;
        final String[] actionArray;
        // The fourth option, answer-drop, is offered only when supportsAnswerDrop is true.
        // Otherwise both arrays stop at three entries.
        if (DeviceVersion.supportsAnswerDrop()) {
            valueNames = new int[]{
                    R.string.bl_settings_spam_action_none,
                    R.string.bl_settings_spam_aciont_block_call,
                    R.string.bl_settings_spam_action_mute,
                    R.string.bl_settings_spam_action_answer_drop,
            };
            actionArray = new String[]{
                    "none",
                    "new-drop",
                    "old-mute",
                    "hs-accept-drop",
            };
        } else {
            valueNames = new int[]{
                    R.string.bl_settings_spam_action_none,
                    R.string.bl_settings_spam_aciont_block_call,
                    R.string.bl_settings_spam_action_mute,
            };
            actionArray = new String[]{
                    "none",
                    "new-drop",
                    "old-mute",
            };
        }

        // The same dialog serves both rows. The roaming row reads and writes "roamingaction", and
        // the normal row uses "normalaction".
        final boolean isRoaming = spamActionItem == AboutItems.SettingItem.SPAM_ACTION_IN_ROAM;
        final String settingKey = isRoaming ? "roamingaction" : "normalaction";
        final int currentValue = SettingsStore.getInstance().getSpamActionResId(isRoaming);
        // The stored action comes back as a label resource id and is matched against the offered
        // labels. If it is not among them, for instance the answer-drop label when only three
        // options were built, the index is negative and no dialog is shown.
        final int checkedIndex = ActivityUtils.indexOf(valueNames, currentValue);
        if (checkedIndex < 0) return;

        // show dialog and save setting
        final ChoiceDialog dialog = new ChoiceDialog(activity);
        dialog.setTitleResId(spamActionItem.getTitleResId());
        dialog.setOptions(valueNames);
        dialog.setCheckedIndex(checkedIndex);
        // Auto-dismiss is off only in this dialog, so it can stay open while the mute confirmation
        // is up. Each saving or cancelling path calls dismiss itself.
        dialog.setAutoDismiss(false);
        dialog.setOnOptionSelectedListener(new ChoiceDialog.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(final int which) {
                if (listView == null) {
                    return;
                }
                // Guards the array lookup so an index outside the options saves nothing.
                if (which < 0 || which >= actionArray.length) {
                    return;
                }

                final String newValue = actionArray[which];

                // Runs only when the mute confirmation is actually shown. Confirming prepares the
                // ringer for muting and then saves, while cancelling just closes the choice dialog
                // and keeps the old value.
                final DialogCallback callback = new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        RingerModeUtil.prepareMute(getContext());
                        saveSettingAndRefresh(settingKey, newValue);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                };
                // muting may need a confirmation first; the callback then saves the setting
                if (newValue.equals("old-mute") &&
                        (new ConfirmDialogLauncher()).showIfNeeded(getContext(), callback)) {
                    return;
                }
                // Reached for every action other than "old-mute", and also for "old-mute" when
                // showIfNeeded returns false. In that second case the value is saved without
                // calling prepareMute.
                saveSettingAndRefresh(settingKey, actionArray[which]);
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }

    /**
     * Writes one string setting and notifies the adapter so getView rereads every label. It needs
     * listView to be non-null, which the callers have checked before calling it.
     */
    private void saveSettingAndRefresh(String key, String value) {
        SettingsStore.getInstance().putString(key, value);
        BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showSpamFilterLevelDialog(final AboutItems.SettingItem spamFilterLevelItem) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Labels and stored levels pair by index: high is saved as 1, mid as 2 and low as 3.
        // Picking "mid" (index 1) stores 2 under "spamFilterLevel".
        final int[] levelsName = new int[]{
                R.string.bl_settings_spam_filter_value_high,
                R.string.bl_settings_spam_filter_value_mid,
                R.string.bl_settings_spam_filter_value_low,
        };
        final int[] levels = new int[]{1, 2, 3};

        final int currentLevel = SettingsStore.getInstance().getSpamFilterLevelResId();
        // As with spam actions, a stored level whose label is not in this list gives a negative
        // index, and no dialog is shown.
        final int checkedIndex = ActivityUtils.indexOf(levelsName, currentLevel);
        if (checkedIndex < 0) return;

        // show dialog and save setting
        final ChoiceDialog dialog = new ChoiceDialog(activity);
        dialog.setTitleResId(spamFilterLevelItem.getTitleResId());
        dialog.setOptions(levelsName);
        dialog.setCheckedIndex(checkedIndex);
        dialog.setOnOptionSelectedListener(new ChoiceDialog.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(final int which) {
                if (listView == null) {
                    return;
                }
                if (which < 0 || which >= levels.length) {
                    return;
                }

                SettingsStore.getInstance().putInt("spamFilterLevel", levels[which]);
                final BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });
        dialog.showDialog();
    }

    /**
     * When ads are not turned off, shows only the email detail dialog and tracks the click. When
     * the user is ad-free, shows the report editor preloaded with the current flag and address.
     */
    private void showEmailReportDialog() {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (!AdPolicy.isAdFree()) {
            Analytics.trackEvent("50_emailClick", "50_popEmailDetail");
            final EmailDetailDialog action = new EmailDetailDialog(activity, true);
            action.showDialog();
        } else {
            final boolean dailyReport = SettingsStore.getInstance().getBoolean("dailyCallReport");
            final String currentMail = SettingsStore.getInstance().getString("dailyCallReportMail");
            final EmailReportDialog emailReportDialog = new EmailReportDialog(activity,
                    dailyReport, currentMail);
            emailReportDialog.setOnEmailReportChangedListener(new EmailReportDialogBase.OnEmailReportChangedListener() {
                @Override
                public void onEmailReportChanged(final boolean enable, final String mailAddress) {
                    // save the settings
                    if (enable) {
                        ReportScheduler.schedule();
                        Analytics.trackEvent("50_emailClick", "True");
                    } else {
                        Analytics.trackEvent("50_emailClick", "False");
                    }
                    SettingsStore.getInstance().putBoolean("dailyCallReport", enable);
                    // Saves the address with surrounding whitespace trimmed, and saves a null
                    // address as an empty string, so later reads get a non-null value.
                    SettingsStore.getInstance().putString("dailyCallReportMail",
                            mailAddress != null ? mailAddress.trim() : "");
                    final SettingsAdapter adapter = (SettingsAdapter) listView.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            });
            emailReportDialog.showDialog();
        }
    }

    /**
     * Offers three update periods whose labels pair by index with stored codes. If daily updates
     * are available the codes are 1, 2 and 0; otherwise the first option is weekly and the codes
     * are 3, 2 and 0.
     */
    private void showAutoUpdateDialog(final AboutItems.SettingItem autoUpdateDurationItem) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        final int[] periodNames;
        final int[] periodOptions;
        if (DeviceUtils.isDailyUpdateAvailable()) {
            periodNames = new int[]{
                    R.string.bl_settings_auto_db_update_once_a_day,
                    R.string.bl_settings_auto_db_update_smart_update,
                    R.string.bl_settings_auto_db_update_disable,};
            periodOptions = new int[]{1, 2, 0,};
        } else {
            periodNames = new int[]{
                    R.string.bl_settings_auto_db_update_once_a_week,
                    R.string.bl_settings_auto_db_update_smart_update,
                    R.string.bl_settings_auto_db_update_disable,};
            periodOptions = new int[]{3, 2, 0,};
        }

        int currentPeriod = SettingsStore.getInstance().getAutoUpdatePeriodResId();
        int checkedIndex = ActivityUtils.indexOf(periodNames, currentPeriod);
        // Unlike the spam dialogs, an unknown stored period does not stop the dialog. It falls
        // back to preselecting the first option.
        if (checkedIndex < 0) {
            checkedIndex = 0;
        }

        // show dialog and save setting
        final ChoiceDialog dialog = new ChoiceDialog(activity);
        dialog.setTitleResId(autoUpdateDurationItem.getTitleResId());
        dialog.setOptions(periodNames);
        dialog.setCheckedIndex(checkedIndex);
        dialog.setOnOptionSelectedListener(new ChoiceDialog.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(final int which) {
                if (listView == null) {
                    return;
                }
                if (which < 0 || which >= periodOptions.length) {
                    return;
                }

                final int period = periodOptions[which];

                // smart update (2) is only saved for premium or purchased users
                if (period == 2) {
                    if (!AdPolicy.isPremium() &&
                            !BillingVerifier.isPurchased(getActivity())) {
                        // The retry action is taken from this screen's own adapter, so the dialog
                        // is shown only when the list holds a SettingsAdapter.
                        if (listView.getAdapter() instanceof SettingsAdapter) {
                            final SettingsAdapter adapter = (SettingsAdapter) listView.getAdapter();
                            final WifiUpdateDialog wifiUpdateDialog =
                                    new WifiUpdateDialog(getActivity());
                            // The dialog's action button starts a database update through the
                            // adapter's retryClickListener.
                            wifiUpdateDialog.setActionClickListener(adapter.retryClickListener);
                            wifiUpdateDialog.showDialog();
                        }
                        return;
                    }
                }

                // Reached for periods 1, 3 and 0, and for 2 once premium or a purchase is
                // confirmed.
                SettingsStore.getInstance().putInt("autoUpdatePeriod", period);
                final BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });
        dialog.showDialog();
    }

    /**
     * Refreshes the rows when a database update finishes, since getView reads the update-related
     * settings on each bind. It ignores broadcasts that arrive while the fragment has no activity
     * or the list is not built.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            if ("callfilter.action.update_database_finished".equals(intent.getAction()) &&
                    listView != null && listView.getAdapter() != null) {
                ((SettingsAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so the list listens for update broadcasts
        // only while the fragment is started.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("callfilter.action.update_database_finished");
        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        if (bm != null) {
            bm.registerReceiver(updateReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // getView reads every value from SettingsStore and DefaultPhoneAppHelper on each bind.
        // Notifying here makes the rows show changes made while away, such as in the activities
        // this fragment starts.
        if (listView == null) return;

        final SettingsAdapter adapter = (SettingsAdapter) listView.getAdapter();
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters with the same receiver instance that onStart registered, keeping the pair
        // matched.
        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        if (bm != null) {
            bm.unregisterReceiver(updateReceiver);
        }
        // Runs on every stop, after the receiver has been removed.
        ActivityUtils.handleSettingsStop(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Sets the listView field that all the click and dialog callbacks depend on. The adapter
        // also gets this fragment instance.
        final View view = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new SettingsAdapter(getActivity(), this));
        listView.setOnItemClickListener(itemClickListener);
        return view;
    }

    @Override
    public int getTitleResId() {
        return R.string.call_filter_page_title;
    }

    @Override
    public boolean isHomeEnabled() {
        return true;
    }

    /**
     * Static nested adapter that holds the fragment in an explicit field, so it keeps no implicit
     * outer reference. Row order comes from populateItems, and each row's content is rebuilt from
     * live settings in getView.
     */
    private static final class SettingsAdapter extends AboutItems.SettingsListAdapter {
        /**
         * Keeps the array passed to populateItems, which populateItems fills in place.
         */
        private SparseArray<AboutItems.SettingItem> items = null;
        private BasicSettingsFragment fragment = null;

        public SettingsAdapter(final Context context, final BasicSettingsFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        /**
         * Opens the email detail dialog from the info icon on the email row. It passes true when
         * ads are not turned off, the same flag the fragment uses for its own detail dialog.
         */
        private View.OnClickListener emailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final EmailDetailDialog action = new EmailDetailDialog(context, !AdPolicy.isAdFree());
                action.showDialog();
            }
        };

        /**
         * Package-visible so showAutoUpdateDialog can wire it into the Wi-Fi update dialog. A
         * click starts a database update through DatabaseUtil.
         */
        View.OnClickListener retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DatabaseUtil.startUpdate(context);
            }
        };

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final AboutItems.SettingItem settingType = (AboutItems.SettingItem) this.getItem(position);
            // A recycled view is reused as-is and only a null one is inflated from the item's own
            // layout. Correct binding relies on the list recycling only views of a matching
            // layout.
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(settingType.getLayoutResId(), parent, false);
            }
            TextView textView = null;
            textView = (TextView) convertView.findViewById(R.id.left_text);
            if (null != textView) {
                textView.setText(settingType.getTitleResId());
            }

            final ImageView detailSymbol = (ImageView) convertView.findViewById(R.id.detail_symbol);
            if (detailSymbol != null) {
                // Only the email row shows the detail icon and gets a click listener. On every
                // other row the icon is hidden, so a recycled view never carries the icon over.
                if (settingType == AboutItems.SettingItem.EMAIL_REPORT) {
                    detailSymbol.setVisibility(View.VISIBLE);
                    detailSymbol.setOnClickListener(emailClickListener);
                } else {
                    detailSymbol.setVisibility(View.GONE);
                }
            }

            switch (settingType) {
                case SPAM_ACTION:
                case SPAM_ACTION_IN_ROAM:
                    textView = (TextView) convertView.findViewById(R.id.right_text);
                    if (textView != null) {
                        // Both spam-action rows read the same getter, and the roaming flag decides
                        // which stored action is shown.
                        textView.setText(SettingsStore.getInstance().getSpamActionResId(settingType == AboutItems.SettingItem.SPAM_ACTION_IN_ROAM));
                    }
                    break;
                case SPAM_FILTER_LEVEL: {
                    textView = (TextView) convertView.findViewById(R.id.right_text);
                    if (textView != null) {
                        final int level = SettingsStore.getInstance().getSpamFilterLevelResId();
                        textView.setText(level);
                    }
                }
                break;
                case IGNORE_CONTACT: {
                    Checkbox checkbox = (Checkbox) convertView.findViewById(R.id.right_box);
                    if (checkbox != null) {
                        checkbox.setChecked(SettingsStore.getInstance().getBoolean("ignoreContact"));
                    }
                    // Unlike the other lookups, sub_text is used without a null check, so the
                    // ignore-contact layout must contain that view.
                    final TextView sts = (TextView) convertView.findViewById(R.id.sub_text);

                    // setTextAppearance(int) exists only from API 23 (M). Older devices use the
                    // overload that takes a Context, and both apply the same style.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        sts.setTextAppearance(context, R.style.listitem_setting_sub_title_style);
                    } else {
                        sts.setTextAppearance(R.style.listitem_setting_sub_title_style);
                    }

                    sts.setText(R.string.bl_settings_ignore_contact_subtitle);
                    break;
                }
                case BLOCK_PRIVATE_NUMBER: {
                    textView = (TextView) convertView.findViewById(R.id.right_text);
                    if (textView != null) {
                        textView.setText(SettingsStore.getInstance().getBlockPrivateNumberResId());
                    }
                }
                break;

                case AUTO_UPDATE_DB_DURATION:
                    textView = (TextView) convertView.findViewById(R.id.right_text);
                    if (textView != null) {
                        textView.setText(SettingsStore.getInstance().getAutoUpdatePeriodResId());
                    }
                    break;
                case UPDATE_DB_ONLY_WIFI: {
                    final Checkbox checkbox = (Checkbox) convertView.findViewById(R.id.right_box);
                    if (checkbox != null) {
                        checkbox.setChecked(SettingsStore.getInstance().getBoolean("updateDbOverWifi"));
                    }
                    break;
                }
                case EMAIL_REPORT:
                    textView = (TextView) convertView.findViewById(R.id.right_text);
                    if (textView != null) {
                        // The email row shows only whether the daily report is on, not the
                        // address.
                        if (SettingsStore.getInstance().getBoolean("dailyCallReport")) {
                            textView.setText(R.string.already_enabled);
                        } else {
                            textView.setText(R.string.already_disabled);
                        }
                    }
                    break;
                case SET_DEFAULT_PHONE_APP:
                    textView = (TextView) convertView.findViewById(R.id.right_text);
                    if (textView != null) {
                        // Reads the default-app role at each bind, which is why the refresh in
                        // onResume updates this row after the user returns from system settings.
                        final boolean isDefaultApp = DefaultPhoneAppHelper.INSTANCE.isDefaultPhoneApp();
                        textView.setText(isDefaultApp ? R.string.already_enabled : R.string.already_disabled);
                    }
                    break;
            }
            ((ListItemLayout) convertView).setDividerEnalbe(settingType.hasDivider());
            return convertView;
        }

        @Override
        public void populateItems(final SparseArray<AboutItems.SettingItem> items) {
            this.items = items;
            int position = 0;
            items.append(position++, AboutItems.SettingItem.SPAM_BLOCK_SETTING);
            items.append(position++, AboutItems.SettingItem.SPAM_ACTION);
            items.append(position++, AboutItems.SettingItem.SPAM_ACTION_IN_ROAM);
            items.append(position++, AboutItems.SettingItem.SPAM_FILTER_LEVEL);
            items.append(position++, AboutItems.SettingItem.IGNORE_CONTACT);
            items.append(position++, AboutItems.SettingItem.BLOCK_PRIVATE_NUMBER);
            items.append(position++, AboutItems.SettingItem.EMAIL_REPORT);
            if (DeviceVersion.supportsDefaultPhoneApp()) {
                items.append(position++, AboutItems.SettingItem.SET_DEFAULT_PHONE_APP);
            }
            // Separator and header entries such as DB_OPTIONS and MANAGE_BLOCK_LIST have no case
            // in the click listener, so tapping them does nothing.
            items.append(position++, AboutItems.SettingItem.SEPARATOR);
            items.append(position++, AboutItems.SettingItem.DB_OPTIONS);
            items.append(position++, AboutItems.SettingItem.AUTO_UPDATE_DB_DURATION);
            items.append(position++, AboutItems.SettingItem.UPDATE_DB_ONLY_WIFI);
            items.append(position++, AboutItems.SettingItem.SEPARATOR);
            items.append(position++, AboutItems.SettingItem.MANAGE_BLOCK_LIST);
            items.append(position++, AboutItems.SettingItem.BLOCK_LIST);
            items.append(position++, AboutItems.SettingItem.EXCEPTION_LIST);
            items.append(position++, AboutItems.SettingItem.ROAMING_WHITELIST);
            items.append(position++, AboutItems.SettingItem.BACKUP_RESTORE_LIST);

        }
    }
}
