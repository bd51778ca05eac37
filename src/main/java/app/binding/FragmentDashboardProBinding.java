/*
 * Binds fragment_dashboard_pro, a layout with a ConstraintLayout root. It shares the dashboard
 * card and update status sub-bindings with the free dashboard, adds tv_database_expire, and has no
 * ad or promo views. inflate creates the tree and delegates to bind. bind looks up each id in
 * order, binds the nested blocks as it reaches them, and throws naming the first id that is
 * missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmetro.callfilter.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentDashboardProBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clDashHead;

  @NonNull
  public final DashboardCardBinding dashBoardCard;

  @NonNull
  public final ImageView ivDashBoard;

  @NonNull
  public final UpdateStatusBinding llUpdateDb;

  @NonNull
  public final TextView tvDatabaseExpire;

  /**
   * bind passes the same object for rootView and root, since both come from casting the layout's
   * root; the arguments are positional.
   */
  public FragmentDashboardProBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDashHead, @NonNull DashboardCardBinding dashBoardCard,
      @NonNull ImageView ivDashBoard, @NonNull UpdateStatusBinding llUpdateDb,
      @NonNull ConstraintLayout root, @NonNull TextView tvDatabaseExpire,
      @NonNull TextView tvTitleBig, @NonNull TextView tvTitleSmall) {
    this.rootView = rootView;
    this.clDashHead = clDashHead;
    this.dashBoardCard = dashBoardCard;
    this.ivDashBoard = ivDashBoard;
    this.llUpdateDb = llUpdateDb;
    this.tvDatabaseExpire = tvDatabaseExpire;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardProBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the view is added to it only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_dashboard_pro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardProBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.cl_dash_head;
      ConstraintLayout clDashHead = ViewBindings.findChildViewById(rootView, id);
      if (clDashHead == null) {
        break missingId;
      }

      id = R.id.dash_board_card;
      View dashBoardCard = ViewBindings.findChildViewById(rootView, id);
      if (dashBoardCard == null) {
        break missingId;
      }
      // Binding the card here also requires the card's own ids, so a missing card child is
      // reported by DashboardCardBinding.bind before tv_database_expire is checked.
      DashboardCardBinding binding_dashBoardCard = DashboardCardBinding.bind(dashBoardCard);

      id = R.id.iv_dash_board;
      ImageView ivDashBoard = ViewBindings.findChildViewById(rootView, id);
      if (ivDashBoard == null) {
        break missingId;
      }

      id = R.id.ll_update_db;
      View llUpdateDb = ViewBindings.findChildViewById(rootView, id);
      if (llUpdateDb == null) {
        break missingId;
      }
      UpdateStatusBinding binding_llUpdateDb = UpdateStatusBinding.bind(llUpdateDb);

      // findChildViewById never matches the view it starts from, so the root is used directly;
      // this cast throws ClassCastException for a root that is not a ConstraintLayout, before the
      // remaining lookups run.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tv_database_expire;
      TextView tvDatabaseExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvDatabaseExpire == null) {
        break missingId;
      }

      id = R.id.tv_title_big;
      TextView tvTitleBig = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBig == null) {
        break missingId;
      }

      id = R.id.tv_title_small;
      TextView tvTitleSmall = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSmall == null) {
        break missingId;
      }

      return new FragmentDashboardProBinding((ConstraintLayout) rootView, clDashHead,
          binding_dashBoardCard, ivDashBoard, binding_llUpdateDb, root, tvDatabaseExpire,
          tvTitleBig, tvTitleSmall);
    }
    // The message carries the resource name of the id held when the block was left, so if only
    // tv_title_small is absent, that id is the one named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
