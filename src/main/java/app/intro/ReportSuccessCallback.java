/*
 * Runs after the custom number from ReportClickListener is saved: it rewrites the user tag under
 * the new name, then sends a report of the number to the call event service. Tag fields come from
 * the copied UserTag held by the listener, and the report's type and call category come from the
 * tag detail's JSON when present.
 */
package app.intro;

import android.content.Context;
import android.content.Intent;

import com.pelmetro.callfilter.service.call.ReportCallParcel;
import com.pelmetro.callfilter.service.BaseForegroundService;
import com.pelmetro.callfilter.service.call.CallEventService;

import app.compat.AppInfo;
import app.data.RealmHelper;
import app.data.UserTag;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSuccessCallback implements Realm.Transaction.OnSuccess {
    public final ReportClickListener listener;

    public ReportSuccessCallback(ReportClickListener listener) {

        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // With no context the fragment is detached, and neither the tag update nor the report
        // happens.
        Context context = listener.fragment.getContext();
        if (context == null) {
            return;
        }
        // Apart from the new name and the fixed value 1, the arguments are copied from the old
        // tag.
        RealmHelper.asyncInsertOrUpdateUserTag(listener.userTag.realmGet$number(), listener.userTag.realmGet$e164(), listener.name, listener.userTag.realmGet$desc(),
                listener.userTag.realmGet$categoryName(), listener.userTag.realmGet$tagDetail(), listener.userTag.realmGet$numberType(), listener.userTag.realmGet$userTagType(),
                1, listener.userTag.realmGet$reportType());
        JSONObject jsonObject = null;
        // A tag detail that is missing or does not parse as JSON leaves the type and call category
        // unset; the report is still sent.
        try {
            if (listener.userTag.realmGet$tagDetail() != null) {
                jsonObject = new JSONObject(listener.userTag.realmGet$tagDetail());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReportCallParcel reportCallParcel = new ReportCallParcel();
        reportCallParcel.setNumber(listener.userTag.realmGet$number());
        // Each key is read on its own, so a missing or non-integer value for one does not block
        // the other.
        if (jsonObject != null && jsonObject.has(UserTag.JSON_KEY_MAIN_CATEGORY)) {
            try {
                reportCallParcel.setType(jsonObject.getInt(UserTag.JSON_KEY_MAIN_CATEGORY));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject != null && jsonObject.has(UserTag.JSON_KEY_COMPANY_CATEGORY)) {
            try {
                reportCallParcel.setCallCategory(jsonObject.getInt(UserTag.JSON_KEY_COMPANY_CATEGORY));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The tag sent is the new name, not the old tag's.
        reportCallParcel.setCity(AppInfo.getCity());
        reportCallParcel.setTag(listener.name);
        reportCallParcel.setDescription(listener.userTag.realmGet$desc());
        reportCallParcel.setReportType(listener.userTag.realmGet$reportType());
        Intent intent = new Intent();
        intent.setClass(context, CallEventService.class);
        intent.setAction("com.pelmetro.callfilter.report_call");
        intent.putExtra("extra_report_info", reportCallParcel);
        BaseForegroundService.startService(context, intent);
    }
}
