package base;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;

import app.permission.ToolbarActivity;

/**
 * Base of the activities that host one screen under the window's action bar, with an optional ad
 * container. Subclasses name the ad container's view id and decide what "up" does.
 */
public abstract class ActivityBase extends ToolbarActivity {
    public ActionBarHelper actionBarHelper = null;
    public boolean introProceeding = false;

    /**
     * The id need not be in the layout; initContentView then skips it.
     */
    public abstract int getAdViewId();

    /**
     * Called for the action bar's up button. The default finishes the activity.
     */
    public boolean handleNavigateUp() {
        finish();
        return true;
    }

    /**
     * Sets the layout; the ad container is shown only when ads are enabled.
     */
    public void initContentView(int layoutId, boolean enableAd) {
        setContentView(layoutId);
        // Looked up after setContentView, since the view exists only once the layout is set. A
        // missing id is skipped.
        View adView = findViewById(getAdViewId());
        if (adView != null) {
            adView.setVisibility(enableAd ? View.VISIBLE : View.GONE);
        }
    }

    public ActionBarHelper getActionBarHelper() {
        // Created on first use even without an action bar, so each setter checks for one.
        if (actionBarHelper == null) {
            actionBarHelper = new ActionBarHelper();
        }
        return actionBarHelper;
    }

    public void setIntroProceeding(boolean introProceeding) {
        this.introProceeding = introProceeding;
    }

    /**
     * Both the up callback and the home menu item go to handleNavigateUp, so subclasses override
     * only that.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return handleNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return handleNavigateUp();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The options menu shows when the activity's own onCreateOptionsMenu asks for it, or when the
     * menu was handed to the action bar helper.
     */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // super runs first, so the activity's own menu is built either way.
        boolean show = super.onCreatePanelMenu(featureId, menu);
        // Otherwise the panel shows only for the options menu, and only when this same menu was
        // handed to the helper and has items. An empty menu stays hidden.
        return show || (featureId == Window.FEATURE_OPTIONS_PANEL && actionBarHelper != null
                && actionBarHelper.menu == menu && menu.size() > 0);
    }

    /**
     * Title, up button, visibility and menu of the window's action bar.
     */
    public class ActionBarHelper {
        public Menu menu = null;

        public void setTitle(int titleRes) {
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setTitle(titleRes);
            }
        }

        public void setTitleEnabled(boolean enabled) {
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setDisplayShowTitleEnabled(enabled);
            }
        }

        public void setHomeAsUpEnabled(boolean enabled) {
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(enabled);
            }
        }

        public void hide() {
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.hide();
            }
        }

        public void setMenu(Menu menu) {
            this.menu = menu;
        }
    }
}
