/*
 * Builds the app's notifications and either posts them or returns them to the caller. Posted kinds
 * are deep-link and plain pushes, blocked-call alerts, update suggestions, daily report results,
 * the auto-SMS limit notice and a fragment notice; the lock-screen, updating and plain-text
 * notifications are returned instead. Each posted kind uses a fixed notification id (1000 push, 13
 * update, 5 blocked call, 6 SMS limit, 4 daily report, 9 fragment), so posting it again replaces
 * the earlier one of that kind. Deep-link pushes with an image hand posting to
 * ImageNotificationTask, which finishes on the main thread once the image has loaded or failed.
 */
package app.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.lockscreen.activity.LockScreenMainActivity;
import com.pelmetro.callfilter.receiver.DeepLinkReceiver;
import com.pelmetro.callfilter.util.CallInfo;
import com.pelmetro.callfilter.util.CallNumberUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.analytics.Analytics3;
import app.compat.AppUtils;
import app.compat.CompatFacade;
import app.compat.PendingIntentFlags;
import app.list.AppSettings;

public class NotificationHelper {

    /**
     * Channel id strings offered to callers of createDefaultBuilder; none of the methods below
     * reads them.
     */
    public static class ChannelIds {
        public static String defaultChannel = "default_channel";
        public static String quietModeChannel = "quiet_mode_channel";
        public static String foregroundServiceChannel = "foreground_service_channel";
    }

    /**
     * Returns an activity PendingIntent for destIntent, placed on top of its declared parent
     * stack, under request code id. It first looks up an activity PendingIntent already registered
     * for destIntent and id with FLAG_NO_CREATE, cancels it if found, and only then creates the
     * stack PendingIntent with UPDATE_CURRENT.
     */
    public static PendingIntent buildPendingIntent(Context ctx,Intent destIntent,int id){
        // The task stack receives the clone; destIntent itself is used only for the lookup below.
        final Intent notifyIntent = (Intent)destIntent.clone();
        final PendingIntent intent = PendingIntent.getActivity(ctx, id, destIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if(intent != null) { //  null 일수도 있음!~
            intent.cancel();
        }

        // addNextIntentWithParentStack puts the manifest parents of the target activity beneath
        // it, so Back from the opened screen goes to a parent rather than straight out of the app.
        return TaskStackBuilder.create(ctx)
                .addNextIntentWithParentStack(notifyIntent)
                .getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds an explicit broadcast to DeepLinkReceiver with the link as data and the push id in
     * the "id" extra; showDeepLinkNotification uses it as the tap action.
     */
    public static Intent createDeepLinkIntent(Context context, String link, String id) {
        final Intent intent = new Intent("com.pelmetro.callfilter.deeplink_broadcast");
        intent.setClass(context, DeepLinkReceiver.class);
        intent.setData(Uri.parse(link));
        intent.putExtra("id", id);
        return intent;
    }

    /**
     * Builder for a given channel with the app icon and auto-cancel set; the caller adds the
     * title, text and tap action.
     */
    public static NotificationCompat.Builder createDefaultBuilder(Context context, String channelId) {
        NotificationCompat.Builder builder = CompatFacade.getNotificationBuilder(context, channelId);
        builder.setSmallIcon(CompatFacade.getNotificationIcon());
        builder.setAutoCancel(true);
        return builder;
    }

    /**
     * Returns, without posting, an ongoing max-priority notification whose tap opens
     * LockScreenMainActivity; a null or empty title falls back to the app name.
     */
    public static Notification createLockScreenNotification(Context context,String title, String body) {
        NotificationCompat.Builder builder = CompatFacade.getDefaultNotificationBuilder(context);

        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        builder.setSmallIcon(CompatFacade.getNotificationIcon());
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setContentText(body);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);
        builder.setStyle(style);

        final Intent ringtoneIntent = new Intent();
        ringtoneIntent.setClass(context, LockScreenMainActivity.class);
        ringtoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Request code 12 keeps this PendingIntent separate from the 1000 that push notifications
        // pass to buildPendingIntent.
        PendingIntent pendingIntent = buildPendingIntent(context, ringtoneIntent, 12);
        builder.setContentIntent(pendingIntent);
        // Ongoing keeps it from being swiped away; the auto-cancel set above still applies when it
        // is tapped.
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        return builder.build();
    }

    /**
     * Returns a big-text notification without posting it; a null pendingIntent leaves it with no
     * tap action.
     */
    public static Notification createNotification(Context context, String title, String body, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = CompatFacade.getDefaultNotificationBuilder(context);

        // notifySmsLimitReached and showFragmentNotification both pass a null title and rely on
        // this fallback to the app name.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        builder.setSmallIcon(CompatFacade.getNotificationIcon());
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setContentText(body);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);
        builder.setStyle(style);

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        return builder.build();
    }

