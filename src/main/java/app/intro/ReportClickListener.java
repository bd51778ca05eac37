/*
 * Handles the confirm button of the reported-number dialog: it logs an analytics event, then saves
 * the number under the new name in the fragment's category and passes a ReportSuccessCallback that
 * runs once that save succeeds.
 */
package app.intro;

import android.content.DialogInterface;

import app.analytics.Analytics2;
import app.data.RealmHelper;
import app.data.UserTag;

public class ReportClickListener implements DialogInterface.OnClickListener {
    public final CustomNumberListFragment fragment;

    public final UserTag userTag;
    public final String name;
    public final String formatted;

    public ReportClickListener(CustomNumberListFragment fragment, final UserTag userTag, final String name, final String formatted) {
        this.fragment = fragment;
        this.userTag = userTag;
        this.name = name;
        this.formatted = formatted;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics2.logFlurryEvent("50_shownRepotInCustomList", "click_repot");
        final ReportSuccessCallback successCallback = new ReportSuccessCallback(this);
        // formatted holds the originally entered number passed in by showReportIfReported.
        RealmHelper.asyncInsertOrUpdateCustomNumber(fragment.getMainCategory(), name, formatted, successCallback);
    }
}
