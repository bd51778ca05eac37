/*
 * Builds and uploads a daily e-mail summary of recent blocked and missed calls. sendDailyReport
 * checks permission, the on/off setting, the stored address and the last send time.
 * prepareRequestData then queries BlockHistory in Realm from that time on, and fillCallRecordJson
 * sorts each record into the "miss" or "block" list. sendReport posts the result with a separate
 * credential header, and a 200 reply stores the send time under "lastSendMailTime". After a send
 * succeeds between the 19:00:00 and 23:59:59 times, isOutsideReportWindow makes sendDailyReport
 * refuse further sends. scheduleDailyReport sets a repeating alarm that starts RoutineTaskService
 * with action "callfilter.send_email".
 */
package com.pelmetro.callfilter.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.service.RoutineTaskService;

import app.helpers.DeviceEnvironment;
import app.compat.ClockUtils;
import app.compat.CompatFacade;
import app.compat.CrashlyticsLog;
import app.compat.PendingIntentFlags;
import network.DeviceHelper;
import network.RequestBuilder;
import app.list.AppSettings;
import app.data.BlockHistory;
import app.data.RealmHelper;
import response.ReportCallback;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyCallReport {
	public static final String logTag = "g";

	public static String getLogTag() {
		return logTag;
	}

	/**
	 * UNKNOWN means nothing was sent, because a check failed, there was no data or the header
	 * could not be built; FAIL means the server answered with a code other than 200.
	 */
	public interface ResultCallback {
		void onResult(final ReportResult result);
	}

	public enum ReportResult {
		UNKNOWN, FAIL, SUCCESS
	}

	/**
	 * Builds the body, including the Realm query, on the AsyncTask background thread, then sends
	 * from onPostExecute on the main thread; the one Long parameter is the last send time.
	 */
	public static final class SendReportTask extends AsyncTask<Long, Object, JSONObject> {
		public final String email;
		public final ResultCallback callback;
		public ReportCallback responseListener;

		public SendReportTask(final String email, final ResultCallback resultCallback,
					   final ReportCallback responseListener) {
			this.email = email;
			this.callback = resultCallback;
			this.responseListener = responseListener;
		}

		@Override
		public JSONObject doInBackground(Long... params) {
			return buildReportData(params, email);
		}

		@Override
		public void onPostExecute(JSONObject result) {
			onReportDataReady(result, callback, responseListener);
		}
	}

	public static JSONObject buildReportData(final Long[] params, final String email) {
		return prepareRequestData(params, email);
	}

	public static void onReportDataReady(final JSONObject result,
										 final ResultCallback callback, final ReportCallback responseListener) {
		sendReport(result, callback, responseListener);
	}

	/**
	 * Returns 1 when the type is below 100 (a block), 0 for 100 and above (a miss), or -1 if a
	 * JSON put fails. For example, type 4 gets the hotlist label and returns 1, type 102 gets the
	 * quiet-mode label and returns 0, and an unlisted type such as 5 gets an empty label but still
	 * returns 1.
	 */
	public static int fillCallRecordJson(final BlockHistory cr, final JSONObject mObj) {
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());

		long now = ClockUtils.getTodayStartMillis();
		try {
			// Records from today show their clock time, such as "07:45 PM"; anything before
			// today's start gets the yesterday string, even when it is more than a day old.
			if (cr.realmGet$ts() >= now) {
				mObj.put("ts", sdf.format(cr.realmGet$ts()));
			}
			else {
				mObj.put("ts", MyApplication.getAppContext().getString(R.string.yesterday));
			}

			mObj.put("name", cr.realmGet$name());
			mObj.put("pn", cr.realmGet$number());
			switch (cr.realmGet$type()) {
				case 102:
					mObj.put("type", MyApplication.getAppContext()
							.getString(R.string.daily_call_report_email_miss_call_quietmode_type));
					break;

				case 3:
					mObj.put("type",
							MyApplication.getAppContext().getString(R.string.block_history_reason_black_list_sms));
					break;

				case 2:
					mObj.put("type",
							MyApplication.getAppContext().getString(R.string.block_history_reason_spam_db_sms));
					break;

				case 0:
					mObj.put("type",
							MyApplication.getAppContext().getString(R.string.block_history_reason_spam_db));
					break;

				case 1:
					mObj.put("type",
							MyApplication.getAppContext().getString(R.string.block_history_reason_black_list));
					break;

				case 4:
					mObj.put("type",
							MyApplication.getAppContext().getString(R.string.block_history_reason_hotlist));
					break;

				case 96:
					mObj.put("type", MyApplication.getAppContext().getString(R.string.idd_number));
					break;

				case 99:
					mObj.put("type",
							MyApplication.getAppContext().getString(R.string.block_history_reason_block_all));
					break;

				case 97:
					mObj.put("type", MyApplication.getAppContext()
							.getString(R.string.block_history_reason_private_number));
					break;

				default:
					mObj.put("type", "");
					break;
			}

			if (cr.realmGet$type() < 100) {
				return 1;
			}

			return 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * True means a send is allowed: nothing was ever sent (0), or the last send lies before
	 * 19:00:00 or after 23:59:59 as ClockUtils computes them. A send stored at 20:15 falls inside
	 * that range, so the result is false.
	 */
	public static boolean isOutsideReportWindow(final long lastSentTime) {
		return lastSentTime == 0
				|| lastSentTime < ClockUtils.getTimeOfDayMillis(19, 0, 0)
				|| lastSentTime > ClockUtils.getTimeOfDayMillis(23, 59, 59);
	}

	/**
	 * Returns null when params is null or empty, Realm cannot be opened, no records match, or
	 * building the envelope throws; once opened, the Realm is closed on each of these paths.
	 */
	public static JSONObject prepareRequestData(final Long[] params, final String address) {
		JSONObject mobj = null;

		if (params != null && params.length > 0) {
			// fetch call records since the last time a daily call report was sent
			long lastcreated = params[0];
			if (lastcreated <= 0) {
				// no previous send time: load the previous day's records
				lastcreated = ClockUtils.getTodayStartMillis() - 24 * 3600 * 1000L;
			}

			Realm realm = RealmHelper.openRealm();
			if (realm == null) {
				CrashlyticsLog.logDebug("UtilsEmailDialCallReport", "[prepareRequestData] null realm object");
				return null;
			}

			// Types of 1000 and above are left out, and results come newest first, so both lists
			// run from newest to oldest.
			RealmResults<BlockHistory> results = realm.where(BlockHistory.class).greaterThan("ts", lastcreated).lessThan("type", 1000).findAllSorted("ts", Sort.DESCENDING);
			if (results.size() <= 0) {
				realm.close();
				return null;
			}

			JSONArray missArray = new JSONArray();
			JSONArray blockArray = new JSONArray();

			for (BlockHistory cr : results) {
				JSONObject cobj = new JSONObject();
				int type = fillCallRecordJson(cr, cobj);

				switch (type) {
					case 0:
						missArray.put(cobj);
						break;

					case 1:
						blockArray.put(cobj);
						break;

					default:
						// A -1 from a failed JSON put drops only that record.
						continue;
				}
			}

			try {
				// The envelope is built even when both lists ended up empty, so a body with titles
				// but no calls can still be sent.
				mobj = new JSONObject();
				mobj.put("miss", missArray);
				mobj.put("block", blockArray);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

				mobj.put("email", address);
				mobj.put("header_date", sdf.format(Calendar.getInstance().getTimeInMillis()));
				mobj.put("email_title",
						MyApplication.getAppContext().getString(R.string.daily_call_report_email_title));
				mobj.put("header_title", MyApplication.getAppContext().getString(R.string.app_name));
				mobj.put("miss_title", MyApplication.getAppContext()
						.getString(R.string.daily_call_report_email_miss_call_title));
				mobj.put("block_title", MyApplication.getAppContext()
						.getString(R.string.daily_call_report_email_block_call_title));

				JSONArray ensigs = new JSONArray();
				ensigs.put(MyApplication.getAppContext().getString(R.string.daily_call_report_email_copyrigt1));
				ensigs.put(MyApplication.getAppContext().getString(R.string.daily_call_report_email_copyrigt2));
				mobj.put("copyright", ensigs);
			} catch (JSONException e1) {
				mobj = null;
				e1.printStackTrace();
			}

			realm.close();
		}
		return mobj;
	}

	/**
	 * Posts data as the body, with a JSON object of three credential values from OJni as the
	 * headers, through DeviceHelper. Null or empty data, or a failure while building the headers,
	 * gives UNKNOWN; otherwise callers learn the outcome only through responseListener.
	 */
	public static void sendReport(final JSONObject data, final ResultCallback callback,
						   final ReportCallback responseListener) {
		if (data == null) {
			if (callback != null) {
				callback.onResult(ReportResult.UNKNOWN);
			}

			return;
		}
		if (data.length() <= 0) {
			if (callback != null) {
				callback.onResult(ReportResult.UNKNOWN);
			}

			return;
		}
		JSONObject mobj = new JSONObject();
		try {
			mobj.put("appid", OJni.getCachedWcAuthId());
			mobj.put("appkey", OJni.getCachedWcAuthKey());
			mobj.put("x-api-key", OJni.getCachedWcAuthXKey());
		} catch (JSONException e) {
			if (callback != null) {
				callback.onResult(ReportResult.UNKNOWN);
			}
			e.printStackTrace();
			return;
		}
		// Taken before the request goes out, so the stored time marks the start of sending, not
		// the reply.
		final long sendTime = Calendar.getInstance().getTimeInMillis();

		final RequestBuilder builder = new RequestBuilder();
		builder.url = OJni.getCachedWcDailyCallReportPath();
		builder.method = "POST";
		builder.callback = new ReportCallback() {
			@Override
			public void onSent(int rc, JSONObject result) throws Exception {
				// Any code other than 200 leaves the old time in place, so a later call can send
				// again the same evening.
				if (rc == 200) {
					AppSettings.getInstance().putLong2("lastSendMailTime", sendTime);
				}
				if (responseListener != null) {
					responseListener.onSent(rc, result);
				}
			}
		};
		builder.headers = mobj.toString();
		builder.body = data.toString();
		builder.async = true;

		// the header carries the app credentials, so only the body is logged
		LogWriter.getInstance()
				.writeLog(logTag, "reportObject.mBody = " + builder.body);
		DeviceHelper.getInstance().send(builder);
	}

	/**
	 * The FLAG_NO_CREATE lookup returns a PendingIntent only if a matching one already exists, and
	 * that one is cancelled; a new one is then made with FLAG_UPDATE_CURRENT from a clone of the
	 * same intent, with request code 0. The RTC alarm repeats daily.
	 */
	public static void scheduleDailyReport() {
		final Intent intent = new Intent();
		intent.setAction("callfilter.send_email");
		intent.setClass(MyApplication.getAppContext(), RoutineTaskService.class);

		final Intent sendDailyIntent = (Intent) intent.clone();

		final PendingIntent pendingIntent = CompatFacade.getServicePendingIntent(
				MyApplication.getAppContext(), 0, intent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_NO_CREATE));
		if (pendingIntent != null) {
			pendingIntent.cancel();
		}

		final PendingIntent sendReport = CompatFacade.getServicePendingIntent(
				MyApplication.getAppContext(), 0, sendDailyIntent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

		long ms = Calendar.getInstance().getTimeInMillis();
		long dayMs = ClockUtils.getTimeOfDayMillis(19, 0, 0);
		long interval = AlarmManager.INTERVAL_DAY;

		AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		// NOTE: Don't send reports at the same time every day
		long now = SystemClock.elapsedRealtime();
		// now % 5 adds 0 to 4 hours, and now % 60 gives both minute and second, so the time stays
		// between 19:00:00 and 23:59:59; an elapsedRealtime of 123457 ms gives 2 and 37, so
		// 21:37:37.
		final int hour = 19 + (int) (now % (24 - 19));
		final int minute = (int) (now % 60);
		final int second = minute;
		final long randomStartTime = ClockUtils.getTimeOfDayMillis(hour, minute, second);
		if (ms <= dayMs) {  //  set alarm for today
			alarmManager.setRepeating(AlarmManager.RTC, randomStartTime, interval, sendReport);
		} else {  //  set tomorow alarm
			alarmManager.setRepeating(
					AlarmManager.RTC, randomStartTime + interval, interval, sendReport);

			// already past 19:00: send now if no report went out in today's window
			if (isOutsideReportWindow(AppSettings.getInstance().getLong("lastSendMailTime"))) {
				// Runs asynchronously with no callback; sendDailyReport still applies its own
				// checks.
				sendDailyReport(true, null);
			}
		}
	}

	/**
	 * Each failed check reports UNKNOWN and returns: the app is not permitted, "dailyCallReport"
	 * is off, "dailyCallReportMail" is empty or fails Patterns.EMAIL_ADDRESS, or the last send
	 * lies inside the window.
	 */
	public static void sendDailyReport(final boolean async,
									   final ResultCallback callback) {
		if (!DeviceEnvironment.isAppPermitted()) {
			if (callback != null) {
				callback.onResult(ReportResult.UNKNOWN);
			}

			return;
		}

		if (!AppSettings.getInstance().getBool("dailyCallReport")) {
			if (callback != null) {
				callback.onResult(ReportResult.UNKNOWN);
			}

			return;
		}

		final String address = AppSettings.getInstance().getString("dailyCallReportMail");
		if (TextUtils.isEmpty(address) || !Patterns.EMAIL_ADDRESS.matcher(address)
				.matches()) {
			if (callback != null) {
				callback.onResult(ReportResult.UNKNOWN);
			}

			return;
		}

		final long lastSentTime = AppSettings.getInstance().getLong("lastSendMailTime");
		final boolean validSendTime = isOutsideReportWindow(lastSentTime);
		if (!validSendTime) {
			if (callback != null) {
				callback.onResult(ReportResult.UNKNOWN);
			}
			return;
		}

		ReportCallback responseListener = new ReportCallback() {
			@Override
			public void onSent(int rc, JSONObject result) throws Exception {
				if (callback != null) {
					callback.onResult(
							rc == 200 ? ReportResult.SUCCESS : ReportResult.FAIL);
				}

				LogWriter.getInstance().writeLog(getLogTag(), "send daily report done: result code: " + rc);
			}
		};


		// With async false, the Realm query and the JSON building run on the calling thread before
		// the request goes to DeviceHelper.
		if (async) {
			SendReportTask task = new SendReportTask(address, callback, responseListener);
			task.execute(lastSentTime);
		} else {
			JSONObject result = prepareRequestData(new Long[]{lastSentTime}, address);
			onReportDataReady(result, callback, responseListener);
		}
	}
}
