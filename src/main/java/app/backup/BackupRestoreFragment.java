/*
 * Shows a two-entry menu that backs up or restores the user's custom number list and user tags.
 * Each action runs as an AsyncTask behind a non-cancelable loading dialog. Backup reads every
 * CustomNumber and UserTag from Realm into a JSONObject with "customNumber" and "userTag" arrays,
 * then writes each entry as one StringCipher-encrypted line into list_backup.cdbk or
 * tag_backup.cdbk in a CallDefender directory on external storage. Restore reads those files line
 * by line inside Realm transactions, merging rows by e164 and update_ts, and falls back to a
 * tab-separated UTF-16LE legacy file when the number backup is missing. Each task returns a string
 * resource id that onPostExecute shows as a toast, and the loading dialog stays up for at least
 * 1.5 seconds.
 */
package app.backup;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.util.CallNumberUtils;
import com.pelmetro.callfilter.util.OJni;

import app.compat.BackupMessageProvider;
import app.compat.CrashlyticsLog;
import app.compat.StorageUtil;
import app.compat.ToastUtil;

import app.data.CustomNumber;
import app.data.RealmHelper;
import app.data.UserTag;

import app.list.ItemListAdapter;
import app.list.MenuItem2;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the backup/restore menu and is its own item click listener; it also gives
 * SingleFragmentActivity its action bar title and up-navigation setting.
 */
public class BackupRestoreFragment extends Fragment implements SingleFragmentActivity.ActionBarConfig, AdapterView.OnItemClickListener {
  /**
   * Set in onCreateView and null before it.
   */
  public ListView listView = null;

  @Override
  public int getTitleRes2() {
    // The title is the one defined for the menu entry that opens this screen.
    return MenuItem2.BACKUP_RESTORE_LIST.getTitleRes();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment returns the view and the container attaches it.
    final View parent = inflater.inflate(R.layout.fragment_container_with_listview, container, false);

    listView = (ListView) parent.findViewById(R.id.listview);
    listView.setAdapter(new BackupRestoreAdapter(getActivity()));
    listView.setOnItemClickListener(this);

    return parent;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Every adapter entry is a MenuItem2 (see loadItems), so the cast and enum switch hold; any
    // other entry falls to default and does nothing.
    MenuItem2 menuItem = (MenuItem2) parent.getItemAtPosition(position);
    switch (menuItem) {
    // Both tasks ignore the path argument and find their files through StorageUtil.
    case BACKUP_CUSTOM_LIST:// backup local blacklist
      // A new task is built per click because an AsyncTask can be executed only once.
      new BackupTask(getActivity()).execute("path");
      break;
    case RESTORE_CUSTOM_LIST:// restore local blacklist
      new RestoreTask(getActivity()).execute("path");
      break;
    default:
      break;
    }
  }

  @Override
  public boolean isHomeAsUpEnabled() {
    return true;
  }

  /**
   * Lists exactly two entries in fixed order: backup at position 0, restore at position 1.
   */
  public static final class BackupRestoreAdapter extends ItemListAdapter {

    public BackupRestoreAdapter(Context context) {
      super(context);
    }

    @Override
    public void loadItems(SparseArray<MenuItem2> dialerItems) {
      // The SparseArray keys are the list positions the rows appear at.
      dialerItems.append(0, MenuItem2.BACKUP_CUSTOM_LIST);
      dialerItems.append(1, MenuItem2.RESTORE_CUSTOM_LIST);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final MenuItem2 menuItem = (MenuItem2) getItem(position);

      // A recycled row is reused as is; only its title text is rebound below.
      if (convertView == null) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(menuItem.getLayoutRes(), parent, false);
      }

      // The row layout from getLayoutRes must contain a left_text view, or setText fails on null.
      TextView title = (TextView) convertView.findViewById(R.id.left_text);
      title.setText(menuItem.getTitleRes());

