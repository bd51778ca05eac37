/*
 * Shows or hides an empty-state TextView that is inflated from empty_view_stub the first time
 * empty is reported; the message resource can be set before or after that inflation.
 */
package com.pelmetro.callfilter.fragment.base;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.pelmetro.callfilter.R;

/**
 * TextView 같은 걸 보여주고 감추기 위한 기능을 제공
 */
public class EmptyViewBaseFragment extends AdsBaseFragment {
    private TextView emptyView = null;
    /**
     * -1 means no message; only positive resource ids are ever applied.
     */
    private int emptyMessageRes = -1;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The inflated TextView belongs to the destroyed view, so it is dropped and inflated again
        // from the next view's stub.
        emptyView = null;
    }

    public void setEmptyVisible(boolean isEmpty) {
        // Does nothing before the view exists or once the fragment has left its activity.
        if (getActivity() == null || getView() == null) return;

        if (isEmpty) {
            if (emptyView == null) {
                ViewStub viewStub = (ViewStub) getView().findViewById(R.id.empty_view_stub);
                // A layout without the stub simply shows no empty view.
                if (viewStub == null) return;
                emptyView = (TextView) viewStub.inflate();
                if (emptyMessageRes > 0) emptyView.setText(emptyMessageRes);
            }
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView != null && emptyView.getVisibility() != View.GONE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void setEmptyMessage(int emptyMessageRes) {
        this.emptyMessageRes = emptyMessageRes;
        if (emptyView != null && this.emptyMessageRes > 0) emptyView.setText(this.emptyMessageRes);
    }
}
