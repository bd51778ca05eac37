package androidx.databinding;

import android.view.View;

import app.binding.PromoItemBinding;

import com.pelmetro.callfilter.R;

/**
 * The app's data-binding mapper, which the data-binding compiler would otherwise generate:
 * DataBindingUtil loads it by this name. promo_fragment is the app's one data-bound layout.
 */
class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag check confirms the view was inflated from promo_fragment before binding it; any
        // other view gets null.
        if (layoutId == R.layout.promo_fragment && "layout/promo_fragment_0".equals(view.getTag())) {
            return new PromoItemBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only the single-view form binds anything, so a multi-root layout always gets null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // An unknown tag maps to 0, meaning no layout.
        return "layout/promo_fragment_0".equals(tag) ? R.layout.promo_fragment : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // BR ids: 0 is _all and 1 is viewModel; any other id gives null.
        return id == 1 ? "viewModel" : id == 0 ? "_all" : null;
    }
}
