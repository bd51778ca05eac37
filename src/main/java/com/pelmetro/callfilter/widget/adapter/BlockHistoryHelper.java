/*
 * Drives a RecyclerView of blocked-call history rows from Realm and handles the actions a user can
 * take on a row. loadHistory runs an async query for records with type below 100, newest first,
 * and setResults registers this object as the change listener. onChange folds bursts of changes
 * into one notifyDataSetChanged after 100 ms through the shared handler. Bound rows carry their
 * record as tag, so onClick opens showOptions, whose menu positions map to action codes handled in
 * onMenuItemSelected. Deleting hides a record on a worker thread, and release detaches the
 * listener and closes the Realm.
 */
package com.pelmetro.callfilter.widget.adapter;

import app.analytics.Analytics2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import callfilter.calllog.DateLabelFormatter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.service.call.ReportCallParcel;
import com.pelmetro.callfilter.dialog.CallLogActionOptionDialog;
import com.pelmetro.callfilter.util.CallNumberUtils;
import com.pelmetro.callfilter.widget.CallEventTracker;
import com.pelmetro.callfilter.widget.NumberInfoHelper;

import app.compat.AppInfo;
import app.compat.AppUtils;
import app.compat.ToastUtil;

import app.data.BlockHistory;
import app.data.NumberInfo;
import app.data.RealmHelper;

import app.dialog.CallLogGuideDialog;
import app.dialog.MessageConfirmDialog;

import app.helpers.ReportCallHelper;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.ref.WeakReference;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Backs a RecyclerView adapter with Realm BlockHistory results; it listens for result changes and
 * opens the per-row option dialog when a row is clicked.
 */
public class BlockHistoryHelper implements RealmChangeListener<RealmResults<BlockHistory>>, View.OnClickListener {
    /**
     * Weak, so the helper alone does not keep the context reachable; onClick gives up once it has
     * been cleared.
     */
    public WeakReference<Context> contextRef = null;
    /**
     * Main-thread Realm opened in the constructor; while it is null or closed, loadHistory and
     * deleteHistory do nothing.
     */
    public Realm realm = null;
    /**
     * Live query results; once release closes the Realm they become invalid and getItemCount
     * reports 0.
     */
    public RealmResults<BlockHistory> results;
    /**
     * Bound to the constructing thread's Looper, so the debounced refresh runs on that thread.
     */
    public Handler handler = null;
    public Runnable notifyRunnable = null;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = null;
    public DateLabelFormatter timeFormatter = null;
    /**
     * Weak cache of the report helper, rebuilt by getReporter once it has been collected.
     */
    public WeakReference<ReportCallHelper> reporterRef = null;

    public View.OnClickListener metaphorClickListener = null;
    public CallLogGuideDialog.GuideItemsProvider optionsAdapterHolder = null;

