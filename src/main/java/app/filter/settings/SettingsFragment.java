/*
 * Builds the advanced settings list, whose rows depend on region and SDK feature flags, and keeps
 * each row's switch, checkbox or label in step with AppSettings. Tapping a row either flips a
 * stored boolean, opens a radio-choice dialog that writes a stored string and refreshes the list,
 * or opens a sub-screen inside SingleFragmentActivity. onResume can scroll once to a row named in
 * the arguments, or otherwise refresh the labels. Changing the language restarts MainActivity and
 * UpdateService, and every stop starts the background services.
 */
package app.filter.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelmetro.callfilter.CallFilterUtils;
import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.service.UpdateService;
import com.pelmetro.callfilter.view.widget.Checkbox;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import com.pelmetro.callfilter.view.widget.SwitchCompat;

import app.analytics.Analytics2;
import app.compat.AppInfo;
import app.compat.AppUtils;
import app.compat.PermissionHelper;
import app.compat.SdkVersion;
import app.dialog.RadioListDialog;
import app.list.AppSettings;
import app.list.ItemListAdapter;
import app.list.MenuItem2;

public class SettingsFragment extends Fragment implements SingleFragmentActivity.ActionBarConfig {
    public ListView listView = null;
    /**
     * Each row kind maps to its own AppSettings key or sub-screen. Row kinds with no case, such as
     * section titles, fall into default and do nothing.
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            MenuItem2 item = (MenuItem2) parent.getAdapter().getItem(position);
            switch (item) {
                case UNKNOWN_CED:
                    toggleSwitch(view, "showCED");
                    break;

                case NOTIFY_IF_BLOCKED_CALL:
                    toggleSwitch(view, "shownotify");
                    break;

                case BLOCKED_CD:
                    // The blocked-call dialog needs the overlay permission first
                    if (!PermissionHelper.hasOverlayPermission()) {
                        // The switch is left unchanged here, so after granting the permission the
                        // user must tap the row again to turn the dialog on.
                        requestOverlayPermission();
                    } else {
                        toggleSwitch(view, "showBlockDialog");
                    }
                    break;

                case INCOMING_CD:
                    showIncomingCd(SettingsFragment.this, item);
                    break;

                case BLOCK_ALL:
                    showBlockAll(SettingsFragment.this, item);
                    break;

                case BLOCK_CATEGORY:
                    // Each sub-screen opens in SingleFragmentActivity, and its extra_fragment_type
                    // integer picks the screen to host.
                    Intent i = new Intent();
                    i.setClass(getActivity(), SingleFragmentActivity.class);
                    i.putExtra("extra_fragment_type", 4);
                    startActivity(i);
                    break;

                case BLOCK_INDUSTRY:
                    Intent i6 = new Intent();
                    i6.setClass(getActivity(), SingleFragmentActivity.class);
                    i6.putExtra("extra_fragment_type", 5);
                    startActivity(i6);
                    break;

                case BLOCK_ON_FLIP:
                    Intent i10 = new Intent();
                    i10.setClass(getActivity(), SingleFragmentActivity.class);
                    i10.putExtra("extra_fragment_type", 12);
                    startActivity(i10);
                    break;

                case REMOVE_BLOCKED_CALLS:
                    // Unlike the switch rows, this row flips the checkbox widget first and then
                    // stores the checkbox's new state.
                    Checkbox cb = (Checkbox) view.findViewById(R.id.right_box);
                    cb.toggle();
                    AppSettings.getInstance().putBoolean2("remove", cb.isChecked());
                    break;

                case ADV_REPORT_OPTTIONS:
                    Intent i8 = new Intent();
                    i8.setClass(getActivity(), SingleFragmentActivity.class);
                    i8.putExtra("extra_fragment_type", 17);
                    startActivity(i8);
                    break;

                case MORE_ADVANCED_OPTIONS:
                    Intent i5 = new Intent();
                    i5.setClass(getActivity(), SingleFragmentActivity.class);
                    i5.putExtra("extra_fragment_type", 11);
                    startActivity(i5);
                    break;

                case LANGUAGE:
                    showLanguage(SettingsFragment.this, item);
                    break;

                case SUBSCRIBE:
                    Analytics2.logFlurryEvent("50_clickGetPro", "50_inAdv");
                    AppUtils.openFragmentActivity(getActivity());
                    break;

                default:
                    break;
            }
        }

        // The new value is the stored value inverted, not the switch's current state, so the
        // setting decides the result. Example: showCED stored as false becomes true, and the
        // switch is turned on.
        public final void toggleSwitch(View view, String key) {
            boolean isChecked = !AppSettings.getInstance().getBool(key);
            SwitchCompat switchButton = (SwitchCompat) view.findViewById(R.id.right_switch_button);
            switchButton.setChecked(isChecked);
            AppSettings.getInstance().putBoolean2(key, isChecked);
        }
    };
    public static final class SettingsAdapter extends ItemListAdapter {

        public SettingsAdapter(Context context) {
            super(context);
        }

        @Override
        public void loadItems(SparseArray<MenuItem2> o) {
            int index = 0;
            o.append(index++, MenuItem2.ADVANCED_BLOCK_AND_NOTIFY_SETTING);
            o.append(index++, MenuItem2.INCOMING_CD);
            o.append(index++, MenuItem2.BLOCKED_CD);

            if (!SdkVersion.isFeatureOneEnabled()) {
                o.append(index++, MenuItem2.UNKNOWN_CED);
            }

            o.append(index++, MenuItem2.NOTIFY_IF_BLOCKED_CALL);

            o.append(index++, MenuItem2.ADVANCED_BLOCK_SETTING);
            o.append(index++, MenuItem2.BLOCK_CATEGORY);
            if (AppInfo.isHongKongRegion()) {
                o.append(index++, MenuItem2.BLOCK_INDUSTRY);
            }
            o.append(index++, MenuItem2.BLOCK_ON_FLIP);
            o.append(index++, MenuItem2.BLOCK_ALL);

            o.append(index++, MenuItem2.ADVCEND_SETTING);
            if (AppInfo.isHongKongRegion()) {
                o.append(index++, MenuItem2.ADV_REPORT_OPTTIONS);
            }
            o.append(index++, MenuItem2.MORE_ADVANCED_OPTIONS);
            if (AppInfo.isHongKongRegion()) {
                o.append(index++, MenuItem2.LANGUAGE);
            }
        }

        /**
         * The value read is written back unchanged, so after binding, the key holds exactly what
         * the switch shows.
         */
        public final void bindSwitch(View v, String key) {
            boolean on = AppSettings.getInstance().getBool(key);
            SwitchCompat switchButton = (SwitchCompat) v.findViewById(R.id.right_switch_button);
            switchButton.setChecked(on);
            AppSettings.getInstance().putBoolean2(key, on);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            MenuItem2 item = (MenuItem2) getItem(position);

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(item.getLayoutRes(), parent, false);
            }

