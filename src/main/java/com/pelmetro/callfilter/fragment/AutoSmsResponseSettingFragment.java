/*
 * Shows and edits the automatic SMS reply settings for quiet mode as a four-row list. The rows are
 * the reply message with its on/off flag, a monthly send limit, a monthly reset day and the
 * remaining send count. Clicking a row opens a dialog whose callback writes the choice to
 * AppSettings and then redraws the list. The adapter rereads AppSettings on every getView, so each
 * redraw shows current values. While the fragment is started, a local broadcast receiver redraws
 * the list whenever the sent-SMS action arrives.
 */
package com.pelmetro.callfilter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import app.dialog.ListChoiceDialog;
import app.dialog.RadioListDialog;
import com.pelmetro.callfilter.dialog.TextInputDialog;
import app.dialog2.BaseEmailDialog;
import app.compat.AppUtils;
import app.helpers.NotificationHelper;
import com.pelmetro.callfilter.widget.SmsSentChecker;
import app.list.ItemListAdapter;
import app.list.AppSettings;
import app.list.MenuItem2;

import java.util.Calendar;

/**
 * Reports the reply row's title resource as its screen title and turns on home-as-up navigation.
 */
public class AutoSmsResponseSettingFragment extends Fragment implements AdapterView.OnItemClickListener, SingleFragmentActivity.TitledFragmentHost {
    ListView listView = null;
    /**
     * Parallel to dayValues: index i holds the label for day i + 1, so only days 1 to 30 can be
     * chosen. The reset-day dialog preselects index resetDay - 1 on the strength of this mapping.
     */
    private static final String[] dayLabels = new String[] {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
            "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
            "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"
    };

    /**
     * Non-null only between onStart and onStop; the null check in onStart keeps a second
     * registration from happening while one is already active.
     */
    private BroadcastReceiver smsSentReceiver = null;

