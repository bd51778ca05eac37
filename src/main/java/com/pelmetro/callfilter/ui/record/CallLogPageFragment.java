/*
 * Shows the app's blocked-call history, read from a Realm table of merged call logs, in a
 * RecyclerView with pull-to-refresh, a filter menu header, an ad row and a per-item action dialog.
 * Each time the fragment starts, it starts a CallLogMerger sync and listens to the call-log and
 * contacts providers and to two debounce-bus topics. Every trigger ends in scheduleRefresh, which
 * asks CallLogLoader to call loadRecords and then hands the list to onResult. onResult passes the
 * list to CallLogAdapter, which adds header and ad rows and picks a view type for each record. The
 * adapter holds the fragment only weakly and calls back into it for reloads, deletes and the
 * shared Realm, while loadRecords reads the adapter's filterType.
 */
package com.pelmetro.callfilter.ui.record;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.AdConfig;
import app.ads.AdUnit;
import app.analytics.Analytics2;
import app.analytics.Analytics3;
import base.BaseFragment;
import callfilter.calllog.CallLogMerger;
import callfilter.calllog.DateLabelFormatter;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.ads.StickySingleAdRecyclerViewAdapter;
import com.pelmetro.callfilter.service.call.ReportCallParcel;
import com.pelmetro.callfilter.dialog.CallLogActionOptionDialog;
import com.pelmetro.callfilter.intro.OnBoardWorkActivity;
import com.pelmetro.callfilter.util.CallNumberUtils;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import com.pelmetro.callfilter.widget.CallEventTracker;
import com.pelmetro.callfilter.widget.CallLogLoader;
import com.pelmetro.callfilter.widget.NumberInfoHelper;
import com.tonicartos.superslim.LayoutManager;

import app.data.NativeLogs;
import app.data.NumberInfo;
import app.data.RealmHelper;
import app.dialog.CallLogGuideDialog;
import app.dialog.MessageConfirmDialog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.helpers.ReportCallHelper;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import app.compat.PermissionHelper;
import app.prefs.PrefStore;
import app.compat.AppInfo;
import app.compat.AppUtils;
import app.compat.CrashlyticsLog;
import app.compat.DisplayUtils;
import app.compat.ToastUtil;
import com.pelmetro.callfilter.widget.rxbus.RxBus;
import com.pelmetro.callfilter.widget.rxbus.RxDebounceBus;

/**
 * Fragment for displaying calllog
 */
public class CallLogPageFragment extends BaseFragment implements CallLogLoader.CallLogSource, CallLogLoader.CallLogCallback {
    /**
     * Created in onCreate and shut down in onDestroy; it runs loadRecords and reports back through
     * onResult.
     */
    public CallLogLoader presenter = null;
    /**
     * Pull-to-refresh container: onSwipeRefresh reacts to its gesture and stopRefreshIndicator
     * clears its spinner. It is null when the layout has no swipe_container.
     */
    public SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Inflated from empty_view_stub on first use by showEmptyView and cached here, because a
     * ViewStub can be inflated only once.
     */
    public TextView emptyView = null;
    /**
     * Created in the first onStart and reused after that; it is registered in every onStart and
     * unregistered in onStop.
     */
    public ContentObserver callLogObserver = null;
    /**
     * Set only when the attached context implements host.ActivityListener; otherwise it stays
     * null.
     */
    public host.ActivityListener activityListener;
    /**
     * One handler serves both bus topics. It receives the topic name as the event object and
     * forwards it to onNotifyEvent.
     */
    public Action1<Object> notifyAction = null;
    /**
     * Created in onStart and cancelled and nulled in onStop, so bus events reach the fragment only
     * while it is started.
     */
    public Subscription nativeLogSubscription = null;
    public Subscription numberInfoSubscription = null;
    /**
     * Borrowed from the host activity in onCreate. onDestroy drops the reference without closing
     * it, and the delete and block actions check it for null before writing.
     */
    public Realm realm = null;
    /**
     * Cached by getDeleteAllSuccessCallback, so the single-row delete and the delete-all path
     * share one callback instance.
     */
    public Realm.Transaction.OnSuccess deleteAllSuccess = null;
    /**
     * Holds the CallLogMerger singleton for the fragment's lifetime. onStart and onStop pair
     * beginOperation with endOperation, and onDestroy releases it.
     */
    public CallLogMerger callLogLoader = null;
    /**
     * Built in onCreateView and nulled in onDestroyView; loadRecords, onResult and
     * notifyAdapterChanged return early while it is null.
     */
    public CallLogAdapter adapter = null;
    /**
     * Set by the save-to-contact action, so the next onStart runs syncLogs(true) instead of an
     * incremental sync; onStart clears it.
     */
    public boolean refreshOnResume = false;
    /**
     * True from onStart to onStop. Realm change notifications trigger a reload only while it is
     * true.
     */
    public boolean resumed = false;
    public RecyclerView recyclerView = null;

    /**
     * One runnable reused by every scheduleRefresh call, so when it runs it can remove any other
     * queued posts of itself by identity.
     */
    public Runnable delayedRefresh = null;
    /**
     * Kept as a field so notifyAdapterChanged can remove an already queued delayed notify before
     * deciding again.
     */
    public final Runnable notifyCallback = ()-> notifyAdapterChanged();
    /**
     * Runnable form of stopSwipeRefresh, so the same instance can be run directly or removed from
     * the swipe layout's message queue.
     */
    public Runnable stopRefreshCallback = () -> stopSwipeRefresh();

    /**
     * Returns without effect until the fragment has both an activity and a view. Showing inflates
     * the stub on first use and sets the message every time. Hiding touches nothing if the view
     * was never inflated.
     */
    public final void showEmptyView(boolean show, int msgResId) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        View containerView = getView();
        if (containerView == null) {
            return;
        }

        if (show) {
            if (emptyView == null) {
                // After the first inflate the stub removes itself from the hierarchy, so this
                // lookup would return null; that is why emptyView is cached.
                ViewStub stub = (ViewStub) containerView.findViewById(R.id.empty_view_stub);
                if (stub == null) {
                    return;
                }

                emptyView = (TextView) stub.inflate();
            }

            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
            emptyView.setText(msgResId);
        } else {
            if (null != emptyView && emptyView.getVisibility() != View.GONE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof host.ActivityListener) {
            activityListener = (host.ActivityListener) context;
        }
    }

