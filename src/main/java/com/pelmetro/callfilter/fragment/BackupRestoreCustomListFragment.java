/*
 * Shows a two-item settings list whose clicks start background tasks that back up or restore the
 * user's custom number list and user tags. Backup reads every CustomNumber and ReportedNumber
 * record from Realm into one JSON object, then writes each record as an encrypted line into one of
 * two files in a directory on external storage. Restore reads those files back line by line,
 * decrypts and normalizes each line, and merges it into Realm inside a transaction, trying a
 * plain-text legacy file only when the list file is not found. Both tasks show a non-cancelable
 * loading dialog for at least 1.5 seconds and finish with a toast whose text is the string
 * resource id the task returns.
 */
package com.pelmetro.callfilter.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crash.report.Logger;
import com.evberia.whoscallsdk.core.utils.CryptoUtil;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import app.data.CustomNumber;
import app.data.RealmHelper;
import com.pelmetro.callfilter.data.ReportedNumber;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.util.OJni;
import com.pelmetro.callfilter.util.PhoneNumberUtils;
import com.pelmetro.callfilter.util.StorageUtil;
import com.pelmetro.callfilter.widget.AboutItems;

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
 * Serves as its own row click listener and as the FragmentSpec the host activity asks for a title.
 */
public class BackupRestoreCustomListFragment extends Fragment implements AdapterView.OnItemClickListener, SingleFragmentActivity.FragmentSpec
{
	private static final String logTag = BackupRestoreCustomListFragment.class.getSimpleName();

