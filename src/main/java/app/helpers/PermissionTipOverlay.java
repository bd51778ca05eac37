/*
 * Shows a message tip pinned to the bottom of a container and removes it again. The container is
 * held only through a weak reference, so once it has been collected both calls do nothing. tipView
 * holds the most recently inflated tip, and that is the one removeTipView takes out.
 */
package app.helpers;

import android.animation.LayoutTransition;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.callfilter.R;

import java.lang.ref.WeakReference;

public class PermissionTipOverlay {

    public WeakReference<ViewGroup> containerRef;
    public View tipView;

    public PermissionTipOverlay(ViewGroup container) {
        containerRef = new WeakReference<ViewGroup>(container);
    }

    /**
     * Removes only the newest tip. tipView is not cleared afterwards, but a repeated call is
     * harmless because removeView ignores a view that is not a child.
     */
    public void removeTipView() {
        if (containerRef != null && containerRef.get() != null) {
            ViewGroup container = containerRef.get();
            if (tipView != null) {
                container.removeView(tipView);
            }
        }
    }

    /**
     * Each call inflates and adds a new tip. A tip from an earlier call stays in the container
     * unless removeTipView ran first, since tipView then points only at the newest one.
     */
    public void showTip(String message) {
        if (containerRef != null && containerRef.get() != null) {
            ViewGroup container = containerRef.get();
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            tipView = inflater.inflate(R.layout.layout_permission_request_tip, container, false);
            TextView tipMsg = (TextView)tipView.findViewById(R.id.tip_msg);
            tipMsg.setText(message);

            // Bottom placement is set only for RelativeLayout and FrameLayout; any other container
            // keeps the params produced by inflating against it.
            if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tipView.setLayoutParams(layoutParams);
            } else if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM;
                tipView.setLayoutParams(layoutParams);
            }

            // Replaces any existing transition, so adding the tip and any later removal are
            // animated.
            container.setLayoutTransition(new LayoutTransition());
            container.addView(tipView);
        }
    }
}
