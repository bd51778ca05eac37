/*
 * Holds the button and text views of an update status layout whose root is a LinearLayout. bind
 * looks each required view up by id in a fixed order. On the first one absent it leaves the
 * labeled block and throws a NullPointerException naming that view's resource; it builds the
 * binding only when every lookup succeeds.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import com.pelmetro.callfilter.R;

public final class UpdateStatusBinding {

    @NonNull
    public final Button btnUpdateDb;

    @NonNull
    public final TextView tvLastUpdateTime;

    @NonNull
    public final TextView tvLastUpdateTimeTitle;

    @NonNull
    public final TextView tvSpDivider;

    @NonNull
    public final TextView tvSubStatus;

    @NonNull
    public final TextView tvUpdateTimeSemicolon;

    @NonNull
    public final TextView tvVersion;

    @NonNull
    public final TextView tvVersionSemicolon;

    /**
     * The constructor stores only the button and seven text views; the two LinearLayout arguments
     * are not put in fields, and no argument is checked here.
     */
    public UpdateStatusBinding(@NonNull LinearLayout rootView, @NonNull Button btnUpdateDb,
                                @NonNull LinearLayout loadingLayout, @NonNull LinearLayout llUpdateStatus,
                                @NonNull TextView tvLastUpdateTime, @NonNull TextView tvLastUpdateTimeTitle,
                                @NonNull TextView tvSpDivider, @NonNull TextView tvSubStatus,
                                @NonNull TextView tvUpdateTimeSemicolon, @NonNull TextView tvVersion,
                                @NonNull TextView tvVersionSemicolon) {
        this.btnUpdateDb = btnUpdateDb;
        this.tvLastUpdateTime = tvLastUpdateTime;
        this.tvLastUpdateTimeTitle = tvLastUpdateTimeTitle;
        this.tvSpDivider = tvSpDivider;
        this.tvSubStatus = tvSubStatus;
        this.tvUpdateTimeSemicolon = tvUpdateTimeSemicolon;
        this.tvVersion = tvVersion;
        this.tvVersionSemicolon = tvVersionSemicolon;
    }



    @NonNull
    public static UpdateStatusBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so after a break it names the missing view for
        // the message below.
        int id;
        missingId: {
            id = R.id.btn_update_db;
            Button btnUpdateDb = ViewBindings.findChildViewById(rootView, id);
            if (btnUpdateDb == null) {
                break missingId;
            }

            // The root itself is passed as loadingLayout. The cast throws ClassCastException if
            // the root is not a LinearLayout, before the remaining lookups run.
            LinearLayout loadingLayout = (LinearLayout) rootView;

            id = R.id.ll_update_status;
            // llUpdateStatus must be present for bind to succeed, even though no field keeps it.
            LinearLayout llUpdateStatus = ViewBindings.findChildViewById(rootView, id);
            if (llUpdateStatus == null) {
                break missingId;
            }

            id = R.id.tv_last_update_time;
            TextView tvLastUpdateTime = ViewBindings.findChildViewById(rootView, id);
            if (tvLastUpdateTime == null) {
                break missingId;
            }

            id = R.id.tv_last_update_time_title;
            TextView tvLastUpdateTimeTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvLastUpdateTimeTitle == null) {
                break missingId;
            }

            id = R.id.tv_sp_divider;
            TextView tvSpDivider = ViewBindings.findChildViewById(rootView, id);
            if (tvSpDivider == null) {
                break missingId;
            }

            id = R.id.tv_sub_status;
            TextView tvSubStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvSubStatus == null) {
                break missingId;
            }

            id = R.id.tv_update_time_semicolon;
            TextView tvUpdateTimeSemicolon = ViewBindings.findChildViewById(rootView, id);
            if (tvUpdateTimeSemicolon == null) {
                break missingId;
            }

            id = R.id.tv_version;
            TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvVersion == null) {
                break missingId;
            }

            id = R.id.tv_version_semicolon;
            TextView tvVersionSemicolon = ViewBindings.findChildViewById(rootView, id);
            if (tvVersionSemicolon == null) {
                break missingId;
            }

            // rootView is cast again for the first argument, which the constructor does not store.
            return new UpdateStatusBinding((LinearLayout) rootView, btnUpdateDb, loadingLayout,
                    llUpdateStatus, tvLastUpdateTime, tvLastUpdateTimeTitle, tvSpDivider,
                    tvSubStatus, tvUpdateTimeSemicolon, tvVersion, tvVersionSemicolon);
        }
        // Example: if tv_version is absent, every earlier lookup passed and id was last set to
        // R.id.tv_version, so the message ends with that id's full resource name from
        // getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