    /**
     * Takes the activity's Realm only when the activity is a RealmHelper.RealmProvider, and passes
     * this fragment to the loader as both its record source and its result callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof RealmHelper.RealmProvider) {
            realm = ((RealmHelper.RealmProvider) getActivity()).getRealm();
        }
        presenter = new CallLogLoader(this);
    }

    public int getLayoutId() {
        return R.layout.fragment_recycler_with_swipe_refresh_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(getLayoutId(), container, false);
        // The adapter must exist before anything calls scheduleRefresh, because loadRecords reads
        // its filter and returns an empty list without it.
        adapter = new CallLogAdapter(this);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycker_view_container);
        recyclerView.setAdapter(adapter);
        // Sets the superslim LayoutManager on the list.
        LayoutManager layoutManager = new LayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        if (null != swipeRefreshLayout) {
            // A pull gesture starts a full merger sync; the spinner stays until onResult calls
            // stopRefreshIndicator.
            swipeRefreshLayout.setOnRefreshListener(() -> onSwipeRefresh());
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        // Releases the merger and shuts the loader down. The Realm reference is only dropped,
        // because the activity that supplied it owns it.
        super.onDestroy();
        realm = null;
        if (null != callLogLoader) {
            callLogLoader.release();
            callLogLoader = null;
        }
        if (null != presenter) {
            presenter.shutdown();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        // After this, scheduleRefresh, loadRecords, onResult and notifyAdapterChanged see null
        // fields and do nothing. onAdViewRecycled also clears the adapter's time formatter.
        super.onDestroyView();
        if (null != recyclerView) {
            recyclerView = null;
        }
        if (null != adapter) {
            adapter.onAdViewRecycled();
            adapter = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the loading text until the first onResult replaces or hides it.
        showEmptyView(true, R.string.loading);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before any reload is queued, so Realm change callbacks from this start are not
        // ignored.
        resumed = true;
        // Clears the shared number-info cache, so the rows rebuilt below look their numbers up
        // again.
        obtainNumberInfoManager().reset();
        // Queues a reload from Realm right away, so rows already stored appear while the merger
        // syncs.
        scheduleRefresh(0);

        // First start: take the singleton and run syncLogs(false). Later starts run a full sync
        // only when an action asked for one, and an incremental sync otherwise.
        if (null == callLogLoader) {
            callLogLoader = CallLogMerger.getInstance();
            callLogLoader.beginOperation();
            callLogLoader.syncLogs(false);
        } else {
            callLogLoader.beginOperation();
            if (refreshOnResume) {
                callLogLoader.syncLogs(true);
            } else {
                callLogLoader.syncLogsIncremental();
            }
        }
        refreshOnResume = false;

        if (null == callLogObserver) {
            callLogObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // Only exact matches of the two base URIs trigger a sync. The observers are
                    // registered with descendants, so a change reported on a child URI is not
                    // equal to the base and is ignored here.
                    if (CallLog.Calls.CONTENT_URI.equals(uri) ||
                            ContactsContract.Contacts.CONTENT_URI.equals(uri)) {
                        if (null != callLogLoader) {
                            callLogLoader.syncLogs(true);
                        }
                    }
                }
            };
        }

        // Moves the reference time for relative labels such as "5 min ago" to now, because the
        // fragment may have been stopped for a long time.
        if (null != adapter) {
            adapter.updateRelativeTime();
        }

        // Drops any leftover subscriptions before creating new ones, so an event is not delivered
        // twice.
        if (null != nativeLogSubscription) {
            nativeLogSubscription.unsubscribe();
        }
        if (null != numberInfoSubscription) {
            numberInfoSubscription.unsubscribe();
        }

        if (null == notifyAction) {
            notifyAction = eventName -> onNotifyEvent(eventName);
        }

        // Both topics come from the debounce bus and are observed on the main thread, because
        // onNotifyEvent touches views.
        nativeLogSubscription = ((RxDebounceBus) RxBus.getBus(RxBus.BusType.Debounce))
                .subscribe("NativeLogMerged", notifyAction, AndroidSchedulers.mainThread());

        numberInfoSubscription = ((RxDebounceBus) RxBus.getBus(RxBus.BusType.Debounce))
                .subscribe("NumberInfoFound", notifyAction, AndroidSchedulers.mainThread());

        // Registration throws SecurityException when the app lacks call-log or contacts access. If
        // PermissionHelper then reports missing permission groups, the user is sent to onboarding
        // and this activity closes.
        try {
            getActivity().getContentResolver()
                    .registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
            getActivity().getContentResolver()
                    .registerContentObserver(
                            ContactsContract.Contacts.CONTENT_URI,
                            true, callLogObserver);
        } catch (SecurityException se) {
            if (!PermissionHelper.hasNoMissingGroupPermissions()) {
                AppUtils.startActivityClass(getActivity(), OnBoardWorkActivity.class);
                getActivity().finish();
                // Passing zero for both animations closes the activity without a visible
                // transition.
                getActivity().overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared first, so Realm change callbacks that arrive while stopping do not queue a
        // reload.
        resumed = false;
        if (null != callLogObserver) {
            getActivity().getContentResolver().unregisterContentObserver(callLogObserver);
        }

        if (null != nativeLogSubscription) {
            nativeLogSubscription.unsubscribe();
            nativeLogSubscription = null;
        }
        if (null != numberInfoSubscription) {
            numberInfoSubscription.unsubscribe();
            numberInfoSubscription = null;
        }

        if (null != callLogLoader) {
            // Pairs with the beginOperation in onStart; the merger itself is kept until onDestroy.
            callLogLoader.endOperation();
        }
    }

    /**
     * When true, loadRecords keeps only the newest log per e164 number, because results are sorted
     * by ts in descending order.
     */
    public boolean shouldMergeDuplicates() {
        return false;
    }

    /**
     * Rows marked deleted are 1, so lessThan 1 keeps rows with 0 and drops those soft-deleted by
     * markAllDeleted. Results are newest first, which loadRecords depends on when it merges
     * duplicates.
     */
    public RealmResults<NativeLogs> queryCallLogs(Realm realm) {
        return realm.where(NativeLogs.class)
                .lessThan("deleted", 1)
                .findAllSorted("ts", Sort.DESCENDING);
    }

