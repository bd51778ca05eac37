/*
 * Gives a fragment an empty-state text view that is inflated from a ViewStub the first time it
 * must be shown. The text resource can be set before the view exists and is applied on inflation;
 * onDestroyView drops the reference so a new view hierarchy inflates its own.
 */
package app.intro;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.pelmetro.callfilter.R;

import base.BaseFragment;

public class EmptyStateFragment extends BaseFragment {
    public TextView emptyView = null;
    /**
     * Only positive resource ids are applied to the text.
     */
    public int emptyTextRes = -1;

    public void setEmptyText(int emptyTextRes) {
        this.emptyTextRes = emptyTextRes;
        if (emptyView != null && emptyTextRes > 0) {
            emptyView.setText(emptyTextRes);
        }
    }

    public void setEmptyViewVisible(boolean visible) {
        if (getActivity() == null) {
            return;
        }
        if (visible) {
            if (emptyView == null) {
                // Needs the fragment's view; a layout without the stub leaves the empty view
                // unshown.
                ViewStub stub = getView().findViewById(R.id.empty_view_stub);
                if (stub == null) {
                    return;
                }
                emptyView = (TextView) stub.inflate();
                if (emptyTextRes > 0) {
                    emptyView.setText(emptyTextRes);
                }
            }
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (emptyView != null) {
            if (emptyView.getVisibility() != View.GONE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        emptyView = null;
    }
}
