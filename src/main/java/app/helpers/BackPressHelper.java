/*
 * Offers a back press to the fragments of a FragmentManager and reports whether any of them
 * consumed it. A fragment takes part only when it is visible, has the user-visible hint set and
 * implements BackPressable.
 */
package app.helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.callbacks.BackPressable;

public class BackPressHelper {
    public boolean dispatchBackPressed(FragmentManager fm) {
        if (fm == null) {
            return false;
        }

        boolean handled = false;
        List<Fragment> fragments = fm.getFragments();

        if (fragments == null || fragments.size() <= 0) {
            return handled;
        }

        for (Fragment f : fragments) {
            // The non-short-circuit |= keeps looping after one fragment handles the press, so
            // every fragment in the list is offered it.
            handled |= handleFragmentBackPress(f);
        }

        return handled;
    }

    public final boolean handleFragmentBackPress(Fragment f) {
        return f != null &&
                f.isVisible() &&
                f.getUserVisibleHint() &&
                f instanceof BackPressable &&
                ((BackPressable) f).onBackPressed();
    }
}