    @Override
    public synchronized List<CallLogLoader.CallLogRecord> loadRecords(Realm realm) {
        final List<CallLogLoader.CallLogRecord> entries = new ArrayList<>();

        if (null == recyclerView || null == adapter) {
            return entries;
        }

        final int filterType = adapter.getFilterType();
        RealmResults<NativeLogs> logs = queryCallLogs(realm);

        // A listener is added on every call. Any later change to these results calls
        // onResultsChanged, which queues a reload 300 ms later while the fragment is started.
        logs.addChangeListener(results -> onResultsChanged((RealmResults) results));
        if (!logs.isValid()) {
            return entries;
        }

        // Filter values 1, 2 and 3 map to the platform incoming, outgoing and missed types. Filter
        // 0 keeps every type, so its default mapping is never compared.
        final int realmLogType;
        switch (filterType) {
            case 1: {
                // incoming
                realmLogType = Calls.INCOMING_TYPE;
                break;
            }
            case 2: {
                // outgoing
                realmLogType = Calls.OUTGOING_TYPE;
                break;
            }
            case 3: {
                realmLogType = Calls.MISSED_TYPE;
                break;
            }
            default: {
                realmLogType = Calls.INCOMING_TYPE;
                break;
            }
        }

        if (logs.size() > 0) {
            List<String> numbers = null;

            if (shouldMergeDuplicates()) {
                numbers = new ArrayList<>();
            }

            for (NativeLogs log : logs) {
                // A log is kept only if its block_type is 1, -1 or above 100 and CallLogMerger
                // counts its native type as blocked. For example, block_type 0 is skipped and
                // block_type 101 is kept.
                if (!(log.realmGet$block_type() > 100 || log.realmGet$block_type() == -1 || log.realmGet$block_type() == 1) || !CallLogMerger.isBlockedType(log.realmGet$native_type())) {
                    continue;
                }

                // Example: with filterType 3, only logs whose native_type equals Calls.MISSED_TYPE
                // are added.
                if (filterType == 0 || realmLogType == log.realmGet$native_type()) {
                    if (null != numbers) {
                        // Because results are newest first, the first log seen for each e164 wins
                        // and older ones are skipped. The list lookup is linear, so cost grows
                        // with the square of the log count.
                        if (!numbers.contains(log.realmGet$e164())) {
                            numbers.add(log.realmGet$e164());
                        } else {
                            continue;
                        }
                    }

                    CallLogLoader.CallLogRecord item = new CallLogLoader.CallLogRecord();
                    // name holds the raw number. The adapter dials and blocks it and passes it to
                    // the contact insert as the phone value.
                    item.name = log.realmGet$number();
                    // count 2 marks a hidden number and count 3 a log with a contact id. The
                    // adapter picks labels, icons and menus by these codes.
                    if (CallNumberUtils.isHiddenNumber(item.name, CallNumberUtils.PhoneNumberType.CALL)) {
                        item.count = 2;
                    } else if (log.realmGet$contact_id() > 0) {
                        item.count = 3;
                    }
                    // Asks the shared helper to fetch number info if needed; when info arrives,
                    // the NumberInfoFound event redraws the list.
                    obtainNumberInfoManager().refreshNumberInfo(log.realmGet$numberInfo(), log.realmGet$number(), log.realmGet$e164());
                    // number holds the display name, which the adapter shows as the first line
                    // when it is not empty.
                    item.number = log.getDisplayName(true);
                    item.timestamp = log.realmGet$ts();
                    item.type = log.realmGet$native_type();
                    // lastCheckTime carries the NativeLogs id. The delete action passes it to
                    // asyncDeleteNativeLog.
                    item.lastCheckTime = log.realmGet$id();
                    item.label = log.realmGet$e164();
                    // Integer division, so a duration of 65999 is stored as 65.
                    item.lastUpdateTime = log.realmGet$duration() / 1000L;

                    // The record keeps what NumberInfo.clone returns, not the Realm object itself.
                    item.realmObject = NumberInfo.clone(log.realmGet$numberInfo());
                    entries.add(item);
                }
            }
        }

        return entries;
    }

