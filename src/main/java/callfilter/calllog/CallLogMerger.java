/*
 * Reads the device call log through a ContentResolver on RealmHelper's executor and mirrors it
 * into NativeLogs rows, tagging each row with the type of a BlockHistory record matched by number
 * and time. A sync first compares the stored log count, log id and last merge time with the
 * current log to choose between a pass over every row and a pass over only rows dated since the
 * last merge. It then walks the cursor inside one Realm transaction, updating rows it already has,
 * creating rows whose mapped type is 1, 2 or 3, and deleting loaded rows that no native entry
 * claimed. Contact ids and names come from three per-number caches shared across syncs and cleared
 * whenever a pass starts from time 0. Each sync body holds a lock, and a "NativeLogMerged" event
 * is posted on the main thread whether the sync finishes or fails.
 */
package callfilter.calllog;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.CallNumberUtils;

import app.compat.CrashlyticsLog;
import app.compat.SdkVersion;

import app.data.NativeLogs;
import app.data.BlockHistory;
import app.data.NumberInfo;
import app.data.RealmHelper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import app.contact.ContactLookup;
import app.prefs.PrefStore;
import com.pelmetro.callfilter.widget.rxbus.RxBus;

/**
 * Copies the device call log into NativeLogs rows. It keeps only blocked types, refreshes names and
 * contacts on rows it already has, and deletes rows whose native entry is gone.
 */
public class CallLogMerger {
    /**
     * Singleton created lazily by getInstance and set back to null by release once no operation is
     * active.
     */
    public static CallLogMerger instance;
    /**
     * Held for the whole body of each sync, so syncs run one at a time and never touch the caches
     * or callLogColumns together.
     */
    public final Object lock = new Object();
    /**
     * Projection chosen by getProjectionColumns on the first sync and reused for the life of this
     * instance; it is null until then.
     */
    public String[] callLogColumns = null;
    /**
     * Contact id per number string as passed by the caller; 0 is stored for numbers without a
     * contact, so they are not resolved again.
     */
    public HashMap<String, Long> contactIdCache = new HashMap<>();
    /**
     * Display name per number string; because the check uses containsKey, a stored empty or null
     * name is still returned.
     */
    public HashMap<String, String> displayNameCache = new HashMap<>();
    /**
     * Raw ContactLookup result per number. resolveContactId stores the pair only when the contact
     * id is above 0 and stores null otherwise, while resolveDisplayName stores whatever the lookup
     * returned.
     */
    public HashMap<String, Pair<Long, String>> lookupCache = new HashMap<>();
    /**
     * Count of operations begun but not yet ended; release keeps the singleton while the count is
     * above 0. runSync does not change it.
     */
    public AtomicInteger activeCount = new AtomicInteger(0);
    /**
     * Chosen once in the constructor and applied to the raw TYPE value of each cursor row that has
     * no NativeLogs match.
     */
    public BlockTypeMapper typeMapper = null;

    /**
     * Compares the manufacturer, lowercased with Locale.US so the device locale cannot change the
     * result, against four names; any other manufacturer gets DefaultTypeMapper.
     */
    public CallLogMerger() {
        if (Build.MANUFACTURER.toLowerCase(Locale.US).equals("samsung")) {
            typeMapper = new SamsungTypeMapper();
        } else if (Build.MANUFACTURER.toLowerCase(Locale.US).equals("lge")) {
            typeMapper = new LgTypeMapper();
        } else if (Build.MANUFACTURER.toLowerCase(Locale.US).equals("oppo")) {
            typeMapper = new OppoTypeMapper();
        } else if (Build.MANUFACTURER.toLowerCase(Locale.US).equals("asus")) {
            typeMapper = new AsusTypeMapper();
        } else {
            typeMapper = new DefaultTypeMapper();
        }
    }

    /**
     * Checked after mapping through typeMapper. Only these three values create new NativeLogs rows.
     */
    public static boolean isBlockedType(int nativeType) {
        return nativeType == 1 || nativeType == 3 || nativeType == 2;
    }

    /**
     * Double-checked creation: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static CallLogMerger getInstance() {
        if (instance == null) {
            synchronized (CallLogMerger.class) {
                if (instance == null) {
                    instance = new CallLogMerger();
                }
            }
        }
        return instance;
    }

    /**
     * Full sync: checkUpdateFromLastMaxId true forces lastMergedTime to 0, so every native row and
     * every NativeLogs row is considered and the caches are cleared. The work is scheduled
     * asynchronously, so this returns before any of it is done.
     */
    public void syncLogs(boolean force) {
        runSync(true, force);
    }

