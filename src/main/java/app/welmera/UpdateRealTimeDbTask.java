/*
 * Refreshes a local table of real-time spam numbers from a remote list. update() reads an info
 * JSON and sets the version and download mode fields, then decides whether a refresh is needed;
 * run() depends on those fields, so update() must be called first. run() downloads the list
 * through prepareDataFile(), plainly or as an encrypted file decrypted into the cache file
 * hkgtmp.txt. parseDatabase() then reads that file and writes the "hotlist" entries into Realm in
 * batches, deletes leftover rows, and stores the counters in AppSettings. run() returns 0 on
 * success and 2 on any failure.
 */
package app.welmera;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.CallNumberUtils;
import com.pelmetro.callfilter.util.LogWriter;
import com.pelmetro.callfilter.util.OJni;

import app.compat.CrashlyticsLog;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.list.AppSettings;

import app.data.RealTimeSpamNumber;
import app.data.RealmHelper;

public class UpdateRealTimeDbTask extends DbTask {
    public static final String TAG = "i";

    public UpdateRealTimeDbTask(UpdateScheduler.TaskType type) {
        super(type);
    }

    public UpdateRealTimeDbTask() {
        super(UpdateScheduler.TaskType.REALTIME_DATABASE);
    }

    @Override
    public boolean update() {
        // A null info object, from a missing or unreadable info file, means no update.
        assetInfo = getInfoJson(OJni.getCachedJkDbInfoHlPath());
        if (assetInfo == null) {
            return false;
        }
        String dbVersion = assetInfo.optString("v", "");
        // A missing "type" leaves the -1 default, which rejects the update; prepareDataFile()
        // later acts only on modes 0 and 1.
        downloadMode = assetInfo.optInt("type", -1);
        if (downloadMode == -1) return false;
        // A missing "v" gives an empty string, which isDigitsOnly accepts, so it is rejected
        // separately before Long.parseLong.
        if (dbVersion != null && !dbVersion.isEmpty() && android.text.TextUtils.isDigitsOnly(dbVersion)){
            version = Long.parseLong(dbVersion);
            LogWriter.getInstance().writeLog(TAG, "[isNeedToUpdate]: new dbversion=" + version);
        }
        else {
            return false;
        }
        // Any difference counts as an update, not only a higher number: stored 5 and remote 4
        // still return true. parseDatabase() stores the list's "ts" under this key, not "v".
        long currentVersion = AppSettings.getInstance().getLong("hlDbVersion");
        return (version != currentVersion);
    }

    @Override
    public int run() {
        // The opened Realm is handed on, and the parse path is responsible for closing it.
        Realm realm = RealmHelper.openRealm();
        return parseAndSave(realm);
    }

