/*
 * Handles GCM callbacks. Registration changes are logged and passed to GcmRegistration, while
 * errors and deleted-message notices are only logged. Each push goes through the message handler
 * a. Pushes whose data lacks kuma.push are filtered by test flag, repeated uid, per-action
 * preference and region; then, by act, they become a notification plus a history row (pm, dm, om,
 * sm), are merged into the hotlist preference (hl), or start a delayed UpdateService alarm (iu).
 * Pushes carrying kuma.push hold JSON with a title, text and optional link and become a
 * notification that opens the link or MainApp. Exceptions in the handler are swallowed.
 */
package com.pelmetro.callfilter.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ai;
import android.support.v4.app.w;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.pelmetro.callfilter.CallFilterDatabase;
import com.pelmetro.callfilter.MainApp;
import com.pelmetro.callfilter.UpdateService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected final void c(final Context context, final String regId) {
        // Logs the new registration id and hands it to GcmRegistration.register.
        Log.i(LOG_TAG, "Device registered: regId = " + regId);
        GcmEventLogger.logEvent(context, "GCM Registered");
        GcmRegistration.register(context, regId);
    }

    @Override
    protected final void d(final Context context, final String regId) {
        Log.i(LOG_TAG, "Device unregistered");
        GcmEventLogger.logEvent(context, "GCM Unregisterd");
        // GcmRegistration.unregister runs only when a_2.i(context) returns true; otherwise the
        // callback is only logged.
        if (com.google.android.gcm.a_2.i(context))
            GcmRegistration.unregister(context, regId);
        else {
            Log.i(LOG_TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected final void a(final Context context, final Intent intent) {
        Log.i(LOG_TAG, "Received message: " + intent.getExtras());
        // Any exception below, such as from an unparsable ts, lands in the empty catch at the end
        // and drops the push.
        try {
            // A push without a data extra containing kuma.push takes this branch, and every path
            // inside it returns, so it never reaches the JSON code.
            if (intent.getExtras() == null
                    || intent.getStringExtra("data") == null
                    || !intent.getStringExtra("data").contains("kuma.push")) {
                SharedPreferences pref = context.getSharedPreferences(
                        "SKCallFilter", Context.MODE_PRIVATE);

                // Pushes marked test=1 are dropped unless gcm_enabletest is on; its default of
                // false matches the settings screen.
                if (intent.getStringExtra("test") != null
                        && intent.getStringExtra("test").equals("1")
                        && !pref.getBoolean("gcm_enabletest", false)) {
                    Log.i("SKCF-GIS", "Ignored test message");
                    return;
                }

                // In case GCM delivers multiple times, don't do the action
                // twice
                String uid = pref.getString("gcm_lastuid", "");
                String muid = intent.getStringExtra("uid");
                // A null uid never counts as a repeat.
                if (muid != null && uid.equals(muid)) {
                    Log.i("SKCF-GIS", "Ignored duplicated message");
                    return;
                }

                // The uid is saved before the action and region filters, so a push that those
                // filters drop still counts as seen.
                pref.edit().putString("gcm_lastuid", muid).commit();

                String what = intent.getStringExtra("act");

                // Keys and preference names alternate, so the loop steps by two. A matching act
                // whose flag is false ends handling, with true as the default, and an act not
                // listed, such as sm, passes through.
                String[] actPref = {"pm", "gcm_enablepm", "dm", "gcm_enabledm",
                        "om", "gcm_enableom", "iu", "gcm_enableiu", "hl",
                        "gcm_enablehl",};
                for (int i = 0; i < actPref.length; i += 2) {
                    if (what.equals(actPref[i])) {
                        if (pref.getBoolean(actPref[i + 1], true)) {
                            break;
                        } else {
                            return; // Disabled this type of notification
                        }
                    }
                }
                String region = intent.getStringExtra("rg");
                // A non-empty rg must equal the stored dbregion; an absent or empty rg is accepted
                // in every region.
                if (region != null
                        && !region.equals("")
                        && !pref.getString("dbregion", "").equals(
                        intent.getStringExtra("rg"))) {
                    Log.i("SKCF-GIS", "onMessage: not my region (" + region
                            + ")");
                    return;
                }

                // The length check plus the substring test admits pm, dm, om and sm.
                if (what.length() == 2 && "pm|dm|om|sm".contains(what)) {
                    // App messages + HK junkcall messages
                    Intent wvi = new Intent(context, GCMMessageActivity.class);
                    // The whole push is copied into the activity intent, so GCMMessageActivity
                    // rebuilds its title and text from the same extras.
                    wvi.putExtras(intent);
                    wvi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pi = PendingIntent.getActivity(context, 0,
                            wvi, PendingIntent.FLAG_UPDATE_CURRENT);

                    try {
                        // pm, dm and sm get fixed sender labels; only om takes its sender from the
                        // URL-decoded from extra.
                        String from = what.equals("pm") ? "HKJunkCall" : what
                                .equals("dm") ? "ExampleDev" : what
                                .equals("sm") ? "Special" : URLDecoder.decode(
                                intent.getStringExtra("from"), "UTF-8");
                        String msg = URLDecoder.decode(
                                intent.getStringExtra("msg"), "UTF-8");
                        String ts = intent.getStringExtra("ts");
                        // ts is parsed as a long, so only a number reaches the SQL; a missing ts
                        // writes NULL.
                        String tsValue = ts == null ? "null" : String
                                .valueOf(Long.parseLong(ts));
                        // The history row gets ts, pn '*' and sp text of the form "sender:
                        // message". The database is written and closed before the notification is
                        // posted.
                        CallFilterDatabase db = CallFilterDatabase
                                .getInstance(context);
                        CallFilterDatabase.ensureOpen();
                        // Quotes are doubled to keep the text inside its SQL literal
                        CallFilterDatabase.execute("INSERT INTO "
                                + (CallFilterDatabase.isClMode() ? "cl" : "main")
                                + ".historyV2 "
                                + "(ts,pn,sp) VALUES ("
                                + tsValue + ",'*','"
                                + from.replace("'", "''")
                                + ": " + msg.replace("'", "''") + "')");
                        db.close();
                        w.d nb = new w.d(context).a();
                        nb.b = from;
                        nb.c = msg;
                        nb.d = pi;
                        // Posted under the fixed id 10, so a newer message replaces an older one;
                        // GCMMessageActivity cancels this same id when it opens.
                        Notification nf = nb.a(Notification.DEFAULT_ALL).b();
                        ((NotificationManager) getSystemService(
                                NOTIFICATION_SERVICE)).notify(10, nf);
                        return;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }

                }

                // hotlist holds '|'-separated entries, each a number optionally followed by '^'
                // data and by '$' plus a timestamp in seconds; tst is the push ts in milliseconds
                // divided by 1000.
                if (what.equals("hl")) {
                    try {
                        ArrayList<String> blNums = new ArrayList<String>(Arrays
                                .asList(pref.getString("hotlist", "").split(
                                        "\\|")));
                        String allNums = URLDecoder.decode(
                                intent.getStringExtra("data"), "UTF-8");
                        long tst = Long
                                .parseLong(intent.getStringExtra("ts")) / 1000;

                        // A stored list ending in '|' splits with one trailing empty string, which
                        // is dropped here.
                        if (blNums.size() > 0
                                && blNums.get(blNums.size() - 1).length() == 0)
                            blNums.remove(blNums.size() - 1);
                        ArrayList<String> toClean = new ArrayList<String>();

                        for (String thisHL : blNums) {
                            int cutPos = thisHL.indexOf('^');
                            String thisNum = cutPos == -1 ? thisHL : thisHL
                                    .substring(0, cutPos);
                            // Avoid double entries
                            if (allNums.indexOf(thisNum) >= 0) {
                                // The match is by substring: an old entry "123^x" is dropped when
                                // the new data contains 123 anywhere, and the fresh copy takes its
                                // place.
                                toClean.add(thisHL);
                                Log.i("SKCF-GIS", "Removed HL entry #1: "
                                        + thisHL);
                                continue;
                            }

                            cutPos = thisHL.indexOf('$');
                            // Introduce a 3-day timeout to old HLs
                            long thisTs = cutPos == -1 ? 0 : Long
                                    .parseLong(thisHL.substring(cutPos + 1));
                            // Entries without a '$' timestamp are removed, as are those older than
                            // 0x3f480, that is 259200 seconds. With tst 600000, an entry stamped
                            // 300000 is 300000 seconds old and is removed, while one stamped
                            // 400000 is kept.
                            if (thisTs == 0 || (tst - thisTs) > 0x3f480L) {
                                toClean.add(thisHL);
                                Log.i("SKCF-GIS", "Removed HL entry #2: "
                                        + thisHL);
                            }

                        }

                        // Remove the collected removables
                        blNums.removeAll(toClean);

                        // New numbers come first, each stamped with tst: data "111|222" with tst
                        // 500 becomes "111$500|222$500|". Surviving old entries follow, each ended
                        // by '|'.
                        StringBuilder b = new StringBuilder();
                        if (!allNums.endsWith("|")) {
                            allNums = allNums + "|";
                        }
                        allNums = allNums.replace("|", "$" + tst + "|");
                        b.append(allNums);

                        for (String s : blNums) {
                            b.append(s);
                            b.append('|');
                        }
                        // hotlistts stores the raw millisecond ts, not the seconds value used in
                        // the entries.
                        pref.edit().putString("hotlist", b.toString())
                                .putLong("hotlistts",
                                        Long.parseLong(intent
                                                .getStringExtra("ts"))).commit();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("SKCF-GIS", "GCM: Hot list updated");
                    return;
                }

                if (what.equals("iu")) {
                    // Compares the local string of date with slashes turned to dashes, a dot, and
                    // version (default "00"), e.g. a/b/c with 07 giving a-b-c.07, against the v
                    // extra; only a difference schedules an update.
                    if (!(pref.getString("date", "").replace('/', '-') + "." + pref
                            .getString("version", "00")).equals(intent
                            .getStringExtra("v"))) {

                        Intent i = new Intent(context, UpdateService.class)
                                .putExtra("type", 2)
                                .putExtra("fromauto", true);
                        // After decoding, ss2 is a '|'-separated list from which one URL is picked
                        // at random; Math.abs of the remainder keeps the index between 0 and
                        // length minus 1.
                        if (intent.hasExtra("ss2")) {
                            try {
                                String[] ss2 = URLDecoder.decode(
                                        intent.getStringExtra("ss2"), "UTF-8")
                                        .split("\\|");
                                i.putExtra("updateurl", ss2[Math
                                        .abs(new Random().nextInt()
                                                % ss2.length)]);
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                        // Falls back to the decoded s extra when ss2 is absent or could not be
                        // decoded; an error there leaves updateurl unset.
                        if (!i.hasExtra("updateurl")) {
                            try {
                                i.putExtra(
                                        "updateurl",
                                        URLDecoder.decode(
                                                intent.getStringExtra("s"),
                                                "UTF-8"));
                            } catch (Exception u) {
                            }
                        }
                        // Request code 4 with FLAG_UPDATE_CURRENT reuses one pending intent, so a
                        // later iu push updates its extras and the alarm set with it replaces the
                        // earlier one.
                        PendingIntent pi = PendingIntent.getService(context,
                                4, i,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager ams = (AlarmManager) context
                                .getSystemService(Context.ALARM_SERVICE);
                        // The alarm wakes the device at a random second within the next 30
                        // minutes; for example, nextInt returning 600 sets it ten minutes ahead.
                        Calendar calendar = Calendar.getInstance(TimeZone
                                .getDefault());
                        // Spread the update over the next 30 minutes
                        calendar.add(Calendar.SECOND,
                                new Random().nextInt(60 * 30));
                        Log.i("SKCF-GIS",
                                "GCM IU Register Alarm. Update at "
                                        + calendar.getTime());
                        ams.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                                pi);

                    } else {
                        Log.i("SKCF-GIS", "GCM: IU Same version");
                    }
                    return;
                }

                return;
            }
            // In the JSON path, t and c are required and throw when absent; g is read only when
            // present and not JSON null.
            final String data = intent.getStringExtra("data");

            JSONObject json = new JSONObject(data);
            String title = json.getString("t");
            String subject = json.getString("c");

            String url = null;
            if (!json.isNull("g")) {
                url = json.getString("g");
            }

            NotificationManager nMgr = (NotificationManager) context
                    .getSystemService(NOTIFICATION_SERVICE);

            final Bundle extras = new Bundle();

            Intent resultIntent;
            if (url != null) {
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                resultIntent = new Intent(context, MainApp.class);
            }

            // The clone goes into the intent array; resultIntent itself serves only the lookup
            // below.
            Intent intent2 = (Intent) resultIntent.clone();

            // Cancel a pending intent left over from an earlier notification
            PendingIntent pi = PendingIntent.getActivity(context, 1000,
                    resultIntent, PendingIntent.FLAG_NO_CREATE);
            // FLAG_NO_CREATE returns null when no matching pending intent exists, so cancel runs
            // only on one left from before.
            if (pi != null)
                pi.cancel();

            PendingIntent pendingIntent;

            ai stackBuilder = ai.a(context);

            // An intent without an explicit component is resolved through the package manager; if
            // nothing resolves, cn stays null and is skipped.
            ComponentName cn = intent2.getComponent();
            if (cn == null) {
                cn = intent2.resolveActivity(stackBuilder.c
                        .getPackageManager());
            }

            if (cn != null) {
                stackBuilder.a(cn);
            }

            stackBuilder.a(intent2);

            if (stackBuilder.b.isEmpty()) {
                throw new IllegalStateException(
                        "No intents added to TaskStackBuilder; cannot getPendingIntent");
            }

            // Builds the back stack pending intent by hand
            Intent[] intentss = stackBuilder.b
                    .toArray(new Intent[stackBuilder.b.size()]);
            // The first intent is copied and given NEW_TASK, CLEAR_TASK and TASK_ON_HOME, so
            // tapping starts a fresh task above the home screen.
            intentss[0] = new Intent(intentss[0]).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            pendingIntent = ai.a.a(stackBuilder.c, intentss);

            w.d builder = new w.d(context).a();
            builder.b = title;
            builder.c = subject;
            builder.w_2.tickerText = title;
            w.c bigText = new w.c();
            bigText.a = subject;
            w.d styled = builder.a(bigText);
            styled.d = pendingIntent;
            w.d note = styled.a(0);
            // FLAG_AUTO_CANCEL removes the notification once it is tapped.
            note.w_2.flags |= Notification.FLAG_AUTO_CANCEL;
            note.j = 0;

            // A fixed id, so each such push replaces the previous notification of this kind.
            final int SOIHNNOTI_ID = 1000;

            nMgr.notify(SOIHNNOTI_ID, note.b());

        } catch (Exception e) {
        }
    }

    @Override
    protected final void a(final Context context) {
        // Deleted-message notices are only logged and recorded as an event.
        Log.i(LOG_TAG, "Received deleted messages notification");
        GcmEventLogger.logEvent(context, "GCM Delete Messages");
    }

    @Override
    public final void b(final Context context, final String errorId) {
        Log.i(LOG_TAG, "Received error: " + errorId);
        GcmEventLogger.logEvent(context, "GCM Error: " + errorId);
    }

    @Override
    protected final boolean a(final Context context,
                              final String errorId) {
        // Logs and records the error, then returns whatever the base implementation returns.
        Log.i(LOG_TAG, "Received recoverable error: " + errorId);
        GcmEventLogger.logEvent(context, "GCM Recoverable error: " + errorId);
        return super.a(context, errorId);
    }

    /**
     * Used by the lifecycle callbacks; message handling logs under SKCF-GIS instead.
     */
    private static final String LOG_TAG = "GCMIntentService";

}
