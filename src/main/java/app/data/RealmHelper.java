/*
 * Gives access to the encrypted main Realm and holds the write operations that keep its records in
 * step. openRealm builds the shared configuration once and hands each caller a fresh instance,
 * which the caller must close. The link and insert-or-update helpers expect to run inside an open
 * write transaction. The async methods wrap them in task objects that run one after another on a
 * single-thread executor, and they deliver callbacks on the Android main thread. NumberInfo is the
 * hub: user tags, server tags, call logs, block history and custom numbers with the same e164
 * string all point at it.
 */
package app.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import app.compat.CrashlyticsLog;
import app.contact.ContactLookup;
import app.database.rule.ConcreteModelTask;
import app.database.rule.ModelBase;
import app.database.rule.ModelTask;
import com.evberia.whoscallsdk.object.WCSearchResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.util.CallNumberUtils;
import com.pelmetro.callfilter.util.OJni;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmError;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("WeakerAccess")
public class RealmHelper {

    public interface RealmProvider {
        Realm getRealm();
    }

    /**
     * Built lazily by openRealm and reused for every later call; volatile, so a configuration set
     * by one thread is seen by threads reading the field outside the class lock.
     */
    public static volatile RealmConfiguration configuration = null;

    /**
     * One worker thread: every async write below is queued here, so writes run one at a time in
     * submission order and never overlap each other.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Must run before openRealm or backupDatabase, because Realm needs to be initialised with a
     * context before any instance can be opened.
     */
    public synchronized static void init(Context context) {
        Realm.init(context);
    }