    /**
     * Builds a start of MainActivity with the launcher's MAIN action and LAUNCHER category plus
     * new-task flags; the updating and SMS-limit notifications use it as their tap target.
     */
    public static Intent createLauncherIntent(Context context) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Returns, without posting, an updating notice that opens the launcher intent. A null context
     * or null resources yields null, so the caller must check the result before using it.
     */
    public static Notification createUpdatingNotification(Context context) {
        if (context == null) {
            return null;
        }

        final Resources res = context.getResources();
        if (res == null) {
            return null;
        }

        NotificationCompat.Builder builder = CompatFacade.getDefaultNotificationBuilder(context);
        builder.setSmallIcon(CompatFacade.getNotificationIcon());
        builder.setContentTitle(res.getString(R.string.app_name));
        builder.setContentText(res.getString(R.string.db_string_updating));
        builder.setTicker(res.getString(R.string.db_string_updating));
        // Request code 0 with UPDATE_CURRENT reuses any matching PendingIntent and replaces its
        // extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, createLauncherIntent(context), PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setContentIntent(pendingIntent);
        Notification result = builder.build();
        // These flags are set on the built Notification. NO_CLEAR keeps it out of clear-all, while
        // AUTO_CANCEL still removes it when tapped.
        result.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;

        return result;
    }

