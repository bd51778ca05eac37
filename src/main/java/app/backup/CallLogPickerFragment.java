/*
 * Lists the device call log for picking an entry, in one of two modes set by the
 * "extra_browse_type" argument. In mode 1 a tapped entry is confirmed in a dialog and handed back
 * to the calling activity as its result. In mode 2 it starts a spam report. The base call-log page
 * builds the list, and this class narrows the Realm query, hides the call icon and header, and
 * routes item clicks through onRecordTagClick.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.service.call.ReportCallParcel;
import com.pelmetro.callfilter.ui.record.CallLogPageFragment;
import com.pelmetro.callfilter.widget.CallEventTracker;
import com.pelmetro.callfilter.widget.CallLogLoader;

import app.data.NativeLogs;
import app.dialog.ChooseCallLogConfirmDialog;
import app.helpers.ReportCallHelper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;

public class CallLogPickerFragment extends CallLogPageFragment implements SingleFragmentActivity.ActionBarConfig {
	/**
	 * Set only by the confirm button; the dismiss listener finishes the activity only when it is
	 * true.
	 */
	public boolean resultSet = false;
	/**
	 * Stays 0 unless the arguments give another value; any value other than 1 or 2 makes taps do
	 * nothing.
	 */
	public int browseType = 0;

	private void onRecordTagClick(@NonNull View v) {
		// Rows carry their record as the view tag; a click on a view with any other tag is
		// ignored.
		if (!(v.getTag() instanceof CallLogLoader.CallLogRecord)) {
			return;
		}
		CallLogLoader.CallLogRecord record = (CallLogLoader.CallLogRecord)v.getTag();

		switch (browseType) {
			case 1: // return the chosen entry to the caller
				showAddDialog(record);
				break;
			case 2: // report call
				reportCall(record);
				break;
		}
	}

	@Override
	public int getTitleRes2() {
		Bundle args = getArguments();
		if (args != null) {
			// Read again here so the title does not depend on onCreate having run first.
			browseType = args.getInt("extra_browse_type", 0);
		}

		if (browseType == 2) {
			return R.string.report_spam_call_title;
		}
		return R.string.call_log_page_title;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			browseType = args.getInt("extra_browse_type", 0);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// If the base view did not build the list or adapter, these adapter settings are skipped.
		if (recyclerView != null && adapter != null) {
			adapter.setShowCallIcon(false);
			adapter.setItemClickListener(this::onRecordTagClick);
			adapter.setShowHeader(false);
		}
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

	@SuppressWarnings("ConstantConditions")
	@Override
	public boolean shouldMergeDuplicates() {
        return true;
    }

	@SuppressWarnings("ConstantConditions")
	@Override
	public RealmResults<NativeLogs> queryCallLogs(Realm realm) {
		if (browseType == 2) {
			// Report mode: newest first, only entries with an e164 value and a contact_id of 0 or
			// less, leaving out native_type 2 and rows whose deleted is 1.
			return realm.where(NativeLogs.class)
					.notEqualTo("native_type", 2).isNotEmpty("e164").lessThanOrEqualTo("contact_id", 0).notEqualTo("deleted", 1)
					.findAllSorted("ts", Sort.DESCENDING);
		}
        // Pick mode keeps every entry with an e164 value and deleted below 1, newest first.
        return realm.where(NativeLogs.class).isNotEmpty("e164").lessThan("deleted", 1).findAllSorted("ts", Sort.DESCENDING);
	}

	public final void showAddDialog(final CallLogLoader.CallLogRecord record) {
		ChooseCallLogConfirmDialog dialog = new ChooseCallLogConfirmDialog(getActivity());
		// Month and day are not zero-padded, and k gives hours from 1 to 24.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy.M.d k:mm");
		dialog.setConfirmListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent data = new Intent();
				data.putExtra("extra_call_name", record.number);
				data.putExtra("extra_phone_number", record.name);
				getActivity().setResult(Activity.RESULT_OK, data);
				resultSet = true;
			}
		});
		dialog.setDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing the dialog without confirming leaves resultSet false, so the picker
				// stays open for another choice.
				if (resultSet) {
					getActivity().finish();
				}
			}
		});
		dialog.showCallLog(record.number, record.name, format.format(record.timestamp), record.type);
	}

	public final void reportCall(final CallLogLoader.CallLogRecord record) {
		if (record == null) {
			return;
		}

		ReportCallHelper helper = new ReportCallHelper(getActivity());
		ReportCallHelper.ResultListener listener = new ReportCallHelper.ResultListener() {
			@Override
			public void onResult(boolean success) {
				if (success) {
					// The report can finish after the fragment is detached, so tracking is skipped
					// when there is no activity.
					Context context = getActivity();
					if (context != null) {
						CallEventTracker.getInstance().trackBlockNumberByNumber(context.getApplicationContext(),
								record.label, record.lastUpdateTime, CallEventTracker.Page.CallLogPicker);
					}
				}
			}
		};

		// Uses the stored Realm row's number, e164 and user tag when there is one; otherwise it
		// passes the record's name and label with a null tag.
		if (record.realmObject != null) {
			helper.startReportSpam(record.realmObject.realmGet$number(), record.realmObject.realmGet$e164(), "",
					record.realmObject.realmGet$userTag(), ReportCallParcel.mapCallCategory(record.type), listener);
		}
		else {
			helper.startReportSpam(record.name, record.label, "", record.realmObject == null ? null : record.realmObject.realmGet$userTag(),
					ReportCallParcel.mapCallCategory(record.type), listener);
		}
	}

	@Override
	public boolean isHomeAsUpEnabled() {
		return true;
	}
}