      return convertView;
    }
  }

  /**
   * Result is a string resource id for the toast; doInBackground runs backupAll off the main
   * thread, and the pre/post hooks show and hide the dialog on it.
   */
  public static final class BackupTask extends AsyncTask<String, Void, Integer> {

    /**
     * Held only until onPostExecute clears it, so a finished task keeps no reference to the
     * activity.
     */
    public Context context;
    /**
     * Created only when context is non-null, so onPostExecute checks it before dismissing.
     */
    public Dialog progressDialog;

    /**
     * Supplies the success message id that backupAll reports.
     */
    public BackupMessageProvider errorCodes;

    public BackupTask(Context context) {
      this.context = context;
      progressDialog = null;
      errorCodes = new BackupMessageProvider();
    }

    @Override
    public void onPreExecute() {
      if (context != null) {
        progressDialog = new Dialog(context, R.style.dialog_no_title_style);
        progressDialog.setContentView(R.layout.dialog_loading_layout);
        // Not cancelable, so the back key cannot dismiss the dialog while the backup is still
        // writing.
        progressDialog.setCancelable(false);
        progressDialog.show();
      }
    }

    @Override
    public Integer doInBackground(String... strings) {
      // elapsedRealtime is monotonic, so a wall-clock change during the backup cannot distort the
      // measured duration.
      long startTs = SystemClock.elapsedRealtime();

      int resId = backupAll();

      long duration = SystemClock.elapsedRealtime() - startTs;
      // Example: a backup taking 400 ms sleeps a further 1100 ms; one taking 1600 ms does not
      // sleep.
      if (duration < 1500) {//至少要loading mask 1.5秒鐘
        try {
          Thread.sleep(1500 - duration);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      return Integer.valueOf(resId);
    }

    @Override
    public void onPostExecute(Integer integer) {
      // Dismissed before the toast, and nulled so a repeated call does not dismiss it again.
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }

      // Only a positive id is shown, so a null or non-positive result produces no toast.
      if (integer != null && integer.intValue() > 0) {
        ToastUtil.showToast(context, integer.intValue(), Toast.LENGTH_SHORT);
      }

      context = null;
    }

    /**
     * Steps run in order: free-space check, JSON build, deletion of the root legacy file, creation
     * of the CallDefender directory, then one file per array. The first failing step decides the
     * returned message id.
     */
    public final int backupAll() {
      int backupResId = -1;

      long freeSpace = StorageUtil.getFreeSpaceMb(context);
      // The free space check returns early when under 4, in the units returned by
      // getFreeSpaceMb (megabytes), before anything on storage is touched.
      if (freeSpace < 4) {
        backupResId = R.string.bl_settings_backup_storage_not_enough_msg;
        return backupResId;
      }

      // buildBackupJson returns null when Realm cannot be opened or both tables are empty; both
      // cases report an empty list.
      JSONObject json = buildBackupJson();
      if (json == null || json.length() <= 0) {
        backupResId = R.string.bl_settings_backup_list_empty_msg;
        return backupResId;
      }

      // Success is assumed here; each catch below overwrites it with the failure message.
      backupResId = errorCodes.getBackupSuccessMessageRes();

      FileOutputStream fos = null;

      // The root copy of the legacy backup is removed on every backup, so restoreLegacyList can
      // later find a legacy file only inside CallDefender.
      File file = com.pelmetro.callfilter.util.StorageUtil.getExternalFile(context, null, "skcfclv2.txt");
      if (file != null && file.exists()) {//刪除過去的備份檔案
        file.delete();
      }

      // From here file names the directory, and mkdir creates only this last path component.
      file = com.pelmetro.callfilter.util.StorageUtil.getExternalFile(context, null, "CallDefender");
      if (file != null && !file.exists()) {
        file.mkdir();
      }

      try {
        JSONArray csNumberArray = null;
        if (json.has("customNumber")) {
          csNumberArray = json.getJSONArray("customNumber");
        }

        // When there are no numbers, nothing is written and any list_backup.cdbk from an earlier
        // backup stays in place; the same holds for tag_backup.cdbk below.
        File fileOfCSNumbers = new File(file, "list_backup.cdbk");
        if (csNumberArray != null && csNumberArray.length() > 0) {
          // createNewFile returns false for an existing file, but the FileOutputStream below
          // truncates it anyway.
          fileOfCSNumbers.createNewFile();

          fos = new FileOutputStream(fileOfCSNumbers);
          for (int i = 0; i < csNumberArray.length(); i++) {
            JSONObject obj = csNumberArray.getJSONObject(i);
            // Each object is encrypted on its own with the key from OJni.getBackupDbKey, so
            // restore can decrypt line by line; this relies on the ciphertext holding no newline.
            String encryptLine = com.evberia.whoscallsdk.core.utils.StringCipher.encrypt(OJni.getBackupDbKey(MyApplication.getAppContext()), obj.toString());

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(encryptLine.getBytes());
            fos.write("\n".getBytes());//每個號碼後面有換行符號
          }

          fos.flush();
          fos.close();
        }

        //write user tags
        JSONArray userTag = null;
        if (json.has("userTag")) {
          userTag = json.getJSONArray("userTag");
        }

        File fileOfUserTag = new File(file, "tag_backup.cdbk");
        if (userTag != null && userTag.length() > 0) {
          fileOfUserTag.createNewFile();

          // fos is reused for the tag file; the number stream was already closed above, so only
          // the last opened stream is left for finally.
          fos = new FileOutputStream(fileOfUserTag);
          for (int i = 0; i < userTag.length(); i++) {
            JSONObject obj = userTag.getJSONObject(i);
            String encryptLine = com.evberia.whoscallsdk.core.utils.StringCipher.encrypt(OJni.getBackupDbKey(MyApplication.getAppContext()), obj.toString());

            fos.write(encryptLine.getBytes());
            fos.write("\n".getBytes());//每個號碼後面有換行符號
          }

          fos.flush();
          fos.close();
        }

      } catch (FileNotFoundException e) {
        e.printStackTrace();
        backupResId = R.string.bl_settings_backup_fail_msg;
      } catch (IOException e) {
        e.printStackTrace();
        backupResId = R.string.bl_settings_backup_fail_msg;
      } catch (JSONException e) {
        e.printStackTrace();
        backupResId = R.string.bl_settings_backup_fail_msg;
      } finally {
        // Closing an already closed FileOutputStream does nothing, so this close only matters when
        // a write threw mid-file; a failing close also reports failure.
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
            backupResId = R.string.bl_settings_backup_fail_msg;
          }
        }
      }

      return backupResId;
    }

    /**
     * Reads both Realm tables into JSON, returning null when Realm cannot be opened or nothing was
     * collected. Otherwise only non-empty arrays get a key: three numbers and no tags give
     * {"customNumber":[three objects]}.
     */
    public final JSONObject buildBackupJson() {
      JSONObject backupInfoInJson = null;
      JSONArray finalCSNumberArray = null, finalUserTagArray = null;

      final Realm realm = RealmHelper.openRealm();
      if (realm == null) {
        CrashlyticsLog.logDebug("BackupRestoreCustomListFragment", "[getBackupInfoInJsonFormat] null realm object");
        return backupInfoInJson;
      }

      try {
        // Managed Realm objects are read only while the realm is open, so all conversion finishes
        // before the close in finally.
        RealmResults<CustomNumber> customNumberRealmResults = realm.where(CustomNumber.class).findAll();

        final int csNumberArraySize = customNumberRealmResults.size();
        if (csNumberArraySize > 0) {
          final JSONArray csNumberArray = new JSONArray();
          // entries added before a failure are still backed up
          finalCSNumberArray = csNumberArray;

          for (int i = 0; i < csNumberArraySize; i++) {
            CustomNumber customNumber = customNumberRealmResults.get(i);
            final JSONObject jsonObject = new JSONObject();
            try {
              // On restore, parseLine accepts a line as current format only when name, e164,
              // number and mainCategory are present.
              jsonObject.put("number", customNumber.realmGet$number());
              jsonObject.put("name", customNumber.realmGet$name());
              jsonObject.put("mainCategory", customNumber.realmGet$mainCategory());
              jsonObject.put("e164", customNumber.realmGet$e164());
              jsonObject.put("create_ts", customNumber.realmGet$create_ts());
              jsonObject.put("update_ts", customNumber.realmGet$update_ts());

              // Appended only after all six puts succeed; an entry whose put throws is skipped.
              csNumberArray.put(jsonObject);
            } catch (JSONException ignored) {
            }
          }//end of loop
        }

        RealmResults<UserTag> userTagRealmResults = realm.where(UserTag.class).findAll();
        final int userTagResultSize = userTagRealmResults.size();
        if (userTagResultSize > 0) {
          JSONArray userTagArray = new JSONArray();
          finalUserTagArray = userTagArray;

          for (int i = 0; i < userTagResultSize; i++) {
            final UserTag userTag = userTagRealmResults.get(i);
            // UserTag.getJson may return null, and such tags are left out of the backup.
            final JSONObject userTagJsonObj = UserTag.getJson(userTag);
            if (userTagJsonObj != null) {
              userTagArray.put(userTagJsonObj);
            }
          }//end of forloop
        }
      } catch (Exception e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
      } finally {
        realm.close();
      }

      boolean finalCSNumberArrayUsable = finalCSNumberArray != null && finalCSNumberArray.length() > 0;
      boolean finalUserTagArrayUsable = finalUserTagArray != null && finalUserTagArray.length() > 0;

      // These two keys are exactly the ones backupAll reads with has().
      if (finalCSNumberArrayUsable) {
        backupInfoInJson = new JSONObject();
        try {
          backupInfoInJson.put("customNumber", finalCSNumberArray);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      if (finalUserTagArrayUsable) {
        if (backupInfoInJson == null) {
          backupInfoInJson = new JSONObject();
        }

        try {
          backupInfoInJson.put("userTag", finalUserTagArray);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      return backupInfoInJson;
    }

  }//End of BackupTask

  /**
   * Result is a string resource id for the toast; doInBackground restores numbers (or the legacy
   * list) and then tags, while the pre/post hooks show and hide the dialog on the main thread.
   */
  public static final class RestoreTask extends AsyncTask<String, Void, Integer> {

    public Context context;
    public Dialog progressDialog;

    public BackupMessageProvider errorCodes;

    public RestoreTask(Context context) {
      this.context = context;
      progressDialog = null;

      errorCodes = new BackupMessageProvider();
    }

    /**
     * Static bridges that the anonymous Realm.Transaction classes call with RestoreTask.this to
     * reach decryptLine and parseLine.
     */
    public static JSONObject decryptLineOf(RestoreTask task, String line) {
      return task.decryptLine(line);
    }

    public static JSONObject parseLineOf(RestoreTask task, String line) {
      return task.parseLine(line);
    }

    @Override
    public void onPreExecute() {
      if (context != null) {
        progressDialog = new Dialog(context, R.style.dialog_no_title_style);
        progressDialog.setContentView(R.layout.dialog_loading_layout);
        progressDialog.setCancelable(false);
        progressDialog.show();
      }
    }

    @Override
    public Integer doInBackground(String... strings) {
      long startTs = SystemClock.elapsedRealtime();

      // The legacy file is tried only when the number backup reports not-found, which
      // restoreCustomNumbers also returns when Realm cannot be opened.
      int resId = restoreCustomNumbers();
      if (resId == errorCodes.getRestoreFileNotFoundMessageRes()) {
        //to check whether we can find old version of restore file
        resId = restoreLegacyList();
      }
      // Tags are restored on every run, and their outcome never changes the message shown.
      restoreUserTags();

      long duration = SystemClock.elapsedRealtime() - startTs;
      if (duration < 1500) {//至少要loading mask 1.5秒鐘
        try {
          Thread.sleep(1500 - duration);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      return Integer.valueOf(resId);
    }

    @Override
    public void onPostExecute(Integer integer) {
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }

      if (integer != null && integer.intValue() > 0) {
        ToastUtil.showToast(context, integer.intValue(), Toast.LENGTH_SHORT);
      }

      context = null;
    }

    /**
     * Returns the not-found message when the directory, list_backup.cdbk or the realm is missing;
     * otherwise success unless opening or reading the file fails.
     */
    public final int restoreCustomNumbers() {
      File file = com.pelmetro.callfilter.util.StorageUtil.getExternalFile(context, null, "CallDefender");
      if (file != null && !file.exists()) {
        return errorCodes.getRestoreFileNotFoundMessageRes();
      }

      final File listFile = new File(file, "list_backup.cdbk");
      if (!listFile.exists()) {
        return errorCodes.getRestoreFileNotFoundMessageRes();
      }

      // Single-element arrays let the anonymous transaction write back its result and streams,
      // since captured locals must be effectively final.
      final int[] restoreMsgId = new int[]{R.string.bl_settings_restore_success_msg};
      final FileInputStream[] fileInputStream = {null};
      final BufferedReader[] br = {null};

      final Realm realm = RealmHelper.openRealm();
      if (realm == null) {
        CrashlyticsLog.logDebug("BackupRestoreCustomListFragment", "[restoreCustomNumberList] null realm object");
        return errorCodes.getRestoreFileNotFoundMessageRes();
      }

      // executeTransaction runs synchronously on this background thread, and the catch inside
      // execute stops errors from escaping it. Changes made before an error are therefore
      // committed rather than rolled back.
      realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
              try {
                fileInputStream[0] = new FileInputStream(listFile);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream[0]);
                br[0] = new BufferedReader(inputStreamReader);

                String line;
                ArrayList<JSONObject> csNumberJsonArray = new ArrayList<>();
                // Every line is decrypted and normalized before any row is written; lines that
                // parseLine rejects are dropped.
                while ((line = br[0].readLine()) != null) {
                  JSONObject csNumberJsonObj = parseLineOf(RestoreTask.this, line);
                  if (csNumberJsonObj != null) {
                    csNumberJsonArray.add(csNumberJsonObj);
                  }
                }//end of while loop

                if (csNumberJsonArray.size() > 0) {
                  for (int i = 0; i < csNumberJsonArray.size(); i++) {
                    JSONObject jsonObject = csNumberJsonArray.get(i);
                    String e164 = jsonObject.getString("e164");
                    if (!TextUtils.isEmpty(e164)) {
                      // e164 is the match key. Example: local update_ts 100 with backup 200
                      // overwrites the local fields; a backup value of 100 or lower keeps the
                      // local row, since the test is strictly greater.
                      CustomNumber queryCustomNumber = realm.where(CustomNumber.class)
                          .equalTo("e164", e164)
                          .findFirst();
                      //當手機本地端的資料是null時，對於號碼做無條件匯入，反之，要判斷同號碼的時間戳記
                      boolean insertCustomNumber = false;
                      if (queryCustomNumber != null) {
                        long update_ts = jsonObject.getLong("update_ts");
                        if (update_ts > queryCustomNumber.realmGet$update_ts()) {
                          queryCustomNumber.realmSet$update_ts(update_ts);
                          queryCustomNumber.realmSet$create_ts(jsonObject.getLong("create_ts"));
                          queryCustomNumber.realmSet$number(jsonObject.getString("number"));
                          queryCustomNumber.realmSet$mainCategory(jsonObject.getInt("mainCategory"));
                          queryCustomNumber.realmSet$name(jsonObject.getString("name"));

                          insertCustomNumber = true;
                        }
                      } else {
                        // Rows with no local match are created straight from the JSON; parseLine
                        // has already defaulted any missing timestamps to 0.
                        queryCustomNumber = realm.createObjectFromJson(CustomNumber.class, jsonObject);
                        insertCustomNumber = true;
                      }

                      // Only rows created or overwritten by this restore that carry a non-empty
                      // name also get a user tag, typed from mainCategory through
                      // UserTag.mapCustomNumberTypeToUserTagType.
                      if (insertCustomNumber && !TextUtils.isEmpty(queryCustomNumber.realmGet$name())) {
                        RealmHelper.insertOrUpdateUserTag(realm,
                            queryCustomNumber.realmGet$number(), queryCustomNumber.realmGet$e164(),
                            queryCustomNumber.realmGet$name(), "", null, null,
                            UserTag.mapCustomNumberTypeToUserTagType(queryCustomNumber.realmGet$mainCategory()),
                            -1, 0, -1);
                      }
                    }
                  }//end of for loop
                }
              } catch (FileNotFoundException e) {
                // Only file and read errors change the result to failure.
                restoreMsgId[0] = R.string.bl_settings_restore_fail_msg;
              } catch (IOException e) {
                restoreMsgId[0] = R.string.bl_settings_restore_fail_msg;
              } catch (Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(e);
              } finally {
                // Closing the BufferedReader also closes the wrapped reader and stream; the raw
                // stream is closed directly only when the reader was never built.
                if (br[0] != null) {
                  try {
                    br[0].close();
                  } catch (IOException e) {
                    e.printStackTrace();
                  }
                } else if (fileInputStream[0] != null) {
                  try {
                    fileInputStream[0].close();
                  } catch (IOException e) {
                    e.printStackTrace();
                  }
                }
              }
            }//end of execute
          }
      );

      // Closed after executeTransaction has returned and committed.
      realm.close();
      return restoreMsgId[0];
    }

    /**
     * Finds the legacy file at the storage root, then inside CallDefender, and imports its
     * tab-separated rows in one transaction. Returns success only when the whole import completes.
     */
    public final int restoreLegacyList() {
      Context mContext = context;

      FileInputStream fis = null;

      File restoreFile = com.pelmetro.callfilter.util.StorageUtil.getExternalFile(mContext, null, "skcfclv2.txt");
      // When getExternalFile returns null these checks are skipped, and the null check below
      // returns failure.
      if (restoreFile != null && !restoreFile.exists()) {
        //有可能skcfclv2.txt不在根目錄底下
        restoreFile = com.pelmetro.callfilter.util.StorageUtil.getExternalFile(context, null, "CallDefender");
        if (restoreFile != null && !restoreFile.exists()) {
          return errorCodes.getRestoreFileNotFoundMessageRes();
        }

        restoreFile = new File(restoreFile, "skcfclv2.txt");
        if (!restoreFile.exists()) {
          return errorCodes.getRestoreFileNotFoundMessageRes();
        }
      }

      // Fail stays the result unless a legacy file is found and the import gets through without an
      // error.
      int resId = R.string.bl_settings_restore_fail_msg;//Default is fail
      if (restoreFile == null) {
        return resId;
      }

      final Realm realm = RealmHelper.openRealm();
      if (realm == null) {
        CrashlyticsLog.logDebug("BackupRestoreCustomListFragment", "[restoreLegacyBackupList] null realm object");
        return R.string.bl_settings_restore_fail_msg;
      }

      try {
        fis = new FileInputStream(restoreFile);
        // The whole file is read at once into an array sized by its length.
        final byte[] rawData = new byte[(int) restoreFile.length()];
        fis.read(rawData);
        fis.close();

        // skip the 2-byte byte order mark
        String content = new String(rawData, 2, rawData.length - 2, "UTF-16LE");
        // Lines are split on CRLF only, so a file with bare LF line endings becomes a single line.
        final String[] lines = content.split("\r\n");
        if (lines != null) {
          // Single-element arrays hold per-line values that the anonymous transaction writes to.
          final String[][] columns = new String[1][1];
          final int[] e164 = new int[1];
          final String[] number = new String[1];
          final String[] type = new String[1];

          realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
              for (String line : lines) {
                // A line without a tab (blank or malformed) is skipped.
                if (!line.contains("\t")) {
                  continue;
                }
                // Columns are e164, number and type, with missing ones set to "". Example:
                // "7\t5551234" gives e164 7, number "5551234" and type "".
                columns[0] = line.split("\t");
                if (columns[0] != null && columns[0].length > 0) {
                  // A non-numeric first column throws NumberFormatException out of execute;
                  // executeTransaction then cancels the whole import, and the Throwable catch
                  // returns failure.
                  e164[0] = Integer.parseInt(columns[0][0]);
                  number[0] = columns[0].length > 1 ? columns[0][1] : "";
                  type[0] = columns[0].length > 2 ? columns[0][2] : "";
                  // A non-zero message id marks the number as a duplicate; the row is skipped
                  // silently and the result is unaffected.
                  int errorMsgId = RealmHelper.getErrorMessageIfNumberDuplicate(number[0]);
                  if (errorMsgId != 0) {
                    continue;
                  }

                  RealmHelper.insertOrUpdateCustomNumber(r, e164[0], type[0], number[0]);
                }
              }
            }
          });//End of Transaction
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        return resId;
      } catch (IOException e) {
        e.printStackTrace();
        return resId;
      } catch (Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        return resId;
      } finally {
        // fis was already closed after the read, and a second close does nothing; the realm is
        // closed here on every path, including the early returns in the catches.
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        realm.close();
      }

      // Reached only when reading and the transaction both completed without an exception.
      return R.string.bl_settings_restore_success_msg;
    }

    /**
     * Returns quietly without a result when the directory, tag_backup.cdbk or the realm is
     * missing, so tag problems never reach the toast.
     */
    public final void restoreUserTags() {
      //get directory
      File file = com.pelmetro.callfilter.util.StorageUtil.getExternalFile(context, null, "CallDefender");
      if (file != null && !file.exists()) {
        return;
      }

      final File subFile = new File(file, "tag_backup.cdbk");
      if (!subFile.exists()) {
        return;
      }

      final FileInputStream[] fileInputStream = {null};
      final BufferedReader[] br = {null};

      final Realm realm = RealmHelper.openRealm();
      if (realm == null) {
        CrashlyticsLog.logDebug("BackupRestoreCustomListFragment", "[restoreUserTag] null realm object");
        return;
      }

      realm.executeTransaction(new Realm.Transaction() {

        @Override
        public void execute(Realm realm) {
          try {
            fileInputStream[0] = new FileInputStream(subFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream[0]);
            br[0] = new BufferedReader(inputStreamReader);

            String line;
            ArrayList<JSONObject> userTagArray = new ArrayList<>();
            while ((line = br[0].readLine()) != null) {
              // Tag lines use decryptLine, not parseLine, so they get no key conversion or
              // timestamp defaults; a line lacking update_ts throws at getLong and ends up in the
              // Throwable catch.
              JSONObject jsonObject = decryptLineOf(RestoreTask.this, line);
              if (jsonObject != null) {
                userTagArray.add(jsonObject);
              }
            }//end of while loop

            if (userTagArray.size() > 0) {
              for (int i = 0; i < userTagArray.size(); i++) {
                JSONObject json = userTagArray.get(i);
                String e164 = json.getString("e164");
                if (TextUtils.isEmpty(e164)) {
                  continue;
                }

                UserTag userTag = realm.where(UserTag.class)
                    .equalTo("e164", e164)
                    .findFirst();
                if (userTag != null) {
                  long update_ts = json.getLong("update_ts");
                  // Equal timestamps also overwrite here (>=), unlike the strictly-greater test
                  // for numbers; after each write, linkUserTag links the tag using its stored e164
                  // and number.
                  if (update_ts >= userTag.realmGet$update_ts()) {
                    userTag = realm.createOrUpdateObjectFromJson(UserTag.class, json);
                    RealmHelper.linkUserTag(realm, userTag.realmGet$e164(), userTag.realmGet$number(), userTag);
                  }
                } else {
                  userTag = realm.createOrUpdateObjectFromJson(UserTag.class, json);
                  RealmHelper.linkUserTag(realm, userTag.realmGet$e164(), userTag.realmGet$number(), userTag);
                }
              }
            }
          } catch (FileNotFoundException e) {
            // stop restoring, nothing reported
          } catch (IOException e) {
            // stop restoring, nothing reported
          } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
          } finally {
            if (br[0] != null) {
              try {
                br[0].close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            } else if (fileInputStream[0] != null) {
              try {
                fileInputStream[0].close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        }

      });

      realm.close();
    }

    /**
     * Decrypts with the same key used for backup. Returns null only when the decrypted text is not
     * valid JSON; any other exception from decrypt reaches the caller's Throwable catch.
     */
    public final JSONObject decryptLine(String line) {
      final JSONObject finalJsonObject;

      JSONObject jsonObject = null;
      try {
        String jsonObjectInString = com.evberia.whoscallsdk.core.utils.StringCipher.decrypt(OJni.getBackupDbKey(MyApplication.getAppContext()), line);
        jsonObject = new JSONObject(jsonObjectInString);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      finalJsonObject = jsonObject;
      return finalJsonObject;
    }

    /**
     * Decrypts like decryptLine, then normalizes the result. Legacy keys ccat, pn and cn become
     * mainCategory, number and name; current-format objects pass unchanged; anything else yields
     * null. Missing timestamps are set to 0.
     */
    public final JSONObject parseLine(String line) {
      JSONObject finalJsonObject;

      JSONObject jsonObject = null;
      try {
        String jsonObjectInString = com.evberia.whoscallsdk.core.utils.StringCipher.decrypt(OJni.getBackupDbKey(MyApplication.getAppContext()), line);
        jsonObject = new JSONObject(jsonObjectInString);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      if (jsonObject != null) {
        try {
          //分析欄位是否為舊版的欄位內容
          boolean legacyCS = jsonObject.has("ccat") && jsonObject.has("pn") && jsonObject.has("cn");
          boolean currentCS = jsonObject.has("name") && jsonObject.has("e164") && jsonObject.has("number") && jsonObject.has("mainCategory");

          if (legacyCS) {//對於舊資料，我們直接進行換key
            //mainCategory
            jsonObject.put("mainCategory", jsonObject.getInt("ccat"));
            jsonObject.remove("ccat");

            String number = jsonObject.getString("pn");
            jsonObject.put("number", number);
            jsonObject.remove("pn");

            // e164 is derived from the phone number with CallNumberUtils.toE164 when absent or
            // empty; a non-empty stored value is kept.
            if (!jsonObject.has("e164")) {
              jsonObject.put("e164", CallNumberUtils.toE164(number));
            } else if (TextUtils.isEmpty(jsonObject.getString("e164"))) {
              jsonObject.remove("e164");
              jsonObject.put("e164", CallNumberUtils.toE164(number));
            }
            jsonObject.put("name", jsonObject.getString("cn"));
            jsonObject.remove("cn");
          } else if (currentCS) {
            // current format is used as is
          } else {
            jsonObject = null;//不認識的欄位內容
          }

          if (jsonObject != null) {//對於新版本的設定內容，check ts是否缺損
            // With update_ts defaulted to 0, such a line never overwrites an existing local row,
            // because restoreCustomNumbers requires a strictly greater value.
            if (!jsonObject.has("create_ts")) {
              jsonObject.put("create_ts", 0L);
            }
            if (!jsonObject.has("update_ts")) {
              jsonObject.put("update_ts", 0L);
            }
          }
        } catch (JSONException e) {
          // Any error during conversion drops the whole line rather than returning a
          // half-converted object.
          e.printStackTrace();
          return null;
        }
      }

      finalJsonObject = jsonObject;
      return finalJsonObject;
    }

  }//End of RestoreTask
}
