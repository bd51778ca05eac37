/*
 * Hosts a single screen, chosen in onCreate from the integer extra "extra_fragment_type" by
 * createFragment, which also records the analytics page name. onCreate opens a Realm that
 * fragments reach through getRealm and that onDestroy closes. It hands all intent extras to the
 * fragment as arguments and sets up the action bar from the fragment when it implements
 * ActionBarConfig. Menu creation and item clicks are forwarded to that fragment, and onStart logs
 * the screen. The two static starters build the launching intents; the update starter also hides
 * the action bar and ads and can block the back key.
 */
package com.pelmetro.callfilter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.dialer.dialpadview.DialpadFragment;
import com.pelmetro.callfilter.fragment.AppUpdateInstructionFragment;
import com.pelmetro.callfilter.fragment.SubscribeProVersionFragment;
import com.pelmetro.callfilter.fragment.WebViewContentFragment;
import com.pelmetro.callfilter.intro.IntroActivity;
import com.pelmetro.callfilter.ui.dashboard.dbupdate.DbUpdateFragment;
import com.pelmetro.callfilter.ui.search.SearchFragment;

import app.filter.settings.AboutFragment;
import app.filter.settings.SettingsFragment;
import app.filter.settings.SpamSettingsFragment;

import app.backup.BackupRestoreFragment;
import app.backup.BlackListFragment;
import app.backup.BlockOnFlipFragment;
import app.backup.CallLogPickerFragment;
import app.backup.CompanyCategoryFragment;
import app.backup.MainCategoryFragment;
import app.backup.MoreAdvancedOptionsFragment;
import app.backup.AdvReportOptionsFragment;
import app.backup.PrivateNumberFragment;
import app.backup.RoamingWhiteListFragment;
import app.backup.WhiteListFragment;

import app.analytics.Analytics;
import app.analytics.Analytics2;

import io.realm.Realm;

import app.data.RealmHelper;

import base.ActivityBase;

public class SingleFragmentActivity extends ActivityBase implements RealmHelper.RealmProvider {

    /**
     * Implemented by hosted fragments to drive the action bar; onCreate reads it once, showing the
     * title from getTitleRes2 only when it is a positive resource id and setting the up arrow from
     * isHomeAsUpEnabled.
     */
    public interface ActionBarConfig {
        boolean isHomeAsUpEnabled();
        int getTitleRes2();
    }

    /**
     * The same action-bar contract under the name the settings and list screens implement.
     */
    public interface TitledFragmentHost extends ActionBarConfig {
    }

    /**
     * Set in onCreate only when the action bar is shown and the fragment implements
     * ActionBarConfig; otherwise it stays null.
     */
    public ActionBarConfig actionBarConfig = null;

    /**
     * The hosted fragment; menu, option-item and analytics calls are forwarded to it, and
     * onDestroy clears it.
     */
    public Fragment currentFragment = null;

    /**
     * Page name set by createFragment; types 15 and up leave it untouched, so onStart then logs a
     * null value.
     */
    public String pageName = null;

    /**
     * When true, onBackPressed ignores the back key entirely.
     */
    public boolean hardwareBackDisabled = false;

    /**
     * Opened in onCreate, served to fragments through getRealm, then closed and cleared in
     * onDestroy.
     */
    public Realm realm = null;

    /**
     * Maps the type code to a new fragment and records its page name; the local variable shadows
     * the field, which onCreate sets from the result. Codes 15, 17, 21, 22 and 23 create a
     * fragment without setting pageName, and any unlisted code, including the -1 default from
     * onCreate, returns null. Example: code 3 gives a WhiteListFragment with page name
     * "50_whitelistPage".
     */
    public final Fragment createFragment(int fragType) {
        Fragment currentFragment = null;
        switch (fragType) {
            case 0:
                currentFragment = new SpamSettingsFragment();
                pageName = "50_blockSettingPage";
                break;
            case 1:
                currentFragment = new SettingsFragment();
                pageName = "50_advSettingPage";
                break;
            case 2:
                currentFragment = new BlackListFragment();
                pageName = "50_blacklistPage";
                break;
            case 3:
                currentFragment = new WhiteListFragment();
                pageName = "50_whitelistPage";
                break;
            case 4:
                currentFragment = new MainCategoryFragment();
                pageName = "50_catPage";
                break;
            case 5:
                currentFragment = new CompanyCategoryFragment();
                pageName = "50_ccatPage";
                break;
            case 6:
                currentFragment = new CallLogPickerFragment();
                pageName = "50_callLogPage";
                break;
            case 7:
                currentFragment = new SubscribeProVersionFragment();
                pageName = "50_subscribePage";
                break;
            case 8:
                currentFragment = new SearchFragment();
                pageName = "50_searchPage";
                break;
            case 9:
                currentFragment = new AboutFragment();
                pageName = "50_aboutPage";
                break;
            case 10:
                currentFragment = new WebViewContentFragment();
                pageName = "50_webviewPage";
                break;
            case 11:
                currentFragment = new MoreAdvancedOptionsFragment();
                pageName = "50_debugOptionPage";
                break;
            case 12:
                currentFragment = new BlockOnFlipFragment();
                pageName = "50_flipDropPage";
                break;
            case 13:
                currentFragment = new PrivateNumberFragment();
                pageName = "50_blPrivatePage";
                break;
            case 14:
                currentFragment = new BackupRestoreFragment();
                pageName = "50_backupRestorePage";
                break;
            case 15:
                currentFragment = new RoamingWhiteListFragment();
                break;
            case 17:
                currentFragment = new AdvReportOptionsFragment();
                break;
            case 21:
                currentFragment = new AppUpdateInstructionFragment();
                break;
            case 22:
                currentFragment = new DialpadFragment();
                break;
            case 23:
                currentFragment = DbUpdateFragment.Companion.newInstance();
                break;
            default:
                break;
        }

        return currentFragment;
    }

