/*
 * Gives typed access to the views of the promo_fragment data binding layout and a slot for its
 * PromoViewModel. Unlike the view bindings alongside it, this class is abstract and extends
 * ViewDataBinding. Inflation goes through the data binding library, which returns a concrete
 * subclass that implements setViewModel.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.promo.PromoViewModel;

import com.pelmetro.callfilter.R;

public abstract class PromoFragmentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout promoFrame;

  @NonNull
  public final ImageButton promoClose;

  @NonNull
  public final Button promoButton;

  @NonNull
  public final TextView promoTitle;

  @NonNull
  public final TextView promoBody;

  @NonNull
  public final TextView promoFooter;

  public PromoViewModel mViewModel;

  public PromoFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout promoFrame, ImageButton promoClose, Button promoButton, ImageView promoImage,
      TextView promoTitle, TextView promoSubtitle, TextView promoBody, TextView promoFooter) {
    // ViewDataBinding uses _localFieldCount to size its tracking of the observable fields the
    // layout's expressions use.
    super(_bindingComponent, _root, _localFieldCount);
    this.promoFrame = promoFrame;
    this.promoClose = promoClose;
    this.promoButton = promoButton;
    this.promoTitle = promoTitle;
    this.promoBody = promoBody;
    this.promoFooter = promoFooter;
  }

  /**
   * Implemented by the subclass the data binding library creates; the annotation allows null.
   */
  public abstract void setViewModel(@Nullable PromoViewModel viewModel);

  @NonNull
  public static PromoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplies the library's default binding component, so callers avoid the deprecated
    // four-argument overload.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PromoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates promo_fragment and creates its binding; the cast holds because the
    // binding created for this layout is a subclass of this type.
    return (PromoFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.promo_fragment, parent, attachToParent, component);
  }
}
