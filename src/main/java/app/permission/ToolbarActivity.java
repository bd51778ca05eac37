/*
 * Gives fragments a helper for the activity's support action bar. getToolbarHelper creates that
 * helper lazily, and only when the window has an action bar. The helper sets the title and finds
 * the title's TextView by matching its text. It also places a single ImageView at the bar's right
 * end as the bar's custom view; that view is created on first use and then reused for the icon,
 * the click listener and visibility.
 */
package app.permission;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity whose window action bar fragments can title and give one right-hand action.
 */
public class ToolbarActivity extends AppCompatActivity {
    /**
     * Created at most once per activity; it stays null while there is no action bar, so a later
     * call tries again.
     */
    private ToolbarHelper toolbarHelper = null;

    /**
     * Null when the window has no action bar.
     */
    public ToolbarHelper getToolbarHelper() {
        if (toolbarHelper == null && getSupportActionBar() != null) {
            toolbarHelper = new ToolbarHelper();
        }
        return toolbarHelper;
    }

    public class ToolbarHelper {
        private ImageView rightView = null;

        public void setTitle(String title) {
            // None of the helper's methods null-check getSupportActionBar; they rely on the helper
            // existing only when getToolbarHelper saw a bar.
            getSupportActionBar().setTitle(title);
        }

        /**
         * The action bar's title view, or null before a title is shown.
         */
        public TextView getTitleView() {
            // Scans only the bar's direct children for a TextView whose text equals the current
            // title. A null title, or a title view nested deeper, gives null.
            View bar = findViewById(androidx.appcompat.R.id.action_bar);
            if (bar instanceof ViewGroup) {
                CharSequence title = getSupportActionBar().getTitle();
                ViewGroup group = (ViewGroup) bar;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof TextView && title != null && title.equals(((TextView) child).getText())) {
                        return (TextView) child;
                    }
                }
            }
            return null;
        }

        private ImageView getRightView() {
            if (rightView == null) {
                // The custom view is attached once. Whether it shows is decided by the bar's
                // show-custom flag, not by the image's own visibility.
                rightView = new ImageView(ToolbarActivity.this);
                getSupportActionBar().setCustomView(rightView, new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.END | Gravity.CENTER_VERTICAL));
            }
            return rightView;
        }

        public void setRightIcon(int iconRes) {
            getRightView().setImageResource(iconRes);
        }

        public void setRightVisible(boolean visible) {
            // Called for its side effect: it ensures the custom view is attached before the flag
            // is switched.
            getRightView();
            getSupportActionBar().setDisplayShowCustomEnabled(visible);
        }

        public void setRightClickListener(View.OnClickListener listener) {
            getRightView().setOnClickListener(listener);
        }
    }
}
