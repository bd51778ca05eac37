/*
 * Binds the fragment_dashboard_free layout, whose root is a ScrollView, and nests two
 * sub-bindings: the dashboard card and the update status block. inflate creates the tree and calls
 * bind. bind walks the child ids in order, handing the dash_board_card and ll_update_db views to
 * DashboardCardBinding.bind and UpdateStatusBinding.bind. It throws a NullPointerException naming
 * the first id it cannot find, and the nested bind calls can throw their own errors for ids inside
 * those blocks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmetro.callfilter.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentDashboardFreeBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final FrameLayout adFrame;

  @NonNull
  public final Button btnUpdateProtect;

  @NonNull
  public final ConstraintLayout clDashHead;

  /**
   * A sub-binding over the included card, so its views are reached through this field, as in
   * dashBoardCard.cbCallWindow, rather than directly on this class.
   */
  @NonNull
  public final DashboardCardBinding dashBoardCard;

  @NonNull
  public final ImageView ivDashBoard;

  @NonNull
  public final LinearLayout llCardPromo;

  /**
   * A sub-binding built from the view with id ll_update_db.
   */
  @NonNull
  public final UpdateStatusBinding llUpdateDb;

  @NonNull
  public final TextView tvPromoBar;

  /**
   * The arguments are positional and follow bind's lookup order; bind is the path that checks each
   * view exists before this constructor runs.
   */
  public FragmentDashboardFreeBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout adFrame, @NonNull Button btnUpdateProtect,
      @NonNull ConstraintLayout clDashHead, @NonNull DashboardCardBinding dashBoardCard,
      @NonNull ImageView ivDashBoard, @NonNull LinearLayout llCardPromo,
      @NonNull UpdateStatusBinding llUpdateDb, @NonNull ConstraintLayout main,
      @NonNull TextView tvPromoBar, @NonNull TextView tvTitleBig, @NonNull TextView tvTitleSmall) {
    this.rootView = rootView;
    this.adFrame = adFrame;
    this.btnUpdateProtect = btnUpdateProtect;
    this.clDashHead = clDashHead;
    this.dashBoardCard = dashBoardCard;
    this.ivDashBoard = ivDashBoard;
    this.llCardPromo = llCardPromo;
    this.llUpdateDb = llUpdateDb;
    this.tvPromoBar = tvPromoBar;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardFreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the view is added to it only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_dashboard_free, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardFreeBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    // Order matters in two ways here: the first absent id is the one reported, and the nested card
    // is fully bound before iv_dash_board is even checked.
    missingId: {
      id = R.id.ad_frame;
      FrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
      if (adFrame == null) {
        break missingId;
      }

      id = R.id.btn_update_protect;
      Button btnUpdateProtect = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateProtect == null) {
        break missingId;
      }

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
      // A failure inside the card's own bind surfaces here as an error naming a card id such as
      // cb_call_window, not dash_board_card.
      DashboardCardBinding binding_dashBoardCard = DashboardCardBinding.bind(dashBoardCard);

      id = R.id.iv_dash_board;
      ImageView ivDashBoard = ViewBindings.findChildViewById(rootView, id);
      if (ivDashBoard == null) {
        break missingId;
      }

      id = R.id.ll_card_promo;
      LinearLayout llCardPromo = ViewBindings.findChildViewById(rootView, id);
      if (llCardPromo == null) {
        break missingId;
      }

      id = R.id.ll_update_db;
      View llUpdateDb = ViewBindings.findChildViewById(rootView, id);
      if (llUpdateDb == null) {
        break missingId;
      }
      UpdateStatusBinding binding_llUpdateDb = UpdateStatusBinding.bind(llUpdateDb);

      // The id main belongs to a descendant and is required, so the ConstraintLayout inside the
      // ScrollView must carry it for bind to succeed.
      id = R.id.main;
      ConstraintLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.tv_promo_bar;
      TextView tvPromoBar = ViewBindings.findChildViewById(rootView, id);
      if (tvPromoBar == null) {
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

      // The root is cast to ScrollView; a layout whose root is another type throws
      // ClassCastException at this point, after all lookups have succeeded.
      return new FragmentDashboardFreeBinding((ScrollView) rootView, adFrame, btnUpdateProtect,
          clDashHead, binding_dashBoardCard, ivDashBoard, llCardPromo, binding_llUpdateDb,
          main, tvPromoBar, tvTitleBig, tvTitleSmall);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
