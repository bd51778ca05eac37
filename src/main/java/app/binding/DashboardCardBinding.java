/*
 * Wraps the dashboard card's checkboxes and count texts in one typed object, exposing three
 * checkboxes and five text views as final fields. There is no inflate method, so the card is
 * always bound from a view that already exists; both dashboard fragment bindings do this by
 * passing their dash_board_card view to bind. bind resolves each child id in turn and throws on
 * the first one that is absent, so every id it checks must stay in the card layout.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.pelmetro.callfilter.R;

import androidx.viewbinding.ViewBindings;

public final class DashboardCardBinding {
  @NonNull
  public final CheckBox cbCallWindow;

  /**
   * Bound to the view with id cb_spam_db, so the field name and the layout id differ; search by
   * the id when editing the layout.
   */
  @NonNull
  public final CheckBox cbWelmeRa;

  /**
   * Bound to the view with id cb_spam_db_realtime.
   */
  @NonNull
  public final CheckBox cbWelmeRaRealtime;

  @NonNull
  public final TextView tvIncomingCount;

  @NonNull
  public final TextView tvInterceptCount;

  @NonNull
  public final TextView tvRecentDays;

  /**
   * Bound to the view with id tv_spam_db_count_desc.
   */
  @NonNull
  public final TextView tvWelmeRaCountDesc;

  /**
   * Bound to the view with id tv_spam_db_realtime_desc.
   */
  @NonNull
  public final TextView tvWelmeRaRealtimeDesc;

  /**
   * The parameter list follows bind's lookup order and the arguments are positional, so any change
   * here must be matched in the call at the end of bind.
   */
  public DashboardCardBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbCallWindow,
      @NonNull CheckBox cbWelmeRa, @NonNull CheckBox cbWelmeRaRealtime,
      @NonNull ConstraintLayout root, @NonNull Guideline guidelineHorizontalCenter,
      @NonNull LinearLayout llCheckSwitchFunction, @NonNull LinearLayout llCounts,
      @NonNull LinearLayout llIncoming, @NonNull LinearLayout llIntercept,
      @NonNull LinearLayout llRecentStatus, @NonNull TextView tvIncomingCount,
      @NonNull TextView tvIncomingCountDesc, @NonNull TextView tvInterceptCount,
      @NonNull TextView tvInterceptCountDesc, @NonNull TextView tvRecentDays,
      @NonNull TextView tvWelmeRaCountDesc, @NonNull TextView tvWelmeRaRealtimeDesc) {
    this.cbCallWindow = cbCallWindow;
    this.cbWelmeRa = cbWelmeRa;
    this.cbWelmeRaRealtime = cbWelmeRaRealtime;
    this.tvIncomingCount = tvIncomingCount;
    this.tvInterceptCount = tvInterceptCount;
    this.tvRecentDays = tvRecentDays;
    this.tvWelmeRaCountDesc = tvWelmeRaCountDesc;
    this.tvWelmeRaRealtimeDesc = tvWelmeRaRealtimeDesc;
  }

  /**
   * rootView must be a ConstraintLayout that contains every id checked below; because this class
   * has no inflate method, this is the only factory for the card.
   */
  @NonNull
  public static DashboardCardBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    // The first missing id in this order is the one reported: if both cb_spam_db and
    // tv_recent_days are absent, the error names cb_spam_db.
    missingId: {
      id = R.id.cb_call_window;
      CheckBox cbCallWindow = ViewBindings.findChildViewById(rootView, id);
      if (cbCallWindow == null) {
        break missingId;
      }

      id = R.id.cb_spam_db;
      CheckBox cbWelmeRa = ViewBindings.findChildViewById(rootView, id);
      if (cbWelmeRa == null) {
        break missingId;
      }

      id = R.id.cb_spam_db_realtime;
      CheckBox cbWelmeRaRealtime = ViewBindings.findChildViewById(rootView, id);
      if (cbWelmeRaRealtime == null) {
        break missingId;
      }

      // findChildViewById searches only the descendants of the view it is given, so the root is
      // taken by a cast instead of a lookup; a root of another type throws ClassCastException
      // here, before the later ids are checked.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.guideline_horizontal_center;
      Guideline guidelineHorizontalCenter = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorizontalCenter == null) {
        break missingId;
      }

      id = R.id.ll_check_switch_function;
      LinearLayout llCheckSwitchFunction = ViewBindings.findChildViewById(rootView, id);
      if (llCheckSwitchFunction == null) {
        break missingId;
      }

      id = R.id.ll_counts;
      LinearLayout llCounts = ViewBindings.findChildViewById(rootView, id);
      if (llCounts == null) {
        break missingId;
      }

      id = R.id.ll_incoming;
      LinearLayout llIncoming = ViewBindings.findChildViewById(rootView, id);
      if (llIncoming == null) {
        break missingId;
      }

      id = R.id.ll_intercept;
      LinearLayout llIntercept = ViewBindings.findChildViewById(rootView, id);
      if (llIntercept == null) {
        break missingId;
      }

      id = R.id.ll_recent_status;
      LinearLayout llRecentStatus = ViewBindings.findChildViewById(rootView, id);
      if (llRecentStatus == null) {
        break missingId;
      }

      id = R.id.tv_incoming_count;
      TextView tvIncomingCount = ViewBindings.findChildViewById(rootView, id);
      if (tvIncomingCount == null) {
        break missingId;
      }

      id = R.id.tv_incoming_count_desc;
      TextView tvIncomingCountDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvIncomingCountDesc == null) {
        break missingId;
      }

      id = R.id.tv_intercept_count;
      TextView tvInterceptCount = ViewBindings.findChildViewById(rootView, id);
      if (tvInterceptCount == null) {
        break missingId;
      }

      id = R.id.tv_intercept_count_desc;
      TextView tvInterceptCountDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvInterceptCountDesc == null) {
        break missingId;
      }

      id = R.id.tv_recent_days;
      TextView tvRecentDays = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentDays == null) {
        break missingId;
      }

      id = R.id.tv_spam_db_count_desc;
      TextView tvWelmeRaCountDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWelmeRaCountDesc == null) {
        break missingId;
      }

      id = R.id.tv_spam_db_realtime_desc;
      TextView tvWelmeRaRealtimeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWelmeRaRealtimeDesc == null) {
        break missingId;
      }

      return new DashboardCardBinding((ConstraintLayout) rootView, cbCallWindow, cbWelmeRa,
          cbWelmeRaRealtime, root, guidelineHorizontalCenter, llCheckSwitchFunction, llCounts,
          llIncoming, llIntercept, llRecentStatus, tvIncomingCount, tvIncomingCountDesc,
          tvInterceptCount, tvInterceptCountDesc, tvRecentDays, tvWelmeRaCountDesc,
          tvWelmeRaRealtimeDesc);
    }
    // getResourceName turns the numeric id into its full resource name, ending for example in
    // id/tv_recent_days, so the message identifies the layout entry; an id the resources do not
    // know would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
