/*
 * Shows the saved custom numbers of one main category in a list backed by a live Realm query, and
 * lets the user add, edit or delete entries. onStart opens a Realm, runs an async query filtered
 * by getMainCategory() and hands the results to CustomNumberAdapter, and a change listener
 * switches between the list and the empty message. onStop detaches the listener and closes the
 * Realm, so handleReportedNumber only sees a Realm while the fragment is started. Adding starts at
 * the title bar button and goes either to an input dialog or to a contact picker whose result
 * arrives in onActivityResult; editing and deleting start from an item tap. The add and edit
 * dialogs pass input through a number check, a contact-name check and a reported-number check, any
 * of which can stop or take over the save; the picker path runs only the number check.
 */
package com.pelmetro.callfilter.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import app.data.CustomNumber;
import app.data.RealmHelper;
import com.pelmetro.callfilter.data.ReportedNumber;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import app.ui.BaseActivity;
import com.pelmetro.callfilter.service.call.ReportCallParcel;
import com.pelmetro.callfilter.dialog.ActionDialog;
import com.pelmetro.callfilter.dialog.ChoiceDialog;
import com.pelmetro.callfilter.dialog.InputDialog;
import com.pelmetro.callfilter.dialog.WarningDialog;
import com.pelmetro.callfilter.dialog.base.BaseActionDialog;
import com.pelmetro.callfilter.service.CallEventForegroundService;
import com.pelmetro.callfilter.util.ContactUtils;
import com.pelmetro.callfilter.util.DeviceUtils;
import com.pelmetro.callfilter.util.PhoneNumberUtils;
import com.pelmetro.callfilter.util.ToastUtils;
import com.pelmetro.callfilter.widget.NumberInfoLoader;
import com.pelmetro.callfilter.widget.analytics.Analytics;
import com.pelmetro.callfilter.widget.settings.SettingsStore;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmBaseAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 차단 번호, 인정 번호 목록 부분
 */