    @Override
    public int getAdViewId() {
        return R.id.ad_view;
    }

    @Override
    public Realm getRealm() {
        return realm;
    }

    /**
     * Does not call super, so the fragment back stack is not popped here and the activity simply
     * finishes. When it is the only activity in its task, MainActivity is started first with
     * CLEAR_TOP, so leaving this screen lands on the main screen instead of closing the app.
     */
    @Override
    public void onBackPressed() {
        if (!hardwareBackDisabled) {
            if (isTaskRoot()) {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened before the fragment transaction is committed, so the fragment finds it through
        // getRealm once attached.
        realm = RealmHelper.openRealm();

        Intent extras = getIntent();
        // Ads default to on unless the launcher passes false, as startUpdateActivity does.
        boolean enableAd = extras.getBooleanExtra("extra_enable_admob", true);
        initContentView(R.layout.activity_single_fragment, enableAd);

        // The back key stays enabled unless the extra says otherwise; the intro flag is handed to
        // the base class.
        hardwareBackDisabled = extras.getBooleanExtra("extra_disable_hardware_back", false);
        boolean introProceeding = extras.getBooleanExtra("extra_is_intro_proceeding", false);
        setIntroProceeding(introProceeding);

        // Defaults to -1 when the extra is absent, a code createFragment does not map.
        int fragType = extras.getIntExtra("extra_fragment_type", -1);
        currentFragment = createFragment(fragType);
        // Every intent extra, including the control flags above and any extra_update_type, becomes
        // the fragment's arguments.
        currentFragment.setArguments(extras.getExtras());

        boolean showActionbar = extras.getBooleanExtra("extra_show_actionbar", true);
        if (showActionbar) {
            // Fragments that do not implement ActionBarConfig leave the action bar as the base
            // class set it up.
            if (currentFragment instanceof ActionBarConfig) {

                actionBarConfig = (ActionBarConfig) currentFragment;

                // Zero or a negative value means no title, so the title area is switched off
                // rather than shown empty.
                if (actionBarConfig.getTitleRes2() > 0) {
                    getActionBarHelper().setTitle(actionBarConfig.getTitleRes2());
                    getActionBarHelper().setTitleEnabled(true);
                } else {
                    getActionBarHelper().setTitleEnabled(false);
                }
                getActionBarHelper().setHomeAsUpEnabled(actionBarConfig.isHomeAsUpEnabled());
            }
        } else {
            getActionBarHelper().hide();
        }

        // The transaction goes on the back stack, but onBackPressed finishes the activity instead
        // of popping it.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_container, currentFragment);
        trans.addToBackStack(null);
        trans.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragment fills the menu directly, bypassing the fragment manager's own menu
        // dispatch.
        if (currentFragment != null) {
            currentFragment.onCreateOptionsMenu(menu, getMenuInflater());
        }
        // The filled menu goes to the action bar helper, and false is returned so the activity
        // does not display its own options menu.
        if (menu != null && menu.size() > 0) {
            getActionBarHelper().setMenu(menu);
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(realm != null) {
            realm.close();
            realm = null;
        }
        currentFragment = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment's result is returned unchanged and the activity's super handling is
        // skipped.
        if (currentFragment != null) {
            return currentFragment.onOptionsItemSelected(item);
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (currentFragment != null) {
            // Runs on every start, so coming back to this screen from another activity logs it
            // again.
            Analytics.logScreenView(this, currentFragment.getClass());
        }

        Analytics2.logFlurryEvent("50_subpage", pageName);
    }

    @Override
    public boolean handleNavigateUp() {
        // Unlike onBackPressed, nothing is launched before finishing, and true reports the
        // navigation as handled.
        if (isTaskRoot()) {
            // The intro intent is prepared here but never started.
            Intent intent = new Intent();
            intent.setClass(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        finish();
        return true;
    }

    /**
     * Sets only the type, so the other extras take their onCreate defaults: ads and action bar
     * shown, back key enabled.
     */
    public static void startActivity2(Context context, int extraFragmentType) {
        Intent intent = new Intent();
        intent.setClass(context, SingleFragmentActivity.class);
        intent.putExtra("extra_fragment_type", extraFragmentType);
        context.startActivity(intent);
    }

    /**
     * Opens the update-instruction screen (type 21) without action bar or ads; NEW_TASK lets a
     * non-activity context start it. Only updateMode 2 disables the back key, and the mode reaches
     * the fragment's arguments as extra_update_type. Example: updateMode 1 gives a screen the back
     * key can still close.
     */
    public static void startUpdateActivity(Context context, int updateMode) {
        Intent intent = new Intent();
        intent.setClass(context, SingleFragmentActivity.class);

        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.setFlags(flags);
        intent.putExtra("extra_fragment_type", 21);
        intent.putExtra("extra_disable_hardware_back", updateMode == 2);
        intent.putExtra("extra_show_actionbar", false);
        intent.putExtra("extra_enable_admob", false);
        intent.putExtra("extra_update_type", updateMode);

        context.startActivity(intent);
    }
}
