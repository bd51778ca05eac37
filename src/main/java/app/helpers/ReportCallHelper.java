/*
 * Runs the dialog flow for reporting a call as spam or not spam, then stores the outcome. The spam
 * path shows a main-category list (ids 1–11), then either an industry list or the spam details
 * dialog directly, each step 200 ms after the last. The non-spam path opens a name dialog whose
 * negative button switches into the spam path. A single click listener reads fields set by the
 * earlier steps (number, reportMode, pendingCategory, categoryName) and, on confirmation, writes a
 * user tag to Realm and sends a report intent to CallEventService. When preCheck is set, every
 * dialog is shown as an overlay.
 */
package app.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.service.call.ReportCallParcel;
import com.pelmetro.callfilter.service.BaseForegroundService;
import com.pelmetro.callfilter.service.call.CallEventService;

import app.analytics.Analytics;
import app.compat.AppInfo;
import app.compat.CrashlyticsLog;
import app.compat.ToastUtil;
import app.dialog.ListChoiceDialog;
import app.dialog.ReportNonSpamDialog;
import app.dialog.ReportSpamDialog;
import app.dialog2.BaseDialog;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.CompanyCategory;
import app.data.CustomNumber;
import app.data.MainCategory;
import app.data.NumberInfo;
import app.data.RealmHelper;
import app.data.ServerTag;
import app.data.UserTag;

public class ReportCallHelper {
	public interface ResultListener {
		void onResult(boolean result);
	}

	private Context context = null;
	/**
	 * -1 while a spam report has not picked a category, 0 for a non-spam report, otherwise the
	 * selected main-category id.
	 */
	private int reportMode = -1;
	/**
	 * Sub-category sent with the report: the chosen industry id, or 91 for non-spam reports and
	 * for the fallback when no industry list can be built.
	 */
	private int pendingCategory = -1;
	private String categoryName = null;
	private String editedName = null;
	private int reportSource;
	private String number = null;
	private String e164Number = null;
	private UserTag userTag = null;
	private ResultListener resultListener;
	private ServerTag serverTag = null;
	private boolean preCheck = false;

	public ReportCallHelper(Context context) {
		this.context = context;
	}

	public void setPreCheck(boolean preCheck) {
		this.preCheck = preCheck;
	}

	public void startReportSpam(String number, String e164Number, String customName, UserTag userTag, int reportSource,
								ResultListener resultListener) {
		this.number = number;
		this.reportSource = reportSource;
		// Example: with no customName and a user tag "Bank", the name field is prefilled with
		// "Bank"; with neither, it is "".
		String tag = (userTag != null && !TextUtils.isEmpty(userTag.realmGet$tag())) ? userTag.realmGet$tag() : "";

		this.editedName = TextUtils.isEmpty(customName) ? tag : customName;

		this.reportMode = -1;
		this.e164Number = e164Number;
		this.userTag = UserTag.clone(userTag);
		this.resultListener = resultListener;
		// A null number shows no dialog, and resultListener is never called.
		if (this.number != null) {
			BaseDialog dlg = createCategoryDialog();
			if (dlg != null) {
				if (preCheck) {
					dlg.makeOverlay();
				}
				dlg.show();
			}
		}
	}

	public void startReportNonSpam(NumberInfo numberInfo, int reportSource, ResultListener resultListener) {
		this.serverTag = ServerTag.clone(numberInfo.realmGet$serverTag());
		this.userTag = UserTag.clone(numberInfo.realmGet$userTag());
		this.reportSource = reportSource;
		this.number = numberInfo.realmGet$number();
		// With no user tag the name field starts empty, which createNameDialog may turn into a
		// required field.
		this.editedName = (this.userTag == null) ? "" : this.userTag.realmGet$tag();

		this.reportMode = 0;
		this.resultListener = resultListener;
		Realm realmInstance = RealmHelper.openRealm();
		if (realmInstance == null) {
			CrashlyticsLog.logDebug("ReportCallHelper", "[startReportNonSpam] null realm object");
			return;
		}
		// reportMode is 0 here, so this looks up the MainCategory with id 0 for the stored
		// category name.
		MainCategory mainCategory = realmInstance.where(MainCategory.class).equalTo("id", reportMode).findFirst();
		if (mainCategory != null) {
			this.categoryName = mainCategory.realmGet$name();
		} else {
			this.categoryName = "";
		}
		realmInstance.close();

		// Set directly because the non-spam path has no industry step.
		this.pendingCategory = 91;
		this.e164Number = numberInfo.realmGet$e164();
		if (this.number != null) {
			BaseDialog dlg = createNameDialog();
			if (dlg != null) {
				if (preCheck) {
					dlg.makeOverlay();
				}
				dlg.show();
			}
		}
	}

