package app.click;

import android.view.View;

/**
 * Click listener of a data binding: forwards each click with the id of the view it was set on.
 */
public class ClickListener implements View.OnClickListener {
    private final ClickCallback callback;
    private final int viewIdx;

    public ClickListener(ClickCallback callback, int viewIdx) {
        this.callback = callback;
        this.viewIdx = viewIdx;
    }

    @Override
    public void onClick(View view) {
        // viewIdx, not the view's own id, tells the callback which bound view was clicked, so one
        // callback serves many views.
        callback.handleClick(viewIdx, view);
    }

    public interface ClickCallback {
        void handleClick(int viewIdx, View view);
    }
}
