/*
 * Keeps the local spam-number Realm store in step with a remote offline database. update() fetches
 * a JSON descriptor, keeps it in the inherited assetInfo and version, and compares a yyyyMMddHHmm
 * number built from that version with the stored welmeRaVersion. run() must follow update(),
 * because downloadAndDecrypt() reads assetInfo and version. run() downloads and decrypts a zip
 * into the cache directory, unzips it, and opens the first extracted file as SQLite;
 * importNumbers() then turns each offlinedb row into a SpamNumber through buildSpamEntry().
 * Finally the fixed SpamLevel and MainCategory tables are rebuilt and the version, date and count
 * are recorded in AppSettings.
 */
package app.welmera;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.util.CallNumberUtils;
import com.pelmetro.callfilter.util.Encryption;
import com.pelmetro.callfilter.util.OJni;
import com.pelmetro.callfilter.util.ZipUtils;

import app.compat.AppUtils;
import app.compat.CrashlyticsLog;
import app.data.CompanyCategory;
import app.data.MainCategory;
import app.data.RealmHelper;
import app.data.SpamLevel;
import app.data.SpamNumber;
import app.helpers.DeviceEnvironment;
import app.list.AppSettings;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWcWelmeRaTask extends UpdateTask {
    /**
     * Filter level ids, paired by index with filterLevelNameRes. populateFilterLevels() creates
     * one SpamLevel for each pair, so both arrays must keep the same length and order.
     */
    public static final int filterLevelIds[] = {
            0, 1, 2
    };
    public static final int filterLevelNameRes[] = {
            R.string.bl_settings_spam_filter_value_high,
            R.string.bl_settings_spam_filter_value_mid,
            R.string.bl_settings_spam_filter_value_low,
    };

    /**
     * categoryIds, categoryNames and categoryNameRes are parallel arrays read by index in
     * populateCategories(). The ids are not consecutive, so an entry's id is the array value, not
     * its position (index 2 has id 3).
     */
    public static final int categoryIds[] = {
            0, 1, 3, 8
    };
    public static final String categoryNames[] = {
            "OTHER",
            "TELMARKETING",
            "FRAUD",
            "HARASSMENT"
    };

    public static final int categoryNameRes[] = {
            R.string.OTHER,
            R.string.TELMARKETING,
            R.string.FRAUD,
            R.string.HA,
    };

    /**
     * Maps the spam label in each row's data JSON to a MainCategory id. It repeats the pairs in
     * categoryNames and categoryIds, so a new category has to be added in both places.
     */
    public static final Map<String, Integer> categoryIdByName = new HashMap<>();
    static {
        categoryIdByName.put("OTHER", 0);
        categoryIdByName.put("TELMARKETING", 1);
        categoryIdByName.put("FRAUD", 3);
        categoryIdByName.put("HARASSMENT", 8);
    }

    /**
     * Last segment of the descriptor request path, set only by the String constructor.
     */
    public String offlineDbId = null;
    /**
     * Starts below any real ratio, so the first publishProgress() call always reaches the
     * callback; later calls report only when the ratio changes.
     */
    public float lastProgress = -1.0f;

    public UpdateWcWelmeRaTask(String offlineDbId) {
        super(UpdateScheduler.TaskType.WC_SPAM_DATABASE);
        this.offlineDbId = offlineDbId;
    }

    @Override
    public boolean update() {
        // Stores the descriptor in the inherited assetInfo so that downloadAndDecrypt() can read
        // the download path later; a null result means no update.
        assetInfo = fetchOfflineDbInfo();
        if (assetInfo == null)
            return false;

        long currentVersion = AppSettings.getInstance().getLong("welmeRaVersion");
        version = assetInfo.optLong("version");
        if (version < 0) {
            // 버전 번호가 없을 경우 현재 시각(초 단위)을 사용한다
            version = System.currentTimeMillis() / 1000;
        }

        // The seconds value is scaled to milliseconds and formatted as yyyyMMddHHmm, so an update
        // is offered only when that number is strictly greater than the stored welmeRaVersion.
        long versionNumber = toVersionNumber(version * 1000);
        return versionNumber > currentVersion;
    }

    @Override
    public int run() {
        boolean success = true;

        // 2 is the failure code on every failure path here, and 0 means success.
        if (!downloadAndDecrypt()) {
            return 2;
        }

        File zipFile = new File(MyApplication.getInstance().getCacheDir(), "wctemp.zip");
        if (!zipFile.exists()) {
            return 2;
        }

        zipFile = new File(MyApplication.getInstance().getCacheDir(), "wctemp.zip");
        File extractDir = new File(MyApplication.getInstance().getCacheDir(), "wctemp");
        // Unzipped files land in cache/wctemp, which the finally block removes along with the zip.
        if (!extractDir.exists()) {
            extractDir.mkdir();
        }

        // The Realm is opened only after the zip is known to exist, and from here on the finally
        // block is responsible for closing it.
        final Realm realm = RealmHelper.openRealm();
        if (realm == null) {
            CrashlyticsLog.logDebug("UpdateWcWelmeRaTask", "[UpdateWcWelmeRaTask] null realm object");
            return 2;
        }

        File dbFile = null;
        SQLiteDatabase db = null;
        try {
            ZipUtils.unzip(zipFile, extractDir);
            File[] files = extractDir.listFiles();
            if (files == null || files.length <= 0) {
                success = false;
            }
            else {
                // Only the first listed file is treated as the SQLite database.
                dbFile = files[0];
                db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                Cursor c = db.query("offlinedb", null, null, null, null, null, null);
                if (c != null) {
                    int count = c.getCount();

                    if (c.moveToFirst() && count > 0) {
                        // The category tables are rebuilt only when at least one number was
                        // imported. By then importNumbers() has already replaced the SpamNumber
                        // rows in its own transactions.
                        if (importNumbers(realm, c)) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // Drops all CompanyCategory rows and recreates the fixed
                                    // SpamLevel and MainCategory tables in a single transaction.
                                    clearNumbers(realm);
                                    populateFilterLevels(realm);
                                    populateCategories(realm);
                                }
                            });
                        }

                        // version is in seconds; multiplying by 1000 gives the milliseconds that
                        // SimpleDateFormat.format accepts as a Number. These settings are written
                        // whenever the cursor had rows, whatever importNumbers() returned.
                        long versionNumber = version * 1000;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        AppSettings.getInstance().putLong2("welmeRaVersion", toVersionNumber(versionNumber));
                        AppSettings.getInstance().putString2("version", "01");
                        AppSettings.getInstance().putString2("date", sdf.format(versionNumber));
                    }
                    c.close();

                    // Counts what is actually stored in Realm after the import, not the number of
                    // cursor rows.
                    AppSettings.getInstance().putInt2("welmeRaCount", (int)realm.where(SpamNumber.class).count());
                }
                else {
                    success = false;
                }
            }

        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, from SQLite, Realm or JSON handling, is sent to Crashlytics and
            // makes the result 2.
            success = false;

            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (db != null) {
                db.close();
            }
            // The temporary files are removed on success and on failure, and the Realm is closed
            // last.
            zipFile.delete();
            if (dbFile != null)
                dbFile.delete();
            extractDir.delete();

            realm.close();
        }

        return success ? 0 : 2;
    }

    /**
     * Formats a millisecond time in the default time zone as yyyyMMddHHmm and parses the digits
     * back. For four-digit years this gives a 12-digit long whose numeric order matches time
     * order; for example, 14:30 ends in ...1430.
     */
    public final long toVersionNumber(long versionNumber) {
        // 24시간 표기로 숫자 비교 순서를 유지한다
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        return Long.parseLong(sdf.format(versionNumber));
    }

    public JSONObject fetchOfflineDbInfo() {
        // Activated installs request the descriptor by offlineDbId alone, while other installs add
        // a trailing /0 path segment.
        String offlineDbInfoURL = DeviceEnvironment.isAppActivated() ?
                "https://api.example/offlinedb/" + offlineDbId :
                "https://api.example/offlinedb/" + offlineDbId + "/0";

        return AppUtils.fetchJson(offlineDbInfoURL);
    }

    /**
     * Turns one offlinedb row into the JSON shape that createOrUpdateAllFromJson loads as
     * SpamNumber. A spam label missing from categoryIdByName maps to 0, spamlevel defaults to "0"
     * and is kept as a string, and date and companyCategory are fixed. It returns null when data
     * is not valid JSON, and importNumbers() then skips that row.
     */
    public final JSONObject buildSpamEntry(int no, String number, String e164, String data) {
        String name;
        String spam;
        String spamlevel;
        Integer mainCategoryId;

        try {
            JSONObject dataJson = new JSONObject(data);

            name = dataJson.optString("name", "");
            spam = dataJson.optString("spam", "");
            mainCategoryId = categoryIdByName.get(spam);
            if (mainCategoryId == null) {
                mainCategoryId = 0;
            }
            spamlevel = dataJson.optString("spamlevel", "0");


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        JSONObject spamJson = new JSONObject();
        try {
            spamJson.put("id", no);
            spamJson.put("name", name);
            spamJson.put("date", "");
            spamJson.put("mainCategory", mainCategoryId);
            spamJson.put("companyCategory", 0);
            spamJson.put("level", spamlevel);
            spamJson.put("number", number);
            spamJson.put("e164", e164);
        }  catch (JSONException e) {
            e.printStackTrace();
            spamJson = null;
        }

        return spamJson;
    }

    /**
     * Replaces every MainCategory with the four fixed entries, using the localized string as the
     * name and the upper-case label as desc. This must run inside a Realm transaction.
     */
    public final void populateCategories(Realm realm) {
        realm.delete(MainCategory.class);

        int length = categoryIds.length;
        for (int i = 0; i < length; i++) {
            MainCategory c = realm.createObject(MainCategory.class, categoryIds[i]);
            c.realmSet$name(MyApplication.getInstance().getString(categoryNameRes[i]));
            c.realmSet$desc(categoryNames[i]);
        }
    }

    /**
     * Replaces every SpamLevel with ids 0 to 2, named from the localized high, mid and low
     * strings. Like populateCategories(), it needs an open transaction.
     */
    public final void populateFilterLevels(Realm realm) {
        realm.delete(SpamLevel.class);

        int length = filterLevelIds.length;
        for (int i = 0; i < length; i++) {
            SpamLevel f = realm.createObject(SpamLevel.class, filterLevelIds[i]);
            f.realmSet$name(MyApplication.getInstance().getString(filterLevelNameRes[i]));
            f.realmSet$desc("");
        }
    }

    /**
     * Returns true only when at least one row produced an entry. If the _id, _number or _data
     * column is missing, the existing SpamNumber rows are left untouched. Otherwise they are
     * deleted first, and entries are then written in separate transactions of 3000; for example,
     * 7000 built entries go in as 3000, 3000 and a final 1000.
     */
    public final boolean importNumbers(final Realm realm, final Cursor c) {
        int count = 0;
        int idIdx = c.getColumnIndex("_id");
        int numberIdx = c.getColumnIndex("_number");
        int dataIdx = c.getColumnIndex("_data");
        int numberCount = c.getCount();
        if (idIdx >= 0 && numberIdx >= 0 && dataIdx >= 0 && numberCount > 0) {

            // 이전 realm 레코드를 삭제한다
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(SpamNumber.class);
                }
            });

            JSONArray numberItems = new JSONArray();
            c.moveToFirst();
            for (int i = 0; i < numberCount; ++i) {
                String id = c.getString(idIdx);
                String number = c.getString(numberIdx);
                String data = c.getString(dataIdx);

                String e164 = CallNumberUtils.toE164(number);

                // The entry id is the loop index i, not the row's _id value, so ids run from 0 to
                // rows-1, with gaps where rows were skipped.
                JSONObject numberJson = buildSpamEntry(i, number, e164, data);
                if (numberJson != null) {
                    ++count;
                    numberItems.put(numberJson);

                    if (count % (3000) == 0) {
                        // The full batch goes to the transaction and a fresh array is started, so
                        // each of these transactions writes exactly 3000 entries.
                        final JSONArray curNumberItems = numberItems;
                        numberItems = new JSONArray();

                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.createOrUpdateAllFromJson(SpamNumber.class, curNumberItems);
                            }
                        });

                    }
                }

                // After the last row the loop reports total/total and exits. With 3 rows the
                // callback sees 0/3, then 1/3, then 3/3.
                if (!c.moveToNext()) {
                    publishProgress(numberCount, numberCount);
                    break;
                }

                publishProgress(i, numberCount);
            }

            // Writes the remainder that is smaller than a full batch.
            if (numberItems.length() > 0) {
                final JSONArray curNumberItems = numberItems;

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.createOrUpdateAllFromJson(SpamNumber.class, curNumberItems);
                    }
                });
            }
        }

        return count > 0;
    }



    /**
     * Deletes every CompanyCategory object and must be called inside a transaction.
     */
    public final void clearNumbers(Realm realm) {
        realm.delete(CompanyCategory.class);
    }


    /**
     * Requires update() to have set assetInfo and version. The file at the descriptor's path is
     * downloaded to cache/wctemp.dat, then decrypted with a key derived from the version into
     * cache/wctemp.zip, which run() unzips; the encrypted copy is then deleted. Returns false if
     * the path is empty or if the download or the decryption fails.
     */
    public boolean downloadAndDecrypt() {
        if (assetInfo == null)
            return false;

        String path = assetInfo.optString("path");
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(MyApplication.getInstance().getCacheDir(), "wctemp.dat");
        if (file.exists()) {
            file.delete();
            file = new File(MyApplication.getInstance().getCacheDir(), "wctemp.dat");
        }

        boolean result = false;
        boolean downloadSuccess = AppUtils.downloadFile(path, file);
        if (downloadSuccess) {
            File dstFile = new File(MyApplication.getInstance().getCacheDir(), "wctemp.zip");
            if (dstFile.exists()) {
                dstFile.delete();
                dstFile = new File(MyApplication.getInstance().getCacheDir(), "wctemp.zip");
            }
            String keys = OJni.genKey(String.valueOf(version));

            result = Encryption.decryptFile(file, dstFile, keys);

            file.delete();
        }

        return result;
    }


    /**
     * Reports progress/total as a ratio from 0 to 1, and a zero total is reported as complete at
     * once.
     */
    public void publishProgress(int progress, int total) {
        if (total == 0) {
            progressCallback.onProgress(this, 1.0f);
            return;
        }

        float val = (float) progress / (float) total;

        if (progressCallback != null && val != lastProgress) {
            lastProgress = val;
            progressCallback.onProgress(this, val);
        }
    }

    /**
     * Leaves offlineDbId null; only the String constructor sets it.
     */
    public UpdateWcWelmeRaTask(UpdateScheduler.TaskType taskType) {
        super(taskType);
    }
}