	/**
	 * Shared by the category list, the industry list, the spam dialog and the name dialog; the
	 * type of dialog and its stored codes decide which step follows.
	 */
	private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		@Override public void onClick(DialogInterface dialog, int which) {
			if (dialog instanceof ListChoiceDialog) {
				ListChoiceDialog lc = (ListChoiceDialog)dialog;
				// The pending selection tells the two lists apart: 0 is set by
				// createCategoryDialog and 1 by createIndustryDialog.
				switch (lc.getPendingSelection()) {
					case 0:
						reportMode = lc.getSelectedItemId();
						categoryName = lc.getSelectedItem();
						// new Handler() binds to the current thread's looper, so the next dialog
						// opens on the same thread 200 ms later.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (AppInfo.isFullReportEnabled()) {
									BaseDialog dlg = createIndustryDialog();
									// A null industry dialog (no Realm, or no categories with id >
									// 0) falls back to the spam dialog with category 91.
									if (dlg != null) {
										if (preCheck) {
											dlg.makeOverlay();
										}
										dlg.show();
									} else {
										// simple spam
										scheduleSpamDialog(91);
									}
								} else {
									// When full report is off, pendingCategory is not set on this
									// path and keeps its earlier value (initially -1).
									BaseDialog dlg = createSpamDialog();
									if (preCheck) {
										dlg.makeOverlay();
									}
									dlg.show();
								}
							}
						}, 200);
						break;
					case 1:
						// The chosen industry id becomes pendingCategory before the spam dialog is
						// built.
						scheduleSpamDialog(lc.getSelectedItemId());
						break;
				}
			} else if (dialog instanceof ReportSpamDialog) {
				ReportSpamDialog dlg = (ReportSpamDialog)dialog;
				switch (dlg.getResultCode()) {
					case 2: {
						ReportCallParcel report = new ReportCallParcel();
						report.setNumber(number);
						report.setType(reportMode);
						report.setCallCategory(pendingCategory);
						report.setReportType(reportSource);
						report.setCity(AppInfo.getCity());
						report.setTag(dlg.getInputText());
						report.setDescription(dlg.getSecondInputText());

						boolean allowBlock = false;

						// The checkbox is enabled only when reportMode is not 0 and the number is
						// not already blocked (see createSpamDialog), so only then can a block
						// entry be added.
						if (dlg.isCheckboxChecked() && dlg.isCheckboxEnabled()) {
							int errorMsg = RealmHelper.getErrorMessageIfNumberDuplicate(number);
							// A result of 0 or less means the number is not a duplicate, and it is
							// added with main category -1, the same value isInBlocklist looks for.
							// Only the two whitelist duplicates show a toast; other duplicates are
							// skipped silently and allowBlock stays false.
							if (errorMsg <= 0) {
								RealmHelper.asyncInsertOrUpdateCustomNumber(-1, dlg.getInputText(), number, null);
								allowBlock = true;
							} else if (errorMsg == R.string.custom_info_duplicate_in_whitelist_msg
									|| errorMsg == R.string.custom_info_duplicate_in_roam_whitelist_msg) {
								ToastUtil.showToast(context, errorMsg, Toast.LENGTH_SHORT);
							}
						}
						// The last four ints differ from the non-spam call only in the
						// fourth-from-last, 0 here and 1 there; the tag detail is built from
						// reportMode and pendingCategory.
						RealmHelper.asyncInsertOrUpdateUserTag(number, e164Number,
							dlg.getInputText(), dlg.getSecondInputText(),
							categoryName, UserTag.getTagDetail(reportMode, pendingCategory), -1, 0, 1, reportSource);

						Intent intent = new Intent();
						intent.setClass(dlg.getContext(), CallEventService.class);
						intent.setAction("com.pelmetro.callfilter.report_call");
						intent.putExtra("extra_report_info", report);
						BaseForegroundService.startService(dlg.getContext(), intent);
						// Only the spam path reports back; the listener gets true only when a
						// block entry was queued.
						if (resultListener != null) {
							resultListener.onResult(allowBlock);
						}
						break;
					}
				}
			} else if (dialog instanceof ReportNonSpamDialog) {
				ReportNonSpamDialog dlg = (ReportNonSpamDialog)dialog;
				switch (dlg.getResultCode()) {
					case 3: {
						ReportCallParcel report = new ReportCallParcel();
						report.setNumber(number);
						report.setType(reportMode);
						report.setReportType(reportSource);
						report.setCallCategory(pendingCategory);
						report.setCity(AppInfo.getCity());
						report.setTag(dlg.getInputText());
						report.setDescription("");
						RealmHelper.asyncInsertOrUpdateUserTag(number, e164Number,
							dlg.getInputText(), null,
							categoryName, UserTag.getTagDetail(reportMode, pendingCategory), -1, 1, 1, reportSource);

						Intent intent = new Intent();
						intent.setClass(dlg.getContext(), CallEventService.class);
						intent.setAction("com.pelmetro.callfilter.report_call");
						intent.putExtra("extra_report_info", report);
						BaseForegroundService.startService(dlg.getContext(), intent);
						// The non-spam path calls no resultListener; it only logs which entry
						// point was used.
						if (preCheck) {
							Analytics.logItemSelectedWithName(dlg.getContext(), "reportNonSpamDialog", "reportNonSpamFromCedClicked");
						} else {
							Analytics.logItemSelectedWithName(dlg.getContext(), "reportNonSpamDialog", "reportNonSpamClicked");
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * Returns false when Realm cannot be opened; the finally block closes Realm on every other
	 * path.
	 */
	private boolean isInBlocklist(String e164Num) {
		Realm realm = RealmHelper.openRealm();
		if (realm == null) {
			CrashlyticsLog.logDebug("ReportCallHelper", "[isInBlocklist] null realm object");
			return false;
		}
		try {
			RealmQuery<CustomNumber> query = realm.where(CustomNumber.class)
					.equalTo("e164", e164Num).equalTo("mainCategory", -1);
			return query.findFirst() != null;
		} finally {
			realm.close();
		}
	}

	/**
	 * The 200 ms delay matches the category step, so the previous dialog can close before the next
	 * one opens.
	 */
	private void scheduleSpamDialog(int spamType) {
		pendingCategory = spamType;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				BaseDialog dlg = createSpamDialog();
				if (preCheck) {
					dlg.makeOverlay();
				}
				dlg.show();
			}
		}, 200);
	}

	private ReportSpamDialog createSpamDialog() {
		ReportSpamDialog dlg = new ReportSpamDialog(context);
		if (userTag != null) {
			dlg.setTitle(R.string.dialog_report_spam_call_edit_name_title);
		} else {
			dlg.setTitle(R.string.dialog_report_spam_call_title3);
		}
		dlg.setInputHint(R.string.dialog_edittext_hint_1);
		dlg.setInputText(editedName);
		if (AppInfo.isFullReportEnabled()) {
			dlg.setSecondInputHint(R.string.dialog_edittext_hint_2);
		} else {
			dlg.setSecondInputVisible(false);
		}

		// The checkbox has three states: non-spam reports get it unchecked and locked;
		// already-blocked numbers get it checked and locked with a hint title; otherwise it is
		// checked and editable.
		if (reportMode == 0) {
			dlg.setCheckboxChecked(false);
			dlg.setControlsEnabled(false);
		} else if (isInBlocklist(e164Number)) {
			dlg.setCheckboxChecked(true);
			dlg.setTitleText(R.string.dialog_block_number_exist_hint);
			dlg.setControlsEnabled(false);
		} else {
			dlg.setCheckboxChecked(true);
			dlg.setControlsEnabled(true);
		}
		dlg.setPositiveListener(clickListener);
		dlg.setResultCode(2);
		return dlg;
	}

	private ReportNonSpamDialog createNameDialog() {
		ReportNonSpamDialog dlg = new ReportNonSpamDialog(context);
		if (userTag != null) {
			dlg.setTitle(R.string.dialog_report_spam_call_edit_name_title);
		} else {
			dlg.setTitle(R.string.dialog_report_spam_call_title3);
		}
		dlg.setInputHint(R.string.dialog_edittext_hint_1);
		dlg.setInputText(editedName);
		// An empty name is required unless a server tag exists with category 1. A prefilled name
		// leaves the flag at the dialog's default.
		if (TextUtils.isEmpty(editedName)) {
			if (serverTag == null || serverTag.realmGet$category() != 1) {
				dlg.setRequireText(true);
			} else {
				dlg.setRequireText(false);
			}
		}
		dlg.setPositiveListener(clickListener);
		dlg.setNegativeListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (preCheck) {
					Analytics.logItemSelectedWithName(((ReportNonSpamDialog)dialog).getContext(), "reportNonSpamDialog", "reportSpamFromCedClicked");
				} else {
					Analytics.logItemSelectedWithName(((ReportNonSpamDialog)dialog).getContext(), "reportNonSpamDialog", "reportSpamClicked");
				}
				// Restarts as a spam report, using the typed text as the custom name;
				// startReportSpam resets reportMode to -1.
				startReportSpam(number, e164Number, ((ReportNonSpamDialog)dialog).getInputText(),
					userTag, reportSource, resultListener);
			}
		});
		dlg.setResultCode(3);
		return dlg;
	}

	private ListChoiceDialog createIndustryDialog() {
		ListChoiceDialog diag = new ListChoiceDialog(context);
		diag.setTitle(R.string.dialog_report_spam_call_title2);

		Realm realmInstance = RealmHelper.openRealm();
		if (realmInstance == null) {
			CrashlyticsLog.logDebug("ReportCallHelper", "[getChooseIndustryDialog] null realm object");
			return null;
		}
		RealmQuery<CompanyCategory> query = realmInstance.where(CompanyCategory.class);

		// Only ids above 0 are listed. Realm stays open until the list is built, then is closed on
		// both the empty and the filled path.
		RealmResults<CompanyCategory> result = query.greaterThan("id", 0).findAll();
		if (result.size() > 0) {
			int count = result.size();
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < count; i++) {
				CompanyCategory category = result.get(i);
				if (category != null) {
					// id 91 is always listed first
					if (category.realmGet$id() != 91) {
						ids.add(category.realmGet$id());
						items.add(category.realmGet$name());
					} else {
						// Example: ids loaded as [3, 91, 5] become [91, 3, 5], with names kept in
						// step.
						ids.add(0, category.realmGet$id());
						items.add(0, category.realmGet$name());
					}
				}
			}
			String[] strItems = items.toArray(new String[items.size()]);
			int[]idItems = new int[ids.size()];
			for (int i = 0; i < idItems.length; i++) {
				idItems[i] = ids.get(i);
			}

			diag.setItems(strItems, idItems);
			// Index 0, id 91 when present, is the default. A company category in the user tag's
			// JSON detail overrides it; JSON errors are printed and the default kept.
			diag.setSelectedIndex(0);
			diag.setPendingSelection(1);
			diag.setPositiveButton(R.string.next, clickListener);
			if (userTag != null && userTag.realmGet$tagDetail() != null) {
				try {
					JSONObject b = new JSONObject(userTag.realmGet$tagDetail());
					int tagDetailCompanyCategory = b.getInt(UserTag.JSON_KEY_COMPANY_CATEGORY);
					for (int i = 0; i < idItems.length; i++) {
						if (tagDetailCompanyCategory == idItems[i]) {
							diag.setSelectedIndex(i);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			realmInstance.close();
			return null;
		}
		realmInstance.close();
		return diag;
	}

	private ListChoiceDialog createCategoryDialog() {
		ListChoiceDialog diag = new ListChoiceDialog(context);
		diag.setTitle(R.string.dialog_report_spam_call_title1);

		Realm realmInstance = RealmHelper.openRealm();
		if (realmInstance == null) {
			CrashlyticsLog.logDebug("ReportCallHelper", "[getChooseCategoryDialog] null realm object");
			return null;
		}
		RealmQuery<MainCategory> query = realmInstance.where(MainCategory.class);

		// The ids are limited to 1 through 11, so category 0, the non-spam category, never appears
		// in this list.
		RealmResults<MainCategory> result = query.greaterThan("id", 0).lessThan("id", 12).findAll();
		if (result.size() > 0) {
			int count = result.size();
			String[] items = new String[result.size()];
			int[] ids = new int[result.size()];
			int idx = 0;
			for (int i = 0; i < count; i++) {
				MainCategory item = result.get(idx++);
				ids[i] = item.realmGet$id();
				items[i] = item.realmGet$name();
			}
			diag.setItems(items, ids);
			diag.setPositiveButton(R.string.next, clickListener);
			diag.setPendingSelection(0);
			if (userTag != null && userTag.realmGet$tagDetail() != null) {
				try {
					JSONObject b = new JSONObject(userTag.realmGet$tagDetail());

					int tagDetailMainCategory = b.getInt(UserTag.JSON_KEY_MAIN_CATEGORY);
					for (int i = 0; i < ids.length; i++) {
						if (tagDetailMainCategory == ids[i]) {
							diag.setSelectedIndex(i);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			realmInstance.close();
			return null;
		}
		realmInstance.close();
		return diag;
	}
}
