/*
 * Handles call-related work sent to this started Android service as intents, chosen by action:
 * sending one call report, flushing queued reports, and processing a call once it reaches idle.
 * The idle path reads the pending call from PendingCallHolder and may fill in a missing name
 * through a caller-lookup search. It then shows end-of-call UI (a force-update dialog, the call
 * end dialog or a rating dialog), records a history row, and may send an auto-reply SMS, report
 * blocked spam or remove the call log entry. Slow work runs on plain threads, and dialogs are
 * shown from the main looper. Each action path calls scheduleStop, which keeps one delayed
 * stopSelf on a private HandlerThread that onDestroy tears down.
 */
package com.pelmetro.callfilter.service.call;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evberia.whoscallsdk.WCApiManager;
import com.evberia.whoscallsdk.object.WCSearchResult;
import com.pelmetro.callfilter.R;
import phonestate.CallEndDialog;
import com.pelmetro.callfilter.dialog.ForceUpdateDialog;
import app.dialog.RatingDialog;
import com.pelmetro.callfilter.dialog.TimedDialog;
import com.pelmetro.callfilter.receiver.SmsSentReceiver;
import com.pelmetro.callfilter.util.CallInfo;
import com.pelmetro.callfilter.util.CallReportUtils;
import com.pelmetro.callfilter.widget.AppUpdateChecker;
import com.pelmetro.callfilter.widget.SmsSentChecker;
import com.pelmetro.callfilter.widget.call.PendingCallHolder;
import app.list.AppSettings;

import app.analytics.Analytics;
import app.compat.AppInfo;
import app.compat.AppUtils;
import app.compat.CallInfoCache;
import app.compat.PermissionHelper;
import app.data.NumberInfo;
import app.data.RealmHelper;
import app.data.UserTag;
import app.helpers.NotificationHelper;
import app.helpers.ReportCallHelper;
import io.realm.Realm;

import java.util.Calendar;
import java.util.Locale;

public class CallEventService extends Service {
    private static final String TAG = CallEventService.class.getSimpleName();

    public CallEventService() {
    }