    /**
     * Copies the main database to file, then trims rows of the given models in the realm named
     * backup.realm. A ModelTask keeps at most getLimit() rows, sorted ascending by the field it
     * names. Every row of a ConcreteModelTask is deleted, and any other model is left as is.
     * Returns true on every path that does not throw.
     */
    public synchronized static <R extends RealmModel> boolean backupDatabase(Context context, File file, List<ModelBase<R>> modelClasses) {
        long start = System.currentTimeMillis();
        Realm realm = openRealm();
        // Any earlier file is removed first because writeEncryptedCopyTo refuses to write over an
        // existing file.
        if (file.exists()) {
            file.delete();
        }
        if (realm != null) {
            // The copy is encrypted with the same key as the source, which is the key the backup
            // configuration below opens with.
            realm.writeEncryptedCopyTo(file, OJni.getCachedDbKey());
            realm.close();
        }
        // Same key and schema version as the main configuration, but no migration is attached.
        RealmConfiguration backupConfig = new RealmConfiguration.Builder()
                .name("backup.realm")
                .encryptionKey(OJni.getCachedDbKey())
                .schemaVersion(4L)
                .build();
        Realm backupRealm = Realm.getInstance(backupConfig);
        if (backupRealm != null) {
            long queryStart = System.currentTimeMillis();
            // One transaction per model, so each model's trimming commits separately.
            for (ModelBase model : modelClasses) {
                // The query is built outside the transaction; executeTransaction runs
                // synchronously on this thread, so the anonymous transaction can still use it.
                RealmQuery query = backupRealm.where(model.modelClass);
                backupRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if (model instanceof ModelTask) {
                            ModelTask modelTask = (ModelTask) model;
                            RealmResults result = query.findAll().sort(modelTask.getName());
                            int limit = modelTask.getLimit();
                            // Example: 12 rows with limit 10. Each pass deletes the current first
                            // row, so the two smallest by the sort field go and the 10 largest
                            // remain. The loop relies on the live result shrinking after each
                            // delete.
                            while (result.size() > limit) {
                                result.deleteFirstFromRealm();
                            }
                        } else if (model instanceof ConcreteModelTask) {
                            query.findAll().deleteAllFromRealm();
                        }
                    }
                });
            }
            backupRealm.close();
        }
        return true;
    }

    /**
     * Thrown by openRealm when a RealmError message contains "Permission denied", which separates
     * that case from the null return used for other Realm errors.
     */
    public static class RealmPermissionException extends RuntimeException {
        public RealmPermissionException(String message) {
            super(message);
        }
    }

    /**
     * Returns a new Realm for the calling thread, or null after any other RealmError, which is
     * first recorded to Crashlytics. A non-null result must be closed by the caller. The method is
     * synchronized, so two threads cannot both build the configuration.
     */
    public synchronized static Realm openRealm() {
        try {
            if (configuration == null) {
                configuration = new RealmConfiguration.Builder()
                        .name("main_database.realm")
                        .encryptionKey(OJni.getCachedDbKey())
                        .schemaVersion(4L)
                        .migration(new RealmMigration())
                        .build();
            }
            return Realm.getInstance(configuration);
        } catch (RealmError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String errMsg = e.getMessage();
            if (errMsg.contains("Permission denied")) {
                throw new RealmPermissionException(errMsg);
            }
            // Callers treat null as "skip the write" and log a debug line instead of failing.
            return null;
        }
    }

    /**
     * Must run inside a write transaction. Finds or creates the NumberInfo for e164, stores number
     * and userTag on it, and may drop the tag again. Finally it points every NativeLogs,
     * BlockHistory and CustomNumber row with the same e164 at the managed NumberInfo.
     */
    public synchronized static void linkUserTag(Realm realm, String e164, String number, UserTag userTag) {
        NumberInfo numberInfo = realm.where(NumberInfo.class).
                equalTo("e164", e164).findFirst();
        // A NumberInfo created here takes its contact fields from ContactLookup. An existing one
        // keeps the contact id and name it already has; asyncUpdateContactInNumberInfo is what
        // refreshes those.
        if (numberInfo == null) {
            numberInfo = new NumberInfo();
            numberInfo.realmSet$e164(e164);
            Pair<Long, String> contact = null;
            // Lookup failures are swallowed, and the row is then saved with contact id 0 and an
            // empty name, exactly as when no contact matches.
            try {
                contact = ContactLookup.lookupContact(e164);
            } catch (Exception ignore) {
            }
            if (contact != null) {
                // A contact without an id is stored as 0, the same value used for no contact.
                numberInfo.realmSet$contactId(contact.first != null ? contact.first : 0);
                numberInfo.realmSet$contactName(contact.second);
            } else {
                numberInfo.realmSet$contactId(0);
                numberInfo.realmSet$contactName("");
            }
        }
        numberInfo.realmSet$number(number);
        numberInfo.realmSet$userTag(userTag);
        // From here on the managed copy returned by copyToRealmOrUpdate is used, so the links set
        // below point at the stored row and not at the detached object built above.
        numberInfo = realm.copyToRealmOrUpdate(numberInfo);

        if (numberInfo.realmGet$serverTag() != null) {
            // Example: with reportStatus 0 and a user tag whose text equals the server tag's name,
            // the user tag is deleted and the link cleared. With reportStatus 1 both are kept even
            // when the text matches.
            if (numberInfo.realmGet$userTag().realmGet$reportStatus() != 1 &&
                    TextUtils.equals(numberInfo.realmGet$serverTag().realmGet$name(), numberInfo.realmGet$userTag().realmGet$tag())) {
                // delete user tag and clear reference if it is same as server tag
                numberInfo.realmGet$userTag().deleteFromRealm();
                numberInfo.realmSet$userTag(null);
            }
        }

        //set back link
        RealmResults<NativeLogs> callLogResult = realm.where(NativeLogs.class)
                .equalTo("e164", e164)
                .findAll();
        // Call log rows also get a copy of the contact id and name, so they show the same contact
        // as the number info.
        for (NativeLogs callLog : callLogResult) {
            callLog.realmSet$numberInfo(numberInfo);
            callLog.realmSet$contact_id(numberInfo.realmGet$contactId());
            callLog.realmSet$display_name(numberInfo.realmGet$contactName());
        }

        // Block history and custom numbers only get the link; their own fields are not touched.
        RealmResults<BlockHistory> callRecordResult = realm.where(BlockHistory.class)
                .equalTo("e164", e164)
                .findAll();
        for (BlockHistory callRecord : callRecordResult) {
            callRecord.realmSet$numberInfo(numberInfo);
        }

        RealmResults<CustomNumber> customNumberResult = realm.where(CustomNumber.class)
                .equalTo("e164", e164)
                .findAll();
        for (CustomNumber customNumber : customNumberResult) {
            customNumber.realmSet$numberInfo(numberInfo);
        }
    }

    /**
     * Counterpart of linkUserTag for a server tag, with the same find-or-create step, contact
     * lookup and back links. Because the same name check runs here, storing a new server tag can
     * delete an older user tag whose text matches, unless that tag has report status 1.
     */
    public synchronized static void linkServerTag(Realm realm, String e164, String number, ServerTag serverTag) {
        NumberInfo numberInfo = realm.where(NumberInfo.class).
                equalTo("e164", e164).findFirst();
        if (numberInfo == null) {
            numberInfo = new NumberInfo();
            numberInfo.realmSet$e164(e164);
            Pair<Long, String> contact = null;
            try {
                contact = ContactLookup.lookupContact(e164);
            } catch (Exception ignore) {
            }

            if (contact != null) {
                numberInfo.realmSet$contactId(contact.first != null ? contact.first : 0);
                numberInfo.realmSet$contactName(contact.second);
            } else {
                numberInfo.realmSet$contactId(0);
                numberInfo.realmSet$contactName("");
            }
        }
        numberInfo.realmSet$number(number);
        numberInfo.realmSet$serverTag(serverTag);
        // As in linkUserTag, the managed copy replaces the detached one before any links are set.
        numberInfo = realm.copyToRealmOrUpdate(numberInfo);

        if (numberInfo.realmGet$userTag() != null) {
            if (numberInfo.realmGet$userTag().realmGet$reportStatus() != 1 &&
                    TextUtils.equals(numberInfo.realmGet$userTag().realmGet$tag(), numberInfo.realmGet$serverTag().realmGet$name())) {
                // delete user tag and clear reference if it is same as server tag
                numberInfo.realmGet$userTag().deleteFromRealm();
                numberInfo.realmSet$userTag(null);
            }
        }

        //set back link
        RealmResults<NativeLogs> callLogResult = realm.where(NativeLogs.class)
                .equalTo("e164", e164)
                .findAll();
        for (NativeLogs callLog : callLogResult) {
            callLog.realmSet$numberInfo(numberInfo);
            callLog.realmSet$contact_id(numberInfo.realmGet$contactId());
            callLog.realmSet$display_name(numberInfo.realmGet$contactName());
        }

        RealmResults<BlockHistory> callRecordResult = realm.where(BlockHistory.class)
                .equalTo("e164", e164)
                .findAll();
        for (BlockHistory callRecord : callRecordResult) {
            callRecord.realmSet$numberInfo(numberInfo);
        }

        RealmResults<CustomNumber> customNumberResult = realm.where(CustomNumber.class)
                .equalTo("e164", e164)
                .findAll();
        for (CustomNumber customNumber : customNumberResult) {
            customNumber.realmSet$numberInfo(numberInfo);
        }
    }

    /**
     * Upserts the UserTag row for e164 inside the caller's transaction, then links it through
     * linkUserTag. create_ts is set only when the row is new. update_ts and every other field are
     * overwritten on each call, so a null tag or desc replaces any earlier value.
     */
    public synchronized static void insertOrUpdateUserTag(Realm realm, String number, String e164,
                                                          String tag, String desc, String categoryName, String tagDetail,
                                                          int numberType, int userTagType, int reportStatus, int reportType) {

        long nowTime = System.currentTimeMillis();
        UserTag userTag = realm.where(UserTag.class)
                .equalTo("e164", e164)
                .findFirst();
        if (userTag == null) {
            userTag = new UserTag();
            userTag.realmSet$create_ts(nowTime);
            userTag.realmSet$e164(e164);
        }
        userTag.realmSet$update_ts(nowTime);
        userTag.realmSet$desc(desc);
        userTag.realmSet$numberType(numberType);
        userTag.realmSet$userTagType(userTagType);
        userTag.realmSet$reportStatus(reportStatus);
        userTag.realmSet$number(number);
        userTag.realmSet$tag(tag);
        userTag.realmSet$categoryName(categoryName);
        userTag.realmSet$tagDetail(tagDetail);
        userTag.realmSet$reportType(reportType);
        // The managed copy is what gets linked; linkUserTag may delete this very tag at once if it
        // matches the number's server tag.
        userTag = realm.copyToRealmOrUpdate(userTag);

        linkUserTag(realm, e164, number, userTag);
    }

    /**
     * Upserts the CustomNumber keyed by the e164 form of number; create_ts is set only for a new
     * row, and update_ts, number, name and mainCategory are overwritten every time.
     */
    public synchronized static void insertOrUpdateCustomNumber(Realm realm, int mainCategory, String name, String number) {

        long nowTime = System.currentTimeMillis();
        //update CustomNumber
        String e164 = CallNumberUtils.toE164(number);
        CustomNumber customNumber =
                realm.where(CustomNumber.class).equalTo("e164", e164).findFirst();
        if (customNumber == null) {
            customNumber = new CustomNumber();
            customNumber.realmSet$e164(e164);
            customNumber.realmSet$create_ts(nowTime);
        }

        customNumber.realmSet$update_ts(nowTime);
        customNumber.realmSet$number(number);
        customNumber.realmSet$name(name);
        customNumber.realmSet$mainCategory(mainCategory);
        // The next statement links the existing NumberInfo for this e164, or null when none exists
        // yet. linkUserTag and linkServerTag fill the link in later when they create one.
        customNumber = realm.copyToRealmOrUpdate(customNumber);

        //set reference of is exists
        customNumber.realmSet$numberInfo(
                realm.where(NumberInfo.class).equalTo("e164", customNumber.realmGet$e164()).findFirst());

        // TextUtils.isEmpty is true for null and for an empty string. Either way, the number's
        // user tag is removed, but only if it has report status 0.
        if (TextUtils.isEmpty(name)) {
            UserTag userTag = realm.where(UserTag.class).equalTo("e164", customNumber.realmGet$e164()).findFirst();
            if (userTag != null && userTag.realmGet$reportStatus() == 0) {
                userTag.deleteFromRealm();
            }
        }
    }

    /**
     * Fire-and-forget: the caller gets no callback, and both subscriber methods ignore their
     * argument.
     */
    public static void asyncInsertOrUpdateUserTag(final String number, final String e164,
                                                  final String tag, final String desc, final String categoryName, final String tagDetail,
                                                  final int numberType, final int userTagType, final int reportStatus, final int reportType) {
        // Schedulers.from(executor) puts the task on the single worker thread; observeOn moves the
        // callbacks to the main thread.
        Single.fromCallable(new UserTagTask(number, e164, tag, desc, categoryName, tagDetail, numberType, userTagType, reportStatus, reportType))
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object value) {
                        //do nothing
                    }

                    @Override
                    public void onError(Throwable error) {
                        //do nothing
                    }
                });
    }

    /**
     * success runs after the task returns even when its write failed or no Realm was opened,
     * because CustomNumberTask catches transaction errors itself. onError only receives what
     * escapes call(), such as a RealmPermissionException.
     */
    public static void asyncInsertOrUpdateCustomNumber(int mainCategory, String name, String number, @Nullable Realm.Transaction.OnSuccess success) {
        Single.fromCallable(new CustomNumberTask(mainCategory, name, number))
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object value) {
                        if (success != null) {
                            success.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });
    }

    /**
     * result may be null. The transaction then still writes a server tag with an empty name
     * instead of skipping the write, and success is called the same way.
     */
    public static void asyncInsertOrUpdateServerTagFromSearchResult(WCSearchResult result, String number, String e164, @Nullable Realm.Transaction.OnSuccess success) {
        Single.fromCallable(new ServerTagFromSearchResultTask(e164, number, result))
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object value) {
                        if (success != null) {
                            success.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        //do nothing
                    }
                });
    }

    /**
     * The server tag is built from the local SpamNumber and MainCategory tables, not from a remote
     * result.
     */
    public static void asyncInsertOrUpdateServerTagFromWelmeRa(String number, String e164, @Nullable Realm.Transaction.OnSuccess success) {
        Single.fromCallable(new ServerTagFromWelmeRaTask(e164, number))
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object value) {
                        if (success != null) {
                            success.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        //do nothing
                    }
                });
    }

    /**
     * type is only passed to ServerTagFromNumberTask, where -200 is the one value that changes the
     * stored category.
     */
    public static void asyncInsertOrUpdateServerTag(int type, String number, final String e164, @Nullable Realm.Transaction.OnSuccess success) {
        Single.fromCallable(new ServerTagFromNumberTask(e164, number, type))
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object value) {
                        if (success != null) {
                            success.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        //do nothing
                    }
                });
    }

    /**
     * Refreshes the contact id and name of an existing NumberInfo from ContactLookup and tells
     * action whether anything changed. action gets false when the lookup throws, finds no contact,
     * no NumberInfo exists, the values already match, or the transaction fails.
     */
    public static void asyncUpdateContactInNumberInfo(final String e164, @Nullable final rx.functions.Action1 action) {
        Single.fromCallable(new Callable<Boolean>() {
            public Boolean call() {
                Pair<Long, String> contact;
                try {
                    contact = ContactLookup.lookupContact(e164);
                } catch (Exception ignore) {
                    return false;
                }
                // A one-element array lets the anonymous transaction set a flag that the enclosing
                // callable can return.
                final boolean[] updated = {false};
                if (contact != null) {
                    Realm realm = RealmHelper.openRealm();
                    if (realm != null) {
                        try {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    NumberInfo numberInfo = realm.where(NumberInfo.class).
                                            equalTo("e164", e164).findFirst();
                                    if (numberInfo != null) {
                                        // A null contact id is mapped to 0 on both sides of the
                                        // comparison, the same mapping linkUserTag uses, so a
                                        // stored 0 for a contact without an id counts as
                                        // unchanged.
                                        if (numberInfo.realmGet$contactId() != (contact.first != null ? contact.first : 0)
                                                || !TextUtils.equals(numberInfo.realmGet$contactName(), contact.second)) {
                                            numberInfo.realmSet$contactId(contact.first != null ? contact.first : 0);
                                            numberInfo.realmSet$contactName(contact.second);
                                            updated[0] = true;
                                        }
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        } finally {
                            realm.close();
                        }
                    } else {
                        CrashlyticsLog.logDebug("RealmHelper", "[asyncUpdateContactInNumberInfo] null realm object");
                    }
                }
                return updated[0];
            }
        }).subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        if (action != null) {
                            action.call(value);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });
    }

    /**
     * Deletes the CustomNumber rows for e164 and passes action the number of rows the query
     * matched. It passes 0 when no Realm could be opened or an error escapes the callable.
     */
    public static void asyncDeleteCustomNumber(final String e164, @Nullable final rx.functions.Action1<Integer> action) {
        Single.fromCallable(new Callable<Integer>() {
            public Integer call() {
                Realm realm = RealmHelper.openRealm();
                // Stays 0 when the Realm is null, because the transaction never runs.
                final int[] result = new int[]{0};
                if (realm != null) {
                    try {
                        realm.executeTransaction(new Realm.Transaction() {
                            public void execute(Realm realm) {
                                RealmResults results = realm.where(CustomNumber.class).equalTo("e164", e164).findAll();
                                result[0] = results.size();
                                for (int i = 0; i < results.size(); i++) {
                                    CustomNumber customNumber = (CustomNumber) results.get(i);
                                    // A linked user tag is removed too, but only when its report
                                    // status is 0; tags in other statuses stay.
                                    if (customNumber.realmGet$numberInfo() != null && customNumber.realmGet$numberInfo().realmGet$userTag() != null) {
                                        if (customNumber.realmGet$numberInfo().realmGet$userTag().realmGet$reportStatus() == 0) {
                                            customNumber.realmGet$numberInfo().realmGet$userTag().deleteFromRealm();
                                        }
                                    }

                                    // The custom number itself is deleted whatever happened to its
                                    // user tag.
                                    customNumber.deleteFromRealm();
                                }

                            }
                        });
                    } catch (Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        realm.close();
                    }
                } else {
                    CrashlyticsLog.logDebug("RealmHelper", "[asyncDeleteCustomNumberById] null realm object");
                }

                return result[0];
            }
        }).subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Integer>() {
                    @Override
                    public void onSuccess(Integer value) {
                        if (action != null) {
                            action.call(value);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The action still runs, with 0, so a caller waiting for the callback is
                        // not left hanging.
                        if (action != null) {
                            action.call(0);
                        }
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });
    }

    /**
     * Soft delete: the NativeLogs row with this id stays, and only its deleted field is set to 1.
     * An unknown id changes nothing, and onSuccess still runs.
     */
    public static void asyncDeleteNativeLog(final long id, @Nullable final Realm.Transaction.OnSuccess onSuccess) {
        Single.fromCallable(new Callable<Object>() {
            public Object call() {
                Realm realm = RealmHelper.openRealm();
                if (realm != null) {
                    try {
                        realm.executeTransaction(new Realm.Transaction() {
                            public void execute(Realm realm) {
                                NativeLogs callLog = realm.where(NativeLogs.class).equalTo("id", id).findFirst();
                                if (callLog != null) {
                                    // just mark as deleted
                                    callLog.realmSet$deleted(1);
                                }
                            }
                        });
                    } catch (Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        realm.close();
                    }
                } else {
                    CrashlyticsLog.logDebug("RealmHelper", "[asyncDeleteNativeLogsById] null realm object");
                }

                return null;
            }
        }).subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object value) {
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });
    }

    /**
     * Appends one BlockHistory row built from the arguments. A hidden number is stored with an
     * empty e164 instead of its converted form.
     */
    public static void asyncInsertBlockedHistory(final String number, final String name, final int type, final long ts, @Nullable final Realm.Transaction.OnSuccess onSuccess) {
        Single.fromCallable(new Callable<Object>() {
            public Object call() throws Exception {
                Realm realm = RealmHelper.openRealm();
                if (realm != null) {
                    try {
                        realm.executeTransaction(new Realm.Transaction() {
                            public void execute(Realm realm) {
                                // The primary key comes from BlockHistory.getAccumulatePrimaryKey;
                                // this stays consistent because writes run one at a time on the
                                // executor.
                                BlockHistory callRecord = realm.createObject(BlockHistory.class, BlockHistory.getAccumulatePrimaryKey(realm));
                                callRecord.realmSet$e164(CallNumberUtils.isHiddenNumber(number, CallNumberUtils.PhoneNumberType.CALL) ? "" : CallNumberUtils.toE164(number));
                                callRecord.realmSet$name(name);
                                callRecord.realmSet$type(type);
                                callRecord.realmSet$number(number);
                                callRecord.realmSet$ts(ts);
                                // Links an existing NumberInfo with the same e164, or null; no
                                // NumberInfo is created here.
                                callRecord.realmSet$numberInfo(realm.where(NumberInfo.class).equalTo("e164", callRecord.realmGet$e164()).findFirst());
                            }
                        });
                    } catch (Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        realm.close();
                    }
                } else {
                    CrashlyticsLog.logDebug("RealmHelper", "[asyncInsertBlockedHistory] null realm object");
                }

                return null;
            }
        }).subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object value) {
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });
    }

    /**
     * The same executor the async methods use, so work submitted through it queues behind their
     * writes.
     */
    public synchronized static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Runs synchronously on the caller's thread. It returns 0 when no CustomNumber has the e164
     * form of number or no Realm is available, and otherwise a string resource id chosen by
     * mainCategory.
     */
    public static int getErrorMessageIfNumberDuplicate(String number) {
        int msg = 0;
        Realm realm = openRealm();
        if (realm != null) {
            try {
                CustomNumber customNumber = realm.where(CustomNumber.class)
                        .equalTo("e164", CallNumberUtils.toE164(number))
                        .findFirst();
                if (customNumber != null) {
                    // Default for any match; for example, mainCategory 5 falls through to default
                    // and keeps it, while -1, -2 and -3 switch to the blacklist, whitelist and
                    // roam-whitelist resources.
                    msg = R.string.custom_info_duplicate_msg;
                    switch (customNumber.realmGet$mainCategory()) {
                        case -1:
                            msg = R.string.custom_info_duplicate_in_blacklist_msg;
                            break;

                        case -2:
                            msg = R.string.custom_info_duplicate_in_whitelist_msg;
                            break;

                        case -3:
                            msg = R.string.custom_info_duplicate_in_roam_whitelist_msg;
                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // After a query exception the method returns whatever msg held, which is 0 unless
                // a match had already been found.
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                realm.close();
            }
        } else {
            CrashlyticsLog.logDebug("RealmHelper", "[getErrorMessageIfNumberDuplicate] null realm object");
        }

        return msg;
    }
}