    /**
     * Posts a push under id 1000 whose tap and whose dismissal each send a broadcast to
     * DeepLinkReceiver carrying link and id. With no image it posts immediately and logs
     * push_nshow. With an imageUrl it hands the finished builder to ImageNotificationTask on the
     * main looper, which posts later.
     */
    public static void showDeepLinkNotification(Context context, String title, String notiText, String link, String imageUrl, String id) {
        final NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent goIntent = createDeepLinkIntent(context, link, id);
        final Intent cancelIntent = (Intent)goIntent.clone();
        // Intent equality ignores extras, so only an earlier tap broadcast with the same link is
        // found here. Cancelling it means a notification still showing from that earlier push no
        // longer fires through the old record.
        final PendingIntent intent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_NO_CREATE));
        if(intent != null) {
            intent.cancel();
        }
        // Created after the cancel, so this record carries the current id extra.
        final PendingIntent goPendingIntent = PendingIntent.getBroadcast(context, 0, goIntent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        // The dismissal intent has its own action, so it never matches the tap intent even though
        // both use request code 0, and DeepLinkReceiver can tell a swipe-away from a tap.
        final Intent deleteIntent = new Intent("com.pelmetro.callfilter.deeplink_cancel_broadcast");
        deleteIntent.setClass(context, DeepLinkReceiver.class);
        deleteIntent.setData(Uri.parse(link));
        deleteIntent.putExtra("id", id);
        final PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder builder = CompatFacade.getDefaultNotificationBuilder(context);
        // setDefaults(0) turns off the default sound, vibration and lights. Max priority matters
        // only where notification channels do not decide importance.
        builder.setSmallIcon(CompatFacade.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(notiText)
                .setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notiText))
                .setContentIntent(goPendingIntent)
                .setDefaults(0)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setDeleteIntent(deletePendingIntent);
        // A null or empty imageUrl takes the immediate path below.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The image load must start on the main thread, and this method may be called from any
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable runnable = new ImageNotificationTask(context, imageUrl, builder, title, notiText, nm, id);
            handler.post(runnable);
        }
        else {
            // Posts under the same id 1000 as showNotification and ImageLoadCallback.
            nm.notify(1000, builder.build());
            Analytics3.logEventDefault(context, id, "push_nshow");
        }
    }

    /**
     * Posts a plain push under id 1000. A non-empty action is opened as an ACTION_VIEW URI;
     * otherwise the tap opens MainActivity with CLEAR_TOP and extra_caller 1.
     */
    public static void showNotification(Context context, String title, String notiText, String action, Bundle bundle) {

        final NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        if (!TextUtils.isEmpty(action)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        } else {
            intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_caller", 1);
        }

        if(bundle != null) {
            // The bundle's extras are added to whichever intent was chosen above.
            intent.putExtras(bundle);
        }

        final PendingIntent pendingIntent = buildPendingIntent(context, intent, 1000);
        NotificationCompat.Builder builder = CompatFacade.getDefaultNotificationBuilder(context);
        builder.setSmallIcon(CompatFacade.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(notiText)
                .setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notiText))
                .setContentIntent(pendingIntent)
                .setDefaults(0)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT);
        // Shares id 1000 with deep-link pushes, so the latest push of either kind replaces the one
        // shown.
        nm.notify(1000, builder.build());
    }

    /**
     * Posts an update prompt under id 13 whose tap opens the store intent that AppUtils builds for
     * this package.
     */
    public static void showUpdateSuggestion(Context context){
        Intent storeIntent = AppUtils.createStoreIntent(context, context.getPackageName());

        final Notification notification = createNotification(context,
                context.getString(R.string.app_update_suggestion_notification_title),
                context.getString(R.string.app_update_suggestion_notification_content),
                PendingIntent.getActivity(context, 0, storeIntent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)));

        final NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification is already built, so a null manager only skips posting it.
        if(nm == null) {
            return;
        }
        nm.notify(13, notification);
    }

    /**
     * Posts the blocked-call alert under id 5, so each new block replaces the previous alert
     * instead of adding one per call. The title is a prefix followed by the formatted number.
     */
    public static void showCallBlockedNotification(Context context, CallInfo callInfo) {
        NotificationCompat.Builder builder = CompatFacade.getDefaultNotificationBuilder(context);

        String number = callInfo.number;
        number = CallNumberUtils.formatDisplayNumber(number);
        final CallInfo.BlockReason reason = callInfo.type;
        // Any reason not matched by the switch leaves reasonStr empty. That gives empty collapsed
        // text when no name is shown, and an empty line in the expanded text.
        String reasonStr = "";
        switch (reason) {
            case PRIVATE_NUMBER:
                reasonStr = context.getString(R.string.block_history_reason_private_number);
                break;
            case BLOCK_ALL:
                reasonStr = context.getString(R.string.block_history_reason_block_all);
                break;
            case CUSTOM_BLOCK_LIST:
                reasonStr = context.getString(R.string.block_history_reason_black_list);
                break;
            case SPAM_DB:
                reasonStr = context.getString(R.string.block_history_reason_spam_db);
                break;
            case IDD_NUMBER:
                reasonStr = context.getString(R.string.idd_number);
                break;
            case HOTLIST:
                reasonStr = context.getString(R.string.block_history_reason_hotlist);
                break;
        }

        final String name = callInfo.name;
        String nameMsg = null;
        boolean isName = false;
        // A name is never shown for a private-number block, even when callInfo carries one.
        if (!TextUtils.isEmpty(name) && reason != CallInfo.BlockReason.PRIVATE_NUMBER) {
            nameMsg = context.getString(R.string.notification_call_block_name) + name;
            isName = true;
        }

        final String titleStr = context.getString(R.string.notification_call_block_titile) + number;

        builder.setSmallIcon(CompatFacade.getNotificationIcon());
        builder.setContentTitle(titleStr);

        // The collapsed line shows the name when there is one, otherwise the block reason.
        if(isName) {
            builder.setContentText(nameMsg);
        }
        else {
            builder.setContentText(reasonStr);
        }
        builder.setTicker(titleStr);

        // Example of the expanded text with a name: title, then the name line, then the reason,
        // then the go-to-history line, each on its own line. Without a name the name line is
        // omitted.
        final StringBuilder sb = new StringBuilder();
        if (isName) {
            sb.append(titleStr).append("\n").append(nameMsg).append("\n").append(reasonStr).append("\n");
        }
        else {
            sb.append(titleStr).append("\n").append(reasonStr).append("\n");
        }
        sb.append(context.getString(R.string.notification_call_block_go_history));

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(context.getString(R.string.app_name));
        style.bigText(sb);
        builder.setStyle(style);

        // Opens MainActivity with CLEAR_TOP, through a PendingIntent with request code 0 and
        // UPDATE_CURRENT that is reused for every blocked call.
        final Intent ringtoneIntent = new Intent();
        ringtoneIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ringtoneIntent.setClass(context, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ringtoneIntent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        final NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(5, builder.build());

    }

    /**
     * Tells the user that the monthly limit of auto SMS replies is reached (id 6).
     */
    public static void notifySmsLimitReached(Context context) {
        // The null title below falls back to the app name in createNotification.
        String text = context.getString(R.string.notification_auto_sms_limit_reached);
        // The tap opens MainActivity as a launcher start, on top of the parent stack that
        // buildPendingIntent builds.
        Notification notification = createNotification(context, null, text,
                buildPendingIntent(context, createLauncherIntent(context), 1000));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(6, notification);
    }

    /**
     * Brings the SMS-limit notification (id 6) in line with the settings after the limit or the
     * sent count changed: it is taken away while replies may go out again (no limit, or fewer sent
     * than the limit), and shown while the limit is reached.
     */
    public static void refresh(Context context) {
        // Only -1 counts as unlimited. Example: limit 50 with 49 sent cancels id 6; with 50 or
        // more sent it reposts id 6. Another negative limit with a non-negative count also posts
        // it.
        int limit = AppSettings.getInstance().getInt("autoSmsResLimit");
        int sent = AppSettings.getInstance().getInt("autoSmsSentCnt");
        if (limit == -1 || sent < limit) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(6);
        } else {
            notifySmsLimitReached(context);
        }
    }

    /**
     * Posts the daily report's email result under id 4, with the same success or failure text in
     * both collapsed and expanded form; no tap action is attached.
     */
    public static void showDailyReportResult(Context context, boolean success) {
        NotificationCompat.Builder builder = CompatFacade.getDefaultNotificationBuilder(context);
        builder.setSmallIcon(CompatFacade.getNotificationIcon());
        builder.setContentTitle(context.getString(R.string.app_name));
        if (success) {
            builder.setContentText(context.getString(R.string.daily_call_report_email_send_success));
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(context.getString(R.string.daily_call_report_email_send_success));
            builder.setStyle(style);
        } else {
            builder.setContentText(context.getString(R.string.daily_call_report_email_send_fail));
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(context.getString(R.string.daily_call_report_email_send_fail));
            builder.setStyle(style);
        }

        Notification notification = builder.build();
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first removes the earlier result, so the new one arrives as a new
        // notification rather than an in-place update of the old one.
        notificationManager.cancel(4);
        notificationManager.notify(4, notification);
    }

    /**
     * Posts str under id 9 with the app name as title; a tap opens SingleFragmentActivity with
     * extra_fragment_type 7.
     */
    public static void showFragmentNotification(Context context, String str) {
        Intent intent = new Intent();
        intent.setClass(context, SingleFragmentActivity.class);
        intent.putExtra("extra_fragment_type", 7);

        // Request code 0 with UPDATE_CURRENT reuses an earlier PendingIntent for an equal intent
        // and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        Notification noti = createNotification(context, null, str, pendingIntent);

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(9, noti);
        }
    }
}