    public final boolean parseDatabase(Realm realm) {
        // This is the same cache file name that prepareDataFile() writes in both download modes.
        File cacheDatabase = new File(MyApplication.getInstance().getCacheDir(), "hkgtmp.txt");
        if (!cacheDatabase.exists()) {
            return false;
        }
        else if (realm == null) {
            CrashlyticsLog.logDebug("UpdateRealTimeDbTask", "[parseDatabase] null realm object");
            return false;
        }

        // Entries are committed in transactions of this size. For 1200 entries, batches are
        // written at 500 and 1000 inside the loop, and the remaining 200 after it.
        final int step = 500;

        try {
            String jsonStr = readFileContent(cacheDatabase);
            if (TextUtils.isEmpty(jsonStr)) {
                return false;
            }
            // A missing "hotlist" array or an entry without "cn" or "pn" throws JSONException.
            // That fails the whole parse, but batches already committed stay in Realm.
            JSONObject jsonObject = new JSONObject(jsonStr);
            long ts = 0;
            int dbCount = 0;
            int hlReport = 0;
            if (!jsonObject.isNull("ts")) {
                ts = jsonObject.getLong("ts");
            }
            JSONArray hotlist = jsonObject.getJSONArray("hotlist");
            final int total = hotlist.length();
            JSONArray spamNumbers = new JSONArray();
            int i = 0;
            for (i=0; i<total; i++) {
                final JSONObject item = hotlist.getJSONObject(i);
                String callername = item.getString("cn");
                String pn = item.getString("pn");

                JSONObject newItem = new JSONObject();
                newItem.put("name", callername);
                newItem.put("number", pn);
                newItem.put("e164", CallNumberUtils.toE164(pn));
                // Each row's id is its index in the list, so ids run from 0 to total-1. The
                // cleanup transaction below relies on this range.
                newItem.put("id", i);
                spamNumbers.put(newItem);

                if (spamNumbers.length() >= step) {
                    // The array is captured in a final local for the anonymous transaction, then
                    // replaced, so the committed batch is not appended to afterwards.
                    final JSONArray items = spamNumbers;
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.createOrUpdateAllFromJson(RealTimeSpamNumber.class, items);
                        }
                    });
                    spamNumbers = new JSONArray();
                }
            }

            if (spamNumbers.length() > 0) {
                final JSONArray items = spamNumbers;
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.createOrUpdateAllFromJson(RealTimeSpamNumber.class, items);
                    }
                });
            }

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // This removes rows left from a longer earlier list. If the previous list had
                    // 800 entries and this one has 600, ids 600 to 799 are deleted. An empty
                    // hotlist deletes every row.
                    realm.where(RealTimeSpamNumber.class).greaterThanOrEqualTo("id", total).findAll().deleteAllFromRealm();
                }
            });

            //저장 db_count & version and hl_report(신고 요청 갯수)
            if (!jsonObject.isNull("db_count")) {
                dbCount = jsonObject.getInt("db_count");
            }

            if (!jsonObject.isNull("hl_report")) {
                hlReport = jsonObject.getInt("hl_report");
            }
            // Missing or null "db_count", "hl_report" and "ts" are stored as 0.
            AppSettings.getInstance().putInt2("hlDbCount", dbCount);
            AppSettings.getInstance().putLong2("hlDbVersion", ts);
            AppSettings.getInstance().putInt2("hlReportCount", hlReport);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // The Realm is closed here on success and on failure, so the caller must not use it
            // afterward.
            realm.close();
        }
        return false;
    }

    /**
     * Returns whatever text was read before an error, which may be empty, and parseDatabase()
     * treats an empty result as failure.
     */
    public String readFileContent(File file) {
        InputStream inputStream = null;
        InputStreamReader inputreader = null;
        BufferedReader buffreader = null;
        StringBuilder text = new StringBuilder();
        try {
            inputStream = new FileInputStream(file);
            inputreader = new InputStreamReader(inputStream);
            buffreader = new BufferedReader(inputreader);
            String line;


            text = new StringBuilder();

            while ((line = buffreader.readLine()) != null) {
                // Lines are joined without separators. This is harmless for JSON but removes the
                // line breaks inside string values.
                text.append(line);
            }
            // Characters before the first '{' are dropped, so a prefix ahead of the JSON object
            // does not break parsing. Text with no '{' at all ends up empty.
            while (text.length() > 0 && text.charAt(0) != '{') {
                text.deleteCharAt(0);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputreader != null) {
                try {
                    inputreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (buffreader != null) {
                try {
                    buffreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return text.toString();
    }

    public boolean prepareDataFile() {
        File listFile = null;
        // Mode 1 downloads to hkgtmp.dat and decrypts it into hkgtmp.txt with a key derived from
        // the version. Any mode other than 0 or 1 leaves listFile null and returns false.
        if (downloadMode == 1) {
            // encrypted download, decrypted into the cache file below
            listFile = downloadAsset(version, OJni.getCachedJkDbHlPath(), "hkgtmp.dat");
        }
        else if (downloadMode == 0) {
            // plain download straight into the cache file
            listFile = downloadAsset(version, OJni.getCachedJkDbHlPath(), "hkgtmp.txt");
            return listFile != null;
        }
        return listFile!= null && decryptToCache(listFile, "hkgtmp.txt", OJni.genKey(String.valueOf(version)));
    }

    public final int parseAndSave(Realm realm) {
        // If preparation fails, parseDatabase() never runs, so the Realm is closed here instead.
        if (!prepareDataFile()) {
            if (realm != null) {
                realm.close();
            }
            return 2;
        }
        else if (parseDatabase(realm)) {
            return 0;
        }
        return 2;
    }
}
