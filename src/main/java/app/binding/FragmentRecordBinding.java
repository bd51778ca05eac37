/*
 * Binds fragment_record, a CoordinatorLayout holding tabs, a ViewPager2, a floating action button,
 * a title and an ad container. inflate, which always takes a parent argument, delegates to bind.
 * bind resolves the ids in order and throws a NullPointerException naming the first id that is
 * absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.pelmetro.callfilter.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentRecordBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  /**
   * The ad container uses the id ad_view, not ad_frame as in the dashboard and search layouts.
   */
  @NonNull
  public final FrameLayout adView;

  @NonNull
  public final FloatingActionButton floatingActionBtn;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * bind requires title and passes it here by position, between tabs and viewPager.
   */
  public FragmentRecordBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout adView,
      @NonNull FloatingActionButton floatingActionBtn, @NonNull TabLayout tabs,
      @NonNull TextView title, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.adView = adView;
    this.floatingActionBtn = floatingActionBtn;
    this.tabs = tabs;
    this.viewPager = viewPager;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the view is added to it only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.ad_view;
      FrameLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.floating_action_btn;
      FloatingActionButton floatingActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionBtn == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The title's id is read from butterknife.R rather than the app's own R class, so the
      // layout's title view must resolve to that id for the lookup to succeed.
      id = butterknife.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout; a different root type throws ClassCastException
      // here.
      return new FragmentRecordBinding((CoordinatorLayout) rootView, adView, floatingActionBtn,
          tabs, title, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