public abstract class CustomListPageBaseFragment extends EmptyViewBaseFragment
        implements AdapterView.OnItemClickListener, SingleFragmentActivity.FragmentSpec {
    private final static String TAG = CustomListPageBaseFragment.class.getSimpleName();

    /**
     * Opened in onStart and closed and nulled in onStop; the change listener and
     * handleReportedNumber both test it before use.
     */
    Realm realm = null;
    ListView listView = null;
    /**
     * Built in onCreateView with no data; onStart does nothing until it exists.
     */
    CustomNumberAdapter adapter = null;
    /**
     * Query results are dropped at stop, since onStop closes their Realm, and queried again at
     * start.
     */
    RealmResults<CustomNumber> customNumbers = null;
    /**
     * Created once and re-attached in every onStart to the fresh result set, since onStop detaches
     * it.
     */
    RealmChangeListener<RealmResults<CustomNumber>> changeListener = null;

    /**
     * Set only when hasIntroView() returned true while the view was being created.
     */
    View introView = null;

    // 리스트 부분 업데이트 화면 변경(새 번호가 없을 때 안내텍스트 표시)
    private void updateListVisibility(boolean empty) {
        // The list and the empty message are never shown together.
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        setEmptyVisible(empty);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a BaseActivity, because its title bar is cast below to show
        // the add button.
        View rootView = inflater.inflate(R.layout.fragment_container_with_listview, container, false);

        // 우상단 추가 버튼
        ((BaseActivity) getActivity()).getTitleBar().setRightIcon(R.drawable.title_add_icon);
        ((BaseActivity) getActivity()).getTitleBar().setRightButtonVisible(true);
        ((BaseActivity) getActivity()).getTitleBar().setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddOptions();
            }
        });

        // listview
        listView = (ListView) rootView.findViewById(R.id.listview);
        // Data comes later, from the query onStart runs.
        adapter = new CustomNumberAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Only stored here; the text appears once the change listener reports an empty result.
        setEmptyMessage(getEmptyMessageRes());

        setHasOptionsMenu(true);
        setMenuVisibility(true);

        if (hasIntroView()) {
            ViewStub introStub = (ViewStub) rootView.findViewById(R.id.intro_stub);
            // Inflating replaces the stub, so this happens once per view creation.
            introView = introStub.inflate();
            ((TextView) introView.findViewById(R.id.intro_message)).setText(getIntroMessageRes());
            introView.findViewById(R.id.remove_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the banner for this view only, then calls onIntroDismissed.
                    introView.setVisibility(View.GONE);
                    onIntroDismissed();
                }
            });
        }

        return rootView;
    }

    /**
     * Read once, in onCreateView.
     */
    public abstract boolean hasIntroView();

    public abstract void onIntroDismissed();

    public abstract int getIntroMessageRes();

    @Override
    public void onStart() {
        super.onStart();

        // No query is run before onCreateView has built the adapter.
        if (null != adapter) {
            realm = RealmHelper.getRealm();

            // customNumbers is nulled in every onStop, so each start runs a new query on the Realm
            // just opened.
            if (null == customNumbers) {
                if (null != realm) {
                    // findAllAsync returns at once with results that are not yet loaded; the
                    // change listener fires when loading finishes, and that is when the list or
                    // empty state is first updated.
                    customNumbers = realm.where(CustomNumber.class).equalTo("mainCategory", getMainCategory()).findAllAsync();
                }
                // When no Realm was available this hands null to the adapter, so the list never
                // keeps results from a Realm closed in onStop.
                adapter.updateData(customNumbers);
            }

            if (null == changeListener) {
                changeListener = new RealmChangeListener<RealmResults<CustomNumber>> () {
                    @Override
                    public void onChange(RealmResults<CustomNumber> results) {
                        // Guards against a callback arriving after onStop closed the Realm; for
                        // example, a size of 0 hides the list and shows the empty text.
                        if (null != realm && !realm.isClosed()) {
                            updateListVisibility(results.size() <= 0);
                        }
                    }
                };
            }
            customNumbers.addChangeListener(changeListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the listener first, since a closed realm's results refuse it, then closes the
        // realm.
        if (null != customNumbers) {
            customNumbers.removeChangeListener(changeListener);
            customNumbers = null;
        }
        if (null != realm) {
            realm.close();
            // Nulling it makes handleReportedNumber skip its lookup while the fragment is stopped.
            realm = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != listView) {
            // Detaches the adapter from the list when the fragment is destroyed.
            listView.setAdapter(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // The first option is always edit info; the second label comes from the subclass and leads
        // to deletion.
        int options[] = {R.string.dialog_custom_item_option_editinfo, getEditOptionLabel()};
        ChoiceDialog op = new ChoiceDialog(getActivity());
        op.setOptions(options);
        // 옵션 순서대로: 1 = 편집, 0 = 삭제
        final int commands[] = {1,
                0};
        // Example: picking the second option gives which = 1, commands[1] = 0, so confirmDelete
        // runs.
        op.setOnOptionSelectedListener(new ChoiceDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int which) {
                // Indexes outside the two options are ignored.
                if (which < 0 || which >= commands.length) return;

                switch (commands[which]) {
                    case 0:
                        // The key is the one bindItemView stored on the row: the E.164 form, or a
                        // form derived from the raw number.
                        String numberKey = ((ViewHolder) view.getTag()).numberKey;
                        confirmDelete(numberKey);
                        break;
                    case 1:
                        showEditDialog(view, position);
                        break;
                }
            }
        });
        // The title shows the formatted key of the tapped row.
        op.setTitleText(PhoneNumberUtils.formatNumber(((ViewHolder) view.getTag()).numberKey));
        op.showDialog();
    }

    /**
     * Deletes only after the warning is confirmed. The callback receives the deleted row count,
     * and the toast appears only when at least one row went away.
     */
    private void confirmDelete(final String numberKey) {
        WarningDialog dialog = new WarningDialog(getActivity());
        dialog.setMessageRes(getDeleteMessageRes());
        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RealmHelper.deleteCustomNumber(numberKey, new Action1<Integer>() {
                    @Override
                    public void call(Integer deletedRows) {
                        // The callback may run after the fragment has left its activity, so no
                        // toast is shown then.
                        if (getContext() == null) return;
                        if (deletedRows != null && deletedRows > 0) {
                            Toast.makeText(getContext(), R.string.toast_delete_number_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        dialog.showDialog();
    }

    private void showEditDialog(View view, int position) {
        // Rows without a ViewHolder tag, or taps before the adapter exists, open nothing.
        if (view.getTag() instanceof ViewHolder && adapter != null) {
            final CustomNumber number = adapter.getItem(position);
            if (number == null) {
                return;
            }
            final ViewHolder holder = (ViewHolder) view.getTag();
            final InputDialog dialog = new InputDialog(getActivity());
            dialog.setEditMode();
            // The title shows the raw number from the row, while the number field is filled from
            // the stored entry.
            dialog.setTitleText(holder.rawNumber);
            final String numberString = number.realmGet$number();
            String name = number.getDisplayName(false);
            // A null name becomes "" so the equals check on confirm works.
            final String originalName = name == null ? "" : name;
            dialog.setNumberText(numberString);
            dialog.setNameText(originalName);
            // Checks run in order: an empty number stops; an unchanged name stops without saving;
            // a changed number must pass rejectInvalidNumber; then the contact and reported-number
            // checks may take over; only then is the entry saved.
            dialog.setConfirmButton(getPositiveLabel(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String newNumber = ((InputDialog) dialog).getNumberText();
                    if (TextUtils.isEmpty(newNumber)) return;
                    String newName = ((InputDialog) dialog).getNameText();
                    if (newName == null) newName = "";
                    if (newName.equals(originalName)) return;
                    // The number is validated only when the user changed it.
                    if (!newNumber.equals(numberString) && rejectInvalidNumber(newNumber)) return;
                    if (warnContactNotModifiable(newNumber, newName, false)) return;
                    // The reported-number check looks up the original number, not the edited one.
                    if (handleReportedNumber(numberString, PhoneNumberUtils.toE164(numberString), newName)) return;
                    RealmHelper.saveCustomNumber(getMainCategory(), newName, newNumber, null);
                    // A named entry also gets a reported-number record whose tag type is mapped
                    // from this page's main category.
                    if (!TextUtils.isEmpty(newName)) {
                        RealmHelper.saveReportedNumber(newNumber, PhoneNumberUtils.toE164(newNumber),
                                newName, "", null, null,
                                ReportedNumber.mapCustomNumberTypeToUserTagType(getMainCategory()),
                                -1, 0, -1);
                    }
                }
            });
            if (getMainCategory() == -2) {
                dialog.setInputBackground(R.drawable.dialog_edittext_blue_bg_drawable);
            } // mainCategory -2 이면 파란색 다이얼로그로 바꿈
            // The edit dialog cannot be dismissed by cancelling.
            dialog.setCancelAllowed(false);
            dialog.showDialog();
        }
    }

    /**
     * Same flow as the edit dialog, except that the number is always validated and the
     * reported-number check uses the typed number.
     */
    private void showAddNumberDialog() {
        // 다이얼로그로 번호 입력 받기
        final InputDialog dialog = new InputDialog(getActivity());
        dialog.setAddMode();
        dialog.setTitleRes(R.string.dialog_title_add_phone_number);
        dialog.setConfirmButton(getAddButtonLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String number = ((InputDialog) dialog).getNumberText();
                if (TextUtils.isEmpty(number)) return;

                String name = ((InputDialog) dialog).getNameText();
                if (name == null) name = "";
                // Short-circuits: the first check that returns true has already shown a message or
                // taken over the save, so the later checks and the save below do not run.
                if (rejectInvalidNumber(number) ||
                        warnContactNotModifiable(number, name, true) ||
                        handleReportedNumber(number, PhoneNumberUtils.toE164(number), name)) return;
                RealmHelper.saveCustomNumber(getMainCategory(), name, number, null);
                // Unnamed entries are saved only as custom numbers, without a reported record or
                // the contact warning.
                if (!TextUtils.isEmpty(name)) {
                    RealmHelper.saveReportedNumber(number, PhoneNumberUtils.toE164(number),
                            name, "", null, null, ReportedNumber.mapCustomNumberTypeToUserTagType(getMainCategory()),
                            -1, 0, -1);
                    warnIfContactBlacklisted(number);
                }
            }
        });
        if (getMainCategory() == -2) {
            dialog.setInputBackground(R.drawable.dialog_edittext_blue_bg_drawable);
        } // mainCategory -2 이면 파란색 다이얼로그로 바꿈
        dialog.showDialog();
    }

    /**
     * Applies only when a name was typed and the number belongs to a contact. It shows a warning
     * that cannot be cancelled, and on dismissal saves the entry under the contact's name instead.
     * For example, typing "Taxi" for a number stored in contacts as "Home" saves "Home". A true
     * result tells the caller to stop.
     */
    private boolean warnContactNotModifiable(String number, String newName, boolean checkBlacklist) {
        if (!TextUtils.isEmpty(newName)) {
            final Context context = getContext();
            // With no context the check is skipped and the caller goes on to save.
            if (context == null) return false;
            final String contactName = ContactUtils.getContactName(context, number);
            if (!TextUtils.isEmpty(contactName)) {
                WarningDialog warningDialog = new WarningDialog(context);
                warningDialog.setMessageRes(R.string.dialog_msg_contact_number_cannot_modifiy);
                warningDialog.setCancelAllowed(false);
                warningDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RealmHelper.saveCustomNumber(getMainCategory(), contactName, number, null);
                        if (checkBlacklist) warnIfContactBlacklisted(number);
                    }
                });
                warningDialog.showDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up a reported record by E.164 in the fragment's Realm. It acts only when that record's
     * reportStatus is 1 and the new name differs from its tag, and then returns true so the caller
     * does not save again.
     */
    private boolean handleReportedNumber(final String number, final String e164, final String newName) {
        final Context context = getContext();
        if (context == null) return false;
        if (realm != null) {
            final ReportedNumber reportedNumber = realm.where(ReportedNumber.class).equalTo("e164", e164).findFirst();
            if (reportedNumber != null && reportedNumber.realmGet$reportStatus() == 1) {
                if (!TextUtils.equals(newName, reportedNumber.realmGet$tag())) {
                    // The callbacks below read every field from this copy, not from the queried
                    // record.
                    final ReportedNumber copy = ReportedNumber.clone(reportedNumber);
                    // Clearing the name saves the custom number, then rewrites the reported record
                    // with an empty tag and its other fields kept, without asking.
                    if (TextUtils.isEmpty(newName)) {
                        RealmHelper.saveCustomNumber(getMainCategory(), newName, number, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                RealmHelper.saveReportedNumber(copy.realmGet$number(),
                                        copy.realmGet$e164(),
                                        newName,
                                        copy.realmGet$desc(),
                                        copy.realmGet$categoryName(),
                                        copy.realmGet$tagDetail(),
                                        copy.realmGet$numberType(),
                                        copy.realmGet$userTagType(),
                                        1,
                                        copy.realmGet$reportType());
                            }
                        });
                    } else {
                        // A new non-empty name needs confirmation. On confirm the save and the
                        // report are sent; on cancel only an analytics event is logged and nothing
                        // is saved.
                        WarningDialog dialog = new WarningDialog(context);
                        dialog.setMessageRes(R.string.dialog_msg_number_has_reported);
                        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics.logEvent("50_shownRepotInCustomList", "click_repot");
                                Realm.Transaction.OnSuccess onSuccess = new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        Context context = getContext();
                                        // The transaction may finish after the fragment has left
                                        // its activity; then neither the record update nor the
                                        // report happens.
                                        if (context == null) return;

                                        RealmHelper.saveReportedNumber(copy.realmGet$number(),
                                                copy.realmGet$e164(),
                                                newName,
                                                copy.realmGet$desc(),
                                                copy.realmGet$categoryName(),
                                                copy.realmGet$tagDetail(),
                                                copy.realmGet$numberType(),
                                                copy.realmGet$userTagType(),
                                                1,
                                                copy.realmGet$reportType());
                                        // tagDetail is stored as a JSON string. A parse failure
                                        // leaves it null and a bad key skips only that field, so
                                        // the report is still sent with the rest.
                                        JSONObject tagDetail = null;
                                        try {
                                            if (copy.realmGet$tagDetail() != null) {
                                                tagDetail = new JSONObject(copy.realmGet$tagDetail());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        ReportCallParcel reportInfo = new ReportCallParcel();
                                        reportInfo.setNumber(copy.realmGet$number());
                                        if (tagDetail != null && tagDetail.has(ReportedNumber.JSON_KEY_MAIN_CATEGORY)) {
                                            try {
                                                reportInfo.setMainCategory(tagDetail.getInt(ReportedNumber.JSON_KEY_MAIN_CATEGORY));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (tagDetail != null && tagDetail.has(ReportedNumber.JSON_KEY_COMPANY_CATEGORY)) {
                                            try {
                                                reportInfo.setCompanyCategory(tagDetail.getInt(ReportedNumber.JSON_KEY_COMPANY_CATEGORY));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The report carries the new name as its tag; description
                                        // and report type come from the copy.
                                        reportInfo.setDeviceId(DeviceUtils.getDeviceId());
                                        reportInfo.setTag(newName);
                                        reportInfo.setDesc(copy.realmGet$desc());
                                        reportInfo.setReportType(copy.realmGet$reportType());

                                        // An explicit intent with the report action and parcel,
                                        // started through the service's own start helper.
                                        Intent intent = new Intent();
                                        intent.setClass(context, CallEventForegroundService.class);
                                        intent.setAction("com.pelmetro.callfilter.report_call");
                                        intent.putExtra("extra_report_info", reportInfo);
                                        CallEventForegroundService.start(context, intent);
                                    }
                                };
                                // The custom number is saved first; the record update and the
                                // report follow only when that transaction succeeds.
                                RealmHelper.saveCustomNumber(getMainCategory(), newName, number, onSuccess);
                            }
                        });
                        dialog.setCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Analytics.logEvent("50_shownRepotInCustomList", "cancel_report");
                            }
                        });
                        dialog.showDialog();
                    }
                    // Returns true in both branches, including when the dialog is later cancelled
                    // and nothing is saved.
                    return true;
                }
            }
        }
        // Returns false with no context, no open Realm, no matching record, a status other than 1,
        // or an unchanged tag, so the caller saves normally.
        return false;
    }

    private boolean rejectInvalidNumber(String number) {
        // A positive result is a string resource shown as a toast and means rejection; any other
        // value accepts the number.
        int errorId = RealmHelper.checkNumber(number);
        if (errorId > 0) {
            Toast.makeText(getActivity(), errorId, Toast.LENGTH_SHORT).show();
        }
        return errorId > 0;
    }

    /**
     * Opens the picker with request code 0, which onActivityResult matches.
     */
    private void openContactPicker() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("extra_fragment_type", 6);
        intent.putExtra("extra_browse_type", 1);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the superclass.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                String number = data.getStringExtra("extra_phone_number");
                String name = data.getStringExtra("extra_call_name");
                // A missing number shows the failure toast and saves nothing.
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(getActivity(), R.string.toast_add_custom_info_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(name)) name = "";
                if (rejectInvalidNumber(number)) return;
                // This path skips the contact-name and reported-number checks and saves with ""
                // when the picker gave no name.
                RealmHelper.saveCustomNumber(getMainCategory(), name, number, null);
                warnIfContactBlacklisted(number);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showAddOptions() {
        // add option dialog
        ActionDialog dialog = new ActionDialog(getActivity());
        // Labels and icons come from the subclass; option 0 opens the input dialog, 1 opens the
        // contact picker, and any other index does nothing.
        dialog.setOptionLabels(getAddOptionLabels());
        dialog.setOptionIcons(getAddOptionIcons());
        dialog.setDefaultOption(getAddOptionDefault());
        dialog.setActionListener(new BaseActionDialog.ActionDialogListener() {
            @Override
            public void onAction(int which) {
                switch (which) {
                    case 0: {
                        showAddNumberDialog();
                    }
                    break;
                    case 1: {
                        openContactPicker();
                    }
                    break;
                }
            }
        });
        dialog.showDialog();
    }

    private void warnIfContactBlacklisted(final String number) {
        // Runs only when the "ignoreContact" setting is on.
        if (!SettingsStore.getInstance().getBoolean("ignoreContact")) return;
        // The contact query runs on a new thread, and the result is delivered on the main thread
        // for the toast.
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Cursor cursor = null;
                try {
                    cursor = ContactUtils.queryContact(MyApplication.e(), null, number);
                    return cursor != null && cursor.getCount() > 0;
                } finally {
                    // The cursor is closed in the finally block, whether or not the count
                    // succeeded.
                    if (cursor != null) cursor.close();
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        // A toast appears only when the query found at least one matching contact.
                        if (value != null && value) {
                            ToastUtils.show(MyApplication.e(), R.string.custom_info_contact_in_blacklist_toast, Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    /**
     * 아이템 하나를 보여줄 ViewHolder
     */
    protected static class ViewHolder {
        public ImageView metaphorIcon = null;
        public TextView firstLine = null;
        public TextView secondLine = null;
        public TextView thirdLine = null;
        /**
         * Both fields are rewritten on every bind, so they stay correct when rows are recycled;
         * onItemClick and showEditDialog read them back.
         */
        String rawNumber = null;
        String numberKey;
    }

    /**
     * 번호 정보를 보여줄 리스트 아답터
     */
    private static class CustomNumberAdapter extends RealmBaseAdapter<CustomNumber> {
        private Context context = null;
        /**
         * Minimum row heights in pixels for two- and three-line rows, read once in the
         * constructor.
         */
        private int lineHeight2 = 0;
        private int lineHeight3 = 0;

        public CustomNumberAdapter(Context context, OrderedRealmCollection<CustomNumber> realmResults) {
            super(realmResults);

            this.context = context;
            Resources r = this.context.getResources();
            lineHeight2 = r.getDimensionPixelOffset(R.dimen.listitem_specific_custom_number_2line_height);
            lineHeight3 = r.getDimensionPixelOffset(R.dimen.listitem_specific_custom_number_3line_height);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder and are only rebound.
            if (convertView == null) {
                convertView = createItemView(context);
            }
            CustomNumber numberInfo = getItem(position);
            bindItemView(convertView, numberInfo);
            return convertView;
        }

        @Override
        public boolean isEmpty() {
            // 항상 있는 것으로 간주해서, empty 필터링을 수행하지 않음
            return false;
        }

        public View createItemView(Context context) {
            // 화면에 뿌려줄 view 생성
            View view = View.inflate(context, R.layout.listitem_specific_custom_number, null);
            ViewHolder holder = new ViewHolder();
            holder.firstLine = (TextView) view.findViewById(R.id.firstline_text);
            holder.secondLine = (TextView) view.findViewById(R.id.secondline_text);
            holder.thirdLine = (TextView) view.findViewById(R.id.thirdline_text);
            holder.metaphorIcon = (ImageView) view.findViewById(R.id.iv_metaphor);
            // The holder travels with the view as its tag.
            view.setTag(holder);
            return view;
        }

        public void bindItemView(View view, CustomNumber data) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // A missing E.164 value falls back to one computed from the raw number.
            String key = data.realmGet$e164();
            holder.rawNumber = data.realmGet$number();
            if (key == null) {
                // e164 없으면 원본 번호로 key 설정
                key = PhoneNumberUtils.toE164(holder.rawNumber);
            }
            holder.numberKey = key;

            // Called on every bind, with the entry's number info, raw number and E.164 value.
            NumberInfoLoader.getInstance().load(data.realmGet$numberInfo(), data.realmGet$number(), data.realmGet$e164());

            String name = data.getDisplayName(true);

            // Without a name, line one shows the number and line two may show the
            // blacklisted-contact note. With a name, the lines show name, number and then the
            // note. The note appears only when the entry has a contact id above 0, the
            // "ignoreContact" setting is on and its main category is -1.
            if (TextUtils.isEmpty(name)) {
                holder.firstLine.setVisibility(View.VISIBLE);
                holder.firstLine.setText(PhoneNumberUtils.formatNumber(key));
                if (data.realmGet$numberInfo() != null &&
                        data.realmGet$numberInfo().realmGet$contactId() > 0 &&
                        SettingsStore.getInstance().getBoolean("ignoreContact") &&
                        data.realmGet$mainCategory() == -1) {
                    holder.secondLine.setVisibility(View.VISIBLE);
                    holder.secondLine.setText(R.string.custom_info_contact_in_blacklist_subtitle);
                } else {
                    holder.secondLine.setVisibility(View.GONE);
                    holder.secondLine.setText("");
                }

                holder.thirdLine.setVisibility(View.GONE);
            } else {
                holder.firstLine.setVisibility(View.VISIBLE);
                holder.firstLine.setText(name);
                holder.secondLine.setVisibility(View.VISIBLE);
                holder.secondLine.setText(PhoneNumberUtils.formatNumber(key));
                if (data.realmGet$numberInfo() != null &&
                        data.realmGet$numberInfo().realmGet$contactId() > 0 &&
                        SettingsStore.getInstance().getBoolean("ignoreContact") &&
                        data.realmGet$mainCategory() == -1) {
                    holder.thirdLine.setVisibility(View.VISIBLE);
                    holder.thirdLine.setText(view.getContext().getString(R.string.custom_info_contact_in_blacklist_subtitle));
                } else {
                    holder.thirdLine.setVisibility(View.GONE);
                }
            }

            // META phor icon
            if (data.realmGet$numberInfo() == null) {
                // Entries without number info show the no-internet icon.
                holder.metaphorIcon.setImageResource(R.drawable.ic_no_internet);
            } else {
                holder.metaphorIcon.setImageResource(data.realmGet$numberInfo().getMetaphorId());
            }

            // 높이 변경
            if (holder.thirdLine.getVisibility() == View.VISIBLE) {
                // Example: a named entry with the note shown has a visible third line, so the row
                // gets lineHeight3.
                view.setMinimumHeight(lineHeight3);
            } else {
                view.setMinimumHeight(lineHeight2);
            }
        }
    }

    // 이 아래부터는 필요에 따라 오버라이드해서 써야하는 함수들임

    // 번호 추가 관련 옵션, 아이콘, 디폴트값
    public abstract int[] getAddOptionLabels();
    /**
     * Must be in the same order as the labels, and option 0 must be the input dialog and 1 the
     * contact picker.
     */
    public abstract int[] getAddOptionIcons();
    public abstract int getAddOptionDefault();

    // 삭제 옵션 레이블
    public abstract int getEditOptionLabel();
    /**
     * Label of the edit dialog's confirm button.
     */
    public abstract int getPositiveLabel();
    // 추가 버튼 레이블
    public abstract int getAddButtonLabel();

    /**
     * Filters the list query and is stored with every save; -2 switches both dialogs to the blue
     * input background, and -1 allows the blacklisted-contact note.
     */
    public abstract int getMainCategory();
    public abstract int getEmptyMessageRes();

    /**
     * Message of the delete confirmation dialog.
     */
    public abstract int getDeleteMessageRes();
}
