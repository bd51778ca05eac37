/*
 * Gathers diagnostic data into an optional encrypted report archive and opens an email chooser
 * carrying a device summary. collectReportExtras builds the archive inputs: shared preference
 * files, the files directory minus Realm files, an installed-apps listing and a restricted
 * database backup. encryptReport zips and encrypts these in the directory given by
 * getLogDirectory, and the temporary inputs are then deleted. sendReportEmailAsync runs that
 * collection on subscribeThread, then on observeThread builds a send intent. The intent's text
 * joins the user's message, upgrade history, build and carrier details and the ReportInfo
 * fragments, and it attaches the report through a file provider URI. The static backupRestrictions
 * list is filled once at class load and passed to every database backup.
 */
package com.pelmetro.callfilter.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.service.MainService;
import com.pelmetro.callfilter.verification.sms.SmsVerifyPresenter;

import app.compat.AppInfo;
import app.crypto.ReportCrypto;
import app.compat.AppLogger;
import app.compat.CallUtils;
import app.compat.CompatFacade;
import app.compat.PermissionHelper;
import app.compat.SdkVersion;

import app.data.CompanyCategory;
import app.data.CustomCategory;
import app.data.MainCategory;
import app.data.NativeLogs;
import app.data.RealTimeSpamNumber;
import app.data.RealmHelper;
import app.data.SpamLevel;
import app.data.SpamNumber;

import app.database.rule.ModelBase;

import app.list.AppSettings;

import io.realm.RealmModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Scheduler;
import rx.Single;

public class ReportHelper {
	/**
	 * Tag for every log call in this class, returned by getLogTag and used by logError.
	 */
	public static final String logTag = "j";

	/**
	 * Holds one entry per model type, seven in all, added by the static block below and handed to
	 * RealmHelper.backupDatabase for each report backup.
	 */
	public static final List<ModelBase<RealmModel>> backupRestrictions = new ArrayList<>();

	static {
		backupRestrictions.add(SpamNumber.getBackupRestriction());
		backupRestrictions.add(CompanyCategory.getBackupRestriction());
		backupRestrictions.add(SpamLevel.getBackupRestriction());
		backupRestrictions.add(CustomCategory.getBackupRestriction());
		backupRestrictions.add(MainCategory.getBackupRestriction());
		backupRestrictions.add(RealTimeSpamNumber.getBackupRestriction());
		backupRestrictions.add(NativeLogs.getBackupRestriction());
	}

	/**
	 * Builds text fragments appended to the email body; each returns an empty string when it has
	 * nothing to add, so appending is always harmless.
	 */
	public static class ReportInfo {
		public static String buildDndInfo(Context context) {
			StringBuilder info = new StringBuilder();
			// With a null context or an SDK before Nougat nothing is appended and an empty string
			// is returned.
			if (context != null && SdkVersion.isNougatOrLater()) {
				info.append("\nNeed DND Permission: ").append(
						PermissionHelper.needsNotificationPolicyAccess(context));
				try {
					NotificationManager nm
							= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Rules are read only when needsNotificationPolicyAccess reports false and the
					// service is available; otherwise only the permission line is present.
					if (!PermissionHelper.needsNotificationPolicyAccess(context)
							&& nm != null) {
						int size = nm.getAutomaticZenRules().size();
						info.append("\nAutomatic Rules Size: ").append(size);
						// Example: zero rules gives the "no DND rules" line, while one or more
						// rules gives the current filter name from interruptionFilterName.
						if (size > 0) {
							info.append("\n current DND: ")
									.append(interruptionFilterName(nm.getCurrentInterruptionFilter()));
						} else {
							info.append("\n no DND rules of CallDefender");
						}
					}
				} catch (Exception e) {
					// Any exception while reading rules adds this single line, keeping whatever
					// lines were already appended.
					info.append("\nNotification policy access denied");
				}
			}

			return info.toString();
		}

		/**
		 * Maps the four known filter constants to names; any other value, such as
		 * INTERRUPTION_FILTER_UNKNOWN, yields "NOT FOUND".
		 */
		public static String interruptionFilterName(int filter) {
			switch (filter) {
				case NotificationManager.INTERRUPTION_FILTER_ALL:
					return "ALL";
				case NotificationManager.INTERRUPTION_FILTER_ALARMS:
					return "ALARMS";
				case NotificationManager.INTERRUPTION_FILTER_NONE:
					return "NONE";
				case NotificationManager.INTERRUPTION_FILTER_PRIORITY:
					return "PRIORITY";
				default:
					return "NOT FOUND";
			}
		}