    @Override
    public void onResult(List<CallLogLoader.CallLogRecord> entries) {
        if (isRemoving() || isDetached()) return;

        if (recyclerView == null) return;
        if (null == adapter) return;

        // Must run before setEntries: setEntries adds the menu and ad rows to this same list,
        // after which its size is no longer zero.
        showEmptyView(entries.size() <= 0, R.string.call_log_empty_msg);
        adapter.setEntries(entries);
        stopRefreshIndicator();
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the shared reload runnable on the RecyclerView and does nothing without a view. When
     * the runnable runs, it removes its other queued posts, so calls made close together collapse
     * into one load. Example: scheduleRefresh(300) followed by scheduleRefresh(0) loads once,
     * almost at once, and cancels the 300 ms post.
     */
    public final void scheduleRefresh(long delay) {
        if (null == recyclerView) {
            return;
        }

        if (this.delayedRefresh == null) {
            this.delayedRefresh = new Runnable() {
                @Override
                public void run() {
                    if (null != recyclerView) {
                        recyclerView.removeCallbacks(CallLogPageFragment.this.delayedRefresh);
                    }
                    if (null != presenter) {
                        // The loader calls loadRecords and later delivers the list to onResult.
                        presenter.loadCallLogsAsync(CallLogPageFragment.this);
                    }
                }
            };
            recyclerView.postDelayed(this.delayedRefresh, delay);
        } else {
            recyclerView.postDelayed(this.delayedRefresh, delay);
        }
    }

    /**
     * Realm change notifications are ignored while stopped; onStart queues its own reload anyway.
     */
    private void onResultsChanged(RealmResults results) {
        if (resumed) {
            scheduleRefresh(300);
        }
    }

    // Stops the swipe refresh indicator once new data is shown
    public final void stopRefreshIndicator() {
        if (null != swipeRefreshLayout) {
            stopRefreshCallback.run();
        }
    }

    private void onSwipeRefresh() {
        if (null != swipeRefreshLayout) {
            // Cancels any queued stop of the spinner, so the indicator stays up until the sync
            // result reaches onResult.
            swipeRefreshLayout.removeCallbacks(stopRefreshCallback);
        }

        if (null != callLogLoader) {
            callLogLoader.syncLogs(true);
        }
    }

    /**
     * Clears the spinner only if it is showing.
     */
    private void stopSwipeRefresh() {
        if (null != swipeRefreshLayout && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Removes any queued notify first, so several calls leave at most one pending. RecyclerView
     * throws IllegalStateException if notified while it computes a layout, and a full notify
     * during a scroll resets the scroll, so in either case this retries 300 ms later.
     */
    public final void notifyAdapterChanged() {
        if (recyclerView != null && adapter != null) {
            recyclerView.removeCallbacks(notifyCallback);

            if (!recyclerView.isComputingLayout()
                    && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                adapter.notifyDataSetChanged();
            } else {
                // If its computeing layout, delayed notify its changed
                recyclerView.postDelayed(notifyCallback, 300);
            }
        }
    }

    /**
     * NativeLogMerged means stored logs changed, so the records are reloaded. NumberInfoFound only
     * needs a redraw, because binding refreshes each row's number info and icon.
     */
    private void onNotifyEvent(Object msg) {
        if (msg.equals("NativeLogMerged")) {
            scheduleRefresh(300);
        } else if (msg.equals("NumberInfoFound")) {
            notifyAdapterChanged();
        }
    }

    /**
     * Also used as the success callback of the single-row delete, so both deletes show this toast
     * and reload at once.
     */
    private void onDeleteAllSuccess() {
        ToastUtil.showToast(getContext(), R.string.toast_delete_number_success, Toast.LENGTH_SHORT);
        scheduleRefresh(0);
    }

    public final NumberInfoHelper obtainNumberInfoManager() {
        return NumberInfoHelper.getInstance();
    }

    public final Realm.Transaction.OnSuccess getDeleteAllSuccessCallback() {
        if (deleteAllSuccess == null) {
            deleteAllSuccess = () -> onDeleteAllSuccess();
        }
        return deleteAllSuccess;
    }

    private void onDeleteAllConfirmed(DialogInterface dialog, int which) {
        // Marks all logs deleted on a new thread and handles the result on the main thread, where
        // the adapter may be touched.
        Single.fromCallable(()->deleteAllCallLogAsync())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        if (recyclerView == null) {
                            return;
                        }

                        if (adapter == null) {
                            return;
                        }

                        // With the header shown, the filter goes back to "all" and the list
                        // reloads. Without the header, nothing here reloads.
                        if (!adapter.showHeader) {
                            return;
                        }

                        adapter.filterType = 0;
                        scheduleRefresh(0);
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * Soft delete: every row with deleted at or below 0 gets deleted set to 1, which queryCallLogs
     * then excludes. It writes to the Realm, so it must run inside a transaction, as
     * deleteAllCallLogAsync does.
     */
    public static void markAllDeleted(Realm realm) {
        RealmResults<NativeLogs> results = realm.where(NativeLogs.class)
                .lessThanOrEqualTo("deleted", 0).findAll();
        for (NativeLogs callLog2 : results) {
            callLog2.realmSet$deleted(1);
        }
    }

    /**
     * Opens its own Realm because it runs on a worker thread and Realm instances are bound to the
     * thread that opened them. A null Realm is logged and thrown, which sends the Single to
     * onError. The finally block closes the Realm even if the transaction fails.
     */
    public static Object deleteAllCallLogAsync() throws Exception {
        Realm realm = RealmHelper.openRealm();
        if (null == realm) {
            CrashlyticsLog.logDebug("CallLogPageFragment", "[asyncDeleteAllCallLog] null realm object");
            throw new Exception();
        } else {
            try {
                realm.executeTransaction(realm1 -> markAllDeleted(realm1));
            } finally {
                realm.close();
            }
        }
        return null;
    }

    public final void showDeleteAllDialog() {
        if (getContext() == null) return;

        MessageConfirmDialog confirm = new MessageConfirmDialog(getContext());
        confirm.setTitle(R.string.call_log_delete_all_warning_msg);
        confirm.setSecondButtonText(R.string.call_log_delete_all_confirm_btn);
        confirm.setSecondListener((dialog, which) -> onDeleteAllConfirmed(dialog, which));
        confirm.show();
    }

    /**
     * Record encoding: state 2 is a call row; state 3 is the filter menu with count 0, the guide
     * banner with count 3 or the ad with count 10005. A missing record or any other code shows as
     * a separator.
     */
    public static final class CallLogAdapter extends StickySingleAdRecyclerViewAdapter {
        private static final int ITEM_TYPE_MENU = 0;
        private static final int ITEM_TYPE_NORMAL = 1;
        private static final int ITEM_TYPE_SEPATATOR = 2;
        private static final int ITEM_TYPE_GUIDE = 3;
        /**
         * Same value as the record count that marks an ad row in setEntries and getItemViewType.
         */
        private static final int ITEM_TYPE_AD = 10005;

        /**
         * Held weakly so the adapter does not keep a destroyed fragment alive; every use checks
         * get() for null.
         */
        public WeakReference<CallLogPageFragment> fragment;
        /**
         * 0 means all; 1, 2 and 3 are the platform incoming, outgoing and missed types. -1 is set
         * briefly by the delete-all menu entry and reset to 0 by onFilterSelected.
         */
        public int filterType = 0;
        public View.OnClickListener guideBannerListener = null;
        public View.OnClickListener itemClickListener = null;
        public View.OnClickListener callClickListener = null;
        public View.OnClickListener infoClickListener = null;
        public CallLogGuideDialog.GuideItemsProvider filterAdapterFactory = null;
        public DateLabelFormatter timeFormatter = null;
        public boolean showCallIcon = true;
        /**
         * Also moves the ad position from 1 to 2 in getAdPosition.
         */
        public boolean showGuide = false;
        /**
         * When true, setEntries adds the filter menu and ad rows, and delete-all resets the filter
         * before reloading.
         */
        public boolean showHeader = true;

        /**
         * The list from setEntries, used in place, so inserts and removals here change the same
         * list the fragment passed in.
         */
        public List<CallLogLoader.CallLogRecord> entries = null;
        /**
         * Held weakly, so getReporter may need to build a new helper on a later call.
         */
        public WeakReference<ReportCallHelper> reporter = null;

        public CallLogAdapter(CallLogPageFragment activity) {
            // The base class gets the ad unit id for result ads from AdConfig.
            super(activity.getContext(), AdConfig.INSTANCE.getAdUnitId(AdUnit.ResultAd.INSTANCE));

            fragment = new WeakReference<>(activity);
            timeFormatter = new DateLabelFormatter(activity.getContext());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case ITEM_TYPE_MENU: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.listitem_specific_calllog_menu, parent, false);
                    // A new menu holder starts with the label of the current filter, so a
                    // recreated header matches the active filter.
                    final CallLogMenuViewHolder menuHolder = new CallLogMenuViewHolder(itemView, getFilterLabel(parent.getContext(), filterType));
                    holder = menuHolder;
                    break;
                }
                case ITEM_TYPE_NORMAL: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.listitem_specific_complicate_call_log, parent, false);
                    holder = new CallLogItemViewHolder(itemView);
                    break;
                }
                case ITEM_TYPE_SEPATATOR: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.listitem_separator, parent, false);
                    holder = new RecyclerView.ViewHolder(itemView) { };
                    break;
                }
                case ITEM_TYPE_GUIDE: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.listitem_specific_call_log_guide_layout, parent, false);
                    holder = new CallLogGuideViewHolder(itemView);
                    break;
                }
                case ITEM_TYPE_AD: {
                    holder = createAdViewHolder(parent);
                    break;
                }
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            CallLogLoader.CallLogRecord record = getEntry(position);
            if (record == null) {
                return ITEM_TYPE_SEPATATOR;
            }

            switch (record.state) {
                case 2: {
                    return ITEM_TYPE_NORMAL;
                }
                case 3: {
                    if (record.count == 0) {
                        return ITEM_TYPE_MENU;
                    } else if (record.count == 3) {
                        return ITEM_TYPE_GUIDE;
                    } else if (record.count == 10005) {
                        return ITEM_TYPE_AD;
                    }
                }
            }
            return ITEM_TYPE_SEPATATOR;
        }

        @Override
        public int getItemCount() {
            return (null == entries) ? 0 : entries.size();
        }

        @Override
        public int getAdPosition() {
            // The ad slot is one row lower while the guide banner is shown.
            return showGuide ? 2 : 1;
        }

        @Override
        public void onAdViewRecycled() {
            super.onAdViewRecycled();
            timeFormatter = null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Layout params are applied before the null check, so even an out-of-range position
            // gets them.
            applyLayoutParams(holder, position);
            CallLogLoader.CallLogRecord record = getEntry(position);
            if (null == record) return;

            switch (getItemViewType(position)) {
                case ITEM_TYPE_MENU: {
                    bindMenuViewHolder(holder);
                    break;
                }
                case ITEM_TYPE_GUIDE: {
                    holder.itemView.setOnClickListener(getGuideBannerListener());
                    break;
                }
                case ITEM_TYPE_AD: {
                    bindAdViewHolder(holder);
                    break;
                }
                case ITEM_TYPE_NORMAL: {
                    // Binding a row refreshes its number info; when the info arrives,
                    // NumberInfoFound triggers notifyAdapterChanged.
                    if (null != fragment.get()) {
                        fragment.get().obtainNumberInfoManager()
                                .refreshNumberInfo(record.realmObject, record.name, record.label);
                    }

                    // The record on the row is what the item menu reads when the row is tapped.
                    holder.itemView.setTag(record);
                    CallLogItemViewHolder normalHolder = (CallLogItemViewHolder) holder;

                    // Hidden numbers show only the private-number label. Otherwise a non-empty
                    // display name goes on the first line with the formatted e164 below it, and
                    // without a name the formatted e164 stands alone.
                    if (record.count == 2) {
                        // this is private number
                        ((CallLogItemViewHolder) holder).firstLineText.setText(R.string.calldialog_private_number);
                        normalHolder.secondLineText.setVisibility(View.GONE);
                    } else if (record.count == 3) {
                        if (TextUtils.isEmpty(record.number)) {
                            ((CallLogItemViewHolder) holder).firstLineText.setText(CallNumberUtils.formatNumber(record.label));
                            normalHolder.secondLineText.setVisibility(View.GONE);
                        } else {
                            ((CallLogItemViewHolder) holder).firstLineText.setText(record.number);
                            normalHolder.secondLineText.setText(CallNumberUtils.formatNumber(record.label));
                            normalHolder.secondLineText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!TextUtils.isEmpty(record.number)) {
                            ((CallLogItemViewHolder) holder).firstLineText.setText(record.number);
                            normalHolder.secondLineText.setText(CallNumberUtils.formatNumber(record.label));
                            normalHolder.secondLineText.setVisibility(View.VISIBLE);
                        } else {
                            ((CallLogItemViewHolder) holder).firstLineText.setText(CallNumberUtils.formatNumber(record.label));
                            normalHolder.secondLineText.setVisibility(View.GONE);
                        }
                    }

                    ((CallLogItemViewHolder) holder).communityTag.setVisibility(isCommunityTagged(record.realmObject) ? View.VISIBLE : View.GONE);

                    // Types other than incoming, outgoing and missed leave the indicator image as
                    // it was.
                    switch (record.type) {
                        case Calls.INCOMING_TYPE: {
                            ((CallLogItemViewHolder) holder).indicator.setImageResource(R.drawable.calllogs_incoming_icon);
                            break;
                        }
                        case Calls.OUTGOING_TYPE: {
                            ((CallLogItemViewHolder) holder).indicator.setImageResource(R.drawable.calllogs_outgiong_icon);
                            break;
                        }
                        case Calls.MISSED_TYPE: {
                            ((CallLogItemViewHolder) holder).indicator.setImageResource(R.drawable.calllogs_missed_icon);
                            break;
                        }
                    }

                    if (null != timeFormatter) {
                        ((CallLogItemViewHolder) holder).callTime.setText(timeFormatter.formatLabel(record.timestamp));
                    }

                    ((CallLogItemViewHolder) holder).leftImage.setImageResource(getIconResource(record, record.realmObject));
                    ((CallLogItemViewHolder) holder).leftImage.setOnClickListener(getInfoClickListener());

                    if (showCallIcon) {
                        ((CallLogItemViewHolder) holder).callIcon.setImageResource(
                                record.count == 2 ? R.drawable.icon_call_disable : R.drawable.icon_call);
                        ((CallLogItemViewHolder) holder).callIcon.setEnabled(record.count != 2);
                        ((CallLogItemViewHolder) holder).callIcon.setTag(record);
                        ((CallLogItemViewHolder) holder).callIcon.setOnClickListener(getCallClickListener());
                    } else {
                        ((CallLogItemViewHolder) holder).callIcon.setVisibility(View.INVISIBLE);
                    }

                    holder.itemView.setOnClickListener(getItemClickListener());
                    break;
                }
            }
        }

        public void setItemClickListener(View.OnClickListener listener) {
            this.itemClickListener = listener;
        }

        public void setShowCallIcon(boolean show) {
            this.showCallIcon = show;
        }

        /**
         * Changes and keeps the list it is given, or a new one if it is null. Example: with the
         * header on, records A and B become menu, ad, A, B, so getItemCount returns 4; an empty
         * list becomes just menu and ad.
         */
        public void setEntries(List<CallLogLoader.CallLogRecord> items) {
            if (null == items) {
                items = new ArrayList<>();
            }

            if (showHeader) {
                CallLogLoader.CallLogRecord headLine = new CallLogLoader.CallLogRecord();
                headLine.state = 3;
                headLine.count = 0;
                // Both branches put the header at index 0; the ad then goes at index 1.
                if (items.size() <= 0) {
                    items.add(headLine);
                } else {
                    items.add(0, headLine);
                }

                // Ad item placed right after the filter menu
                headLine = new CallLogLoader.CallLogRecord();
                headLine.state = 3;
                headLine.count = 10005;
                items.add(1, headLine);
            }

            entries = items;
        }

        public void setShowHeader(boolean show) {
            this.showHeader = show;
        }

        public int getFilterType() {
            return filterType;
        }

        private void showFilterMenu(CallLogMenuViewHolder holder, View anchor) {
            // Builds the menu labels and a parallel array of filter values, so the tapped position
            // indexes straight into filterValues.
            final Context context = anchor.getContext();
            if (context == null) return;

            final Resources res = context.getResources();
            final List<String> menu = new ArrayList<>();
            final int[] filterValues;

            // With the header on, this count includes the menu and ad rows, so an empty log still
            // gives 2 and the delete-all entry appears.
            int count = getItemCount();
            menu.add(res.getString(R.string.call_log_all_in_menu));
            menu.add(res.getString(R.string.call_log_incoming));
            menu.add(res.getString(R.string.call_log_outgoing));
            menu.add(res.getString(R.string.call_log_missed));
            if (count > 1) {
                menu.add(res.getString(R.string.call_log_delete_all));
                // The platform type constants for incoming, outgoing and missed are 1, 2 and 3.
                // These are the same values applyFilter and loadRecords switch on.
                filterValues = new int[] {0, Calls.INCOMING_TYPE, Calls.OUTGOING_TYPE, Calls.MISSED_TYPE, -1};
            } else {
                filterValues = new int[] {0, Calls.INCOMING_TYPE, Calls.OUTGOING_TYPE, Calls.MISSED_TYPE};
            }

            final ListPopupWindow menuList = new ListPopupWindow(context);
            menuList.setBackgroundDrawable(anchor.getResources().getDrawable(R.drawable.popup_dropdown_bg));
            // Fixed width of 250 dp, converted to pixels for this display.
            menuList.setWidth(DisplayUtils.dpToPx(context, 250.0F));
            menuList.setHeight(ListPopupWindow.WRAP_CONTENT);
            menuList.setAnchorView(anchor);
            menuList.setDropDownGravity(Gravity.RIGHT | Gravity.TOP);
            menuList.setAdapter(new ArrayAdapter<>(context, R.layout.menu_item_layout, R.id.title, menu));
            menuList.setModal(true);
            // The row's position in the popup selects the filter value at the same index.
            menuList.setOnItemClickListener((parent, view, position, id) -> onFilterSelected(holder, filterValues, menuList, parent, view, position, id));

            menuList.show();
        }

        private void showItemMenu(View button) {
            // Only rows bound in onBindViewHolder carry a record tag; other views are ignored.
            if (!(button.getTag() instanceof CallLogLoader.CallLogRecord)) return;
            Analytics3.trackCallLogTab(2, 0);
            final CallLogLoader.CallLogRecord log = (CallLogLoader.CallLogRecord) button.getTag();

            final CallLogActionOptionDialog optionDlg = new CallLogActionOptionDialog(button.getContext());
            optionDlg.setMetaphorImage(getIconResource(log, log.realmObject));

            // actions is parallel to the text and icon ids given to the dialog: the option index
            // the dialog reports picks the action at the same index.
            int[] actions;
            // Hidden numbers get only delete and block, with no name or number shown.
            if (log.count == 2) {
                optionDlg.setCallLogName(button.getContext().getString(R.string.calldialog_private_number));
                optionDlg.setCallLogNumber(null);
                optionDlg.setTextIds(new int[]{R.string.call_log_context_menu_delete, R.string.call_log_context_menu_block_private});
                optionDlg.setIconIds(new int[] {R.drawable.icon_s_delete, R.drawable.icon_s_block});

                actions = new int[] {ACTION_DELETE, ACTION_BLACKLIST};
            } else {
                // Falls back to the "unknown" string when the display name is empty.
                final String title = TextUtils.isEmpty(log.number) ? optionDlg.getContext().getString(R.string.unknown) : log.number;
                final String subtitle = log.displayName;
                optionDlg.setCallLogName(title);
                optionDlg.setCallLogNumber(subtitle);

                // contact
                if (log.count == 3) {
                    optionDlg.setTextIds(new int[]{R.string.call_log_context_menu_delete, R.string.call_log_context_menu_block});
                    optionDlg.setIconIds(new int[]{R.drawable.icon_s_delete, R.drawable.icon_s_block});
                    actions = new int[] {ACTION_DELETE, ACTION_BLACKLIST};
                } else {
                    // The full version adds reporting as not spam and an online search to the four
                    // base actions.
                    if (AppInfo.isFullVersion()) {
                        optionDlg.setTextIds(new int[] {R.string.call_log_context_menu_save_to_contact,
                                R.string.call_log_context_menu_delete, R.string.call_log_context_menu_block,
                                R.string.call_log_context_menu_report_spam, R.string.call_log_context_menu_report_info,
                                R.string.call_log_context_menu_search_junkcall});
                        optionDlg.setIconIds(new int[]{R.drawable.icon_s_add, R.drawable.icon_s_delete, R.drawable.icon_s_block,
                                R.drawable.icon_s_report, R.drawable.icon_s_report, R.drawable.icon_s_view_info});
                        actions = new int[] {ACTION_SAVE_TO_CONTACT, ACTION_DELETE, ACTION_BLACKLIST, ACTION_REPORT_SPAM, ACTION_REPORT_NON_SPAM, ACTION_SEARCH_ONLINE};
                    } else {
                        actions = new int[] {ACTION_SAVE_TO_CONTACT, ACTION_DELETE, ACTION_BLACKLIST, ACTION_REPORT_SPAM};
                        optionDlg.setTextIds(new int[] {R.string.call_log_context_menu_save_to_contact,
                                R.string.call_log_context_menu_delete, R.string.call_log_context_menu_block,
                                R.string.call_log_context_menu_report_spam});
                        optionDlg.setIconIds(new int[]{R.drawable.icon_s_add, R.drawable.icon_s_delete, R.drawable.icon_s_block,
                                R.drawable.icon_s_report});
                    }

                    optionDlg.setMetaphorImage(getIconResource(log, log.realmObject));
                    optionDlg.setCommunityTagVisible(isCommunityTagged(log.realmObject));
                }
            }

            optionDlg.setItemSelectListener(option-> onActionSelected(actions, optionDlg, log, option));

            optionDlg.show();
        }

        private void onFilterSelected(CallLogMenuViewHolder holder, int[] values, ListPopupWindow menu, AdapterView parent, View view, int position, long id) {
            // The filter is applied before the popup is dismissed, so the menu label already shows
            // the new choice.
            applyFilter(holder, view.getContext(), values[position]);
            menu.dismiss();

            if (null != fragment && null != fragment.get()) {
                // A value of -1 opens the delete-all dialog and sets filterType back to 0, which
                // matches the "all" label applyFilter shows for it.
                if (filterType == -1) {
                    filterType = 0;
                    fragment.get().showDeleteAllDialog();
                } else {
                    // Any real filter reloads the records at once through the fragment, since
                    // loadRecords reads filterType.
                    fragment.get().scheduleRefresh(0L);
                }
            }
        }

        // Shows the call log guide dialog
        private void showInfoDialog(View button) {
            Analytics3.trackCallLogTab(1, 0);
            CallLogGuideDialog dlg = new CallLogGuideDialog(button.getContext());
            dlg.setListAdapter(createFilterAdapter());
            dlg.setOnDismissListener(createGuideDismissListener());
            dlg.show();
        }

        /**
         * The guide items provider is created on first use and reused for both guide entry points.
         */
        public final BaseAdapter createFilterAdapter() {
            if (this.filterAdapterFactory == null) {
                this.filterAdapterFactory = new CallLogGuideDialog.GuideItemsProvider();
            }

            return this.filterAdapterFactory.getAdapter();
        }

        /**
         * Dismissing a guide dialog calls dismissGuide 150 ms later on the main thread's handler.
         */
        public final DialogInterface.OnDismissListener createGuideDismissListener() {
            return new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissGuide();
                        }
                    }, 150);
                }
            };
        }

        /**
         * A missing number info counts as untagged.
         */
        public final boolean isCommunityTagged(NumberInfo info) {
            return info != null ? info.isCommunityTagged() : false;
        }

        public final View.OnClickListener getCallClickListener() {
            if (null == this.callClickListener) {
                this.callClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(v.getTag() instanceof CallLogLoader.CallLogRecord)) return;
                        if (v.getContext() == null) return;
                        Analytics3.trackCallLogTab(0, 1);

                        CallLogLoader.CallLogRecord log = (CallLogLoader.CallLogRecord) v.getTag();

                        if (log.count == 2) {
                        } else {
                            Analytics2.logFlurryEvent("50_CallBtnEvent", "50_inList");
                            AppUtils.callIfPermitted(v.getContext(), log.name, false, -1);
                        }
                    }
                };
            }
            return this.callClickListener;
        }

        /**
         * The left image opens the same guide dialog as the banner, with different analytics.
         */
        public final View.OnClickListener getInfoClickListener() {
            if (null == this.infoClickListener) {
                this.infoClickListener = view-> showInfoDialog(view);
            }
            return this.infoClickListener;
        }

        public final View.OnClickListener getGuideBannerListener() {
            if (null == this.guideBannerListener) {
                this.guideBannerListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics2.logFlurryEvent("50_click_calllogGuideBanner", "itemSel");
                        CallLogGuideDialog dlg = new CallLogGuideDialog(v.getContext());
                        dlg.setListAdapter(createFilterAdapter());
                        dlg.setOnDismissListener(createGuideDismissListener());
                        dlg.show();
                    }
                };
            }
            return this.guideBannerListener;
        }

        public final View.OnClickListener getItemClickListener() {
            if (null == this.itemClickListener) {
                this.itemClickListener = view-> showItemMenu(view);
            }
            return itemClickListener;
        }

        /**
         * Because only a weak reference holds the helper, it can be reclaimed between calls and
         * rebuilt on the next one. This returns null when no helper is alive and the fragment or
         * its context is gone.
         */
        public final ReportCallHelper getReporter() {
            if (null == this.reporter || null == this.reporter.get()) {
                if (null != fragment && null != fragment.get() && fragment.get().getContext() != null) {
                    ReportCallHelper helper = new ReportCallHelper(fragment.get().getContext());
                    this.reporter = new WeakReference<>(helper);
                }
            }

            return null != this.reporter ? this.reporter.get() : null;
        }

        /**
         * Sets the reference time that formatLabel measures call times against.
         */
        public void updateRelativeTime() {
            if (null != timeFormatter) {
                this.timeFormatter.setTimestamp(System.currentTimeMillis());
            }
        }

        /**
         * Hidden numbers and contacts get fixed icons. Other rows use the icon id from their
         * number info, or the no-internet icon when there is none.
         */
        public final int getIconResource(CallLogLoader.CallLogRecord entry, NumberInfo info) {
            switch (entry.count) {
                case 2: {
                    return R.drawable.icon_unknown;
                }
                case 3: {
                    return R.drawable.ic_contact;
                }
                default: {
                    return info == null ? R.drawable.ic_no_internet : info.getMetaphorId();
                }
            }
        }

        /**
         * The cases are the platform type constants 1, 2 and 3; any other value, including 0 and
         * -1, gets the "all" label.
         */
        public final String getFilterLabel(Context context, int type) {
            switch(type) {
                case Calls.INCOMING_TYPE: {
                    return context.getString(R.string.call_log_incoming);
                }
                case Calls.OUTGOING_TYPE: {
                    return context.getString(R.string.call_log_outgoing);
                }
                case Calls.MISSED_TYPE: {
                    return context.getString(R.string.call_log_missed);
                }
                default: {
                    return context.getString(R.string.call_log_all);
                }
            }
        }

        /**
         * Sets the menu label, logs the choice and stores the action as filterType. -1 shows the
         * "all" label because onFilterSelected turns it into the delete-all dialog. An unknown
         * action keeps the old label, logs nothing and is still stored.
         */
        public final void applyFilter(CallLogMenuViewHolder holder, Context context, int action) {
            String eventType = null;

            switch (action) {
                case 0: {
                    holder.filterLabel = context.getString(R.string.call_log_all);
                    eventType = "all";
                    break;
                }
                case 1: {
                    holder.filterLabel = context.getString(R.string.call_log_incoming);
                    eventType = "incoming";
                    break;
                }
                case 2: {
                    holder.filterLabel = context.getString(R.string.call_log_outgoing);
                    eventType = "outgoing";
                    break;
                }
                case 3: {
                    holder.filterLabel = context.getString(R.string.call_log_missed);
                    eventType = "miss";
                    break;
                }
                case -1: {
                    holder.filterLabel = context.getString(R.string.call_log_all);
                    eventType = "deleteall";
                    break;
                }
            }

            if (eventType != null) {
                Analytics2.logFlurryEvent("50_filterMenuClick", eventType);
            }

            if (holder.leftText != null) {
                holder.leftText.setText(holder.filterLabel);
            }

            this.filterType = action;
        }

        public final void bindMenuViewHolder(RecyclerView.ViewHolder holder) {
            if(!(holder instanceof CallLogMenuViewHolder)) return;
            final CallLogMenuViewHolder menuHolder = (CallLogMenuViewHolder) holder;
            ((ListItemLayout) menuHolder.itemView).setDividerEnalbe(false);
            menuHolder.itemView.setOnClickListener(view-> showFilterMenu(menuHolder, view));
            menuHolder.leftText.setText(menuHolder.filterLabel);
        }

        /**
         * Saves the preference that the guide has been seen, even when no row is removed. The row
         * at index 0 is removed only when it is a guide record and the list has more than one
         * entry; showGuide is cleared only in that size case.
         */
        public void dismissGuide() {
            if (!this.showGuide) {
                return;
            }

            PrefStore.getInstance().putBoolean("prefCallLogGuideDisplayed", true);
            if (entries != null && entries.size() > 1) {
                CallLogLoader.CallLogRecord entry = entries.get(0);
                this.showGuide = false;
                if (entry.state == 3
                        && entry.count == 3) {
                    entries.remove(0);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Returns null for any position outside the list, which the callers show as a separator.
         */
        public CallLogLoader.CallLogRecord getEntry(int position) {
            return position >= 0 && null != entries && position < entries.size()
                    ? entries.get(position) : null;
        }

        private void onActionSelected(int[] actions, CallLogActionOptionDialog optionDlg, CallLogLoader.CallLogRecord log, int actionIndex) {
            // The dialog reports an index into actions; an index past its end is ignored.
            if (null == actions || actionIndex >= actions.length) {
                return;
            }

            final int action = actions[actionIndex];

            switch(action) {
                case ACTION_CALL: {
                    Context context = optionDlg.getContext();
                    if (context == null) return;

                    // Hidden numbers cannot be called back, so the action stops here.
                    if (log.count == 2) {
                        return;
                    } else {
                        Analytics2.logFlurryEvent("50_CallBtnEvent", "50_inMenu");
                        AppUtils.callIfPermitted(context, log.name, false, -1);
                    }
                    break;
                }
                case ACTION_BLACKLIST: {
                    Analytics2.logFlurryEvent("50_block_in_calllog", "itemSel");
                    if (null == fragment || null == fragment.get() || null == fragment.get().realm) {
                        return;
                    }

                    // A positive result is a message id meaning the number is already stored, and
                    // the user gets that message as a toast.
                    final int errorRes = RealmHelper.getErrorMessageIfNumberDuplicate(log.name);
                    if (errorRes > 0) {
                        ToastUtil.showToast(optionDlg.getContext(), errorRes, Toast.LENGTH_SHORT);
                        return;
                    }

                    // Numbers that are not hidden and not empty get a confirm dialog. Otherwise a
                    // separate screen opens, with its id passed to SingleFragmentActivity.
                    if (log.count != 2 && !TextUtils.isEmpty(log.name)) {
                        MessageConfirmDialog confirm = new MessageConfirmDialog(fragment.get().getContext());
                        confirm.setTitle(R.string.dialog_add_to_black_list_confirm_msg);
                        confirm.setSecondListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (null == fragment || null == fragment.get() || null == fragment.get().realm) {
                                    return;
                                }

                                // Passes -1, the display name and the raw number; the success
                                // callback shows a toast and records the block.
                                RealmHelper.asyncInsertOrUpdateCustomNumber(-1, log.number, log.name, new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        ToastUtil.showToast(confirm.getContext(), R.string.toast_add_to_black_list_success, Toast.LENGTH_SHORT);
                                        if (confirm.getContext() != null) {
                                            CallEventTracker.getInstance().trackBlockNumber(confirm.getContext().getApplicationContext(), log, CallEventTracker.Page.CallLog);
                                        }
                                    }
                                });
                            }
                        });
                        confirm.show();
                    } else {
                        if (fragment.get().getContext() != null) {
                            SingleFragmentActivity.startActivity2(fragment.get().getContext(), 13);
                        }
                        return;
                    }
                    break;
                }
                case ACTION_SAVE_TO_CONTACT: {
                    Analytics2.logFlurryEvent("50_add_contact_in_calllog", "itemSel");
                    // Opens the contacts insert screen with the raw number as phone and the
                    // display name as name when there is one.
                    Intent intent  = new Intent(Intent.ACTION_INSERT);
                    intent.setType("vnd.android.cursor.dir/raw_contact");
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, log.name);
                    if (!TextUtils.isEmpty(log.number)) {
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, log.number);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    optionDlg.getContext().startActivity(intent);
                    if (fragment.get() != null) {
                        // Saving a contact changes how logs match contacts, so the next onStart
                        // runs a full sync.
                        fragment.get().refreshOnResume = true;
                    }
                    break;
                }
                case ACTION_DELETE: {
                    if (null == fragment || null == fragment.get() || null == fragment.get().realm) {
                        return;
                    }

                    Analytics2.logFlurryEvent("50_delele_in_calllog", "itemSel");
                    MessageConfirmDialog confirm = new MessageConfirmDialog(fragment.get().getContext());
                    confirm.setTitle(R.string.dialog_delete_histroy_confirm_msg);
                    confirm.setSecondListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null == fragment || null == fragment.get() || null == fragment.get().realm) {
                                return;
                            }

                            // Deletes by the NativeLogs id kept in lastCheckTime, and reloads
                            // through the shared success callback.
                            RealmHelper.asyncDeleteNativeLog(log.lastCheckTime, fragment.get().getDeleteAllSuccessCallback());
                        }
                    });
                    confirm.show();
                    break;
                }
                case ACTION_SEARCH_ONLINE: {
                    // Opens a lookup page in the in-app web screen, with the raw number added to
                    // the query.
                    if (getContext() != null) {
                        AppUtils.startWebActivityNoTitle(getContext(), "https://lookup.example/?ft=" + log.name, true, true, false);
                    }
                    break;
                }
                case ACTION_REPORT_SPAM: {
                    Analytics2.logFlurryEvent("50_report_spam_in_calllog", "itemSel");
                    ReportCallHelper reporter = getReporter();
                    if (null != reporter) {
                        // Sends the raw number, the e164, an empty third value, the user tag from
                        // number info if present and a category derived from the call type. On
                        // success the block is recorded with the e164 and the duration in seconds.
                        reporter.startReportSpam(log.name, log.label, "", log.realmObject == null ? null : log.realmObject.realmGet$userTag(), ReportCallParcel.mapCallCategory(log.type), new ReportCallHelper.ResultListener() {
                            @Override
                            public void onResult(boolean success) {
                                if (success && CallLogAdapter.this.getContext() != null) {
                                    CallEventTracker tracker = CallEventTracker.getInstance();
                                    Context context = CallLogAdapter.this.getContext().getApplicationContext();
                                    tracker.trackBlockNumberByNumber(context, log.label, log.lastUpdateTime, CallEventTracker.Page.CallLog);
                                }
                            }
                        });
                    }
                    break;
                }
                case ACTION_REPORT_NON_SPAM: {
                    Analytics2.logFlurryEvent("50_report_nonspam_in_calllog", "itemSel");
                    // Reporting as not spam needs number info, so records without it do nothing.
                    if (log.realmObject != null) {
                        ReportCallHelper reporter = getReporter();
                        if (null != reporter) {
                            reporter.startReportNonSpam(log.realmObject, ReportCallParcel.mapCallCategory(log.type), new ReportCallHelper.ResultListener() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success && CallLogAdapter.this.getContext() != null) {
                                        CallEventTracker tracker = CallEventTracker.getInstance();
                                        Context context = CallLogAdapter.this.getContext().getApplicationContext();
                                        tracker.trackBlockNumberByNumber(context, log.realmObject.realmGet$e164(), log.lastUpdateTime, CallEventTracker.Page.CallLog);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Action ids stored in the arrays built by showItemMenu and matched in onActionSelected;
         * they are not the positions of options in the dialog.
         */
        private static final int ACTION_CALL = 0;
        private static final int ACTION_BLACKLIST = 1;
        private static final int ACTION_SAVE_TO_CONTACT = 2;
        private static final int ACTION_DELETE = 3;
        private static final int ACTION_REPORT_SPAM = 4;
        private static final int ACTION_REPORT_NON_SPAM = 5;
        private static final int ACTION_SEARCH_ONLINE = 6;
    }

    /**
     * Builds the banner text as title, a newline, the message, a space and the link, each part
     * with its own style. Example: a 5-char title and a 10-char message give a title span of 0–5,
     * a message span of 5–16 covering the newline, and a link span starting at 17.
     */
    public static final class CallLogGuideViewHolder extends RecyclerView.ViewHolder {
        public CallLogGuideViewHolder(View itemView) {
            super(itemView);
            final Context context = itemView.getContext();
            TextView messageView = (TextView) itemView.findViewById(R.id.tv_message);
            String title = context.getString(R.string.call_log_guide_title);
            String message = context.getString(R.string.call_log_guide_message);
            String link = context.getString(R.string.call_log_guide_know_more);
            int len = title.length();
            int bodyLen = message.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(title);
            ssb.setSpan(new TextAppearanceSpan(itemView.getContext(),
                    R.style.calllog_guide_title_style), 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append("\n");
            ssb.append(message);
            ssb.setSpan(new TextAppearanceSpan(itemView.getContext(),
                    R.style.calllog_guide_msg_style), len, len + bodyLen + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(" ");
            ssb.append(link);
            ssb.setSpan(new TextAppearanceSpan(itemView.getContext(),
                    R.style.calllog_guide_link_style), len + bodyLen + 2, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            messageView.setText(ssb);
        }
    }

    /**
     * filterLabel holds the text for leftText, so applyFilter can change it and a later bind shows
     * it again.
     */
    public static final class CallLogMenuViewHolder extends RecyclerView.ViewHolder {
        public TextView leftText;
        public String filterLabel;

        public CallLogMenuViewHolder(View itemView, String actionLabel) {
            super(itemView);
            leftText = (TextView) itemView.findViewById(R.id.left_text);
            ImageView rightImage = (ImageView) itemView.findViewById(R.id.right_image);
            filterLabel = actionLabel;
        }
    }

    /**
     * Looks up each row view once, so binding does not search the view tree again.
     */
    public static final class CallLogItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView leftImage;
        public TextView firstLineText;
        public TextView secondLineText;
        public TextView communityTag;
        public ImageView indicator;
        public TextView callTime;
        public ImageView callIcon;

        public CallLogItemViewHolder(View itemView) {
            super(itemView);
            leftImage = (ImageView) itemView.findViewById(R.id.left_image);
            firstLineText = (TextView) itemView.findViewById(R.id.first_line_text);
            secondLineText = (TextView) itemView.findViewById(R.id.second_line_text);
            indicator = (ImageView) itemView.findViewById(R.id.indicator);
            callTime = (TextView) itemView.findViewById(R.id.call_time);
            callIcon = (ImageView) itemView.findViewById(R.id.call_icon);
            communityTag = (TextView) itemView.findViewById(R.id.tv_community_tag);
        }
    }

}
