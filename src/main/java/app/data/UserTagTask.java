/*
 * Carries the arguments of RealmHelper.asyncInsertOrUpdateUserTag to the executor thread. When
 * run, it writes them through UserTagTransaction in a Realm it opens and closes in every path. A
 * failed transaction is recorded to Crashlytics and swallowed, so call() returns null after
 * success and failure alike; only an exception from openRealm itself leaves call().
 */
package app.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.compat.CrashlyticsLog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.concurrent.Callable;

public class UserTagTask implements Callable<Object> {

    @NonNull
    public final String number;

    @NonNull
    public final String e164;

    /**
     * The nullable strings are stored exactly as given, so a null here overwrites an earlier value
     * in the user tag.
     */
    @Nullable
    public final String tag;

    @Nullable
    public final String desc;

    @Nullable
    public final String categoryName;

    @Nullable
    public final String tagDetail;

    public final int numberType;

    public final int userTagType;

    /**
     * Decides how long the tag survives. Status 1 keeps it when it matches the server tag, while
     * status 0 lets a cleared custom name or a custom number deletion remove it.
     */
    public final int reportStatus;

    public final int reportType;

    public UserTagTask(@NonNull String number, @NonNull String e164, @Nullable String tag, @Nullable String desc, @Nullable String categoryName, @Nullable String tagDetail, int numberType, int userTagType, int reportStatus, int reportType) {
        this.number = number;
        this.e164 = e164;
        this.tag = tag;
        this.desc = desc;
        this.categoryName = categoryName;
        this.tagDetail = tagDetail;
        this.numberType = numberType;
        this.userTagType = userTagType;
        this.reportStatus = reportStatus;
        this.reportType = reportType;
    }

    @Override
    public Object call() {
        Realm realm = RealmHelper.openRealm();
        if (realm != null) {
            try {
                realm.executeTransaction(new UserTagTransaction(this));
            } catch (Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                realm.close();
            }
        } else {
            CrashlyticsLog.logDebug("RealmHelper", "[asyncInsertOrUpdateUserTag] null realm object");
        }

        return null;
    }
}
