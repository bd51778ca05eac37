/*
 * Turns a screened call's details into up to three text lines and asks CallDialogService to show
 * them as an overlay dialog. showCallDialog picks the lines and colors from the block reason, then
 * routes through showSpamCallDialog or straight to startCallDialog. startCallDialog checks the
 * overlay permission, records analytics and starts the service through BaseForegroundService,
 * passing the text, colors and countdown as intent extras. showNumberDialog sends only the number
 * instead of prepared lines, and hideCallDialog stops the same service.
 */
package com.pelmetro.callfilter.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.service.CallDialogService;
import com.pelmetro.callfilter.service.BaseForegroundService;

import app.analytics.Analytics2;
import app.analytics.Analytics3;
import app.compat.AppInfo;
import app.compat.PermissionHelper;

import java.util.Locale;

public class CallDialogHelper {
    /**
     * An empty or null number is treated as private, and in that case only the first line is set,
     * whatever the block reason.
     */
    public static void showCallDialog(Context context, CallInfo callInfo, boolean countDown) {
        boolean isPrivateNumber = TextUtils.isEmpty(callInfo.number);
        String firstLine = null;
        String secondLine = null;
        String thirdLine = null;

        if (isPrivateNumber) {
            firstLine = context.getString(R.string.calldialog_private_number);
        } else if (callInfo.type == CallInfo.BlockReason.SERVER_TAG ||
                callInfo.type == CallInfo.BlockReason.USER_TAG ||
                callInfo.type == CallInfo.BlockReason.SERVER_TAG_SPAM ||
                callInfo.type == CallInfo.BlockReason.USER_TAG_SPAM) {
            // For tag reasons the tag text is held in name and the provider in category, and a
            // USER_TAG never shows a provider. Example: SERVER_TAG with name "Telemarketer",
            // category "Community" and number "5551234" gives those three lines in that order.
            // With no name, the provider moves to the first line and the number stays third; with
            // neither, the number alone is shown.
            String tag = callInfo.name;
            String provider = (callInfo.type == CallInfo.BlockReason.USER_TAG) ? "" : callInfo.category;

            if (!TextUtils.isEmpty(tag)) {
                firstLine = tag;
                if (!TextUtils.isEmpty(provider)) {
                    secondLine = provider;
                }
                thirdLine = callInfo.number;
                callInfo.name = tag;
            } else if (!TextUtils.isEmpty(provider)) {
                firstLine = provider;
                thirdLine = callInfo.number;
            } else {
                firstLine = callInfo.number;
            }
        } else {
            // Any other reason shows the name first and the category second. The number is
            // repeated on the third line only when a name took the first line; otherwise the
            // number becomes the first line itself.
            String name = null;
            if (!TextUtils.isEmpty(callInfo.name)) {
                name = callInfo.name;
            }

            if (TextUtils.isEmpty(name)) {
                if (TextUtils.isEmpty(callInfo.number)) {
                    name = context.getString(R.string.calldialog_private_number);
                } else {
                    name = callInfo.number;
                }
            } else {
                thirdLine = callInfo.number;
            }

            firstLine = name;
            secondLine = callInfo.category;
        }
        // Spam Call
        boolean isHighRisk = callInfo.type == CallInfo.BlockReason.USER_TAG_SPAM;
        // Only USER_TAG_SPAM takes the spam dialog, and it is sent with isCommunityTag false, so
        // its first line gets the light red color.
        if (callInfo.type != CallInfo.BlockReason.CUSTOM_WHITE_LIST && callInfo.type != CallInfo.BlockReason.CUSTOM_ROAM_WHITELIST && isHighRisk) {
            showSpamCallDialog(context, firstLine, secondLine, thirdLine, false, countDown);
        } else {
            // SERVER_TAG and SERVER_TAG_SPAM get an orange first line and a white second line, and
            // only SERVER_TAG_SPAM is flagged as a community tag. All other reasons pass null
            // colors, so no color extras are sent.
            boolean isCommunityTag = callInfo.type == CallInfo.BlockReason.SERVER_TAG_SPAM;
            if (callInfo.type == CallInfo.BlockReason.SERVER_TAG_SPAM || callInfo.type == CallInfo.BlockReason.SERVER_TAG) {
                startCallDialog(context, firstLine, secondLine, thirdLine, "#f89900", "#ffffff", null, isCommunityTag, countDown); // orange
            } else {
                startCallDialog(context, firstLine, secondLine, thirdLine, null, null, null, isCommunityTag, countDown);
            }
        }
    }

