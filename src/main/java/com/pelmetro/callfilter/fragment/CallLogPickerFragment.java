/*
 * Lists stored call log records and handles a tap according to the browse type passed in the
 * fragment arguments under "extra_browse_type". In type 2 the list is narrowed to calls that can
 * be reported as spam, and a tap opens the report dialog; a successful report saves the number
 * through ContactSaver. In type 1 a tap shows the call's details, and confirming hands the name
 * and number back to the calling activity as its result and then finishes it. Any other type lists
 * the records but ignores taps.
 */
package com.pelmetro.callfilter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.service.call.ReportCallParcel;
import com.pelmetro.callfilter.db.CallLogRecord;
import com.pelmetro.callfilter.dialog.CallLogInfoDialog;
import com.pelmetro.callfilter.widget.CallLogList;
import com.pelmetro.callfilter.widget.ContactSaver;
import com.pelmetro.callfilter.widget.ReportCallDialog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;

public class CallLogPickerFragment extends CallLogPageFragment implements SingleFragmentActivity.FragmentSpec {
    private static final String TAG = CallLogPickerFragment.class.getSimpleName();
    /**
     * Set by the info dialog's confirm button and read by its dismiss listener, so the activity
     * finishes only after a confirmed pick.
     */
    private boolean resultSet = false;
    // 1 picks a call log entry, 2 reports a spam call
    private int browseType = 0;

    public CallLogPickerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the arguments or the key are missing, browseType stays 0 and taps do nothing.
            browseType = bundle.getInt("extra_browse_type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // If either is null, the view is returned without a click handler and taps have no effect.
        if (recyclerView != null && adapter != null) {
            adapter.setSelectionEnabled(false);
            adapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof CallLogList.CallLogItem) {
                        CallLogList.CallLogItem item = (CallLogList.CallLogItem) v.getTag();
                        switch (browseType) {
                            case 2:
                                reportCall(item);
                                break;
                            case 1:
                                showCallLogInfo(item);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

            adapter.setActionsEnabled(false);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getTitleResId() {
        int title_id = R.string.call_log_page_title;

        // Reads the argument itself instead of relying on onCreate, so the title matches the
        // browse type even if this runs first. Type 1, type 0 and any unknown value all get the
        // plain call log title.
        Bundle bundle = getArguments();
        if (bundle != null) {
            browseType = bundle.getInt("extra_browse_type", 0);
        }

        switch (browseType) {
            case 2:
                title_id = R.string.report_spam_call_title;
                break;
            case 1:
            default:
                title_id = R.string.call_log_page_title;
        }

        return title_id;
    }

    @Override
    public boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected boolean refreshAdapter() {
        return true;
    }

    @Override
    protected RealmResults<CallLogRecord> queryCallLogs(Realm realm) {
        // Report mode keeps records whose native_type is not 2, whose e164 is non-empty, whose
        // contact_id is 0 or less, and whose deleted is not 1. The other mode keeps any record
        // with a non-empty e164 and deleted below 1, so a record with deleted 2 appears only in
        // report mode. Both sort by ts, newest first.
        if (browseType == 2) {
            return realm.where(CallLogRecord.class)
                    .notEqualTo("native_type", Integer.valueOf(2))
                    .isNotEmpty("e164")
                    .lessThanOrEqualTo("contact_id", 0)
                    .notEqualTo("deleted", Integer.valueOf(1))
                    .findAllSorted("ts", Sort.DESCENDING);
        } else {
            return realm.where(CallLogRecord.class)
                    .isNotEmpty("e164")
                    .lessThan("deleted", 1)
                    .findAllSorted("ts", Sort.DESCENDING);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recyclerview_layout;
    }

    private void reportCall(final CallLogList.CallLogItem item) {
        if (item != null) {
            final ReportCallDialog reportCallDialog = new ReportCallDialog(getActivity());
            ReportCallDialog.OnReportResultListener listener = new ReportCallDialog.OnReportResultListener() {
                @Override
                public void onReportResult(boolean reported) {
                    if (reported) {
                        // If the fragment is detached when the callback runs, getActivity is null
                        // and the save is skipped; otherwise the application context is used.
                        Context context = getActivity();
                        if (context != null)
                            ContactSaver.getInstance().save(context.getApplicationContext(), item.e164, item.label, ContactSaver.ContactSource.CallLogPicker);
                    }
                }
            };
            // The number info's number, e164 and user tag are used when present. Otherwise the
            // row's own number and e164 are sent, and the user tag is null because numberInfo is
            // null in that branch. The label argument is always empty.
            if (item.numberInfo != null) {
                reportCallDialog.show(item.numberInfo.realmGet$number(), item.numberInfo.realmGet$e164(), "", item.numberInfo.realmGet$userTag(), ReportCallParcel.toReportCallType(item.callType), listener);
            } else {
                reportCallDialog.show(item.number, item.e164, "", item.numberInfo == null ? null : item.numberInfo.realmGet$userTag(), ReportCallParcel.toReportCallType(item.callType), listener);
            }
        }
    }

    private void showCallLogInfo(final CallLogList.CallLogItem item) {
        final CallLogInfoDialog dialog = new CallLogInfoDialog(getActivity());
        // The pattern letter k gives the hour as 1 to 24, so a call just after midnight shows as
        // 24:05 rather than 0:05; months and days have no leading zero.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.M.d k:mm");
        dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent data = new Intent();
                data.putExtra("extra_call_name", item.name);
                data.putExtra("extra_phone_number", item.number);
                // Returns the tapped row's name and number with RESULT_OK. The activity finishes
                // only later, when the dialog is dismissed after this flag is set.
                getActivity().setResult(Activity.RESULT_OK, data);
                resultSet = true;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (resultSet)
                    getActivity().finish();
            }
        });
        dialog.show(item.name, item.number, dateFormat.format(Long.valueOf(item.timestamp)), item.callType);
    }
}