		public static String buildVerificationInfo(SmsVerifyPresenter.VerificationCsInfo csInfo) {
			StringBuilder info = new StringBuilder();
			// A null csInfo yields an empty string, so the body carries no verification block.
			if (csInfo != null) {
				info.append("\nVerification Code: ").append(csInfo.getVerifyCode());
				info.append("\nUID: ").append(csInfo.getUid());
				info.append("\nDID: ").append(csInfo.getDid());
				info.append("\nVerify Number: ").append(csInfo.getNumber());
			}
			return info.toString();
		}

	}

	public static String getLogTag() {
		return logTag;
	}

	public static String getNetworkOperatorName3(Context context) {
		return queryNetworkOperatorName(context);
	}

	/**
	 * Realm database and lock files are left out here; database contents reach the report through
	 * the backup.realm copy, whose ".realm" suffix also keeps it out of this list.
	 */
	public static List<File> listNonRealmFiles(Context context) {
		ArrayList<File> files = new ArrayList<File>();
		File dir = context.getFilesDir();
		// A missing directory gives an empty list; subdirectories are returned as entries without
		// recursion.
		if (dir.exists() && dir.isDirectory()) {
			List<File> allFiles = Arrays.asList(dir.listFiles());
			for (File file : allFiles) {
				if (!file.getName().endsWith(".realm") && !file.getName().endsWith(".realm.lock")) {
					files.add(file);
				}
			}
		}
		return files;
	}

	public static List<File> listSharedPrefsFiles(Context context) {
		ArrayList<File> files = new ArrayList<>();

		// Lists the shared_prefs directory under the app's data directory, or an empty list when
		// it is absent.
		File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		if (dir.exists() && dir.isDirectory())
			files.addAll(Arrays.asList(dir.listFiles()));

		return files;
	}