    /**
     * Incremental sync: it may limit the pass to rows dated at or after the stored last merge
     * time, depending on how the log count and last log id changed since the previous sync.
     */
    public void syncLogsIncremental() {
        runSync(false, false);
    }

    // 주어진 시각 ±3.5초 안의 항목을 찾아 목록에서 빼고 그 타입을 반환
    public final int findAndRemoveType(List<CallEntry> callEntries, long ts) {
        if (callEntries != null) {
            final int size = callEntries.size();
            if (size > 0) {
                long timedelta = 3500;
                // The first entry within the window wins and is removed, so one BlockHistory is
                // never matched to two log rows. Example: ts 10000 matches an entry at 6500
                // through 13500. Returns -1 for a null or empty list or when nothing matches.
                for (int i = 0; i < size; i++) {
                    CallEntry entryItem = callEntries.get(i);
                    if (entryItem != null && ts >= entryItem.timestamp - timedelta && ts <= entryItem.timestamp + timedelta) {
                        int type = entryItem.type;
                        callEntries.remove(i);
                        return type;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Resolves in this order: contactIdCache, then the id held in lookupCache (0 when that id is
     * null), then a ContactLookup query whose result is cached. Only when the query throws does it
     * read the last path segment of the cached lookup URI column as the id. A segment of "42"
     * gives 42, while a missing column (index below 0), an empty value or a non-numeric segment
     * gives 0. Every path except a lookupCache hit writes contactIdCache.
     */
    public final long resolveContactId(Cursor c, int columnLookupUri, String number) {
        Long cachedContactId = contactIdCache.get(number);
        if (cachedContactId != null) {
            return cachedContactId.longValue();
        }

        Pair<Long, String> lookupResult = lookupCache.get(number);
        if (lookupResult != null) {
            return lookupResult.first == null ? 0 : lookupResult.first.longValue();
        }

        try {
            lookupResult = ContactLookup.lookupContact(number);
            // A lookup without a contact (null result or null id) is cached as contact id 0, so
            // the number is not looked up again.
            long contactId = lookupResult == null || lookupResult.first == null ? 0 : lookupResult.first;
            contactIdCache.put(number, contactId);
            lookupCache.put(number, contactId > 0 ? lookupResult : null);
            return contactId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        long contactId = 0;

        if (columnLookupUri >= 0) {
            String lookupUri = c.getString(columnLookupUri);
            Uri uri = null;
            if (!TextUtils.isEmpty(lookupUri)) {
                uri = Uri.parse(lookupUri);
            }
            try {
                if (uri != null) {
                    String contactUri = uri.getLastPathSegment();
                    contactId = contactUri == null ? 0 : Long.parseLong(contactUri);
                }
            } catch (NumberFormatException nfe) {
                contactIdCache.put(number, contactId);
                return contactId;
            }
        }
        contactIdCache.put(number, contactId);
        return contactId;
    }

    /**
     * Resolves in this order: displayNameCache, then the name in lookupCache, then a ContactLookup
     * query. A non-empty name from the query is cached and returned. An empty name, or an
     * exception from the query, falls through to the call log's cached name column, and that value
     * is cached instead. In runSync colName is never below 0, because rows are read only when
     * every required column exists.
     */
    public final String resolveDisplayName(Cursor c, int colName, String number) {
        if (displayNameCache.containsKey(number)) {
            return displayNameCache.get(number);
        }

        Pair<Long, String> lookupResult = lookupCache.get(number);
        if (lookupResult != null) {
            return lookupResult.second;
        }

        try {
            lookupResult = ContactLookup.lookupContact(number);
            lookupCache.put(number, lookupResult);
            if (!TextUtils.isEmpty(lookupResult.second)) {
                displayNameCache.put(number, lookupResult.second);
                return lookupResult.second;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String displayName = colName >= 0 ? c.getString(colName) : "";
        displayNameCache.put(number, displayName);
        return displayName;
    }

    /**
     * Returns the seven base columns, plus CACHED_LOOKUP_URI when a probe query shows that the
     * provider has that column. The three listed manufacturers skip the probe and always get seven
     * columns, and a probe that throws is reported and also leads to seven.
     */
    @SuppressLint("MissingPermission") public String[] getProjectionColumns() {
        SdkVersion.isLollipopOrLater();
        boolean supportLookupUri = false;
        if (!Build.MANUFACTURER.toLowerCase(Locale.US).equals("samsung") && !Build.MANUFACTURER.toLowerCase(Locale.US).equals("sony") && !(
                Build.MANUFACTURER.toLowerCase(Locale.US).equals("asus"))) {

            // lookup_uri 컬럼이 있는지 한 행만 조회해서 확인
            Cursor tempCursor = null;
            try {
                // Uses a null projection so that all columns come back; the sort string carries
                // LIMIT 1 so that at most one row is read.
                tempCursor = MyApplication.getContext().getContentResolver()
                        .query(Calls.CONTENT_URI, null, null, null, Calls._ID + " ASC LIMIT 1");
                supportLookupUri = tempCursor != null && tempCursor.getColumnIndex(Calls.CACHED_LOOKUP_URI) >= 0;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (tempCursor != null) {
                    tempCursor.close();
                }
            }
        }

        if (supportLookupUri) {
            return new String[]{Calls._ID, Calls.NUMBER, Calls.DATE, Calls.TYPE, Calls.CACHED_NAME, Calls.DURATION, Calls.NEW, Calls.CACHED_LOOKUP_URI};
        }
        return new String[]{Calls._ID, Calls.NUMBER, Calls.DATE, Calls.TYPE, Calls.CACHED_NAME, Calls.DURATION, Calls.NEW};
    }

    /**
     * Paired with endOperation around work that must keep this instance alive, because release
     * returns early while the count is above 0.
     */
    public synchronized void beginOperation() {
        activeCount.incrementAndGet();
    }

    public synchronized void endOperation() {
        activeCount.decrementAndGet();
    }

    /**
     * Groups every BlockHistory record by e164, filing a null e164 under the empty key, so hidden
     * numbers, which get an empty e164 in runSync, look up that list. Records are read in
     * ascending ts order, so each list is oldest first and findAndRemoveType matches the earliest
     * record inside its window.
     */
    public final Map<String, List<CallEntry>> buildNumberMap(Realm realm) {
        RealmResults<BlockHistory> callRecords = realm.where(BlockHistory.class).findAllSorted("ts", Sort.ASCENDING);
        HashMap<String, List<CallEntry>> ret = new HashMap<>();

        if (callRecords.size() > 0) {
            for (BlockHistory callRecord : callRecords) {
                String e164 = (callRecord.realmGet$e164() == null) ? "" : callRecord.realmGet$e164();
                List<CallEntry> entries = ret.get(e164);
                if (entries == null) {
                    entries = new ArrayList<>();
                    ret.put(e164, entries);
                }
                entries.add(new CallEntry(callRecord.realmGet$type(), callRecord.realmGet$ts()));
            }
        }
        return ret;
    }

    /**
     * Drops the singleton only when activeCount is 0, so the next getInstance builds a new one
     * with empty caches and no stored projection; while operations are open it does nothing.
     */
    public synchronized void release() {
        if (activeCount.get() > 0) {
            return;
        }

        instance = null;
    }

    /**
     * Schedules the sync and returns at once. checkUpdateFromLastMaxId true always starts from
     * time 0, and clearPrevMergeTs true clears the caches. Results go only to Realm and the prefs,
     * and observers learn of completion through the bus event.
     */
    public final void runSync(final boolean checkUpdateFromLastMaxId, final boolean clearPrevMergeTs) {
        Single.fromCallable(new Callable<Object>() {
            @Override @SuppressLint("MissingPermission") public Object call() throws Exception {
                synchronized (lock) {
                    ContentResolver cr = MyApplication.getContext().getContentResolver();

                    if (callLogColumns == null) {
                        callLogColumns = getProjectionColumns();
                    }

                    Cursor cursor;
                    try {
                        // Rows come oldest first, so moveToLast below reaches the row with the
                        // newest DATE, and that row's _ID is stored as prefCallLogMaxId.
                        cursor = cr.query(Calls.CONTENT_URI, callLogColumns, null, null, Calls.DATE + " ASC");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        // A failed or null query ends the sync without touching the prefs or
                        // Realm; the subscriber still posts the event.
                        return null;
                    }

                    if (cursor == null) {
                        return null;
                    }

                    final int numCallLogCount = cursor.getCount();

                    // An empty native log removes every NativeLogs row.
                    if (numCallLogCount <= 0) {
                        // This branch returns before the prefs below are written, so the stored
                        // count, log id and merge time keep their old values.
                        Realm realmObj = RealmHelper.openRealm();
                        if (realmObj == null) {
                            CrashlyticsLog.logDebug("NativeLogsMergeHelper", "[startSync] null realm object");
                            return null;
                        }
                        try {
                            realmObj.executeTransaction(new Realm.Transaction() {
                                @Override public void execute(Realm r) {
                                    r.delete(NativeLogs.class);
                                }
                            });
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        } finally {
                            realmObj.close();
                        }
                        return null;
                    }

                    final int COLUMN_LOG_ID = cursor.getColumnIndex(Calls._ID);
                    final int COLUMN_NUMBER = cursor.getColumnIndex(Calls.NUMBER);
                    final int COLUMN_TS = cursor.getColumnIndex(Calls.DATE);
                    final int COLUMN_TYPE = cursor.getColumnIndex(Calls.TYPE);
                    final int COLUMN_NAME = cursor.getColumnIndex(Calls.CACHED_NAME);
                    final int COLUMN_DURATION = cursor.getColumnIndex(Calls.DURATION);
                    final int COLUMN_IS_NEW = cursor.getColumnIndex(Calls.NEW);
                    final int COLUMN_LOOKUP_URI;

                    if (SdkVersion.isLollipopOrLater()) {
                        COLUMN_LOOKUP_URI = cursor.getColumnIndex(Calls.CACHED_LOOKUP_URI);
                    } else {
                        COLUMN_LOOKUP_URI = cursor.getColumnIndex(Calls.CACHED_LOOKUP_URI);
                    }

                    // Every column except the lookup URI is required; the lookup URI may be absent
                    // because getProjectionColumns can leave it out, and resolveContactId checks
                    // its index.
                    boolean columnsAvailable = (COLUMN_LOG_ID >= 0 && COLUMN_NUMBER >= 0 && COLUMN_TS >= 0 && COLUMN_TYPE >= 0 && COLUMN_NAME >= 0 && COLUMN_DURATION >= 0 && COLUMN_IS_NEW >= 0);

                    // The previous values are read before the writes below overwrite them, because
                    // lastMergedTime is derived by comparing them with the current ones.
                    int prevCursorCount = PrefStore.getInstance().getInt("prefCallLogCount");
                    long prevMaxLogId = PrefStore.getInstance().getLong("prefCallLogMaxId");
                    long maxLogId = cursor.moveToLast() ? cursor.getLong(COLUMN_LOG_ID) : 0;
                    // 증분 동기화이고 로그가 늘지 않았으면 마지막 병합 시각 이후의 기록만 처리
                    final long lastMergedTime = (!checkUpdateFromLastMaxId && (maxLogId != prevMaxLogId || numCallLogCount == prevCursorCount)
                            && maxLogId <= prevMaxLogId && numCallLogCount <= prevCursorCount)
                            ? PrefStore.getInstance().getLong("prefCallLogLastMergeTs") : 0;

                    // With lastMergedTime 0 every row is revisited, so cached contact ids and
                    // names are dropped and looked up again.
                    if (clearPrevMergeTs || lastMergedTime == 0) {
                        contactIdCache.clear();
                        displayNameCache.clear();
                        lookupCache.clear();
                    }

                    if (numCallLogCount != prevCursorCount) {
                        PrefStore.getInstance().putInt("prefCallLogCount", numCallLogCount);
                    }

                    if (maxLogId != prevMaxLogId) {
                        PrefStore.getInstance().putLong("prefCallLogMaxId", maxLogId);
                    }

                    // Stored before any row is processed, so the next incremental sync uses this
                    // moment even if the pass below returns early or fails.
                    PrefStore.getInstance().putLong("prefCallLogLastMergeTs", System.currentTimeMillis());

                    // moveToLast above moved the cursor, so moveToFirst is needed to start the
                    // walk; a sync that stops here has already updated the prefs.
                    if (!columnsAvailable || !cursor.moveToFirst()) {
                        cursor.close();
                        return null;
                    }

                    // One-element arrays act as mutable holders, because the anonymous Transaction
                    // can capture only effectively final locals.
                    final int[] block_type = new int[1];
                    final long[] logId = new long[1];
                    final int[] nativeType = new int[1];
                    final int[] isNew = new int[1];
                    final String[] number = new String[1];
                    final String[] e164 = new String[1];
                    final String[] displayName = new String[1];
                    final long[] callTime = new long[1];
                    final long[] duration = new long[1];
                    final long[] contactId = new long[1];
                    final long[] ts = new long[1];

                    Realm realm = RealmHelper.openRealm();
                    if (realm == null) {
                        CrashlyticsLog.logDebug("NativeLogsMergeHelper", "[startSync] null realm object");
                        return null;
                    }

                    Map<String, List<CallEntry>> callEntries = null;
                    HashMap<Long, NativeLogs> callLogs = null;

                    try {
                        callEntries = buildNumberMap(realm);
                        callLogs = new HashMap<>();

                        // Only rows at or after lastMergedTime are loaded, keyed by log_id; these
                        // are the only rows that this pass can update or delete.
                        RealmResults<NativeLogs> results = realm.where(NativeLogs.class).greaterThanOrEqualTo("ts", lastMergedTime).findAll();
                        for (NativeLogs cl2 : results) {
                            callLogs.put(cl2.realmGet$log_id(), cl2);
                        }

                        final Map<Long, NativeLogs> newLogs = callLogs;
                        final Map<String, List<CallEntry>> finalCallEntries = callEntries;

                        realm.executeTransaction(new Realm.Transaction() {
                            @Override public void execute(Realm r) {
                                // Primary keys for new rows start at the value returned by
                                // getAccumulatePrimaryKey and increase by one for each created
                                // row.
                                int keyLastWithimit = NativeLogs.getAccumulatePrimaryKey(r);
                                // The cursor is already on its first row, so the do-while reads
                                // that row before calling moveToNext. Each continue below still
                                // runs moveToNext, so skipped rows advance the cursor.
                                do {
                                    ts[0] = cursor.getLong(COLUMN_TS);
                                    // Rows older than the last merge time are skipped; when
                                    // lastMergedTime is 0, none are.
                                    if (ts[0] < lastMergedTime) {
                                        continue;
                                    }
                                    logId[0] = cursor.getLong(COLUMN_LOG_ID);
                                    number[0] = cursor.getString(COLUMN_NUMBER);
                                    // The contact id is needed before the branch so that it can be
                                    // compared with an existing row's contact_id.
                                    contactId[0] = resolveContactId(cursor, COLUMN_LOOKUP_URI, number[0]);

                                    // Removing the match from newLogs marks that row as still
                                    // present in the native log; whatever is left in newLogs after
                                    // the loop is deleted.
                                    NativeLogs rowData = newLogs.remove(logId[0]);
                                    if (rowData != null) {
                                        // A row with deleted above 0 has already left newLogs, so
                                        // it is neither updated nor deleted.
                                        if (rowData.realmGet$deleted() > 0) {
                                            continue;
                                        }
                                        displayName[0] = resolveDisplayName(cursor, COLUMN_NAME, number[0]);
                                        // Fields are rewritten only when the resolved name or
                                        // contact id differs from the stored value, so update_ts
                                        // changes only when something actually changed.
                                        if (!TextUtils.equals(displayName[0], rowData.realmGet$display_name()) || contactId[0] != rowData.realmGet$contact_id()) {
                                            rowData.realmSet$number(number[0]);
                                            rowData.realmSet$e164(CallNumberUtils.isHiddenNumber(number[0], CallNumberUtils.PhoneNumberType.CALL) ? "" : CallNumberUtils.toE164(number[0]));
                                            rowData.realmSet$display_name(displayName[0]);
                                            rowData.realmSet$contact_id(resolveContactId(cursor, COLUMN_LOOKUP_URI, number[0]));
                                            rowData.realmSet$update_ts(System.currentTimeMillis());
                                            // The linked NumberInfo gets the contact id. It gets
                                            // the display name only when that id is above 0;
                                            // otherwise its contact name is set to empty.
                                            if (rowData.realmGet$numberInfo() != null) {
                                                rowData.realmGet$numberInfo().realmSet$contactId(contactId[0]);
                                                if (contactId[0] > 0) {
                                                    rowData.realmGet$numberInfo().realmSet$contactName(displayName[0]);
                                                } else {
                                                    rowData.realmGet$numberInfo().realmSet$contactName("");
                                                }
                                            }
                                        }

                                        // block_type is recomputed on every pass from the row's
                                        // stored e164, so a BlockHistory record added after the
                                        // row was created can still be matched.
                                        rowData.realmSet$block_type(findAndRemoveType(finalCallEntries.get(rowData.realmGet$e164()), ts[0]));
                                    } else {
                                        // One clock reading is used as both create_ts and
                                        // update_ts of the new row.
                                        callTime[0] = System.currentTimeMillis();
                                        // Only rows without a NativeLogs match pass through
                                        // typeMapper; existing rows keep their stored native_type.
                                        nativeType[0] = typeMapper.mapType(cursor.getInt(COLUMN_TYPE));
                                        if (!isBlockedType(nativeType[0])) {
                                            continue;
                                        }
                                        number[0] = cursor.getString(COLUMN_NUMBER);
                                        number[0] = CallNumberUtils.normalizeNumber(number[0]);
                                        e164[0] = CallNumberUtils.isHiddenNumber(number[0], CallNumberUtils.PhoneNumberType.CALL) ? "" : CallNumberUtils.toE164(number[0]);
                                        // The DURATION column holds seconds, and multiplying by
                                        // 1000 stores milliseconds: 45 becomes 45000.
                                        duration[0] = cursor.getLong(COLUMN_DURATION) * 1000;
                                        isNew[0] = cursor.getInt(COLUMN_IS_NEW);
                                        displayName[0] = resolveDisplayName(cursor, COLUMN_NAME, number[0]);
                                        contactId[0] = resolveContactId(cursor, COLUMN_LOOKUP_URI, number[0]);
                                        block_type[0] = findAndRemoveType(finalCallEntries.get(e164[0]), ts[0]);

                                        final NativeLogs callLog2 = r.createObject(NativeLogs.class, keyLastWithimit++);
                                        callLog2.realmSet$e164(e164[0]);
                                        callLog2.realmSet$number(number[0]);
                                        callLog2.realmSet$ts(ts[0]);
                                        callLog2.realmSet$duration(duration[0]);
                                        callLog2.realmSet$native_type(nativeType[0]);
                                        callLog2.realmSet$is_new(isNew[0]);
                                        callLog2.realmSet$display_name(displayName[0]);
                                        callLog2.realmSet$contact_id(contactId[0]);
                                        callLog2.realmSet$block_type(block_type[0]);
                                        callLog2.realmSet$update_ts(callTime[0]);
                                        callLog2.realmSet$create_ts(callTime[0]);
                                        callLog2.realmSet$log_id(logId[0]);
                                        callLog2.realmSet$deleted(0);

                                        // Links the first NumberInfo with the same e164, if one
                                        // exists, and copies the contact id and name onto it in
                                        // the same way as for existing rows.
                                        callLog2.realmSet$numberInfo(r.where(NumberInfo.class).equalTo("e164", e164[0]).findFirst());
                                        if (callLog2.realmGet$numberInfo() != null) {
                                            callLog2.realmGet$numberInfo().realmSet$contactId(contactId[0]);
                                            if (contactId[0] > 0) {
                                                callLog2.realmGet$numberInfo().realmSet$contactName(displayName[0]);
                                            } else {
                                                callLog2.realmGet$numberInfo().realmSet$contactName("");
                                            }
                                        }
                                    }
                                } while (cursor.moveToNext());

                                // What remains are loaded rows whose log_id appeared on no cursor
                                // row at or after lastMergedTime. They are deleted in the same
                                // transaction, so the updates, inserts and deletions commit
                                // together.
                                Collection<NativeLogs> deletions = newLogs.values();
                                if (deletions != null && deletions.size() > 0) {
                                    for (NativeLogs remove : deletions) {
                                        if (remove != null) {
                                            remove.deleteFromRealm();
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Throwable tr) {
                        // The failure is reported and rethrown so that the Single ends in onError;
                        // Realm's executeTransaction cancels the transaction when its body throws.
                        FirebaseCrashlytics.getInstance().recordException(tr);
                        throw tr;
                    } finally {
                        if (callEntries != null) {
                            callEntries.clear();
                        }
                        if (callLogs != null) {
                            callLogs.clear();
                        }
                        realm.close();
                    }
                    cursor.close();
                    return null;
                }
            }
        }).subscribeOn(Schedulers.from(RealmHelper.getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<Object>() {
            // Both outcomes post the same debounced event on the main thread, so listeners refresh
            // after a failed sync as well.
            @Override public void onError(Throwable error) {
                RxBus.getBus(RxBus.BusType.Debounce).post("NativeLogMerged");
            }

            @Override public void onSuccess(Object value) {
                RxBus.getBus(RxBus.BusType.Debounce).post("NativeLogMerged");
            }
        });
    }

    /**
     * A BlockHistory's type and time, used to match a native log row by time.
     */
    public static final class CallEntry {
        public int type;
        public long timestamp;

        public CallEntry(int type, long timestamp) {
            this.type = type;
            this.timestamp = timestamp;
        }
    }
}