            TextView left = (TextView) view.findViewById(R.id.left_text);
            if (left != null) {
                left.setText(item.getTitleRes());
            }

            Checkbox rightbox = (Checkbox) view.findViewById(R.id.right_box);
            if (rightbox != null) {
                // Checkbox state comes first from the list's multiple-choice state, set in
                // onCreateView. REMOVE_BLOCKED_CALLS later replaces it with the stored value.
                rightbox.setChecked(((ListView) parent).isItemChecked(position));
            }

            // The cast requires the root of every item layout to be a ListItemLayout. Disabled
            // items get no divider.
            ListItemLayout container = (ListItemLayout) view;
            container.setDividerEnalbe(item.isEnabled());

            switch (item) {
                case UNKNOWN_CED:
                    bindSwitch(view, "showCED");
                    break;

                case BLOCKED_CD:
                    bindSwitch(view, "showBlockDialog");
                    break;

                case NOTIFY_IF_BLOCKED_CALL:
                    bindSwitch(view, "shownotify");
                    break;

                // The right-hand texts for block-all, incoming dialog and language are string
                // resource ids returned by AppSettings. They pick up new values when the list is
                // refreshed.
                case BLOCK_ALL: {
                        TextView right = (TextView) view.findViewById(R.id.right_text);
                        if (right != null) {
                            right.setText(AppSettings.getInstance().getBlockAllLabel());
                        }
                    }
                    break;

                case REMOVE_BLOCKED_CALLS:
                    if (rightbox != null) {
                        rightbox.setChecked(AppSettings.getInstance().getBool("remove"));
                    }
                    break;

                case INCOMING_CD: {
                    TextView right = (TextView) view.findViewById(R.id.right_text);
                    if (right != null) {
                        right.setText(AppSettings.getInstance().getCallDialogLabel());
                    }
                    break;
                }

                case LANGUAGE: {
                    TextView right = (TextView) view.findViewById(R.id.right_text);
                    if (right != null) {
                        right.setText(AppSettings.getInstance().getLanguageLabel());
                    }
                    break;
                }
                default:
                    break;
            }
            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new SettingsAdapter(getActivity()));
        listView.setOnItemClickListener(itemClickListener);
        // Multiple-choice mode is what lets getView read a checked state for each position through
        // isItemChecked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return view;
    }

    @Override
    public int getTitleRes2() {
        return R.string.adv_settings_page_title;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if (args != null) {
            // The scroll request is removed once read, so later resumes refresh the list instead
            // of scrolling again. A scroll resume does not refresh, and null arguments do neither.
            boolean isScroll = args.containsKey("extra_scoll_to_setting");
            if (isScroll) {
                String menuName = args.getString("extra_scoll_to_setting");
                args.remove("extra_scoll_to_setting");
                if (!TextUtils.isEmpty(menuName) && listView.getAdapter() instanceof ItemListAdapter) {
                    // menuName must be the name of a MenuItem2 constant, because valueOf throws
                    // for any other name. A negative index, for example a row not listed in this
                    // region, skips the scroll.
                    final int position = ((ItemListAdapter) listView.getAdapter())
                            .indexOfItem(MenuItem2.valueOf(menuName));
                    if (position >= 0) {
                        // The scroll is delayed by 500 ms and posted on the list view.
                        listView.postDelayed(() -> scrollToPosition(position), 500);
                    }
                }
            } else {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    private void scrollToPosition(int position) {
        listView.smoothScrollToPosition(position);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including when a sub-screen or dialog activity covers this one.
        AppUtils.startBackgroundServices(getActivity());
    }

    public final void showBlockAllDialog(MenuItem2 item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // labels and values are parallel arrays: the dialog shows labels[i], and choosing it
        // stores values[i]. Example: a stored "inRoam" preselects index 2.
        final int[] labels = {
                R.string.adv_settings_block_all_off, R.string.adv_settings_block_all_all,
                R.string.adv_settings_block_all_roam
        };
        final String[] values = {
                "off",
                "all", "inRoam"
        };
        int selected = AppUtils.indexOfString(values, AppSettings.getInstance().getString("blockAll"));
        // If the stored value matches none of the entries, the dialog is not shown at all.
        if (selected < 0) {
            return;
        }

        RadioListDialog dialog = new RadioListDialog(activity);
        dialog.setTitle(item.getTitleRes());
        dialog.setItems(labels);
        dialog.setSelectedIndex(selected);
        dialog.setSelectionListener(new RadioListDialog.SelectionListener() {
            @Override
            public void onSelected(int which) {
                if (getListView(SettingsFragment.this) == null) {
                    return;
                }
                if (which >= 0 && which < values.length) {
                    AppSettings.getInstance().putString2("blockAll", values[which]);
                    ((BaseAdapter) getListView(SettingsFragment.this).getAdapter())
                            .notifyDataSetChanged();
                }
            }
        });
        dialog.show();
    }

    public final void showIncomingCdDialog(MenuItem2 item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final int[] labels = {
                R.string.adv_settings_incoming_cd_online_offline,
                R.string.adv_settings_incoming_cd_offline, R.string.adv_settings_incoming_cd_donot_show
        };
        final String[] values = {
                "online_offline", "offline_only", "no_dialog"
        };
        // The current choice is found by comparing the label resource id from AppSettings with the
        // labels array, not by comparing stored values.
        int selected = AppUtils.indexOfInt(labels, AppSettings.getInstance().getCallDialogLabel());
        if (selected < 0) {
            return;
        }

        RadioListDialog dialog = new RadioListDialog(activity);
        dialog.setTitle(item.getTitleRes());
        dialog.setItems(labels);
        dialog.setSelectedIndex(selected);
        // saveDialogOption writes the chosen value under the calldailogDisplayRule key and
        // refreshes the list.
        dialog.setSelectionListener(which -> saveDialogOption(values, which));
        dialog.show();
    }

    public final void showLanguageDialog(MenuItem2 item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final int[] labels = {
                R.string.adv_settings_language_auto_detect,
                R.string.adv_settings_language_english,
                R.string.adv_settings_language_zh_tw, R.string.adv_settings_language_zh_cn,
        };
        // Values are matched to labels by position only. Example: picking the third label stores
        // "5".
        final String[] values = {
                "0", "1",
                "5", "3"
        };

        int selected = AppUtils.indexOfInt(labels, AppSettings.getInstance().getLanguageLabel());
        if (selected < 0) {
            return;
        }
        RadioListDialog dialog = new RadioListDialog(activity);
        dialog.setTitle(item.getTitleRes());
        dialog.setItems(labels);
        dialog.setSelectedIndex(selected);
        dialog.setSelectionListener(new RadioListDialog.SelectionListener() {
            @Override
            public void onSelected(int which) {
                if (getListView(SettingsFragment.this) == null) {
                    return;
                }
                // Picking the option that is already selected changes nothing. Any other pick
                // stores "lang", relaunches MainActivity and restarts UpdateService.
                if (which >= 0 && which < values.length && selected != which) {
                    AppSettings.getInstance().putString2("lang", values[which]);
                    restartMainActivity(SettingsFragment.this);
                    UpdateService.restart(getActivity());
                }
            }
        });
        dialog.show();
    }

    /**
     * Static bridges let the anonymous listener and inner classes reach instance methods and the
     * listView field.
     */
    public static void showIncomingCd(SettingsFragment f, MenuItem2 item) {
        f.showIncomingCdDialog(item);
    }

    public static void showBlockAll(SettingsFragment f, MenuItem2 item) {
        f.showBlockAllDialog(item);
    }

    public static void showLanguage(SettingsFragment f, MenuItem2 item) {
        f.showLanguageDialog(item);
    }

    public static ListView getListView(SettingsFragment f) {
        return f.listView;
    }

    public static void restartMainActivity(SettingsFragment f) {
        f.openMainActivity();
    }

    private void saveDialogOption(String[] values, int which) {
        // listView is null before onCreateView, and in that case the choice is dropped.
        if (listView == null) {
            return;
        }
        if (which >= 0 && which < values.length) {
            AppSettings.getInstance().putString2("calldailogDisplayRule", values[which]);
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    public final void openMainActivity() {
        // Outside the Hong Kong region this returns at once, so a language change there does not
        // relaunch MainActivity.
        if (!AppInfo.isHongKongRegion()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK ends the current task, so MainActivity starts as the
        // only activity in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Asks for the overlay permission as optional and subscribes without handling the result, so
     * nothing in this fragment reacts when the permission is granted.
     */
    public void requestOverlayPermission() {
        ((CallFilterUtils.PermissionRequest) CallFilterUtils.create(this.getActivity())
                .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                .setRequired(false)).toObservable()
                .subscribe();
    }
}