    /**
     * Any type without a case keeps resourceId at 0, so the view is cleared and set GONE; for
     * example, type 5 shows no reason line. The reset matters because row views are recycled and
     * may still show another record's reason.
     */
    public final void setBlockReason(TextView v, BlockHistory callRecord) {
        int resourceId = 0;
        switch (callRecord.realmGet$type()) {
            case 0: {
                resourceId = R.string.block_history_reason_spam_db;
                break;
            }
            case 2: {
                resourceId = R.string.block_history_reason_spam_db_sms;
                break;
            }
            case 1: {
                resourceId = R.string.block_history_reason_black_list;
                break;
            }
            case 3: {
                resourceId = R.string.block_history_reason_black_list_sms;
                break;
            }
            case 4: {
                resourceId = R.string.block_history_reason_hotlist;
                break;
            }
            case 99: {
                resourceId = R.string.block_history_reason_block_all;
                break;
            }
            case 97: {
                resourceId = R.string.block_history_reason_private_number;
                break;
            }
            case 96:
                resourceId = R.string.idd_number;
        }

        if (resourceId > 0) {
            v.setText(resourceId);
            v.setVisibility(View.VISIBLE);
        } else {
            v.setText("");
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Only the dialog's second listener triggers deleteHistory, using the id of the record
     * captured now.
     */
    public final void confirmDelete(final Context context, final BlockHistory callRecord) {
        MessageConfirmDialog dialog = new MessageConfirmDialog(context);
        dialog.setTitle(R.string.dialog_delete_histroy_confirm_msg);
        dialog.setSecondListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteHistory(context, callRecord.realmGet$id());
            }
        });
        dialog.show();
    }

    /**
     * loadHistory calls this before each query or reload, so rows bound afterwards are labelled
     * against the current time.
     */
    public final void updateNow() {
        if (timeFormatter != null) {
            timeFormatter.setTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * The helper's Realm is checked only as a liveness test; the task opens its own Realm on a new
     * thread. The result comes back on the main thread, where success shows a toast and an error
     * is recorded in Crashlytics. The row then vanishes through the change listener, because type
     * 100 no longer matches the type-below-100 query.
     */
    public void deleteHistory(Context context, int id) {
        if (realm == null || realm.isClosed()) {
            return;
        }
        Single.fromCallable(new BlockHistoryHelper$DeleteHistoryTask(this, id))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object value) {
                        ToastUtil.showToast(context, R.string.toast_delete_number_success, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(Throwable error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });
    }

    /**
     * Moves the listener from the old results to the new ones, so only one result set drives
     * updates. It then refreshes the adapter, because the item count may have changed; passing
     * null just detaches.
     */
    public final void setResults(RealmResults<BlockHistory> newResults) {
        if (results != null) {
            results.removeChangeListener(this);
        }
        results = newResults;
        if (newResults != null) {
            newResults.addChangeListener(this);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An error id above 0 from RealmHelper means the number is already listed; the message is
     * shown and true stops the caller.
     */
    public final boolean toastIfBlacklisted(Context context, String e164) {
        int errorMessage = RealmHelper.getErrorMessageIfNumberDuplicate(e164);
        if (errorMessage > 0) {
            ToastUtil.showToast(context, errorMessage, Toast.LENGTH_SHORT);
        }
        return errorMessage > 0;
    }

    /**
     * Types 0, 2, 4 and 99 were blocked by the spam database, hotlist or block-all rather than the
     * black list, so confirming adds the number to the custom list unless it is already there.
     * Types 1 and 3 come from the black list, so confirming removes the e164 entry; a null or 0
     * result toasts that it was not listed. Other types, such as 96 and 97, do nothing.
     */
    private void toggleBlockFromDialog(final BlockHistory callRecord, final Context context,
                                       DialogInterface dialog, int which) {
        switch (callRecord.realmGet$type()) {
            case 0:
            case 2:
            case 4:
            case 99:
                if (toastIfBlacklisted(context, callRecord.realmGet$number())) {
                    return;
                }
                RealmHelper.asyncInsertOrUpdateCustomNumber(-2, callRecord.realmGet$name(), callRecord.realmGet$number(), null);
                return;
            case 1:
            case 3:
                RealmHelper.asyncDeleteCustomNumber(callRecord.realmGet$e164(),
                        new Action1<Integer>() {
                            @Override
                            public void call(Integer result) {
                                if (result == null || result == 0) {
                                    ToastUtil.showToast(context, R.string.toast_not_in_blacklist, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                return;
            default:
                return;
        }
    }

    /**
     * menuItemIds turns a dialog position into an action code, in the order showOptions built its
     * text and icon arrays. For example, with reports enabled and number info present, position 2
     * gives code 1, unblock. A position past the array end is ignored.
     */
    private void onMenuItemSelected(int[] menuItemIds, final BlockHistory record,
                                    CallLogActionOptionDialog dialog, final Context context,
                                    final NumberInfo numberInfo, int which) {
        if (which >= menuItemIds.length) {
            return;
        }
        switch (menuItemIds[which]) {
            // UNBLOCK
            case 1: {
                MessageConfirmDialog confirmDialog = new MessageConfirmDialog(context);
                // Types 1 and 3 ask to unblock; every other type asks to add to the whitelist,
                // matching the two branches of toggleBlockFromDialog.
                confirmDialog.setTitle(record.realmGet$type() == 1 ||
                        record.realmGet$type() == 3 ?
                        R.string.dialog_unblock_block_number_confirm_msg :
                        R.string.dialog_add_whitelist_number_confirm_msg);
                confirmDialog.setSecondListener(
                        (dialogInterface, i) ->
                                toggleBlockFromDialog(record, context,
                                        dialogInterface, i));
                confirmDialog.show();
                break;
            }
            // SAVE TO CONTACT
            case 2: {
                Analytics2.logFlurryEvent("50_add_contact_in_calllog", "itemSel");
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, record.realmGet$number());
                if (!TextUtils.isEmpty(record.realmGet$name())) {
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, record.realmGet$name());
                }
                // NEW_TASK lets the contact insert screen start from a context that need not be an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialog.getContext().startActivity(intent);
                break;
            }
            // DELETE
            case 3: {
                confirmDelete(context, record);
                break;
            }
            // REPORT SPAM
            case 4: {
                Analytics2.logFlurryEvent("50_report_spam_in_calllog", "itemSel");
                // With no context and no live cached reporter, getReporter returns null and the
                // report is skipped.
                ReportCallHelper reporter = getReporter(context);
                if (reporter != null) {

                    reporter.startReportSpam(record.realmGet$number(),
                            record.realmGet$e164(),
                            "",
                            numberInfo == null ? null : numberInfo.realmGet$userTag(),
                            ReportCallParcel.mapCallCategory(1),
                            reported -> onSpamReported(context, record, reported));
                }
                break;
            }
            // REPORT NON-SPAM
            case 5: {
                Analytics2.logFlurryEvent("50_report_nonspam_in_calllog", "itemSel");
                ReportCallHelper reporter = getReporter(context);
                // The non-spam report is built from the number info, so it is skipped when there
                // is none.
                if (numberInfo != null && reporter != null) {
                    reporter.startReportNonSpam(numberInfo,
                            ReportCallParcel.mapCallCategory(3),
                            reported -> onNonSpamReported(context, numberInfo, reported));
                }
                break;
            }
            // SEARCH NUMBER ONLINE
            case 6:
                if (contextRef != null) {
                    AppUtils.startWebActivityNoTitle(context,
                            "https://numbersearch.example/?ft=" + record.realmGet$number(),
                            true, true, false);
                }
                break;
        }
    }

    /**
     * Only a completed report, signalled by reported being true, is tracked under the call-log
     * page with the record's e164.
     */
    private void onSpamReported(Context context, BlockHistory record, boolean reported) {
        if (!reported) {
            return;
        }
        if (contextRef != null) {
            CallEventTracker.getInstance()
                    .trackBlockNumberByNumber(context.getApplicationContext(),
                            record.realmGet$e164(), 0,
                            CallEventTracker.Page.CallLog);
        }
    }

    /**
     * Works like onSpamReported, but takes the e164 from the number info and passes the context as
     * given.
     */
    private void onNonSpamReported(Context context, NumberInfo numberInfo, boolean reported) {
        if (!reported) {
            return;
        }
        if (contextRef != null) {
            CallEventTracker.getInstance()
                    .trackBlockNumberByNumber(context, numberInfo.realmGet$e164(), 0,
                            CallEventTracker.Page.CallLog);
        }
    }

    /**
     * A record without a number can only be deleted, so it skips the menu and goes straight to the
     * delete confirmation.
     */
    public final void showOptions(Context context, final BlockHistory record) {
        if (TextUtils.isEmpty(record.realmGet$number())) {
            confirmDelete(context, record);
            return;
        }
        CallLogActionOptionDialog dialog = new CallLogActionOptionDialog(context);
        String title = null, subTitle = null;

        // Private numbers (type 97) get a fixed title and no subtitle. Otherwise a known display
        // name becomes the title with the formatted number below it, or the formatted number alone
        // is the title.
        if (record.realmGet$type() == 97) {
            title = context.getString(R.string.calldialog_private_number);
        } else {
            String displayName = record.getDisplayName();
            if (!TextUtils.isEmpty(displayName)) {
                title = displayName;
                subTitle = CallNumberUtils.formatNumber(record.realmGet$e164());
            } else {
                title = CallNumberUtils.formatNumber(record.realmGet$e164());
            }
        }

        NumberInfo numberInfo = record.realmGet$numberInfo();
        // Without number info the no-internet image is shown, the same fallback the list rows use.
        if (numberInfo != null) {
            dialog.setMetaphorImage(numberInfo.getMetaphorId());
        } else {
            dialog.setMetaphorImage(R.drawable.ic_no_internet);
        }

        dialog.setCallLogName(title);
        dialog.setCallLogNumber(subTitle);

        // The text, icon and code arrays must stay parallel and of equal length, because one
        // dialog position indexes all three. Report spam and search appear only when reporting is
        // enabled, and report info only when number info exists; for example, reports off and no
        // info leaves three items: save, delete and unblock.
        int[] menuItemIds = null;

        if (AppInfo.isReportEnabled()) {
            if (numberInfo != null) {
                dialog.setTextIds(new int[]{
                        R.string.call_log_context_menu_save_to_contact,
                        R.string.call_log_context_menu_delete,
                        R.string.call_log_context_menu_unblock,
                        R.string.call_log_context_menu_report_spam,
                        R.string.call_log_context_menu_report_info,
                        R.string.call_log_context_menu_search_junkcall
                });
                dialog.setIconIds(new int[]{
                        R.drawable.icon_s_add,
                        R.drawable.icon_s_delete,
                        R.drawable.icon_s_block,
                        R.drawable.icon_s_report,
                        R.drawable.icon_s_report,
                        R.drawable.icon_s_view_info
                });
                menuItemIds = new int[] {2, 3, 1, 4, 5, 6};
            } else {
                dialog.setTextIds(new int[]{
                        R.string.call_log_context_menu_save_to_contact,
                        R.string.call_log_context_menu_delete,
                        R.string.call_log_context_menu_unblock,
                        R.string.call_log_context_menu_search_junkcall
                });
                dialog.setIconIds(new int[]{
                        R.drawable.icon_s_add,
                        R.drawable.icon_s_delete,
                        R.drawable.icon_s_block,
                        R.drawable.icon_s_view_info
                });
                menuItemIds = new int[] {2, 3, 1, 6};
            }
        } else {
            if (numberInfo != null) {
                dialog.setTextIds(new int[]{
                        R.string.call_log_context_menu_save_to_contact,
                        R.string.call_log_context_menu_delete,
                        R.string.call_log_context_menu_unblock,
                        R.string.call_log_context_menu_report_info
                });
                dialog.setIconIds(new int[]{
                        R.drawable.icon_s_add,
                        R.drawable.icon_s_delete,
                        R.drawable.icon_s_block,
                        R.drawable.icon_s_report
                });
                menuItemIds = new int[] {2, 3, 1, 5};
            } else {
                dialog.setTextIds(new int[]{
                        R.string.call_log_context_menu_save_to_contact,
                        R.string.call_log_context_menu_delete,
                        R.string.call_log_context_menu_unblock
                });
                dialog.setIconIds(new int[]{
                        R.drawable.icon_s_add,
                        R.drawable.icon_s_delete,
                        R.drawable.icon_s_block
                });
                menuItemIds = new int[] {2, 3, 1};
            }
        }

        dialog.setCommunityTagVisible(
                isCommunityTagged(numberInfo));
        // Effectively final copy so that the lambda can capture it.
        int[] finalMenuItemIds = menuItemIds;
        dialog.setItemSelectListener(which ->
                onMenuItemSelected(finalMenuItemIds, record, dialog, context, numberInfo, which));
        dialog.show();

    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final BaseAdapter getOptionsAdapter() {
        if (optionsAdapterHolder == null) {
            optionsAdapterHolder = new CallLogGuideDialog.GuideItemsProvider();
        }
        return optionsAdapterHolder.getAdapter();
    }

    /**
     * Null number info counts as untagged, for both the dialog and the row badge.
     */
    public final boolean isCommunityTagged(NumberInfo numberInfo) {
        if (numberInfo != null) {
            return numberInfo.isCommunityTagged();
        }
        return false;
    }

    /**
     * A single listener is created and shared by every row's metaphor image; each click opens a
     * guide dialog over the shared options adapter.
     */
    public final View.OnClickListener getMetaphorClickListener() {
        if (metaphorClickListener == null) {
            metaphorClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallLogGuideDialog dialog = new CallLogGuideDialog(view.getContext());
                    dialog.setListAdapter(getOptionsAdapter());
                    dialog.show();
                }
            };
        }
        return metaphorClickListener;
    }

    /**
     * Cached so every call returns the same Runnable; onChange relies on this, since
     * removeCallbacks cancels only postings of that very instance.
     */
    public final Runnable getNotifyRunnable() {
        if (notifyRunnable == null) {
            notifyRunnable = () -> notifyAdapter();
        }
        return notifyRunnable;
    }

    /**
     * Builds a new reporter when none is cached or the cached one was collected, provided a
     * context is given. Otherwise it returns whatever is still cached, which may be null.
     */
    public final ReportCallHelper getReporter(Context context) {
        if ((reporterRef == null || reporterRef.get() == null) && context != null) {
            ReportCallHelper helper = new ReportCallHelper(context);
            reporterRef = new WeakReference<>(helper);
        }
        return reporterRef == null ? null : reporterRef.get();
    }

    /**
     * Rows are recognised only by the BlockHistory tag set in bindViewHolder; clicks on rows whose
     * tag is null or another type are ignored.
     */
    @Override
    public void onClick(View v) {
        if (contextRef.get() == null) {
            return;
        }
        if (v.getTag() instanceof BlockHistory) {
            BlockHistory callRecord = (BlockHistory) v.getTag();
            showOptions(contextRef.get(), callRecord);
        }
    }

    /**
     * Each change cancels the pending refresh and reschedules it 100 ms later, so changes arriving
     * within 100 ms of each other cause a single notifyDataSetChanged.
     */
    @Override
    public void onChange(RealmResults<BlockHistory> results) {
        if (handler != null) {
            handler.removeCallbacks(getNotifyRunnable());
            handler.postDelayed(getNotifyRunnable(), 100);
        }
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the current thread's
     * Looper. The Realm opened here is the one release closes.
     */
    public BlockHistoryHelper(Context context, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        contextRef = new WeakReference<>(context);
        realm = RealmHelper.openRealm();
        handler = new Handler();
        timeFormatter = new DateLabelFormatter(context);
        this.adapter = adapter;
    }

    /**
     * Invalid results, for example after release closed the Realm, report 0 rows instead of
     * throwing.
     */
    public int getItemCount() {
        if (results == null || !results.isValid()) {
            return 0;
        }
        return results.size();
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new BlockHistoryInfoViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows with no record still get their tag set to null and the click listener attached;
        // onClick then ignores them because the tag is not a BlockHistory.
        BlockHistory info = results.get(position);
        if (info != null) {
            NumberInfo numberInfo = info.realmGet$numberInfo();
            NumberInfoHelper.getInstance().refreshNumberInfo(
                    numberInfo,
                    info.realmGet$number(),
                    info.realmGet$e164());

            // The cast assumes every holder came from createViewHolder.
            BlockHistoryInfoViewHolder infoHolder = (BlockHistoryInfoViewHolder) holder;

            // Each branch sets secondLineTv's visibility, since a recycled holder may still carry
            // the state of another row.
            if (info.realmGet$type() == 97) {
                infoHolder.firstLineTv.setText(R.string.calldialog_private_number);
                infoHolder.secondLineTv.setVisibility(View.GONE);
            } else {
                String displayName = info.getDisplayName();
                if (!TextUtils.isEmpty(displayName)) {
                    infoHolder.firstLineTv.setText(displayName);
                    infoHolder.secondLineTv
                            .setText(CallNumberUtils.formatNumber(info.realmGet$e164()));
                    infoHolder.secondLineTv.setVisibility(View.VISIBLE);
                } else {
                    infoHolder.firstLineTv
                            .setText(CallNumberUtils.formatNumber(info.realmGet$e164()));
                    infoHolder.secondLineTv.setVisibility(View.GONE);
                }
            }
            setBlockReason(infoHolder.blockReasonTv, info);
            if (numberInfo == null) {
                infoHolder.metaphor.setImageResource(R.drawable.ic_no_internet);
            } else {
                infoHolder.metaphor.setImageResource(numberInfo.getMetaphorId());
            }
            infoHolder.metaphor.setOnClickListener(getMetaphorClickListener());
            // After release the formatter is null, and the time text keeps whatever was last
            // bound.
            if (timeFormatter != null) {
                infoHolder.time.setText(timeFormatter.formatLabel(info.realmGet$ts()));
            }
            infoHolder.communityTagTv.setVisibility(
                    isCommunityTagged(numberInfo) ? View.VISIBLE :
                            View.GONE);
        }
        holder.itemView.setTag(info);
        holder.itemView.setOnClickListener(this);
    }

    /**
     * The first call starts an async query for records with type below 100, which leaves out
     * hidden ones, sorted by ts with the newest first; setResults then registers the listener.
     * Later calls use load(), which blocks until a pending async query has finished, and they are
     * skipped once the results are invalid.
     */
    public void loadHistory() {
        if (realm == null || realm.isClosed()) {
            return;
        }
        updateNow();
        if (results == null) {
            setResults(results = realm.where(BlockHistory.class)
                    .lessThan("type", 100)
                    .findAllSortedAsync("ts", Sort.DESCENDING));
        } else if (results.isValid()) {
            results.load();
        }
    }

    /**
     * Detaches the listener before closing the realm, since a closed realm's results refuse it.
     * handler, contextRef and results stay set.
     */
    public void release() {
        if (results != null) {
            results.removeChangeListener(this);
        }
        if (realm != null) {
            realm.close();
        }
        realm = null;
        // With adapter null, a notifyRunnable still queued on the handler does nothing when it
        // runs.
        adapter = null;
        timeFormatter = null;
    }

    public static final class BlockHistoryInfoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.first_line_text)
        public TextView firstLineTv;
        @BindView(R.id.second_line_text)
        public TextView secondLineTv;
        @BindView(R.id.tv_block_reason)
        public TextView blockReasonTv;
        @BindView(R.id.iv_metaphor)
        public ImageView metaphor;
        @BindView(R.id.call_time)
        public TextView time;
        @BindView(R.id.tv_community_tag)
        public TextView communityTagTv;

        /**
         * Inflates without attaching, since RecyclerView attaches rows itself. ButterKnife.bind
         * then finds this holder's _ViewBinding class, which fills the six fields from itemView.
         */
        public BlockHistoryInfoViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.listitem_specific_block_history_log, parent, false));
            ButterKnife.bind(this, this.itemView);
        }
    }
}