	private ListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_container_with_listview, container, false);

		listView = (ListView) view.findViewById(R.id.listview);
		// The adapter gets its rows from populateItems, so the list shows only the backup and
		// restore actions.
		listView.setAdapter(new ActionListAdapter(this.getActivity()));
		listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public int getTitleResId() {
		return AboutItems.SettingItem.BACKUP_RESTORE_LIST.getTextResId();
	}

	@Override
	public boolean hasTitle() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The cast holds because the adapter stores SettingItem values; any other item matches no
		// case and does nothing.
		AboutItems.SettingItem item = (AboutItems.SettingItem) adapterView.getItemAtPosition(position);
		switch(item) {
			case BACKUP_CUSTOM_LIST: {
				// The "path" argument is never read by either task; the file locations are fixed
				// inside the tasks.
				new BackupTask(BackupRestoreCustomListFragment.this.getActivity()).execute("path");
				break;
			}
			case RESTORE_CUSTOM_LIST: {
				new RestoreTask(BackupRestoreCustomListFragment.this.getActivity()).execute("path");
				break;
			}
		}
	}

	/**
	 * Row order comes from the SparseArray keys: backup at 0, restore at 1.
	 */
	private static final class ActionListAdapter extends AboutItems.SettingsListAdapter {
		public ActionListAdapter(Context c) {
			super(c);
		}

		@Override
		public void populateItems(SparseArray<AboutItems.SettingItem> items) {
			items.append(0, AboutItems.SettingItem.BACKUP_CUSTOM_LIST);
			items.append(1, AboutItems.SettingItem.RESTORE_CUSTOM_LIST);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AboutItems.SettingItem item = (AboutItems.SettingItem) this.getItem(position);
			// A recycled row keeps the layout it was first inflated with; only its left_text label
			// is rebound.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(item.getLayoutResId(), parent, false);
			}
			TextView actionText = (TextView) convertView.findViewById(R.id.left_text);
			actionText.setText(item.getTextResId());
			return convertView;
		}
	}

	/**
	 * Keeps the activity context until onPostExecute clears it, and returns a string resource id
	 * that becomes the toast text.
	 */
	private static final class RestoreTask extends AsyncTask<String, Void, Integer> {
		Context context = null;
		Dialog dialog = null;

		public RestoreTask(Context c){
			context = c;
		}

		/**
		 * Decrypts one tag-file line with the key from OJni and parses it; a JSONException yields
		 * null so the caller skips the line, while other exceptions from decrypt reach the
		 * caller's Throwable handler.
		 */
		private JSONObject parseBackupLine(String line) {
			String cipher = OJni.getBackupDbKey(MyApplication.getInstance());
			JSONObject obj = null;
			try {
				obj = new JSONObject(CryptoUtil.decrypt(cipher, line));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		/**
		 * Rewrites old short keys to current ones, for example
		 * {"ccat":2,"pn":"5551234","cn":"Bob"} becomes mainCategory 2, number "5551234", name
		 * "Bob", e164 from PhoneNumberUtils.toE164, and zero timestamps; a line with neither
		 * complete key set returns null.
		 */
		private JSONObject normalizeLegacyLine(String line) {
			String cipher = OJni.getBackupDbKey(MyApplication.getInstance());
			JSONObject obj = null;
			try {
				obj = new JSONObject(CryptoUtil.decrypt(cipher, line));
			} catch (JSONException e) {
				e.printStackTrace();
				obj = null;
			}


			if(obj != null) {
				try {
					// The legacy test is checked first, so a line that has both key sets is
					// converted as legacy.
					boolean isLegacy = obj.has("ccat") && obj.has("pn") && obj.has("cn");
					boolean isUpgraded = obj.has("name") && obj.has("e164") && obj.has("number") && obj.has("mainCategory");
					if(isLegacy) {
						obj.put("mainCategory", obj.getInt("ccat"));
						obj.remove("ccat");
						String number = obj.getString("pn");
						obj.put("number", number);
						obj.remove("pn");
						// e164 is computed from the number only when it is missing or empty; a
						// stored non-empty value is kept.
						if(!obj.has("e164")) {
							obj.put("e164", PhoneNumberUtils.toE164(number));
						} else {
							if(TextUtils.isEmpty(obj.getString("e164"))) {
								obj.remove("e164");
								obj.put("e164", PhoneNumberUtils.toE164(number));
							}
						}
						obj.put("name", obj.getString("cn"));
						obj.remove("cn");
					} else if(!isUpgraded) {
						obj = null;
					}

					if(obj != null) {
						// Zero timestamps make later getLong calls succeed, and because the list
						// merge needs a strictly newer update_ts, such a line never replaces an
						// existing record.
						if(!obj.has("create_ts")) {
							obj.put("create_ts", 0L);
						}
						if(!obj.has("update_ts")) {
							obj.put("update_ts", 0L);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					obj = null;
				}
			}
			return obj;
		}

		/**
		 * Returns quietly when the directory, file or Realm is missing; all lines are parsed
		 * before any record is written.
		 */
		private void restoreUserTags() {
			File d = new File(Environment.getExternalStorageDirectory(), "CallDefender");
			if (d.exists()) {
				final File f = new File(d, "tag_backup.cdbk");
				if (f.exists()) {
					// One-element arrays let the anonymous Transaction assign the stream and
					// reader that its finally block closes.
					final FileInputStream[] inputs = {null};
					final BufferedReader[] reader = {null};
					Realm realm = RealmHelper.getRealm();
					if (realm == null) {
						Logger.log(3, logTag, "[restoreUserTag] null realm object");
						return;
					}
					// Every exception is caught inside execute, so the transaction commits
					// whatever records were written before a failure.
					realm.executeTransaction(new Realm.Transaction() {
						@Override
						public void execute(Realm realm) {
							try {
								inputs[0] = new FileInputStream(f);
								InputStreamReader strReader = new InputStreamReader(inputs[0]);
								reader[0] = new BufferedReader(strReader);
								String tempString;
								ArrayList<JSONObject> array = new ArrayList<JSONObject>();
								while ((tempString = reader[0].readLine()) != null) {
									JSONObject obj = parseBackupLine(tempString);
									if(obj != null) {
										array.add(obj);
									}
								}
								// Lines with an empty e164 are skipped; an existing record is
								// replaced when the backup update_ts is equal or newer, so a
								// stored 500 against a backup 500 is overwritten, unlike custom
								// numbers, which need a strictly newer value.
								if(array.size() > 0) {
									for(int i = 0; i < array.size(); i++) {
										JSONObject json = array.get(i);
										String normalizedNumber = json.getString("e164");
										if(!TextUtils.isEmpty(normalizedNumber)) {
											ReportedNumber reportedNumber = realm.where(ReportedNumber.class).equalTo("e164", normalizedNumber).findFirst();
											if(reportedNumber != null) {
												long beforeUpdate = reportedNumber.realmGet$update_ts();
												long afterUpdate = json.getLong("update_ts");
												if(afterUpdate >= beforeUpdate) {
													reportedNumber = realm.createOrUpdateObjectFromJson(ReportedNumber.class, json);
													RealmHelper.syncUserTag(realm, reportedNumber.realmGet$e164(), reportedNumber.realmGet$number(), reportedNumber);
												}
											} else {
												reportedNumber = realm.createOrUpdateObjectFromJson(ReportedNumber.class, json);
												RealmHelper.syncUserTag(realm, reportedNumber.realmGet$e164(), reportedNumber.realmGet$number(), reportedNumber);
											}
										}
									}
								}
							} catch (FileNotFoundException ex) {
							} catch (IOException e) {
							} catch (Throwable t) {
								Logger.logException(t);
							} finally {
								// Closing the reader also closes the wrapped stream; the stream is
								// closed directly only when the reader was never built.
								if (reader[0] != null) {
									try {
										reader[0].close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else if (inputs[0] != null) {
									try {
										inputs[0].close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
					realm.close();
				}
			}
		}

		/**
		 * Returns the file-not-found id when the directory, file or Realm is missing, which makes
		 * doInBackground try the legacy file next.
		 */
		private int restoreCustomNumberList() {
			File d = new File(Environment.getExternalStorageDirectory(), "CallDefender");
			int result = R.string.bl_settings_restore_file_not_found_msg;
			if (d.exists()) {
				final File f = new File(d, "list_backup.cdbk");
				if (f.exists()) {
					// The result starts as success; only FileNotFoundException or IOException
					// turns it into failure, and any other Throwable is logged and leaves success.
					final int[] r = {R.string.bl_settings_restore_success_msg};
					final FileInputStream[] inputs = {null};
					final BufferedReader[] reader = {null};
					Realm realm = RealmHelper.getRealm();
					if (realm == null) {
						Logger.log(3, logTag, "[restoreCustomNumberList] null realm object");
						return result;
					}
					realm.executeTransaction(new Realm.Transaction() {
						@Override
						public void execute(Realm realm) {
							try {
								inputs[0] = new FileInputStream(f);
								InputStreamReader strReader = new InputStreamReader(inputs[0]);
								reader[0] = new BufferedReader(strReader);
								String tempString;
								ArrayList<JSONObject> array = new ArrayList<JSONObject>();
								while ((tempString = reader[0].readLine()) != null) {
									JSONObject obj = normalizeLegacyLine(tempString);
									if(obj != null) {
										array.add(obj);
									}
								}
								if(array.size() > 0) {
									for(int i = 0; i < array.size(); i++) {
										JSONObject json = array.get(i);
										String normalizedNumber = json.getString("e164");
										if(!TextUtils.isEmpty(normalizedNumber)) {
											boolean isModified = false;
											CustomNumber customNumber = realm.where(CustomNumber.class).equalTo("e164", normalizedNumber).findFirst();
											if(customNumber != null) {
												long beforeUpdate = customNumber.realmGet$update_ts();
												long afterUpdate = json.getLong("update_ts");
												// Strictly newer only: stored 100 against backup 100
												// leaves the record and its tag untouched.
												if(afterUpdate > beforeUpdate) {
													customNumber.realmSet$update_ts(afterUpdate);
													customNumber.realmSet$create_ts(json.getLong("create_ts"));
													customNumber.realmSet$number(json.getString("number"));
													customNumber.realmSet$mainCategory(json.getInt("mainCategory"));
													customNumber.realmSet$name(json.getString("name"));
													isModified = true;
												}
											} else {
												// New numbers are created from the whole normalized
												// JSON, including e164 and both timestamps.
												customNumber = realm.createObjectFromJson(CustomNumber.class, json);
												isModified = true;
											}
											if(isModified) {
												// A tag is added only for a created or changed
												// record with a non-empty name; its type is mapped
												// from mainCategory.
												if(!TextUtils.isEmpty(customNumber.realmGet$name())) {
													RealmHelper.addUserTag(realm, customNumber.realmGet$number(), customNumber.realmGet$e164(), customNumber.realmGet$name(), "", null, null, ReportedNumber.mapCustomNumberTypeToUserTagType(customNumber.realmGet$mainCategory()), -1, 0, -1);
												}
											}
										}
									}
								}
							} catch (FileNotFoundException ex) {
								r[0] = R.string.bl_settings_restore_fail_msg;
							} catch (IOException e) {
								r[0] = R.string.bl_settings_restore_fail_msg;
							} catch (Throwable t) {
								Logger.logException(t);
							} finally {
								if (reader[0] != null) {
									try {
										reader[0].close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else if (inputs[0] != null) {
									try {
										inputs[0].close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
					// Read after executeTransaction returns, when the transaction body has set the
					// final value.
					result = r[0];
					realm.close();
				}
			}
			return result;
		}

	 	/**
	 	 * Looks for the legacy file at the storage root first, then in the backup directory; its
	 	 * CRLF-separated lines hold tab-separated id, number and name.
	 	 */
	 	private int restoreLegacyBackupList() {
			File f = new File(Environment.getExternalStorageDirectory(), "skcfclv2.txt");
			int msg = R.string.bl_settings_restore_fail_msg;
			if (!f.exists()) {
				File d = new File(Environment.getExternalStorageDirectory(), "CallDefender");
				if (!d.exists()) {
					return R.string.bl_settings_restore_file_not_found_msg;
				}
				f = new File(d, "skcfclv2.txt");
				if (!f.exists()) {
					return R.string.bl_settings_restore_file_not_found_msg;
				}
			}

			Realm realm = RealmHelper.getRealm();
			if (realm == null) {
				Logger.log(3, logTag, "[restoreLegacyBackupList] null realm object");
				return msg;
			}
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(f);
				// The whole file is read with one read call into a buffer sized by the file
				// length.
				byte[] tempbytes = new byte[(int) f.length()];
				inputStream.read(tempbytes);
				inputStream.close();

				// Legacy backups are UTF-16LE text; the first two bytes are skipped
				String t2 = new String(tempbytes, 2, tempbytes.length - 2, "UTF-16LE");

				final String[] lines = t2.split("\r\n");
				// String.split never returns null, so this branch always runs.
				if (lines != null) {
					final String[][] parts = new String[1][1];
					final int[] ids = new int[1];
					final String[] name = new String[1];
					final String[] number = new String[1];
					realm.executeTransaction(new Realm.Transaction() {
						@Override
						public void execute(Realm realm) {
							for(String line : lines) {
								// Lines without a tab are skipped.
								if(!line.contains("\t")) {
									continue;
								}
								parts[0] = line.split("\t");
								if (parts[0] != null && parts[0].length > 0) {
									// For "3\t5551234\tBob" this gives id 3, number "5551234" and
									// name "Bob"; a non-numeric id throws out of execute, Realm
									// cancels the whole transaction, and the outer Throwable
									// handler returns the fail message.
									ids[0] = Integer.parseInt(parts[0][0]);
									number[0] = parts[0].length > 1 ? parts[0][1] : "";
									name[0] = parts[0].length > 2 ? parts[0][2] : "";
									// Only numbers not already stored are added, so restoring
									// twice adds no duplicates.
									if(RealmHelper.countCustomNumbers(number[0]) == 0) {
										RealmHelper.addCustomNumber(realm, ids[0], name[0], number[0]);
									}
								}
							}
						}
					});
					// Success is set only after the transaction returns; FileNotFoundException and
					// IOException leave the initial fail message.
					msg = R.string.bl_settings_restore_success_msg;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable t) {
				Logger.logException(t);
				msg = R.string.bl_settings_restore_fail_msg;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The Realm instance is closed on every path once it has been obtained.
				realm.close();
			}
			return msg;
		}

		/**
		 * Runs on the UI thread before the background work; the dialog cannot be dismissed by the
		 * user until onPostExecute.
		 */
		protected void onPreExecute() {
			if(context != null) {
				dialog = new Dialog(context, R.style.dialog_no_title_style);
				dialog.setContentView(R.layout.dialog_loading_layout);
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			final long start = SystemClock.elapsedRealtime();
			// The legacy file is tried only when no list backup was found; tags are always
			// restored afterwards, and their outcome does not change the message.
			Integer resultMsg = restoreCustomNumberList();
			if(resultMsg == R.string.bl_settings_restore_file_not_found_msg) {
				resultMsg = restoreLegacyBackupList();
			}
			restoreUserTags();

			// Keep the loading dialog visible for at least 1.5 seconds
			long elapsed = SystemClock.elapsedRealtime();
			// If the work took 400 ms, the thread sleeps the remaining 1100 ms.
			if(elapsed - start < 1500L) {
				try {
					Thread.sleep(1500L - (elapsed-start));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return resultMsg.intValue();
		}

		@Override
		protected void onPostExecute(Integer msg){
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// A null or zero result shows no toast.
			if(msg != null && msg.intValue() > 0) {
				Toast.makeText(context, msg.intValue(), Toast.LENGTH_SHORT).show();
			}
			// Clears the context so the finished task holds no activity reference.
			context = null;
		}
	}

	/**
	 * Same lifecycle as RestoreTask: dialog in onPreExecute, file work in the background, toast
	 * and cleanup in onPostExecute.
	 */
	private static final class BackupTask extends AsyncTask<String, Void, Integer> {
		Context context = null;
		Dialog dialog = null;

		public BackupTask(Context c) {
			context = c;
		}

		/**
		 * Returns null when Realm is missing or both tables yield nothing; the customNumber and
		 * userTag keys are present only for non-empty arrays, and a record whose put fails is left
		 * out.
		 */
		private JSONObject buildBackupJson() {
			Realm realm = RealmHelper.getRealm();
			if(realm == null) {
				Logger.log(3, logTag, "[getBackupInfoInJsonFormat] null realm object");
				return null;
			}

			JSONObject obj = null;
			JSONArray numbers = null;
			JSONArray tags = null;
			try {
				RealmResults<CustomNumber> customNumbers = realm.where(CustomNumber.class).findAll();
				int customNumberSize = customNumbers.size();
				if(customNumberSize > 0) {
					numbers = new JSONArray();
					CustomNumber n = null;
					for(int i = 0; i < customNumberSize; i++) {
						n = customNumbers.get(i);
						JSONObject number = new JSONObject();
						try {
							number.put("number", n.realmGet$number());
							number.put("name", n.realmGet$name());
							number.put("mainCategory", n.realmGet$mainCategory());
							number.put("e164", n.realmGet$e164());
							number.put("create_ts", n.realmGet$create_ts());
							number.put("update_ts", n.realmGet$update_ts());
							numbers.put(number);
						} catch (JSONException e) {
						}
					}
				}

				RealmResults<ReportedNumber> reportedNumbers = realm.where(ReportedNumber.class).findAll();
				int reportedNumberSize = reportedNumbers.size();
				if(reportedNumberSize > 0) {
					tags = new JSONArray();
					ReportedNumber t = null;
					for(int i = 0; i < reportedNumberSize; i++) {
						t = reportedNumbers.get(i);
						// Records for which ReportedNumber.getJson returns null are left out of
						// the backup.
						JSONObject tag = ReportedNumber.getJson(t);
						if(tag != null) {
							tags.put(tag);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logException(e);
			} finally {
				// Closing here is done only after every needed field has been copied into plain
				// JSON values.
				realm.close();
			}


			if(numbers != null && numbers.length() > 0) {
				obj = new JSONObject();
				try {
					obj.put("customNumber", numbers);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if(tags != null && tags.length() > 0) {
				if(obj == null) {
					obj = new JSONObject();
				}
				try {
					obj.put("userTag", tags);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;

		}

		/**
		 * The storage check comes first; an empty backup yields the list-empty message, and the
		 * legacy file at the storage root is deleted before the new files are written.
		 */
		private int writeBackupFiles() {
			int msg = R.string.bl_settings_backup_fail_msg;
			if (StorageUtil.getAvailableSpace() < 4L) {
				msg = R.string.bl_settings_backup_storage_not_enough_msg;
			} else {
				JSONObject obj = buildBackupJson();
				if(obj != null && obj.length() > 0) {
					msg = R.string.bl_settings_backup_success_msg;
					File f = new File(Environment.getExternalStorageDirectory(), "skcfclv2.txt");
					if (f.exists()) {
						f.delete();
					}
					File d = new File(Environment.getExternalStorageDirectory(), "CallDefender");
					// The mkdir result is not checked; an existing directory is simply reused.
					d.mkdir();
					FileOutputStream outputStream = null;
					try {
						JSONArray customNumbers = null;
						JSONArray userTags = null;

						if(obj.has("customNumber")) {
							customNumbers = obj.getJSONArray("customNumber");
						}
						// Each file is rewritten only when its array is non-empty, so with no tags
						// now a tag_backup.cdbk from an earlier backup stays in place.
						File backupFile = new File(d, "list_backup.cdbk");
						if(customNumbers != null && customNumbers.length() > 0) {
							backupFile.createNewFile();
							outputStream = new FileOutputStream(backupFile);
							for(int i = 0; i < customNumbers.length(); i++) {
								JSONObject customNumber = customNumbers.getJSONObject(i);
								// One encrypted record per newline-terminated line, matching the
								// readLine loop used on restore.
								String cipher = CryptoUtil.encrypt(OJni.getBackupDbKey(MyApplication.getInstance()), customNumber.toString());
								outputStream.write(cipher.getBytes());
								outputStream.write("\n".getBytes());
							}
							outputStream.flush();
							outputStream.close();
						}

						if(obj.has("userTag")) {
							userTags = obj.getJSONArray("userTag");
						}
						backupFile = new File(d, "tag_backup.cdbk");
						if(userTags != null && userTags.length() > 0){
							backupFile.createNewFile();
							outputStream = new FileOutputStream(backupFile);
							for(int i = 0; i < userTags.length(); i++) {
								JSONObject userTag = userTags.getJSONObject(i);
								String cipher = CryptoUtil.encrypt(OJni.getBackupDbKey(MyApplication.getInstance()), userTag.toString());
								outputStream.write(cipher.getBytes());
								outputStream.write("\n".getBytes());
							}
							outputStream.flush();
							outputStream.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						msg = R.string.bl_settings_backup_fail_msg;
					} catch (IOException e) {
						e.printStackTrace();
						msg = R.string.bl_settings_backup_fail_msg;
					} catch (JSONException e) {
						e.printStackTrace();
						msg = R.string.bl_settings_backup_fail_msg;
					} finally {
						// Closes the stream left open when a write fails partway; the earlier
						// closes already cover the normal path.
						if(outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					msg = R.string.bl_settings_backup_list_empty_msg;
				}
			}

			return msg;
		}

		protected void onPreExecute() {
			if(context != null) {
				dialog = new Dialog(context, R.style.dialog_no_title_style);
				dialog.setContentView(R.layout.dialog_loading_layout);
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		/**
		 * Holds the backup work and the 1.5-second minimum display time that doInBackground
		 * delegates to.
		 */
		protected Integer performBackup(String... params) {
			final long start = SystemClock.elapsedRealtime();
			int msg = writeBackupFiles();

			// Keep the loading dialog visible for at least 1.5 seconds
			long elapsed = SystemClock.elapsedRealtime();
			if(elapsed - start < 1500L) {
				try {
					Thread.sleep(1500L - (elapsed-start));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return msg;
		}

		@Override
		protected void onPostExecute(Integer msg){
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if(msg != null && msg.intValue() > 0) {
				Toast.makeText(context, msg.intValue(), Toast.LENGTH_SHORT).show();
			}
			context = null;
		}

		@Override
		protected Integer doInBackground(String... params) {
			return performBackup(params);
		}

	}
}