    /**
     * Returns silently when overlay permission is missing, so neither the analytics events nor the
     * service start happen. Null or empty colors are left out of the intent, while all three text
     * lines are put even when null.
     */
    public static void startCallDialog(Context context, String firstLine, String secondLine, String thirdLine, String firstLineColor, String secondLineColor, String thirdLineColor, boolean isCommunityTag, boolean countDown) {
        if (!PermissionHelper.hasOverlayPermission()) {
            return;
        }
        Analytics3.reportActive(context, 3);
        Analytics2.logFlurryEventWithSession("50_callNotifyEvent", "50_showCallDialog");

        Intent showSdkCallDialog = new Intent(context, CallDialogService.class);
        showSdkCallDialog.putExtra("isDisplayProvider", false);
        showSdkCallDialog.putExtra("partnerName", context.getString(R.string.app_name));
        showSdkCallDialog.putExtra("country", AppInfo.getRegion());
        // Joins the default locale's language to the app region; for example, an English locale
        // with getRegion() returning "CA" gives "en_CA".
        showSdkCallDialog.putExtra("language", Locale.getDefault().getLanguage() + "_" + AppInfo.getRegion());
        showSdkCallDialog.putExtra("custom_firstline_text", firstLine);
        if(!TextUtils.isEmpty(firstLineColor)) {
            showSdkCallDialog.putExtra("custom_firstline_color", firstLineColor);
        }
        showSdkCallDialog.putExtra("custom_secondline_text", secondLine);
        if(!TextUtils.isEmpty(secondLineColor)) {
            showSdkCallDialog.putExtra("custom_secondline_color", secondLineColor);
        }
        showSdkCallDialog.putExtra("custom_thirdline_text", thirdLine);
        if(!TextUtils.isEmpty(thirdLineColor)) {
            showSdkCallDialog.putExtra("custom_thirdline_color", thirdLineColor);
        }
        showSdkCallDialog.putExtra("custom_community_tag", isCommunityTag);
        showSdkCallDialog.putExtra("count_down", countDown ? 5000 : 0);
        BaseForegroundService.startService(context, showSdkCallDialog);
    }

    /**
     * Chooses between two reds for the first line, and the isCommunityTag extra sent on is false
     * in both branches.
     */
    public static void showSpamCallDialog(Context context, String firstLine, String secondLine, String thirdLine, boolean isCommunityTag, boolean countDown) {
        if (isCommunityTag) {
            startCallDialog(context, firstLine, secondLine, thirdLine, "#ff1907", "#ffffff", null, false, countDown); // red community tag
        } else {
            startCallDialog(context, firstLine, secondLine, thirdLine, "#f44537", "#ffffff", null, false, countDown); // light red
        }
    }

    /**
     * Unlike startCallDialog, it also returns on a null context, and it puts the raw number extra
     * in place of custom line and color extras.
     */
    public static void showNumberDialog(Context context, String number, boolean countDown) {
        if (context == null) {
            return;
        }

        if (!PermissionHelper.hasOverlayPermission()) {
            return;
        }

        Analytics3.reportActive(context, 3);
        Analytics2.logFlurryEventWithSession("50_callNotifyEvent", "50_showCallDialog");

        Intent showSdkCallDialog = new Intent(context, CallDialogService.class);
        showSdkCallDialog.putExtra("number", number);
        showSdkCallDialog.putExtra("isDisplayProvider", false);
        showSdkCallDialog.putExtra("partnerName", context.getString(R.string.app_name));
        showSdkCallDialog.putExtra("country", AppInfo.getRegion());
        showSdkCallDialog.putExtra("language", Locale.getDefault().getLanguage() + "_" + AppInfo.getRegion());
        showSdkCallDialog.putExtra("count_down", countDown ? 5000 : 0);
        BaseForegroundService.startService(context, showSdkCallDialog);
    }

    /**
     * Stops CallDialogService directly, and a null context is ignored.
     */
    public static void hideCallDialog(Context context) {
        if (context == null) {
            return;
        }

        Intent stopCallDialog = new Intent(context, CallDialogService.class);
        context.stopService(stopCallDialog);
    }
}