    /**
     * Dispatches on the intent action; a null intent or an unknown action does nothing but return.
     * START_NOT_STICKY means the system does not recreate the service with a null intent after
     * killing it, so the delayed stop from scheduleStop and the dialogs' stopSelf calls end its
     * life.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.pelmetro.callfilter.report_call".equals(intent.getAction())) {
                // A report without the parcel extra skips the worker entirely, but the stop is
                // still scheduled below.
                final ReportCallParcel reportInfo = intent.getParcelableExtra("extra_report_info");
                if (reportInfo != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This runnable runs on the main looper 400 ms after the worker
                            // starts. The worker does not wait for it and goes straight on to
                            // build and send the report.
                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TimedDialog timedDialog = new TimedDialog(CallEventService.this);
                                    // Marking the window as a system alert makes showing it depend
                                    // on the overlay permission checked below. Without that
                                    // permission the dialog is never shown.
                                    if (timedDialog.dialog != null) {
                                        // 2003 = TYPE_SYSTEM_ALERT
                                        timedDialog.dialog.getWindow().setType(2003);
                                        timedDialog.systemAlert = true;
                                    }
                                    if (timedDialog.dialog != null
                                            && (!timedDialog.systemAlert || PermissionHelper.hasOverlayPermission())) {
                                        try {
                                            timedDialog.dialog.show();
                                            if (2000L > 0L) {
                                                // This Handler is created inside a main-looper
                                                // runnable, so it binds to the main looper, and the
                                                // dismiss runs 2000 ms after show.
                                                new Handler().postDelayed(timedDialog.dismissRunnable, 2000L);
                                            }
                                        } catch (Exception e) {
                                            // A failed show is recorded, and a dialog left showing
                                            // is dismissed so no window lingers.
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            if (timedDialog.dialog.isShowing()) {
                                                timedDialog.dialog.dismiss();
                                            }
                                        }
                                    }
                                }
                            }, 400);
                            String reportBody = reportInfo.buildReportBody(CallEventService.this);
                            // The boolean from sendOrQueueReport gates the flush: only when it is
                            // true are up to 3 queued reports sent as well.
                            if (CallReportUtils.sendOrQueueReport(CallEventService.this, reportBody)) {
                                CallReportUtils.reportQueuedCalls(CallEventService.this, 3);
                            }
                        }
                    }).start();
                }
                // Runs at once on the calling thread while the worker may still be sending; it
                // only arms a two-minute stopSelf.
                scheduleStop();
            } else if ("com.pelmetro.callfilter.report_calls_in_queue".equals(intent.getAction())) {
                // Falls back to 3 queued reports when the extra is absent.
                final int maxCalls = intent.getIntExtra("extra_max_calls_to_report", 3);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CallReportUtils.reportQueuedCalls(CallEventService.this, maxCalls);
                    }
                }).start();
                scheduleStop();
            } else if ("com.pelmetro.callfilter.handle_idle_event".equals(intent.getAction())) {
                boolean notifyCallInfo = intent.getBooleanExtra("extra_notify_call_info", false);
                // The idle path relies on PendingCallHolder already holding the finished call. A
                // null CallInfo skips every step below except the scheduled stop.
                final CallInfo info = PendingCallHolder.getInstance().getCallInfo();
                if (info != null) {
                    // Only unnamed calls with no block reason are looked up, so a named or already
                    // classified call keeps its data. A search source of 0 counts as no result.
                    // Source 1 becomes SERVER_TAG_SPAM and any other nonzero source becomes
                    // SERVER_TAG, with name and category taken from the result's dialog fields.
                    if (TextUtils.isEmpty(info.name) && info.type == CallInfo.BlockReason.NONE) {
                        WCSearchResult r = searchCallerInfo(info);
                        if (r != null && r.getSource() != 0) {
                            info.name = r.getDialogName();
                            info.category = r.getDialogCategory();
                            if (r.getSource() == 1) {
                                info.type = CallInfo.BlockReason.SERVER_TAG_SPAM;
                            } else {
                                info.type = CallInfo.BlockReason.SERVER_TAG;
                            }
                        }
                    }

                    // With the notify flag set, the update check picks the UI. A ForceUpdate
                    // status replaces the call end UI with a force-update dialog whose dismissal
                    // stops the service; any other status falls back to showCallEndUi.
                    if (notifyCallInfo) {
                        AppUpdateChecker flow = AppUpdateChecker.getInstance();
                        flow.checkUpdateStatus(getApplicationContext(), new AppUpdateChecker.UpdateStatusCallback() {
                            @Override
                            public void onStatus(AppUpdateChecker.UpdateStatus result) {
                                if (AppUpdateChecker.UpdateStatus.ForceUpdate.equals(result)) {
                                    final ForceUpdateDialog dialog = new ForceUpdateDialog(getApplicationContext());
                                    dialog.dismissListener = new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            stopSelf();
                                        }
                                    };
                                    dialog.setForceUpdate(true);
                                    // The update button opens the store listing and then
                                    // dismisses, which also calls stopSelf through
                                    // dismissListener.
                                    dialog.setUpdateClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.openAppInStore(getApplicationContext());
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();
                                } else {
                                    showCallEndUi(info);
                                }
                            }
                        });
                    } else {
                        showCallEndUi(info);
                    }

                    // Missing data is normalised before the history insert: a time of 0 or less
                    // becomes the current time, and a null number or name becomes an empty string.
                    long time = info.time;

                    if (time <= 0) {
                        time = Calendar.getInstance().getTimeInMillis();
                    }

                    String number = info.number;
                    if (number == null) {
                        number = "";
                    }

                    String name = info.name;
                    if (name == null) {
                        name = "";
                    }

                    // The history category code comes from the block reason plus the blocked,
                    // answered and autoReply flags. A blocked call with SPAM_DB, HOTLIST or
                    // CUSTOM_BLOCK_LIST gets 0, 4 or 1, and an unblocked one gets 101. For other
                    // reasons, a blocked call gets 97 only when its number is empty and its reason
                    // is PRIVATE_NUMBER, otherwise 99. An unblocked one gets 1001 if answered,
                    // else 102 if auto-replied, else 101. For example, an answered, unblocked
                    // SERVER_TAG call is stored as 1001.
                    int catergory = 0;
                    switch (info.type) {
                        case SPAM_DB:
                            if (info.blocked) {
                                catergory = 0;
                            } else {
                                catergory = 101;
                            }
                            break;
                        case HOTLIST:
                            if (info.blocked) {
                                catergory = 4;
                            } else {
                                catergory = 101;
                            }
                            break;
                        case CUSTOM_BLOCK_LIST:
                            if (info.blocked) {
                                catergory = 1;
                            } else {
                                catergory = 101;
                            }
                            break;
                        default:
                            if (info.blocked) {
                                if (!TextUtils.isEmpty(info.number) || info.type != CallInfo.BlockReason.PRIVATE_NUMBER) {
                                    catergory = 99;
                                } else {
                                    catergory = 97;
                                }
                            } else if (info.answered) {
                                catergory = 1001;
                            } else if (info.autoReply) {
                                catergory = 102;
                            } else {
                                catergory = 101;
                            }
                            break;
                    }

                    RealmHelper.asyncInsertBlockedHistory(number, name, catergory, time, null);
                    // Auto SMS response.
                    if (info.autoReply && !info.answered) {
                        if (AppSettings.getInstance().getBool("autoSmsResponse")) {
                            if (!TextUtils.isEmpty(info.number)) {
                                // refreshDailyCount runs before autoSmsSentCnt is read, so the
                                // comparison below uses the value it leaves.
                                SmsSentChecker.refreshDailyCount(this);
                                //check daily sms sent count
                                int dailySentLimit = AppSettings.getInstance().getInt("autoSmsSentCnt");
                                int totalSentLimit = AppSettings.getInstance().getInt("autoSmsResLimit");
                                // A limit of -1 turns off the cap; otherwise reaching the limit
                                // blocks sending. With autoSmsResLimit 5 and autoSmsSentCnt 5,
                                // nothing is sent and only the limit notification is posted.
                                if (totalSentLimit != -1 && dailySentLimit >= totalSentLimit) {
                                    //SMS has reached daily limit. not sending this again.
                                    NotificationHelper.notifySmsLimitReached(this);
                                } else {
                                    //SMS sent count checking done, hence send sms now.
                                    String phoneNumber = info.number;
                                    String messageText = AppSettings.getInstance().getString("autoSmsMessage");
                                    if (!TextUtils.isEmpty(messageText)) {
                                        Intent sentIntent = new Intent();
                                        sentIntent.setClass(this, SmsSentReceiver.class);
                                        sentIntent.setAction("com.pelmetro.callfilter.SMS_SENDING_STATUS");
                                        Intent deliveredIntent = (Intent) sentIntent.clone();
                                        // FLAG_NO_CREATE returns any existing broadcast
                                        // PendingIntent for this receiver, action and request code
                                        // 0 without making a new one, so it can be cancelled
                                        // before a fresh one is built. The clone carries the same
                                        // component and action, so it resolves to that same
                                        // identity.
                                        PendingIntent oldIntent = PendingIntent.getBroadcast(this, 0,
                                                sentIntent, PendingIntent.FLAG_NO_CREATE);
                                        if (oldIntent != null) {
                                            // Cancel any old PendingIntents that conflict with the Intent.
                                            oldIntent.cancel();
                                        }
                                        // Create PendingIntent to track whether the SMS was sent.
                                        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, deliveredIntent,
                                                PendingIntent.FLAG_UPDATE_CURRENT);
                                        SmsManager sm = SmsManager.getDefault();
                                        // Only a sent-status PendingIntent is passed and the
                                        // delivery argument is null, so SmsSentReceiver is told
                                        // about sending, not delivery.
                                        sm.sendTextMessage(phoneNumber, null, messageText, sentPI, null);
                                    }
                                }
                            }
                        }
                    }

                    // In the Hong Kong region, blocked calls from the spam database are reported
                    // in the background when reportBlockedSpam is on.
                    if (AppInfo.isHongKongRegion()) {
                        if (info != null) {
                            if (info.blocked && AppSettings.getInstance().getBool("reportBlockedSpam")
                                    && info.type == CallInfo.BlockReason.SPAM_DB) {
                                CallReportUtils.reportCallInBackground(info, true);
                            }
                        }
                    }

                    // With the remove setting on, a blocked call's log entry is removed on a
                    // separate thread. That thread polls the newest call log row up to 5 times and
                    // deletes it only on a match.
                    if (AppSettings.getInstance().getBool("remove") && info.blocked) {
                        final String removeNumber = info.number;

                        // Deletes the newest call log entry if it matches the blocked number.
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ContentResolver contentResolver = getContentResolver();
                                    // Each attempt reads only the newest row (DATE DESC LIMIT 1);
                                    // an empty log repeats with no wait. When a row exists, the
                                    // thread sleeps 1 s and then reads that same row. A match
                                    // deletes the row by _ID and ends the thread; e.g. a stored
                                    // "+85212345678" ends with a blocked "12345678", and two empty
                                    // numbers also match. After 5 misses nothing is deleted.
                                    for (int i = 0; i < 5; i++) {
                                        Cursor cursor = contentResolver.query(
                                                android.provider.CallLog.Calls.CONTENT_URI,
                                                new String[]{
                                                        android.provider.CallLog.Calls.NUMBER,
                                                        android.provider.CallLog.Calls.DATE,
                                                        android.provider.CallLog.Calls.TYPE,
                                                        android.provider.CallLog.Calls._ID
                                                },
                                                null, null,
                                                android.provider.CallLog.Calls.DATE + " DESC LIMIT 1");
                                        if (cursor.getCount() != 0) {
                                            int numberIndex = cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
                                            int dateIndex = cursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
                                            int typeIndex = cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
                                            int idIndex = cursor.getColumnIndex(android.provider.CallLog.Calls._ID);
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            if (cursor.moveToFirst()) {
                                                String number = cursor.getString(numberIndex);
                                                if ((TextUtils.isEmpty(removeNumber) && TextUtils.isEmpty(number)) || (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(removeNumber) && number.endsWith(removeNumber))) {
                                                    contentResolver.delete(android.provider.CallLog.Calls.CONTENT_URI, android.provider.CallLog.Calls._ID + "=" + cursor.getString(idIndex), null);
                                                    cursor.close();
                                                    return;
                                                }
                                            }
                                        }
                                        cursor.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        new Thread(r).start();
                    }
                }


                // Armed even when no CallInfo was pending.
                scheduleStop();
            }
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Answered calls may get the call end dialog. Unanswered blocked calls may get a rating prompt
     * instead, and unanswered unblocked calls get no UI.
     */
    private void showCallEndUi(final CallInfo info) {
        if (info.answered) {
            boolean showCallEndDialog;

            if (info == null || info.hideCallEndDialog) {
                showCallEndDialog = false;
            } else {
                // The four blocking reasons suppress the dialog. Any other reason shows it only
                // when showCED is on, the number is non-empty and the call was not blocked.
                if (info.type == CallInfo.BlockReason.HOTLIST || info.type == CallInfo.BlockReason.SPAM_DB ||
                        info.type == CallInfo.BlockReason.CUSTOM_BLOCK_LIST ||
                        info.type == CallInfo.BlockReason.BLOCK_ALL) {
                    showCallEndDialog = false; // blocked calls get no call end dialog
                } else if (AppSettings.getInstance().getBool("showCED") && !TextUtils.isEmpty(info.number) && !info.blocked) {
                    showCallEndDialog = true;
                } else {
                    showCallEndDialog = false;
                }
            }

            // A number already reported, meaning a UserTag for this e164 with reportStatus 1
            // exists, gets no dialog. The buttons depend on the reason: spam-tagged calls get
            // block and report-not-spam, whitelisted calls get add-contact and report-not-spam,
            // and all others get add-contact and report-spam.
            if (showCallEndDialog && !isNumberReported(info.e164)) {
                final CallEndDialog callEndDialog = new CallEndDialog(CallEventService.this);
                if (info.type == CallInfo.BlockReason.USER_TAG_SPAM ||
                        info.type == CallInfo.BlockReason.SERVER_TAG_SPAM) {
                    callEndDialog.setFirstButtonText(R.string.block_string);
                    callEndDialog.primaryClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A positive result is a string resource id for a duplicate. Only the
                            // two whitelist duplicates raise a toast, and any other duplicate is
                            // ignored without feedback. The number is added with id -1 only when
                            // no duplicate exists, and the lookup cache is cleared after that
                            // insert starts. The analytics event is logged in every case.
                            int result = RealmHelper.getErrorMessageIfNumberDuplicate(info.number);
                            if (result > 0) {
                                if (result == R.string.custom_info_duplicate_in_whitelist_msg ||
                                        result == R.string.custom_info_duplicate_in_roam_whitelist_msg)
                                    Toast.makeText(CallEventService.this, result, Toast.LENGTH_SHORT).show();
                            } else {
                                RealmHelper.asyncInsertOrUpdateCustomNumber(-1,
                                        info.name, info.number, null);
                                CallInfoCache.clear();
                            }
                            Analytics.logItemSelectionDetailed(CallEventService.this, "callEndDialog", "cedAddToBlack");
                        }
                    };
                    callEndDialog.setSecondButtonText(R.string.dialog_button_report_non_spam);
                    callEndDialog.secondaryClickListener = createReportNonSpamListener(info);
                } else if (info.type == CallInfo.BlockReason.CUSTOM_WHITE_LIST ||
                        info.type == CallInfo.BlockReason.CUSTOM_ROAM_WHITELIST) {
                    callEndDialog.setFirstButtonText(R.string.dialog_button_add_contact);
                    callEndDialog.primaryClickListener = createAddContactListener(info);
                    callEndDialog.setSecondButtonText(R.string.dialog_button_report_non_spam);
                    callEndDialog.secondaryClickListener = createReportNonSpamListener(info);
                } else {
                    callEndDialog.setFirstButtonText(R.string.dialog_button_add_contact);
                    callEndDialog.primaryClickListener = createAddContactListener(info);
                    callEndDialog.setSecondButtonText(R.string.report_spam_call_buttton);
                    callEndDialog.secondaryClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // preCheck is set before the report starts, as in the not-spam path;
                            // the lookup cache is cleared only after a successful report.
                            ReportCallHelper reportDialog = new ReportCallHelper(CallEventService.this);
                            reportDialog.setPreCheck(true);
                            reportDialog.startReportSpam(info.number, info.e164, "", null, 0,
                                    new ReportCallHelper.ResultListener() {
                                        @Override
                                        public void onResult(boolean success) {
                                            if (success) {
                                                CallInfoCache.clear();
                                            }
                                        }
                                    });
                            Analytics.logItemSelectionDetailed(CallEventService.this, "callEndDialog", "cedReportSpam");
                        }
                    };
                }

                callEndDialog.showCallDuration(info.elapsed, info.time);

                CallInfo.BlockReason callerType = info.type;
                // Only SERVER_TAG_SPAM shows the community tag; USER_TAG_SPAM gets the block
                // button but no tag.
                boolean showSpamLabel = callerType == CallInfo.BlockReason.SERVER_TAG_SPAM;
                callEndDialog.setCommunityTagVisible(showSpamLabel);
                callEndDialog.showContent(info.name, info.e164);
            }

        } else if (info.blocked && !AppSettings.getInstance().getBool("isRatingDone")) {
            // Ask for a rating at the 4th and the 20th blocked call.
            long blockCount = AppSettings.getInstance().getLong("blockCnt");
            boolean shouldShowRatingDialog = false;

            // Past 20 blocks, isRatingDone is stored, so later blocked calls skip this branch
            // entirely. For example, a count of 21 sets the flag, and a count of 7 shows nothing
            // and leaves the flag unset.
            if (blockCount <= 20) {
                long[] ratingCounts = {4L, 20L};
                for (long count : ratingCounts) {
                    if (blockCount == count) {
                        shouldShowRatingDialog = true;
                        break;
                    }
                }
            } else {
                AppSettings.getInstance().putBoolean2("isRatingDone", true);
            }

            // The rating dialog is shown only with overlay permission, and its dismissal calls
            // stopSelf, ending the service before the two-minute timer.
            if (shouldShowRatingDialog && PermissionHelper.hasOverlayPermission()) {
                final RatingDialog ratingDialog = new RatingDialog(CallEventService.this);
                ratingDialog.dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopSelf();
                    }
                };
                ratingDialog.makeOverlay();
                ratingDialog.show();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Returns null when the search throws SearchFailedException (recorded to Crashlytics) or when
     * the SDK gives no result. The locale argument is the device language, an underscore and the
     * app region.
     */
    private WCSearchResult searchCallerInfo(CallInfo info) {
        WCSearchResult result = null;

        try {
            result = WCApiManager.getInstance(this).whoscallSearchWithCache(info.number, AppInfo.getRegion(),
                    Locale.getDefault().getLanguage() + "_" + AppInfo.getRegion());
        } catch (com.evberia.whoscallsdk.SearchFailedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    /**
     * Opens its own Realm and closes it in finally, so no Realm instance outlives the call.
     * Returns true if any UserTag matches the e164 with reportStatus 1.
     */
    private static boolean isNumberReported(String e164Number) {
        boolean ret = false;
        Realm realm = RealmHelper.openRealm();
        try {
            final UserTag actualBlockList =
                    realm.where(UserTag.class)
                            .equalTo("e164", e164Number)
                            .equalTo("reportStatus", Integer.valueOf(1)).findFirst();
            ret = actualBlockList != null;
        } finally {
            realm.close();
        }
        return ret;
    }

    /**
     * Shared by scheduleStop and onDestroy: created lazily on the first scheduleStop and set back
     * to null on destroy.
     */
    HandlerThread handlerThread = null;
    Handler handler = null;
    Runnable stopRunnable = null;

    /**
     * Each call replaces any pending stop with a new one 2*60*1000 = 120000 ms out, so the service
     * stops two minutes after the last command that scheduled it. The HandlerThread is started
     * before its looper is used to build the Handler.
     */
    private void scheduleStop() {
        if (stopRunnable == null) {
            stopRunnable = new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            };
        }

        if (handlerThread == null) {
            handlerThread = new HandlerThread(CallEventService.class.getSimpleName(), 1);
            handlerThread.start();
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }

        if (handler != null) {
            handler.removeCallbacks(stopRunnable); // only the latest one will be kept alive
            handler.postDelayed(stopRunnable, 2 * 60 * 1000);
        }
    }

    /**
     * Drops every pending message, the stop runnable included, and quits the looper thread so it
     * does not outlive the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopRunnable = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null); // all will be gone
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Opens the system insert-contact screen prefilled with the call's number and name.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service context,
     * which has no task of its own.
     */
    private DialogInterface.OnClickListener createAddContactListener(final CallInfo info) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, info.number);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, info.name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                Analytics.logItemSelectionDetailed(CallEventService.this, "callEndDialog", "cedAddContact");
            }
        };
    }

    /**
     * Builds the report request from the call's e164 and raw number. The analytics event is logged
     * on tap, before the report's result is known, and the cached lookup is cleared only when the
     * report succeeds.
     */
    private DialogInterface.OnClickListener createReportNonSpamListener(final CallInfo info) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                ReportCallHelper reportDialog = new ReportCallHelper(CallEventService.this);
                reportDialog.setPreCheck(true);
                NumberInfo req = new NumberInfo();
                req.realmSet$e164(info.e164);
                // A successful not-spam report clears the cached lookup so the change takes effect.
                req.realmSet$number(info.number);

                Analytics.logItemSelectionDetailed(CallEventService.this, "callEndDialog", "cedReportNonSpam");

                reportDialog.startReportNonSpam(req, 0, new ReportCallHelper.ResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            CallInfoCache.clear();
                        }
                    }
                });
            }
        };
    }
}
