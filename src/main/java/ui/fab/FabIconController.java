/*
 * Wraps a floating action button so callers can change its icon and content description and show
 * or hide it. setIcon updates the icon and its white tint only when the resource id differs from
 * the last one applied, and updates the description only when the text differs.
 */
package ui.fab;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.animation.AnimationUtils;

import androidx.core.widget.ImageViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelmetro.callfilter.R;

import app.compat.SdkVersion;
import androidx.appcompat.content.res.AppCompatResources;

public class FabIconController {
    public final FloatingActionButton fab;
    /**
     * Starts at -1, so the first setIcon call with a real resource id always applies the icon and
     * tint.
     */
    public int lastIconRes = -1;

    public FabIconController(Activity activity, FloatingActionButton fab) {
        Resources resources = activity.getResources();
        // Animation resources are loaded here but not used by this controller
        TimeInterpolator interpolator = SdkVersion.isLollipopOrLater() ?
                AnimationUtils.loadInterpolator(activity, android.R.interpolator.fast_out_slow_in)
                : AnimationUtils.loadInterpolator(activity, android.R.interpolator.linear);
        int targetHeight = resources.getDimensionPixelSize(R.dimen.floating_action_button_width);
        int targetBottomMargin = resources.getDimensionPixelOffset(R.dimen.floating_action_button_margin_right);
        int animDuration = resources.getInteger(R.integer.floating_action_button_animation_duration);
        this.fab = fab;
    }

    public void setIcon(Context context, int resId, String contentDescription) {
        // Repeated calls with the same id skip reloading the image and re-tinting it.
        if (lastIconRes != resId) {
            fab.setImageResource(resId);
            // From Lollipop on, the tint is set directly on the button. Older versions use the
            // compat helper with a color-state list built from resources.
            if (SdkVersion.isLollipopOrLater()) {
                fab.setImageTintList(ColorStateList.valueOf(
                        context.getResources().getColor(android.R.color.white)));
            } else {
                ColorStateList cls = AppCompatResources.getColorStateList(context, R.color.white);
                ImageViewCompat.setImageTintList(fab, cls);
            }
            lastIconRes = resId;
        }
        // The description is compared before it is set, so an unchanged text is not set again.
        if (!fab.getContentDescription().equals(contentDescription)) {
            fab.setContentDescription(contentDescription);
        }
    }

    public void show() {
        fab.show();
    }

    public void hide() {
        fab.hide();
    }
}
