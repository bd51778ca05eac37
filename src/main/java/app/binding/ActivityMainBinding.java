/*
 * Holds typed references to the views of the activity_main_new layout so callers do not repeat
 * findViewById calls. inflate builds the view tree from that layout, optionally attaches it to a
 * parent, and then hands it to bind. bind looks up each required child by id and either constructs
 * the binding or throws an error naming the first id it cannot find. The fields are final, so a
 * binding never changes after it is built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelmetro.callfilter.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityMainBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FrameLayout flLaunchView;

  @NonNull
  public final BottomNavigationView navView;

  public ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container,
      @NonNull FrameLayout flLaunchView, @NonNull BottomNavigationView navView) {
    this.root = rootView;
    this.flLaunchView = flLaunchView;
    this.navView = navView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater builds no layout params for the root, so a caller that attaches
    // the view later must supply its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to that
    // parent without adding the view; the addView call below does the attaching.
    View root = inflater.inflate(R.layout.activity_main_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    // Lookups run in a fixed order, so only the first missing id reaches the error: a layout
    // lacking both fl_launch_view and nav_view reports fl_launch_view.
    missingId: {
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fl_launch_view;
      FrameLayout flLaunchView = ViewBindings.findChildViewById(rootView, id);
      if (flLaunchView == null) {
        break missingId;
      }

      id = R.id.nav_view;
      BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, after every lookup has succeeded.
      return new ActivityMainBinding((ConstraintLayout) rootView, container, flLaunchView, navView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
