/*
 * Binds fragment_db_update, which holds a circular progress bar, progress and status texts, a
 * completion icon and an ad frame under a ConstraintLayout root. inflate builds the tree and calls
 * bind. bind fetches each child by id, takes the root itself as contentLayout, and throws an error
 * naming the first id that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.view.holocircularprogress.HoloCircularProgressBar;

import androidx.viewbinding.ViewBindings;

public final class FragmentDbUpdateBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adFrame;

  /**
   * The layout must declare a HoloCircularProgressBar with this id; the generic lookup in bind
   * casts on assignment, so a view of another class throws ClassCastException.
   */
  @NonNull
  public final HoloCircularProgressBar circularProgress;

  /**
   * This is the same object as rootView, because bind fills both fields from the root view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView completeIcon;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView statusText;

  /**
   * The arguments are positional and must follow the order used in bind's final call.
   */
  public FragmentDbUpdateBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adFrame,
      @NonNull HoloCircularProgressBar circularProgress,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView completeIcon,
      @NonNull TextView progressText, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.adFrame = adFrame;
    this.circularProgress = circularProgress;
    this.contentLayout = contentLayout;
    this.completeIcon = completeIcon;
    this.progressText = progressText;
    this.statusText = statusText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDbUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the view is added to it only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_db_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDbUpdateBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.ad_frame;
      FrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
      if (adFrame == null) {
        break missingId;
      }

      id = R.id.circular_progress;
      HoloCircularProgressBar circularProgress = ViewBindings.findChildViewById(rootView, id);
      if (circularProgress == null) {
        break missingId;
      }

      // contentLayout is the root itself rather than a child, and findChildViewById skips the view
      // it starts from, so it is obtained by a cast.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.complete_icon;
      ImageView completeIcon = ViewBindings.findChildViewById(rootView, id);
      if (completeIcon == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root is cast again here for rootView, which gives the same object as contentLayout.
      return new FragmentDbUpdateBinding((ConstraintLayout) rootView, adFrame, circularProgress,
          contentLayout, completeIcon, progressText, statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