    /**
     * Passed to the day dialog beside the labels; the value read back through getSelectedItemId is
     * used directly as the day of the month.
     */
    private static final int[] dayValues = new int[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 26, 27, 28, 29, 30
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
        listView = (ListView)view.findViewById(R.id.listview);
        // A new adapter is built each time the view is created; all later refreshes go through
        // notifyDataSetChanged on this adapter.
        listView.setAdapter(new QuietModeItemAdapter(getActivity()));
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list is redrawn only when checkSentSms returns true, so the remaining-count row
        // matches the stored counter on return to the screen.
        if (SmsSentChecker.checkSentSms(getActivity()))
        {
            if (listView != null && listView.getAdapter() != null)
            {
                ((QuietModeItemAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }

        if (smsSentReceiver == null)
        {
            smsSentReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if (listView != null && listView.getAdapter() != null)
                    {
                        ((QuietModeItemAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                }
            };

            android.content.IntentFilter filter = new android.content.IntentFilter();
            filter.addAction("com.pelmetro.callfilter.sms_sent");

            // Registered with LocalBroadcastManager, so only broadcasts sent inside this app
            // process reach the receiver.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(smsSentReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (smsSentReceiver != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(smsSentReceiver);
            // Cleared after unregistering so the next onStart registers a fresh receiver.
            smsSentReceiver = null;
        }
    }

    @Override
    public final int getTitleRes2() {
        return MenuItem2.QUIETMODE_AUTO_SMS_RESPONSE.titleRes;
    }

    @Override
    public final boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map to MenuItem2 values in the order the adapter's loadItems appends them.
        MenuItem2 item = (MenuItem2) parent.getItemAtPosition(position);
        switch(item) {
            case QUIETMODE_AUTO_SMS_RESPONSE:
                // The dialog opens with the current enabled flag; the flag and the message are
                // saved together when the user confirms.
                TextInputDialog textDialog = new TextInputDialog(getActivity(), AppSettings.getInstance().getBool("autoSmsResponse"));
                textDialog.setTitle(MenuItem2.QUIETMODE_AUTO_SMS_RESPONSE.titleRes);

                if (textDialog.inputField != null)
                {
                    textDialog.inputField.setMaxLines(3);
                }

                textDialog.listener = new BaseEmailDialog.ConfirmListener() {
                    @Override
                    public final void onConfirm(boolean enabled, String input) {
                        // Trimming first means whitespace-only input such as "   " is saved as an
                        // empty string. On the next open, that empty value makes the dialog
                        // prefill the default message.
                        if (input != null) {
                            input = input.trim();
                        }

                        if (TextUtils.isEmpty(input)) {
                            AppSettings.getInstance().putString2("autoSmsMessage", "");
                        } else {
                            AppSettings.getInstance().putString2("autoSmsMessage", input);
                        }

                        // The enabled flag is saved even when the message is empty.
                        AppSettings.getInstance().putBoolean2("autoSmsResponse", enabled);

                        // update listView
                        if (listView != null && listView.getAdapter() instanceof QuietModeItemAdapter) {
                            ((QuietModeItemAdapter)listView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                };

                // An empty stored message is replaced in the input field by the default message
                // resource rather than left blank.
                String message = AppSettings.getInstance().getString("autoSmsMessage");
                if (TextUtils.isEmpty(message))
                {
                    if (textDialog.inputField != null) {
                        textDialog.inputField.setText(R.string.dialog_quiet_mode_auto_sms_detail_option_message);
                    }
                }
                else
                {
                    if (textDialog.inputField != null) {
                        textDialog.inputField.setText(message);
                    }
                }
                if (textDialog.inputField != null) {
                    textDialog.inputField.setHint(R.string.dialog_quiet_mode_auto_sms_detail_hint);
                }
                textDialog.show();
                break;
            case QUIETMODE_AUTO_SMS_RESPONSE_MONTHLY_LIMITE:
                // Labels line up with values by index; the last entry pairs the "no limit" text
                // with -1.
                String[] items = new String[] {
                        "30", "50", "100", this.getString(R.string.quietmode_settings_auto_sms_monthyly_limit_no)
                };

                final int[] values = new int[] {
                    30, 50, 100, -1
                };

                RadioListDialog optionDialog = new RadioListDialog(getActivity());
                optionDialog.setItems(items);
                optionDialog.setTitle(MenuItem2.QUIETMODE_AUTO_SMS_RESPONSE_MONTHLY_LIMITE.titleRes);
                int limit = AppSettings.getInstance().getInt("autoSmsResLimit");
                // A stored limit that is not one of the four values, such as an unset 0, is shown
                // with the first option (30) preselected.
                int selectedAt = AppUtils.indexOfInt(values, limit);
                if (selectedAt < 0)
                {
                    selectedAt = 0;
                }
                optionDialog.setSelectedIndex(selectedAt);
                optionDialog.setSelectionListener(new RadioListDialog.SelectionListener() {
                    @Override
                    public final void onSelected(int index) {
                        // Guards the values lookup against an index outside 0 to 3.
                        if (index >= 0 && index < values.length)
                        {
                            int temp = values[index];
                            AppSettings.getInstance().putInt2("autoSmsResLimit", temp);

                            // update listView
                            if (listView != null && listView.getAdapter() instanceof QuietModeItemAdapter)
                            {
                                ((QuietModeItemAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }

                            int sentCnt = AppSettings.getInstance().getInt("autoSmsSentCnt");
                            // The notification is refreshed only when the new limit is above the
                            // sent count. With 40 sent, a limit of 50 refreshes and a limit of 30
                            // does not. Picking -1 never refreshes while the count is zero or
                            // more.
                            if (sentCnt < temp)
                            {
                                NotificationHelper.refresh(getActivity());
                            }
                        }
                    }
                });
                optionDialog.show();
                break;
            case QUIETMODE_AUTO_SMS_RESPONSE_RESET_DAY:
                ListChoiceDialog dayDialog = new ListChoiceDialog(getActivity());
                dayDialog.setTitle(R.string.quietmode_settings_sms_reset_day);
                dayDialog.setItems(dayLabels, dayValues);
                dayDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Works out the next reset moment. A day not after today moves to next
                        // month, so picking today's day also lands a month ahead. MONTH is
                        // zero-based: in December (11), adding one gives 12, which carries one
                        // into the year and wraps to 0 (January). On the 15th, picking 20 stays in
                        // this month, while picking 10 moves to the 10th of next month.
                        int day = ((ListChoiceDialog) dialog).getSelectedItemId();
                        Calendar calendar = Calendar.getInstance();
                        int currentDay = calendar.get(Calendar.DATE);
                        int month = calendar.get(Calendar.MONTH);
                        int year = calendar.get(Calendar.YEAR);
                        if (day <= currentDay)
                        {
                            month += 1;
                            year = (year + (month / 12));
                            month = month % 12;
                        }

                        // Time is set to 00:00:00. Calendar is lenient by default, so a day past
                        // the end of the month rolls into the following month; for example, day 30
                        // in February becomes a date in March.
                        calendar.set(year, month, day, 0, 0, 0);
                        AppSettings.getInstance().putLong2("smsResetTsThresh", calendar.getTimeInMillis());
                        // The threshold timestamp and the chosen day are stored together, and the
                        // reset-day row then shows the new day after the redraw.
                        AppSettings.getInstance().putInt2("autoSmsResetDay", day);

                        if (listView != null && listView.getAdapter() instanceof QuietModeItemAdapter)
                        {
                            ((QuietModeItemAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                });

                int resetDay = AppSettings.getInstance().getInt("autoSmsResetDay");
                // Converts the stored day (1 to 30) to its zero-based list index.
                dayDialog.setSelectedIndex(resetDay - 1);
                dayDialog.show();
                break;
            // Clicking this row does nothing; its counter is cleared through the row's own Reset
            // button, handled in the adapter's onClick.
            case QUIETMODE_AUTO_SMS_REMAIN_SEND_COUNT:
                break;
        }
    }

    /**
     * Supplies the four rows and the Reset button click handler. The adapter keeps no state of its
     * own; every value shown comes from AppSettings at draw time.
     */
    static final class QuietModeItemAdapter extends ItemListAdapter implements View.OnClickListener {
        public QuietModeItemAdapter(Context context) {
            super(context);
        }

        @Override
        public final void loadItems(SparseArray<MenuItem2> items) {
            // Keys 0 to 3 fix the row order that onItemClick relies on when it casts positions
            // back to MenuItem2.
            items.append(0, MenuItem2.QUIETMODE_AUTO_SMS_RESPONSE);
            items.append(1, MenuItem2.QUIETMODE_AUTO_SMS_RESPONSE_MONTHLY_LIMITE);
            items.append(2, MenuItem2.QUIETMODE_AUTO_SMS_RESPONSE_RESET_DAY);
            items.append(3, MenuItem2.QUIETMODE_AUTO_SMS_REMAIN_SEND_COUNT);
        }

        @Override
        public final boolean isEnabled(int position) {
            MenuItem2 item = (MenuItem2) this.getItem(position);
            switch(item) {
                case QUIETMODE_AUTO_SMS_RESPONSE_MONTHLY_LIMITE:
                case QUIETMODE_AUTO_SMS_RESPONSE_RESET_DAY:
                case QUIETMODE_AUTO_SMS_REMAIN_SEND_COUNT:
                    return AppSettings.getInstance().getBool("autoSmsResponse");
                default:
                    return true;
            }
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            MenuItem2 item = (MenuItem2) this.getItem(position);
            // A recycled view is reused as is; a new one is inflated from the item's own layout
            // resource.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(item.layoutRes, parent, false);
            }

            TextView leftTextView = (TextView) convertView.findViewById(R.id.left_text);

            // The remaining-count row formats its title with either the "no limit" text or a
            // number, and carries a Reset button.
            if (item == MenuItem2.QUIETMODE_AUTO_SMS_REMAIN_SEND_COUNT)
            {
                String itemTitle = "";
                int limit = AppSettings.getInstance().getInt("autoSmsResLimit");
                if (limit == -1)
                {
                    String limitNo = this.context.getString(R.string.quietmode_settings_auto_sms_monthyly_limit_no);
                    itemTitle = String.format(this.context.getString(item.titleRes), limitNo);
                }
                else
                {
                    int sentCounter = AppSettings.getInstance().getInt("autoSmsSentCnt");
                    // Remaining = limit - sent, floored at 0. With limit 30 and 12 sent it shows
                    // 18; with 35 sent it shows 0 rather than -5.
                    int remain = limit - sentCounter;
                    if (remain < 0)
                    {
                        remain = 0;
                    }

                    itemTitle = String.format(this.context.getString(item.titleRes), remain);
                }

                leftTextView.setText(itemTitle);

                Button buttonView = (Button) convertView.findViewById(R.id.general_button);
                buttonView.setText(R.string.reset);
                buttonView.setOnClickListener(this);
                // The row view follows the auto-response flag, while the button below follows only
                // whether a limit is set.
                convertView.setEnabled(this.isEnabled(position));

                // With no limit (-1) there is no count to reset, so the button is disabled.
                buttonView.setEnabled(limit != -1); // set disabled if limit is no
            }
            else
            {
                // The other three rows show their fixed title on the left and the current setting
                // on the right.
                leftTextView.setText(
                        item.titleRes
                );

                switch (item) {
                    case QUIETMODE_AUTO_SMS_RESPONSE:
                        TextView rightTextView = (TextView) convertView.findViewById(R.id.right_text);
                        if (AppSettings.getInstance().getBool("autoSmsResponse")) {
                            rightTextView.setText(R.string.already_enabled);
                        } else {
                            rightTextView.setText(R.string.already_disabled);
                        }
                        break;
                    case QUIETMODE_AUTO_SMS_RESPONSE_MONTHLY_LIMITE:
                        TextView limitView = (TextView) convertView.findViewById(R.id.right_text);
                        int limit = AppSettings.getInstance().getInt("autoSmsResLimit");
                        if (limit == -1) {
                            limitView.setText(this.context.getString(R.string.quietmode_settings_auto_sms_monthyly_limit_no));
                        } else {
                            limitView.setText(String.valueOf(limit));
                        }

                        // Greys out the row when auto response is off, matching isEnabled.
                        convertView.setEnabled(this.isEnabled(position));
                        break;
                    case QUIETMODE_AUTO_SMS_RESPONSE_RESET_DAY:
                        TextView resetTextView = (TextView) convertView.findViewById(R.id.right_text);
                        int resetDay = AppSettings.getInstance().getInt("autoSmsResetDay");
                        // The shown day is clamped to 1 to 30, so an unset 0 is displayed as 1
                        // without changing the stored value.
                        if (resetDay <= 0) {
                            resetDay = 1;
                        }
                        if (resetDay > 30) {
                            resetDay = 30;
                        }

                        resetTextView.setText(String.valueOf(resetDay));

                        convertView.setEnabled(this.isEnabled(position));
                        break;
                }
            }

            return convertView;
        }

        @Override
        public final void onClick(View v) {
            // Setting the sent count to 0 restores the full limit. The notification is then
            // refreshed and the list redrawn, so the remaining-count row shows the full limit
            // again.
            if (v.getId() == R.id.general_button)
            {
                AppSettings.getInstance().putInt2("autoSmsSentCnt", 0);
                NotificationHelper.refresh(context);
                notifyDataSetChanged();
            }
        }
    }
}
