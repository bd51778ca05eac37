/*
 * Base screen for the user's registered phone numbers in one category, given by getMainCategory.
 * onStart opens a Realm and runs an async query whose change listener switches between the list
 * and the empty view; onStop removes the listener and closes the Realm. Numbers are added by
 * typing them in a dialog or by picking one on a browse screen whose result returns through
 * onActivityResult, and a row tap offers edit or delete. A typed number passes a duplicate check,
 * a locked-contact check and a reported-number check in turn, and the first that returns true
 * stops the plain save.
 */
package app.intro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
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
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.util.CallNumberUtils;
import com.pelmetro.callfilter.widget.NumberInfoHelper;

import app.analytics.Analytics2;
import app.compat.ToastUtil;
import app.contact.ContactLookup;
import app.data.CustomNumber;
import app.data.RealmHelper;
import app.data.UserTag;
import app.dialog.ActionOptionDialog;
import app.dialog.MessageConfirmDialog;
import app.dialog.PhoneInfoInputDialog;
import app.dialog.RadioListDialog;
import app.list.AppSettings;
import app.dialog2.BaseOptionDialog;
import app.permission.ToolbarActivity;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmBaseAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class CustomNumberListFragment extends EmptyStateFragment implements SingleFragmentActivity.TitledFragmentHost, AdapterView.OnItemClickListener {
    /**
     * Opened in onStart, closed and cleared in onStop; showReportIfReported reads tags from it and
     * skips its check while it is null.
     */
    public Realm realm = null;
    public ListView listView = null;
    /**
     * Created with no data in onCreateView; onStart hands it the query results.
     */
    public CustomNumberAdapter adapter = null;
    /**
     * Async query of this category's numbers; cleared in onStop so the next onStart queries the
     * new Realm.
     */
    public RealmResults<CustomNumber> results = null;
    /**
     * Created once and kept across starts; added to results in onStart and removed in onStop.
     */
    public RealmChangeListener<RealmResults<CustomNumber>> resultsListener = null;
    /**
     * Inflated from the intro stub only when shouldShowIntro is true, otherwise null.
     */
    public View introView = null;

    public abstract boolean shouldShowIntro();
    public abstract int[] getAddOptionLabels();
    public abstract int[] getAddOptionIcons();
    /**
     * Used as the title of the add-options dialog.
     */
    public abstract int getAddOptionDefault();
    /**
     * 등록 다이얼로그의 등록 버튼 대신에 보여질 버튼 텍스트 resource id 리턴
     */
    public abstract int getAddDialogButtonRes();
    /**
     * Category that filters the query and goes with every save of a custom number in this screen.
     */
    public abstract int getMainCategory();
    public abstract int getEditButtonTextRes();
    public abstract int getEmptyTextRes();
    public abstract int getIntroMessageRes();
    public abstract int getDeleteMessageRes();
    public abstract int getItemDeleteLabelRes();

    public abstract void onIntroDismissed();

    public static void onAddNumberClicked(CustomNumberListFragment _this) {
        _this.showAddNumberDialog();
    }

    public static void onOpenBrowseClicked(CustomNumberListFragment _this) {
        _this.openBrowseActivity();
    }

    /**
     * True when the contact lookup returns a pair with a non-null first element; lookup exceptions
     * propagate, and checkContactBlacklist's empty onError drops them.
     */
    public static Boolean isContactInBlacklist(String formatted) throws Exception {
        return ContactLookup.lookupContact(formatted).first != null;
    }

    public final boolean showDuplicateIfExists(String formattedNumber) {
        // A positive value is the string resource of the duplicate message; zero or less means the
        // number is not yet registered.
        final int res = RealmHelper.getErrorMessageIfNumberDuplicate(formattedNumber);
        if (res > 0) {
            ToastUtil.showToast(getActivity(), res, Toast.LENGTH_SHORT);
        }
        return res > 0;
    }

    public final void openBrowseActivity() {
        // Request code 0 is the one onActivityResult handles; the extras pick fragment type 6 and
        // browse type 1 in the host activity.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("extra_fragment_type", 6);
        intent.putExtra("extra_browse_type", 1);
        startActivityForResult(intent, 0);
    }

    public final boolean showLockedContact(String number, String name, boolean checkBlacklist) {
        boolean shown = false;
        // Runs only when a name was typed; an empty name, no context or a failing lookup returns
        // false and the caller goes on to save.
        if (!TextUtils.isEmpty(name)) {
            final Context context = getContext();
            if (context == null) {
                return false;
            }
            final String lockedName;
            try {
                Pair<Long, String> contact = ContactLookup.lookupContact(number);
                // A non-empty contact name marks the number as locked, and that name replaces the
                // typed one.
                lockedName = contact.second;
            } catch (Exception e) {
                return false;
            }
            if (!TextUtils.isEmpty(lockedName)) {
                MessageConfirmDialog dialog = new MessageConfirmDialog(context);
                dialog.setMessageTitle(R.string.dialog_msg_contact_number_cannot_modifiy);
                dialog.setSecondButtonVisible(false);
                // The save runs on dismiss, so the number is stored under the contact's name
                // however the dialog closes; the caller has already stopped because this method
                // returned true.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RealmHelper.asyncInsertOrUpdateCustomNumber(getMainCategory(), lockedName, number, null);
                        if (checkBlacklist) {
                            checkContactBlacklist(number);
                        }
                    }
                });
                dialog.show();
                shown = true;
            }
        }
        return shown;
    }

    public final boolean showReportIfReported(String originalFormatted, String formatted, String name) {
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        boolean shown = false;
        // With no open Realm the check is skipped and the caller saves normally.
        if (this.realm != null) {
            UserTag tag = realm.where(UserTag.class).equalTo("e164", formatted).findFirst();
            // Only tags with report status 1 whose stored tag differs from the new name are
            // handled; an equal name falls through and the caller saves as usual.
            if (tag != null && tag.realmGet$reportStatus() == 1) {
                if (!TextUtils.equals(name, tag.realmGet$tag())) {
                    // The later callbacks read this copy instead of the query result.
                    final UserTag fTag = UserTag.clone(tag);
                    // An empty name is applied without asking: the number is saved with no name,
                    // then the tag is rewritten with the empty name and its other fields copied.
                    if (TextUtils.isEmpty(name)) {
                        RealmHelper.asyncInsertOrUpdateCustomNumber(getMainCategory(), name, originalFormatted, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                RealmHelper.asyncInsertOrUpdateUserTag(fTag.realmGet$number(), fTag.realmGet$e164(), name, fTag.realmGet$desc(),
                                        fTag.realmGet$categoryName(), fTag.realmGet$tagDetail(), fTag.realmGet$numberType(), fTag.realmGet$userTagType(),
                                        1, fTag.realmGet$reportType());
                            }
                        });
                    } else {
                        // A non-empty name asks first: the second button hands off to
                        // ReportClickListener, which saves and reports, while cancelling only logs
                        // an event.
                        MessageConfirmDialog dialog = new MessageConfirmDialog(context);
                        dialog.setMessageTitle(R.string.dialog_msg_number_has_reported);
                        dialog.setSecondListener(new ReportClickListener(this, fTag, name, originalFormatted));
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Analytics2.logFlurryEvent("50_shownRepotInCustomList", "cancel_report");
                            }
                        });
                        dialog.show();
                    }
                    // Both branches return true, so the caller does not save a second time.
                    shown = true;
                }
            }
        }
        return shown;
    }

    public final void setEmptyState(boolean empty) {
        // The list and the empty view take opposite visibility.
        int visibility = View.GONE;
        if (!empty) {
            visibility = View.VISIBLE;
        }
        listView.setVisibility(visibility);
        setEmptyViewVisible(empty);
    }

    public final void showAddNumberDialog() {
        final PhoneInfoInputDialog dialog = new PhoneInfoInputDialog(getActivity());
        dialog.watchPhoneInput();
        dialog.setTitle(R.string.dialog_title_add_phone_number);
        dialog.setConfirmAction(getAddDialogButtonRes(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener's dialog argument is the PhoneInfoInputDialog itself, so the fields
                // are read from it.
                final String rawNumber = ((PhoneInfoInputDialog) dialog).getPhoneText();
                if (TextUtils.isEmpty(rawNumber)) {
                    return;
                }
                String name = ((PhoneInfoInputDialog) dialog).getDescText();
                if (name == null) {
                    name = "";
                }
                // The duplicate and locked-contact checks get the typed number, while the report
                // lookup gets its toE164 form.
                final String formattedNumber = CallNumberUtils.toE164(rawNumber);
                if (showDuplicateIfExists(rawNumber)) {
                    return;
                }

                if (showLockedContact(rawNumber, name, true)) {
                    return;
                }
                if (showReportIfReported(rawNumber, formattedNumber, name)) {
                    return;
                }
                // Reached only when no check returned true.
                RealmHelper.asyncInsertOrUpdateCustomNumber(getMainCategory(), name, rawNumber, null);

                // A named entry also gets a user tag whose type is mapped from the category,
                // followed by the blacklist check.
                if (!TextUtils.isEmpty(name)) {
                    int main = UserTag.mapCustomNumberTypeToUserTagType(getMainCategory());
                    RealmHelper.asyncInsertOrUpdateUserTag(rawNumber, formattedNumber, name, "", null, null,
                            main, -1, 0, -1);
                    checkContactBlacklist(rawNumber);
                }
            }
        });
        // Category -2 draws the input fields with the blue background.
        if (getMainCategory() == -2) {
            dialog.setFieldBackground(R.drawable.dialog_edittext_blue_bg_drawable);
        }
        dialog.show();
    }

    public final void showAddOptionsMenu() {
        // Labels and icons line up by index with the switch below: 0 opens the add dialog, 1 the
        // browse screen, and other indexes do nothing.
        ActionOptionDialog dialog = new ActionOptionDialog(getActivity());
        dialog.setTextIds(getAddOptionLabels());
        dialog.setIconIds(getAddOptionIcons());
        dialog.setTitle(getAddOptionDefault());
        dialog.setItemSelectListener(new BaseOptionDialog.OptionSelectListener() {
            @Override
            public void onItemSelected(int which) {
                switch (which) {
                    case 0:
                        onAddNumberClicked(CustomNumberListFragment.this);
                        break;
                    case 1:
                        onOpenBrowseClicked(CustomNumberListFragment.this);
                        break;
                }
            }
        });
        dialog.show();
    }

    public final void confirmDelete(final String number) {
        MessageConfirmDialog dialog = new MessageConfirmDialog(getActivity());
        dialog.setMessageTitle(getDeleteMessageRes());
        dialog.setSecondListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback receives the count of deleted rows; the toast appears only for a
                // positive count while the fragment still has a context.
                RealmHelper.asyncDeleteCustomNumber(number, new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (getContext() != null && result != null && result > 0) {
                            ToastUtil.showToast(getContext(), R.string.toast_delete_number_success, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    public final void showEditDialog(View view, int position) {
        // Needs both the row's ViewHolder and the adapter item at that position; if either is
        // missing the tap does nothing.
        if (!(view.getTag() instanceof ViewHolder)) {
            return;
        }
        if (adapter == null) {
            return;
        }
        CustomNumber customNumber = adapter.getItem(position);
        if (customNumber == null) {
            return;
        }
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        final PhoneInfoInputDialog dialog = new PhoneInfoInputDialog(getActivity());
        dialog.watchDescInput();
        dialog.setPhone(viewHolder.rawNumber);
        final String originalNumber = customNumber.realmGet$number();
        final String originalName;
        // A null display name becomes "" so the unchanged-name check compares two strings.
        final String originalName2 = customNumber.getDisplayName(false);
        if (originalName2 != null) {
            originalName = originalName2;
        }
        else {
            originalName = "";
        }
        // The stored number replaces the row's number set just above, and the phone field is
        // hidden further down, so in practice only the name changes.
        dialog.setPhone(originalNumber);
        dialog.setDesc(originalName);
        dialog.setConfirmAction(getEditButtonTextRes(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String rawNumber = ((PhoneInfoInputDialog) dialog).getPhoneText();
                if (TextUtils.isEmpty(rawNumber)) {
                    return;
                }
                String name = ((PhoneInfoInputDialog) dialog).getDescText();
                if (name == null) {
                    name = "";
                }

                if (name.equals(originalName)) {
                    // 이름이 바뀌지 않은 경우 수정 의미가 없음
                    return;
                }

                if (!rawNumber.equals(originalNumber) && showDuplicateIfExists(rawNumber)) {
                    // 번호가 바뀌었으면서 새 번호가 이미 등록 되어있으면 수정안함
                    return;
                }

                // checkBlacklist is false, so a locked contact saved on dismiss gets no blacklist
                // check.
                if (showLockedContact(rawNumber, name, false)) {
                    return;
                }
                // The report lookup uses the stored number's toE164 form, not the field's text.
                if (showReportIfReported(originalNumber, CallNumberUtils.toE164(originalNumber), name)) {
                    return;
                }
                // Unlike the add dialog, a finished edit does not run the blacklist check.
                RealmHelper.asyncInsertOrUpdateCustomNumber(getMainCategory(), name, rawNumber, null);

                if (!TextUtils.isEmpty(name)) {
                    int main = UserTag.mapCustomNumberTypeToUserTagType(getMainCategory());
                    RealmHelper.asyncInsertOrUpdateUserTag(rawNumber, CallNumberUtils.toE164(rawNumber), name, "", null, null,
                            main, -1, 0, -1);
                }
            }
        });
        if (getMainCategory() == -2) {
            dialog.setFieldBackground(R.drawable.dialog_edittext_blue_bg_drawable);
        }
        dialog.setPhoneVisible(false);
        dialog.show();
    }

    public final void checkContactBlacklist(final String formatted) {
        // Returns at once unless the "ignoreContact" setting is on.
        if (!AppSettings.getInstance().getBool("ignoreContact")) {
            return;
        }
        Single
                .fromCallable(() -> isContactInBlacklist(formatted))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Boolean>() {
                    @Override
                    public void onSuccess(Boolean blacklisted) {
                        if (blacklisted != null && blacklisted) {
                            ToastUtil.showToast(MyApplication.getAppContext(), R.string.custom_info_contact_in_blacklist_toast, Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from openBrowseActivity; other codes go to the superclass.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // A picked number goes through only the duplicate check, not the
                    // locked-contact or report checks, before it is saved.
                    String number = data.getStringExtra("extra_phone_number");
                    String name = data.getStringExtra("extra_call_name");
                    if (TextUtils.isEmpty(number)) {
                        ToastUtil.showToast(getActivity(), R.string.toast_add_custom_info_fail, Toast.LENGTH_SHORT);
                    } else {
                        if (TextUtils.isEmpty(name)) {
                            name = "";
                        }
                        if (showDuplicateIfExists(number)) {
                            return;
                        }

                        RealmHelper.asyncInsertOrUpdateCustomNumber(getMainCategory(), name, number, null);
                        checkContactBlacklist(number);

                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a ToolbarActivity; its right toolbar icon opens the
        // add-options dialog.
        View view = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
        ((ToolbarActivity) getActivity()).getToolbarHelper().setRightIcon(R.drawable.title_add_icon);
        ((ToolbarActivity) getActivity()).getToolbarHelper().setRightVisible(true);
        ((ToolbarActivity) getActivity()).getToolbarHelper().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddOptionsDialog(CustomNumberListFragment.this);
            }
        });

        listView = (ListView) view.findViewById(R.id.listview);
        // Starts with no data; onStart supplies the query results.
        adapter = new CustomNumberAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setEmptyText(getEmptyTextRes());
        setHasOptionsMenu(true);
        setMenuVisibility(true);

        if (shouldShowIntro()) {
            // The intro's remove button hides it and calls onIntroDismissed.
            introView = ((ViewStub) view.findViewById(R.id.intro_stub)).inflate();
            TextView message = (TextView) introView.findViewById(R.id.intro_message);
            message.setText(getIntroMessageRes());
            View button = introView.findViewById(R.id.remove_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    introView.setVisibility(View.GONE);
                    onIntroDismissed();
                }
            });
        }
        return view;
    }

    public static void showAddOptionsDialog(CustomNumberListFragment _this) {
        _this.showAddOptionsMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            // Detaches the adapter from the list.
            listView.setAdapter(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Dialog index 0 is edit and 1 is delete; actions maps each index to an action code, so
        // which = 1 gives actions[1] = 0, the delete branch.
        final int[] labels = {
                R.string.dialog_custom_item_option_editinfo,
                getItemDeleteLabelRes()
        };

        RadioListDialog dialog = new RadioListDialog(getActivity());
        dialog.setItems(labels);
        final int[] actions = {1, 0};
        dialog.setSelectionListener(new RadioListDialog.SelectionListener() {
            @Override
            public void onSelected(int which) {
                if (which >= 0 && which < actions.length) {
                    switch (actions[which]) {
                        case 0:
                            //삭제
                            confirmDeleteNumber(CustomNumberListFragment.this, ((ViewHolder) view.getTag()).formattedNumber);
                            break;
                        case 1:
                            editEntryAt(CustomNumberListFragment.this, view, position);
                            break;
                    }
                }
            }
        });
        // The title and the delete both use the formatted number held in the row's ViewHolder.
        dialog.setTitle(CallNumberUtils.formatNumber(((ViewHolder) view.getTag()).formattedNumber));
        dialog.show();
    }

    public static void confirmDeleteNumber(CustomNumberListFragment _this, String number) {
        _this.confirmDelete(number);
    }

    public static void editEntryAt(CustomNumberListFragment _this, View view, int position) {
        _this.showEditDialog(view, position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null adapter means onCreateView has not built the list, so there is nothing to bind.
        if (adapter == null) {
            return;
        }
        realm = RealmHelper.openRealm();
        // The query is built again on each start, because onStop drops the results of the closed
        // Realm instance.
        if (results == null) {
            if (realm != null) {
                // The async query starts empty; the listener fires once it loads and on each later
                // change to this category's rows.
                results = realm.where(CustomNumber.class).equalTo("mainCategory", getMainCategory()).findAllAsync();
            }
            adapter.updateData(results);
        }
        if (resultsListener == null) {
            resultsListener = new RealmChangeListener<RealmResults<CustomNumber>>() {
                @Override
                public void onChange(RealmResults<CustomNumber> element) {
                    if (realm == null || realm.isClosed()) {
                        return;
                    }
                    // A zero-size result shows the empty view; a change that arrives with no open
                    // Realm is ignored.
                    applyEmptyState(CustomNumberListFragment.this, element.size() <= 0);
                }
            };
        }
        results.addChangeListener(resultsListener);
    }

    public static void applyEmptyState(CustomNumberListFragment _this, boolean empty) {
        _this.setEmptyState(empty);
    }

    public static boolean checkDuplicate(CustomNumberListFragment _this, String formattedNumber) {
        return _this.showDuplicateIfExists(formattedNumber);
    }

    public static boolean tryShowLockedContact(CustomNumberListFragment _this, String formattedNumber, String name, boolean checkBlacklist) {
        return _this.showLockedContact(formattedNumber, name, checkBlacklist);
    }

    public static boolean tryReportIfReported(CustomNumberListFragment _this, String formattedNumber, String formatted, String name) {
        return _this.showReportIfReported(formattedNumber, formatted, name);
    }

    public static void checkBlacklist(CustomNumberListFragment _this, String formatted) {
        _this.checkContactBlacklist(formatted);
    }
    @Override
    public void onStop() {
        super.onStop();
        // The results reference is dropped so that the next onStart runs the query again on the
        // new Realm and reattaches the same listener. The listener goes before the Realm closes,
        // since a closed Realm's results refuse it.
        if (results != null) {
            results.removeChangeListener(resultsListener);
            results = null;
        }
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    /**
     * Attached to each row view as its tag; bindView fills the numbers, which the click handlers
     * read back.
     */
    public static class ViewHolder {
        public ImageView iconView = null;
        public TextView firstLineView = null;
        public TextView secondLineView = null;
        public TextView thirdLineView = null;
        public String rawNumber = null;
        public String formattedNumber; 
    }

    public static class CustomNumberAdapter extends RealmBaseAdapter<CustomNumber> {
        public Context context = null;
        /**
         * Minimum row heights in pixels, read once from dimension resources.
         */
        public int twoLineHeight = 0;
        public int threeLineHeight = 0;

        public CustomNumberAdapter(Context context, OrderedRealmCollection<CustomNumber> data) {
            super(data);
            this.context = context;
            Resources res = context.getResources();
            twoLineHeight = res.getDimensionPixelOffset(R.dimen.listitem_specific_custom_number_2line_height);
            threeLineHeight = res.getDimensionPixelOffset(R.dimen.listitem_specific_custom_number_3line_height);
        }

        public View createItemView(Context context) {
            View view = View.inflate(context, R.layout.listitem_specific_custom_number, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.firstLineView = (TextView) view.findViewById(R.id.firstline_text);
            viewHolder.secondLineView = (TextView) view.findViewById(R.id.secondline_text);
            viewHolder.thirdLineView = (TextView) view.findViewById(R.id.thirdline_text);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.iv_metaphor);
            view.setTag(viewHolder);
            return view;
        }

        /**
         * Without a name, line one is the number and line two the optional blacklist note; with a
         * name, the lines are name, number and the optional note.
         */
        public void bindView(View view, CustomNumber customNumber) {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            final String formattedNumber = customNumber.realmGet$e164();
            viewHolder.rawNumber = customNumber.realmGet$number();
            // Rows with no stored e164 fall back to toE164 of the raw number.
            viewHolder.formattedNumber = formattedNumber != null ? formattedNumber : CallNumberUtils.toE164(viewHolder.rawNumber);
            NumberInfoHelper.getInstance().refreshNumberInfo(customNumber.realmGet$numberInfo(), customNumber.realmGet$number(), customNumber.realmGet$e164());
            String name = customNumber.getDisplayName(true);
            if (TextUtils.isEmpty(name)) {
                viewHolder.firstLineView.setVisibility(View.VISIBLE);
                viewHolder.firstLineView.setText(CallNumberUtils.formatNumber(viewHolder.formattedNumber));
                // The blacklist note appears only for category -1 rows whose number info has a
                // positive contact id while "ignoreContact" is on.
                if (customNumber.realmGet$numberInfo() != null && customNumber.realmGet$numberInfo().realmGet$contactId() > 0
                        && AppSettings.getInstance().getBool("ignoreContact")
                        && customNumber.realmGet$mainCategory() == -1) {
                    viewHolder.secondLineView.setVisibility(View.VISIBLE);
                    viewHolder.secondLineView.setText(R.string.custom_info_contact_in_blacklist_subtitle);
                } else {
                    viewHolder.secondLineView.setVisibility(View.GONE);
                    viewHolder.secondLineView.setText("");
                }
                viewHolder.thirdLineView.setVisibility(View.GONE);
            } else {
                viewHolder.firstLineView.setVisibility(View.VISIBLE);
                viewHolder.firstLineView.setText(name);
                viewHolder.secondLineView.setVisibility(View.VISIBLE);
                viewHolder.secondLineView.setText(CallNumberUtils.formatNumber(viewHolder.formattedNumber));
                if (customNumber.realmGet$numberInfo() != null && customNumber.realmGet$numberInfo().realmGet$contactId() > 0
                        && AppSettings.getInstance().getBool("ignoreContact")
                        && customNumber.realmGet$mainCategory() == -1) {
                    viewHolder.thirdLineView.setVisibility(View.VISIBLE);
                    viewHolder.thirdLineView.setText(view.getContext().getString(R.string.custom_info_contact_in_blacklist_subtitle));
                } else {
                    viewHolder.thirdLineView.setVisibility(View.GONE);
                }
            }
            // Rows without number info show the no-internet icon; otherwise the icon comes from
            // the number info.
            if (customNumber.realmGet$numberInfo() == null) {
                viewHolder.iconView.setImageResource(R.drawable.ic_no_internet);
            } else {
                viewHolder.iconView.setImageResource(customNumber.realmGet$numberInfo().getMetaphorId());
            }
            // The row's height follows whether the third line is showing.
            if (viewHolder.thirdLineView.getVisibility() == View.VISIBLE) {
                view.setMinimumHeight(threeLineHeight);
            } else {
                view.setMinimumHeight(twoLineHeight);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its ViewHolder, so only a missing view is inflated.
            if (convertView == null) {
                convertView = createItemView(context);
            }
            bindView(convertView, getItem(position));
            return convertView;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }
}
