/*
 * Binds fragment_search_layout: a search field, a list view, an empty-views block, an info button
 * and an ad frame under a ConstraintLayout root. Both inflate overloads end in bind. bind requires
 * all seven child ids to be present and throws an error naming the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmetro.callfilter.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentSearchLayoutBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adFrame;

  @NonNull
  public final Button btnInfoCenter;

  /**
   * Bound to the id listview, which is spelled without an underscore.
   */
  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearLayout llNoSearchResults;

  /**
   * The arguments are positional and follow bind's lookup order, from actionbar_right_action
   * through search_field.
   */
  public FragmentSearchLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionbarRightAction, @NonNull FrameLayout adFrame,
      @NonNull Button btnInfoCenter, @NonNull ConstraintLayout clEmptyViews,
      @NonNull ListView listView, @NonNull LinearLayout llNoSearchResults,
      @NonNull EditText searchField) {
    this.rootView = rootView;
    this.adFrame = adFrame;
    this.btnInfoCenter = btnInfoCenter;
    this.listView = listView;
    this.llNoSearchResults = llNoSearchResults;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the view is added to it only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_search_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchLayoutBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    // Lookups run in the order below, so if both btn_info_center and search_field are missing, the
    // error names btn_info_center.
    missingId: {
      id = R.id.actionbar_right_action;
      ImageView actionbarRightAction = ViewBindings.findChildViewById(rootView, id);
      if (actionbarRightAction == null) {
        break missingId;
      }

      id = R.id.ad_frame;
      FrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
      if (adFrame == null) {
        break missingId;
      }

      id = R.id.btn_info_center;
      Button btnInfoCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnInfoCenter == null) {
        break missingId;
      }

      id = R.id.cl_empty_views;
      ConstraintLayout clEmptyViews = ViewBindings.findChildViewById(rootView, id);
      if (clEmptyViews == null) {
        break missingId;
      }

      id = R.id.listview;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.ll_no_search_results;
      LinearLayout llNoSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (llNoSearchResults == null) {
        break missingId;
      }

      id = R.id.search_field;
      EditText searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; any other root type throws ClassCastException after
      // all seven lookups have succeeded.
      return new FragmentSearchLayoutBinding((ConstraintLayout) rootView, actionbarRightAction,
          adFrame, btnInfoCenter, clEmptyViews, listView, llNoSearchResults, searchField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