	/**
	 * Writes one "label (package)" line per non-system installed package into app_info.log in the
	 * files directory and returns that file.
	 */
	public static File writeInstalledAppsLog(Context context) {
		File logFile = new File(context.getFilesDir(), "app_info.log");
		// An existing log is deleted and recreated so writing starts from an empty file; if
		// recreation fails the method returns null.
		if (logFile.exists()) {
			logFile.delete();
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		PrintStream ps = null;
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(logFile);
			ps = new PrintStream(fos, false, "UTF-8");

			PackageManager pm = context.getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);
			for (PackageInfo info : packageInfo) {
				// filter system apps
				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					// write app label.
					String appLabel = "" + info.applicationInfo.loadLabel(pm) + " (" + info.packageName + ")";
					ps.println(appLabel);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			if (ps != null)
				ps.close();
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return logFile;
	}

	// zip the files into the report file, encrypt it in place and return its path
	public static String encryptReport(Context context, List<File> unencFiles) {
		String report_path = getLogDirectory(context);
		if (report_path == null)
			return null;

		if (unencFiles != null && unencFiles.size() > 0)
			FileUtils.zipFiles(new File(report_path, "user_report.rpt"), unencFiles);

		BufferedInputStream inStream = null;
		BufferedOutputStream writer = null;
		try {
			// prepare data
			File inputfile = new File(report_path, "user_report.rpt");
			// The whole archive is read into one array sized from the file length cast to int, so
			// it must fit in memory.
			int size = (int) inputfile.length();
			byte[] bytes = new byte[size];

			// get plain data
			inStream = new BufferedInputStream(new FileInputStream(inputfile));
			inStream.read(bytes, 0, size);

			// The encrypted bytes replace the plain buffer before the file is deleted and
			// recreated, so only ciphertext is written back under the same name.
			bytes = ReportCrypto.encrypt(bytes);
			// overwrite the plain file with the encrypted data
			inputfile.delete();
			inputfile.createNewFile();
			String outputPath = inputfile.getAbsolutePath();
			writer = new BufferedOutputStream(new FileOutputStream(outputPath));
			writer.write(bytes);
		} catch (FileNotFoundException e) {
			// I/O failures are only printed; the report path is still returned below.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// report_path already ends in "/log/", so plain concatenation gives e.g.
		// ".../files/log/user_report.rpt".
		return report_path + "user_report.rpt";
	}

	public static String queryNetworkOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm.getNetworkOperatorName();
		// A null operator name becomes "", so the email line reads "Network Operator: " rather
		// than "null".
		if (name == null)
			name = "";
		return name;
	}

	public static String getLogDirectory(Context context) {
		String log_path = "";
		// A null context or disallowed external storage uses StorageUtil's internal directory;
		// otherwise the external files directory is used. Either way "/log/" is appended, and the
		// result stays "" if no directory is found.
		if (context == null || !StorageUtil.canUseExternalStorage(context)) {
			File fallback = StorageUtil.getInternalDir(context);
			if (fallback != null)
				log_path = fallback.getPath() + "/log/";
		} else {
			try {
				File externalFileDir = context.getExternalFilesDir(null);
				if (externalFileDir != null)
					log_path = externalFileDir.getPath() + "/log/";
			} catch (Exception e) {
				// Any exception from the external lookup falls back to the internal directory.
				File fallback = StorageUtil.getInternalDir(context);
				if (fallback != null)
					log_path = fallback.getPath() + "/log/";
			}
		}

		// Creating the directory here lets encryptReport write the archive into it directly.
		File outDir = new File(log_path);
		if (!outDir.exists())
			outDir.mkdirs();
		return log_path;
	}

	/**
	 * Fills "extra_report_zip_file" only when append_report is set and a non-empty path results,
	 * and "extra_gaid" only when the setting exists and a value is found. It runs inside
	 * fromCallable, so a thrown exception reaches logError and no email is started.
	 */
	public static Bundle collectReportExtras(boolean append_report, Context context) throws
			Exception {
		Bundle data = new Bundle();
		if (append_report) {
			List<File> unencFiles = new ArrayList<>();
			unencFiles.addAll(listSharedPrefsFiles(context));
			unencFiles.addAll(listNonRealmFiles(context));

			File appInfoFile = writeInstalledAppsLog(context);
			unencFiles.add(appInfoFile);
			File databaseFile = new File(context.getFilesDir(), "backup.realm");
			// The backup is written into the files directory so it can be zipped with the other
			// inputs and then deleted.
			RealmHelper.backupDatabase(context, databaseFile, backupRestrictions);
			unencFiles.add(databaseFile);

			String reportPath = encryptReport(context, unencFiles);
			// Temporary plain inputs are removed after encryption, leaving only the encrypted
			// archive.
			if (appInfoFile != null)
				appInfoFile.delete();
			databaseFile.delete();
			if (!TextUtils.isEmpty(reportPath))
				data.putString("extra_report_zip_file", reportPath);
		}

		if (AppSettings.getInstance().hasSetting("gaid")) {
			String gaid = AppSettings.getInstance().getString("gaid");
			// An empty stored value triggers a fetch through AdvertisingIdUtils; when the setting
			// key is absent nothing is fetched at all.
			if (TextUtils.isEmpty(gaid))
				gaid = AdvertisingIdUtils.fetchGaid();

			if (!TextUtils.isEmpty(gaid))
				data.putString("extra_gaid", gaid);
		}

		return data;
	}

	public static void logError(Throwable e) {
		AppLogger.logError(logTag, e.toString());
	}

	public static void sendReportEmail(Context context,
									   Bundle bundle,
									   boolean append_report,
									   Runnable willStartRunnable,
									   Scheduler subscribeThread,
									   Scheduler observeThread) {

		// Same flow as the async variant with no verification details, so buildVerificationInfo
		// adds nothing.
		sendReportEmailAsync(context,
				bundle,
				append_report,
				willStartRunnable,
				subscribeThread,
				observeThread,
				null);
	}

	public static void sendReportEmailAsync(Context context,
											Bundle bundle,
											boolean append_report,
											Runnable willStartRunnable,
											Scheduler subscribeThread,
											Scheduler observeThread,
											SmsVerifyPresenter.VerificationCsInfo csInfo) {
		// Start time used for the duration logged after the chooser opens.
		long beginTime = System.currentTimeMillis();
		// A null bundle or context returns before anything is scheduled, so willStartRunnable
		// never runs.
		if (bundle == null || context == null)
			return;

		// Report collection runs on subscribeThread; the intent is built and the chooser started
		// on observeThread.
		Single
				.fromCallable(() -> collectReportExtras(append_report, context))
				.subscribeOn(subscribeThread)
				.observeOn(observeThread)
				.subscribe(reportBundle -> {
					String email = bundle.getString("extra_email_subject");
					String message = bundle.getString("extra_email_user_message");

					Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"service@support.example"});
					intent.putExtra(Intent.EXTRA_SUBJECT, email);

					StringBuilder fullEmailMessage = new StringBuilder();
					if (message != null && message.length() > 0) {
						fullEmailMessage.append(message);
						fullEmailMessage.append("\n\n");
						fullEmailMessage.append("==============");
						fullEmailMessage.append("\n\n");
					}

					String record = AppSettings.getInstance().getString("kuma_app_update_record");
					if (!TextUtils.isEmpty(record) && !"default"
							.equals(record)) {
						// The record is comma-separated; the first entry and the third- and
						// second-from-last are shown. Example: "a,b,c,d,e" gives "a,c,d", and
						// "a,b,c" gives "a,b", since the index-0 check stops the first entry
						// repeating. "a" alone gives just "a".
						String[] components = record.split(",");
						int latestIndex = components.length - 3;
						int latestLatestIndex = components.length - 2;
						fullEmailMessage.append("Upgrade history: " + components[0]);
						if (latestIndex > 0)
							fullEmailMessage.append(",").append(components[latestIndex]);
						if (latestLatestIndex > 0)
							fullEmailMessage.append(",").append(components[latestLatestIndex]);
					} else {
						fullEmailMessage.append("Upgrade history: none");
					}
					fullEmailMessage.append("\nDevice: ").append(Build.MODEL);
					fullEmailMessage.append("\nDisplay: " + Build.DISPLAY);
					// If the package lookup fails, the error is logged and the body continues
					// without the version lines.
					try {
						fullEmailMessage.append("\nSKCF Version: ").append(
								context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
						fullEmailMessage.append("\nSKCF VersionCode: ").append(
								context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
					} catch (Exception e) {
						AppLogger.logError(getLogTag(), "exception:" + e);
					}
					fullEmailMessage.append("\nAndroid API: ").append(Build.VERSION.SDK_INT);
					fullEmailMessage.append("\nNetwork Operator: ").append(getNetworkOperatorName3(context));
					fullEmailMessage.append("\nRegion: ").append(AppInfo.getRegion());
					if (reportBundle.containsKey("extra_gaid")) {
						String gaid = reportBundle.getString("extra_gaid");
						if (!TextUtils.isEmpty(gaid)) {
							fullEmailMessage.append("\nGAID: ").append(gaid);
						}
					}
					if (!TextUtils.isEmpty(MyApplication.getTpid())) {
						fullEmailMessage.append("\nTPID: ").append(MyApplication.getTpid());
					}
					fullEmailMessage.append("\nDefault Phone App Enabled: ").append(CallUtils.INSTANCE.isDialerRoleHeld())
							.append(ReportInfo.buildDndInfo(context))
							.append(ReportInfo.buildVerificationInfo(csInfo))
							.append("\nBlockService: ").append(MainService.isActive);

					intent.putExtra(Intent.EXTRA_TEXT, fullEmailMessage.toString());

					ArrayList<Uri> uris = new ArrayList<>();
					// If the URI cannot be built, the failure is logged and the email goes out
					// with an empty EXTRA_STREAM list.
					if (reportBundle.containsKey("extra_report_zip_file")) {
						// share the report file through the app's file provider
						try {
							String fpath = reportBundle
									.getString("extra_report_zip_file");
							if (fpath != null) {
								Uri share = CompatFacade.getFileUri(context, "com.pelmetro.callfilter.provider", fpath);
								uris.add(share);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppLogger.logError(getLogTag(), "Get file uri fail: " + e.getMessage());
						}
					}
					// attach encrypted report file
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					context.startActivity(Intent.createChooser(intent, "Send mail..."));
					// willStartRunnable runs only after the chooser has been started.
					if (willStartRunnable != null)
						willStartRunnable.run();
					AppLogger.logDebug(getLogTag(), "sendMail takes " + (System.currentTimeMillis() - beginTime) + " ms");
				}, ReportHelper::logError);
	}
}
