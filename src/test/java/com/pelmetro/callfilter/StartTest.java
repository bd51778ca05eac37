/*
 * Drives MainActivity, OnBoardWorkActivity and IntroActivity under Robolectric to check which
 * screen a start leads to. The outcome depends on the process-wide intro flag, which freshInstall
 * resets before each test. The launch helper creates an activity and runs the rest of its
 * lifecycle only if onCreate did not already finish it. It then drains the main looper so posted
 * work and started intents are visible. Other tests cover the preference migration from an older
 * stored version, and the dashboard's checkbox state and tab navigation once the intro flag is
 * set.
 */
package com.pelmetro.callfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.pelmetro.callfilter.intro.IntroActivity;
import com.pelmetro.callfilter.intro.OnBoardWorkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.compat.AppUtils;
import app.compat.PrefMigrator;
import app.list.AppSettings;
import app.resource.ViewIds;

/**
 * The start (issue 4): a first start goes through the onboarding, a later one opens the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application is the context the code under test sees; tests build their
     * intents and grant permissions through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        // the intro flag is cached per process; each test starts as a new process would
        AppUtils.introState = 0;
        // the database key is a setting of the o-jni stand-in
        System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
    }

    /**
     * Generic so each caller gets back the concrete activity type and can reach its views and
     * shadow without a cast.
     */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // The activity continues past create only when it has not finished itself there, so a
        // redirecting start such as MainActivity on a first start is inspected right after
        // onCreate.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // Idling runs anything posted during the lifecycle, including started activities, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void firstStartShowsTheIntro() {
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));

        // With introState 0 and no pass flag written, MainActivity finishes in onCreate and hands
        // off to the onboarding.
        assertTrue(main.isFinishing());
        Intent onboarding = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardWorkActivity.class.getName(), onboarding.getComponent().getClassName());
        // The onboarding starts the intro for a result rather than plainly, so the intent is read
        // from the for-result queue.
        OnBoardWorkActivity work = launch(OnBoardWorkActivity.class, onboarding);
        assertEquals(IntroActivity.class.getName(),
                shadowOf(work).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void finishingTheOnboardingOpensTheMainScreenAndIsNotAskedAgain() {
        // Granted up front so that, once the intro returns, the onboarding has no permission left
        // to ask for; the assertion below expects MainActivity to be started next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS);
        OnBoardWorkActivity work = launch(OnBoardWorkActivity.class, new Intent(app, OnBoardWorkActivity.class));
        ShadowActivity.IntentForResult toIntro = shadowOf(work).getNextStartedActivityForResult();
        IntroActivity intro = launch(IntroActivity.class, toIntro.intent);

        intro.findViewById(ViewIds.tv_skip).performClick();
        assertTrue(intro.isFinishing());
        // Robolectric does not pass results between activities by itself, so the intro's result
        // code is fed back to the onboarding by hand.
        shadowOf(work).receiveResult(toIntro.intent, shadowOf(intro).getResultCode(), null);

        assertEquals(MainActivity.class.getName(), shadowOf(work).getNextStartedActivity().getComponent().getClassName());
        // Clearing the in-memory flag forces MainActivity to decide from what the onboarding
        // stored, so the check covers persistence rather than the cache.
        AppUtils.introState = 0;
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        assertFalse(main.isFinishing());
    }

    @Test
    public void anUpgradeWithBlankOldCountsMigratesTheSettingsOnce() {
        // Stores prefversion 51 with empty strings for three old settings; this is the upgrade
        // input under test.
        AppSettings.getInstance().getPrefs().edit().putInt("prefversion", 51)
                .putString("toastcount", "").putString("filterlevel", "").putString("dropdelay", "").commit();
        // Zeroing the cached version makes migratePreferences read the stored 51 rather than a
        // version cached earlier in the process.
        PrefMigrator.cachedPrefVersion = 0;

        PrefMigrator.migratePreferences(app);

        assertEquals(61, AppSettings.getInstance().getInt("prefversion"));
        assertFalse(AppSettings.getInstance().getPrefs().contains("toastcount"));
        assertFalse(AppSettings.getInstance().getBool("showBlockDialog"));
    }

    @Test
    public void laterStartShowsTheDashboardWithTheStoredProtectionState() {
        // Writing the pass flag keeps MainActivity open instead of redirecting it to the
        // onboarding.
        AppUtils.createPassIntroFlag(app);
        // The two switches get opposite values, so a checkbox bound to the wrong key fails one of
        // the asserts below.
        AppSettings.getInstance().putBoolean2("enableWelmeRaProtect", false);
        AppSettings.getInstance().putBoolean2("enableRealTimeProtect", true);

        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));

        assertFalse(((CheckBox) main.findViewById(R.id.cb_spam_db)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.cb_spam_db_realtime)).isChecked());
    }

    @Test
    public void theBottomNavigationOpensEachTab() {
        AppUtils.createPassIntroFlag(app);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        NavController controller = Navigation.findNavController(main, R.id.nav_host_fragment_activity_main);

        // The dashboard comes last, after the other three tabs, so each selection moves away from
        // the current destination.
        for (int tab : new int[]{R.id.navigation_record, R.id.navigation_setting, R.id.navigation_info_center, R.id.navigation_dashboard}) {
            nav.setSelectedItemId(tab);
            // Navigation is applied through the main looper, so the looper is drained before the
            // current destination is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, controller.getCurrentDestination().getId());
        }
    }
}
